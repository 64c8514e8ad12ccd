package com.elvivik.paleochallenge.model;

public class Message {
    private String title, body, imageUrl, link;
    private boolean read;

    /**
     * Starts unread. The argument order is title, imageUrl, body, link, unlike Card; swapping body
     * and imageUrl still compiles, since both are strings.
     */
    public Message(String title, String imageUrl, String body, String link) {
        setTitle(title);
        setBody(body);
        setLink(link);
        setImageUrl(imageUrl);
        setRead(false);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isRead() {
        return read;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
