/*
 * Is told the position of the photo item that was clicked.
 */
package com.mivorio.dev623845.app735618;

public interface PhotoClickListener {
    void onItemClick(int position);
}
