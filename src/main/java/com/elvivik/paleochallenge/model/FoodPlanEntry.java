/*
 * Holds one food plan entry as four strings plus a read flag. Values go in through setters and
 * come out through getters, with no checks for null or empty text.
 */
package com.elvivik.paleochallenge.model;

public class FoodPlanEntry {
    /**
     * Any of the four strings may be null, since the constructor passes its arguments through
     * unchecked.
     */
    private String title, body, description, extraContent;
    private boolean read;

    /**
     * Starts unread. The argument order is title, description, body, extraContent; swapping body
     * and description still compiles, since both are strings.
     */
    public FoodPlanEntry(String title, String description, String body, String extraContent) {
        setTitle(title);
        setBody(body);
        setExtraContent(extraContent);
        setDescription(description);
        // Every new entry starts unread, so entries rebuilt from scratch lose any earlier read
        // state.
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

    public String getExtraContent() {
        return extraContent;
    }

    public void setExtraContent(String extraContent) {
        this.extraContent = extraContent;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isRead() {
        return read;
    }

    public String getDescription() {
        return description;
    }
}
