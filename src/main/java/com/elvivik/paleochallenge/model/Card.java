/*
 * Serializable content card with an int id and title, body, image URL and link strings. The
 * constructor sets every field through its setter.
 */
package com.elvivik.paleochallenge.model;

import java.io.Serializable;

public class Card implements Serializable {
    private int id;
    private String title, body, imageUrl, link;

    /**
     * The argument order is id, title, body, imageUrl, link.
     */
    public Card(int id, String title, String body, String imageUrl, String link) {
        // Because fields are assigned through the setters, any logic added to a setter also runs
        // at construction.
        setId(id);
        setTitle(title);
        setBody(body);
        setImageUrl(imageUrl);
        setLink(link);
    }

    public int getId() {
        return id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLink() {
        return link;
    }
}
