package com.elvivik.paleochallenge.model;

import java.util.ArrayList;

/**
 * Three separate lists, each starting empty. The getters return the live lists, so adding to one
 * changes this object.
 */
public class ChallengeLists {
    private ArrayList active, pending, completed;

    public ChallengeLists() {
        setActive(new ArrayList());
        setPending(new ArrayList());
        setCompleted(new ArrayList());
    }

    public ArrayList getActive() {
        return active;
    }

    public void setActive(ArrayList active) {
        this.active = active;
    }

    public ArrayList getPending() {
        return pending;
    }

    public void setPending(ArrayList pending) {
        this.pending = pending;
    }

    public ArrayList getCompleted() {
        return completed;
    }

    public void setCompleted(ArrayList completed) {
        this.completed = completed;
    }
}
