package com.selnevik.custom.view;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons a list row shows when swiped left, in the order added.
 */
public class SwipeMenu {

    private List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}
