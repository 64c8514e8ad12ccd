/*
 * Serializable holder for two strings, first and second. Both start null, since no constructor
 * sets them.
 */
package com.elvivik.paleochallenge.model;

import java.io.Serializable;

public class TextPair implements Serializable {
    private String first, second;

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }
}
