/*
 * Serializable holder for one challenge picture: its challenge id, name, list position, picture id
 * and points, with the last two kept as strings. The three-argument constructor fills the id, name
 * and picture id, and leaves points null and position 0.
 */
package com.elvivik.paleochallenge.model;

import java.io.Serializable;

public class ChallengeImage implements Serializable {

    private String pictureId;
    private String points;
    public int challengeId;
    public int position;
    public String name;

    public ChallengeImage() {

    }

    public ChallengeImage(int challengeId, String name, String pictureId) {
        this.challengeId = challengeId;
        this.name = name;
        this.setPictureId(pictureId);
    }

    public int getChallengeId() {
        return challengeId;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Writes the same field as setPictureId.
     */
    public void setPictureIdentifier(String path) {
        this.pictureId = path;
    }

    public String getPictureId() {
        return pictureId;
    }

    public void setPictureId(String pictureId) {
        this.pictureId = pictureId;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }
}
