/*
 * Integer status codes from -1 to 4, each distinct, so one value can be compared against any of
 * them.
 */
package com.peldevia.lightsheep.config;

public class Constants {
    public static final int OBJECT_EMPTY = -1;
    public static final int DISCONNECT = 0;
    public static final int BLUETOOTH_ADAPTER_NOT = 1;
    public static final int WRITE_EMPTY = 2;
    public static final int STACK_BLOCKED = 3;
    public static final int ORDER_ERROR = 4;
}
