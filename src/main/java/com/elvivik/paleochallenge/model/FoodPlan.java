/*
 * Holds three lists for a food plan: items to avoid, items to eat, and sections. They use the raw
 * ArrayList type, so any element type can be stored and readers must cast.
 */
package com.elvivik.paleochallenge.model;

import java.util.ArrayList;

/**
 * Three separate lists, each starting empty. The getters return the live lists, so adding to one
 * changes this object.
 */
public class FoodPlan {
    private ArrayList avoidItems, eatItems, sections;

    public FoodPlan() {
        // A setter stores the list it is given, not a copy, and accepts null, after which the
        // matching getter returns null.
        setAvoidItems(new ArrayList());
        setEatItems(new ArrayList());
        setSections(new ArrayList());
    }

    public ArrayList getAvoidItems() {
        return avoidItems;
    }

    public void setAvoidItems(ArrayList avoidItems) {
        this.avoidItems = avoidItems;
    }

    public ArrayList getEatItems() {
        return eatItems;
    }

    public void setEatItems(ArrayList eatItems) {
        this.eatItems = eatItems;
    }

    public ArrayList getSections() {
        return sections;
    }

    public void setSections(ArrayList sections) {
        this.sections = sections;
    }
}
