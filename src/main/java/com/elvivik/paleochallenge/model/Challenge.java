/*
 * Serializable model of a challenge: type, format and level codes, name, picture id, start and end
 * times, and visibility and status flags. It also holds a creator profile and raw lists of
 * participants, prizes, badges, submissions and rankings. Every constructor leaves the summary
 * empty and the creator and all lists new and empty. toBundle exports the scalar fields for
 * passing between screens, and hasEnded compares the start time with the current clock.
 */
package com.elvivik.paleochallenge.model;

import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

public class Challenge implements Serializable {
    private int type, format, paleoLevel;
    private String name, pictureId;
    private long startDate, endDate;
    private boolean open, hidden, admin;
    private boolean finished;

    private String summary;
    private UserProfile creator;
    /**
     * Element types are not declared, so callers cast elements themselves.
     */
    private ArrayList participants, prizes, badges, submissions, rankings;

    /**
     * Replaces the summary, creator and every list with fresh empty ones; scalar fields and flags
     * are left as they are. Lists already handed out keep their old contents.
     */
    public void reset() {
        this.summary = "";
        this.setCreator(new UserProfile());
        this.setParticipants(new ArrayList());
        this.setSubmissions(new ArrayList());
        this.setRankings(new ArrayList());
        this.setPrizes(new ArrayList());
        this.setBadges(new ArrayList());
    }

    /**
     * Starts closed, unfinished and with an empty picture id. type, format, level and both dates
     * stay 0, and name stays null.
     */
    public Challenge() {
        setPictureId("");
        summary = "";
        setOpen(false);
        setFinished(false);
        setCreator(new UserProfile());
        setParticipants(new ArrayList());
        setSubmissions(new ArrayList());
        setRankings(new ArrayList());
        setPrizes(new ArrayList());
        setBadges(new ArrayList());
    }

    /**
     * This form always starts unfinished. startDate and endDate are unboxed into long fields, so
     * passing null throws NullPointerException.
     */
    public Challenge(int type, int format, int paleoLevel, String name, Long startDate, Long endDate, boolean hidden, String pictureId, boolean isOpen, boolean isAdmin) {
        reset();
        this.type = type;
        this.format = format;
        this.paleoLevel = paleoLevel;
        this.name = name;
        this.startDate = startDate;
        this.endDate = endDate;
        setOpen(isOpen);
        this.hidden = hidden;
        this.admin = isAdmin;
        setFinished(false);
        setPictureId(pictureId);
    }

    /**
     * Same as the ten-argument form, but takes the finished flag explicitly.
     */
    public Challenge(int type, int format, int paleoLevel, String name, Long startDate, Long endDate, boolean hidden, String pictureId, boolean isOpen, boolean isAdmin, boolean isFinished) {
        reset();
        this.type = type;
        this.format = format;
        this.paleoLevel = paleoLevel;
        this.name = name;
        this.startDate = startDate;
        this.endDate = endDate;
        this.admin = isAdmin;
        this.hidden = hidden;
        setOpen(isOpen);
        setFinished(isFinished);
        setPictureId(pictureId);
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public void setCreator(UserProfile creator) {
        this.creator = creator;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public int getFormat() {
        return format;
    }

    public void setPaleoLevel(int paleoLevel) {
        this.paleoLevel = paleoLevel;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPaleoLevel() {
        return paleoLevel;
    }

    public String getName() {
        return name;
    }

    public void setParticipants(ArrayList participants) {
        this.participants = participants;
    }

    public void setPictureId(String pictureId) {
        this.pictureId = pictureId;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public void setPrizes(ArrayList prizes) {
        this.prizes = prizes;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setBadges(ArrayList badges) {
        this.badges = badges;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setSubmissions(ArrayList submissions) {
        this.submissions = submissions;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public void setRankings(ArrayList rankings) {
        this.rankings = rankings;
    }

    public long getStartDate() {
        return startDate;
    }

    public boolean isHidden() {
        return hidden;
    }

    public int getType() {
        return type;
    }

    public String getSummary() {
        return summary;
    }

    public UserProfile getCreator() {
        return creator;
    }

    public ArrayList getParticipants() {
        return participants;
    }

    public ArrayList getSubmissions() {
        return submissions;
    }

    public ArrayList getRankings() {
        return rankings;
    }

    public ArrayList getPrizes() {
        return prizes;
    }

    public boolean isOpen() {
        return open;
    }

    public boolean isAdmin() {
        return admin;
    }

    /**
     * These key strings are what readers of the Bundle must use. The name, dates, format, level
     * and picture use a challenge prefix; type and isAdmin do not. Summary, hidden, open,
     * finished, creator and lists are not included.
     */
    public Bundle toBundle() {
        Bundle obj = new Bundle();
        obj.putInt("type", getType());
        obj.putString("challengeName", getName());
        obj.putLong("challengeStartDate", getStartDate());
        obj.putLong("challengeEndDate", getEndDate());
        obj.putInt("challengeFormat", getFormat());
        obj.putInt("challengePaleoLevel", getPaleoLevel());
        obj.putString("challengePictureId", getPictureId());
        obj.putBoolean("isAdmin", admin);
        return obj;
    }

    /** True once the start date has come; the scoreboard button relies on that. */
    public boolean hasEnded() {
        // Calendar millis divided by 1000 gives whole epoch seconds, so startDate is compared in
        // seconds. Example: startDate 1000 with now 999 returns false, and with now 1000 returns
        // true.
        long now = Calendar.getInstance().getTimeInMillis()/1000;
        return startDate <= now;
    }

    public String getPictureId() {
        return pictureId;
    }

    public boolean isFinished() {
        return finished;
    }
}
