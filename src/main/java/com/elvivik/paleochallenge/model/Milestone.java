/*
 * Serializable value object for one milestone entry: title, label, image URL, count and subtitle,
 * set through the constructor or setters. Label, image URL and count have getters only, so they
 * stay fixed once constructed.
 */
package com.elvivik.paleochallenge.model;

import java.io.Serializable;

public class Milestone implements Serializable {

    private String title;
    private String label;
    private String imageUrl;
    private int count;
    private String subtitle;

    public Milestone() {
    }

    /**
     * Title and subtitle are stored as given here; the cross-over happens only in the getters
     * below.
     */
    public Milestone(String title, String label, String imageUrl, int count, String subtitle) {
        this.setTitle(title);
        this.label = label;
        this.imageUrl = imageUrl;
        this.count = count;
        this.setSubtitle(subtitle);
    }

    public String getLabel() {
        return label;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getCount() {
        return count;
    }

    // The two getters cross: the winners board reads the rank as subtitle and the picture id as title.
    public String getSubtitle() {
        return title;
    }

    public String getTitle() {
        return subtitle;
    }

}
