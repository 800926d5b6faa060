/*
 * Holds one collection row as four plain fields with no logic; the name, picture and description
 * are what the row shows, and the int id stays 0 until set.
 */
package com.valmevex.app.model;

/**
 * A collection (topic) in the collection list.
 */
public class CollectionItem {

    private int id;
    private String name;
    private String imageUrl;
    private String description;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
