/*
 * Stores the title and the given list as they are; the list is not copied, so later changes to it
 * show through getItems.
 */
package com.valmevex.app.model;

import java.util.List;

/**
 * A titled group of AppItems in an expandable list.
 */
public class AppGroup {

    private final String title;
    private final List items;

    public AppGroup(String title, List items) {
        this.title = title;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public List getItems() {
        return items;
    }
}
