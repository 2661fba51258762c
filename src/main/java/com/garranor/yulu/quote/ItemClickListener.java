/*
 * Callback taking the adapter position of the tapped item.
 */
package com.garranor.yulu.quote;

public interface ItemClickListener {
    void onItemClick(int position);
}
