/*
 * Callback for a click, given the object and its index.
 */
package com.peldevia.lightsheep.inter;

public interface OnItemClickListener {
    public void onItemClick(Object object,int index);
}
