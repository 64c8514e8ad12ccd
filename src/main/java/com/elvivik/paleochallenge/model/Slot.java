package com.elvivik.paleochallenge.model;

/**
 * Counts start at 0 and the type is null until set. The limit can only be written here.
 */
public class Slot {
    private int count, limit, position = 0;
    private int groupType;
    private Class type;

    public Slot() {
        setCount(0);
        setLimit(0);
    }

    public Class getType() {
        return type;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setType(Class type) {
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }
}
