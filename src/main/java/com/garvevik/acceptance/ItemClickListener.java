/*
 * A callback that is passed only the adapter position of the clicked item.
 */
package com.garvevik.acceptance;

public interface ItemClickListener {
    void onItemClick(int position);
}
