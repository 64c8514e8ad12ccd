/*
 * Serializable team with an id, name, score, description, string tags and members, plus a selected
 * flag. Members are added one at a time from JSON text and found by user id through hasMember.
 */
package com.elvivik.paleochallenge.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Members are stored as ChallengeImage objects (user id, name, rank) in a raw list; score starts
 * 0, description null and selected false.
 */
public class Team implements Serializable {
    private int id, score;
    private String name, description;
    private ArrayList tags, members;
    private boolean selected;

    /**
     * Starts with id 0, an empty name and fresh empty tag and member lists, so adding and lookup
     * work without further setup.
     */
    public Team() {
        setId(0);
        setName("");
        tags = new ArrayList();
        members = new ArrayList();
    }

    public ArrayList getMembers() {
        return this.members;
    }

    public void addMemberFromJson(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // The value is read as text and parsed as a decimal int. A non-numeric value throws
            // NumberFormatException, which is not caught here because only JSONException is
            // handled.
            int userId = Integer.parseInt(obj.getString("user_id"));
            String userName = obj.getString("name");
            // rank is optional and defaults to an empty string.
            String userRank = "";
            if (obj.has("rank"))
                userRank = obj.getString("rank");
            this.members.add(new ChallengeImage(userId, userName, userRank));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * A linear scan; any non-ChallengeImage element throws ClassCastException. Adding does not
     * check for duplicates.
     */
    public boolean hasMember(int userId) {
        for (int i = 0; i < this.members.size(); i++) {
            if (((ChallengeImage)this.members.get(i)).getChallengeId() == userId)
                return true;
        }
        return false;
    }

    public int getId() {
        return this.id;
    }

    public void addTag(String tag) {
        this.tags.add(tag);
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getScore() {
        return score;
    }

    public boolean isSelected() {
        return selected;
    }
}
