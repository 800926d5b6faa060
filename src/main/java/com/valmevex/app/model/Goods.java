/*
 * Holds one points-mall item as plain fields; price is a whole number of points, and banner and
 * description are the strings shown for it.
 */
package com.valmevex.app.model;

/**
 * A goods item of the points mall: its price in points.
 */
public class Goods {

    private int id;
    private String name;
    /**
     * An int like UserAccount.getPoints, so the two compare with no conversion; nothing here
     * checks that it is positive.
     */
    private int price;
    private String banner;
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

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
