/*
 * Pairs a string key with a value of any type; callers cast the result of getValue back to what
 * they stored.
 */
package com.elvivik.paleochallenge.model;

public class ObjectEntry {
    private String key;
    private Object value;

    public ObjectEntry(String key, Object value) {
        setKey(key);
        setValue(value);
    }

    public String getKey() {
        return key;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Object getValue() {
        return value;
    }
}
