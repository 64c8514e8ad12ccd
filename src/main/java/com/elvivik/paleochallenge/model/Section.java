/*
 * Serializable titled group with a summary, a string id and a raw list of items. The
 * three-argument constructor starts with a new empty list. The four-argument one keeps the
 * caller's list reference, so later changes on either side are shared.
 */
package com.elvivik.paleochallenge.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Section implements Serializable {
    private String title, summary, id;
    private ArrayList items;

    /**
     * The first parameter is stored as the title.
     */
    public Section(String name, String summary, String id) {
        setTitle(name);
        setSummary(summary);
        setId(id);

        items = new ArrayList();
    }

    public Section(String title, String summary, ArrayList items, String id) {
        setTitle(title);
        setSummary(summary);
        setItems(items);
        setId(id);
    }

    public ArrayList getItems() {
        return items;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSummary() {
        return this.summary;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }
}
