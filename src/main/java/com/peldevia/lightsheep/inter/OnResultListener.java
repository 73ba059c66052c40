/*
 * Receives the raw bytes of each notification.
 */
package com.peldevia.lightsheep.inter;

public interface OnResultListener {
	void DeviceResult(byte[] data);
}
