/*
 * Serializable user profile with text details, level, score, rank, two timestamps, progress, and
 * raw lists of photos and comments. A new instance is unloaded, with zero numbers, empty strings,
 * rank "0" and fresh empty lists, so no field starts out null.
 */
package com.elvivik.paleochallenge.model;

import java.io.Serializable;
import java.util.ArrayList;

public class UserProfile implements Serializable {
    private String rank, title, subtitle, bio, location, website, email, phone, coverUrl, signature, nickname, avatarUrl;
    private int level, score;
    private long lastSeen, timestamp;
    private ArrayList photos, comments;
    private boolean loaded;
    private float progress;

    public UserProfile() {
        setLoaded(false);
        score = 0;
        level = 0;
        title = "";
        subtitle = "";
        bio = "";
        location = "";
        website = "";
        email = "";
        phone = "";
        avatarUrl = "";
        coverUrl = "";
        signature = "";
        nickname = "";
        timestamp = 0;
        // Comments and photos each get their own new list, so profiles do not share them by
        // default.
        setComments(new ArrayList());
        // Rank is kept as a numeric string rather than an int.
        setRank("0");
        setPhotos(new ArrayList());

        progress = 0.0f;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * timestamp is set to 0 in the constructor, and lastSeen keeps the long default, also 0.
     */
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getPhotos.
     */
    public void setPhotos(ArrayList photos) {
        this.photos = photos;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public ArrayList getPhotos() {
        return photos;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }

    /**
     * Stores the caller's list itself, so later changes show through getComments.
     */
    public void setComments(ArrayList comments) {
        this.comments = comments;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) { this.title = title; }

    public int getLevel() {
        return level;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getBio() {
        return bio;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public ArrayList getComments() {
        return comments;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
