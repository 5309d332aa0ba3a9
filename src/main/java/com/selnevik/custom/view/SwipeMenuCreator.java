/*
 * Callback that fills a fresh SwipeMenu with buttons; SwipeMenuListView calls it once for each row
 * it builds.
 */
package com.selnevik.custom.view;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
