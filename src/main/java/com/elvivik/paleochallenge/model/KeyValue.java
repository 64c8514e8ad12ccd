/*
 * Mutable pair of a string key and a string value; the constructor assigns both through the
 * setters.
 */
package com.elvivik.paleochallenge.model;

public class KeyValue {
    private String key, value;

    public KeyValue(String key, String value) {
        setKey(key);
        setValue(value);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
