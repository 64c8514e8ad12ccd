/*
 * Holds the comment counts of one message, kept as the strings given, so any parsing is left to
 * callers. Nothing changes them after construction.
 */
package com.elvivik.paleochallenge.model;

import java.io.Serializable;

/**
 * Comment totals of one message: all comments and the unread ones. Kept inside the serialized
 * ChallengeList, so it must stay Serializable.
 */
public class MessageCount implements Serializable {
    private String count, messageId, unread;

    public MessageCount(String count, String messageId, String unread) {
        this.count = count;
        this.messageId = messageId;
        this.unread = unread;
    }

    public String getCommentCount() {
        return count;
    }

    public String getNewCommentCount() {
        return unread;
    }
}
