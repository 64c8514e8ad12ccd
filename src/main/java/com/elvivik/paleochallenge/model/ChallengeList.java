/*
 * Serializable in-memory store of Challenge objects, each matched by the value its getType
 * returns, plus one separately held current challenge that is being created. addNew stages that
 * challenge outside the list. updateFromJson later gives it the server's id and picture id, moves
 * it into the list and clears the slot. Lookups and updates scan the list in order and act on the
 * first match only, while getActive and getInactive split it by isOpen into new lists.
 */
package com.elvivik.paleochallenge.model;

import com.elvivik.paleochallenge.utils.ChallengeManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeList implements Serializable {

    private ArrayList items = new ArrayList();
    private Challenge current;

    public ArrayList getChallenges() {
        return items;
    }

    public ArrayList getActive() {
        ArrayList active = new ArrayList();
        Challenge item;
        for (Iterator localIterator = items.iterator(); localIterator.hasNext(); ) {
            item = (Challenge) localIterator.next();
            if (item.isOpen()) {
                active.add(item);
            }
        }
        return active;
    }

    /**
     * Removing and then breaking at once keeps the loop from calling next on an iterator whose
     * list has just changed; only the first challenge with this id is dropped.
     */
    public void removeById(int id) {
        Challenge item;
        for (Iterator localIterator = items.iterator(); localIterator.hasNext(); ) {
            item = (Challenge) localIterator.next();
            if (id == item.getType()) {
                items.remove(item);
                break;
            }
        }
    }

    /**
     * Stages a challenge with id -1 and picture id "-1" as current without adding it to items,
     * replacing any challenge staged earlier; the last two flags passed are always false and true.
     */
    public void addNew(int format, int paleoLevel, String name, Long startDate, Long endDate, Boolean participating) {
        setCurrent(new Challenge(-1, format, paleoLevel, name, startDate, endDate, participating, "-1", false, true));
    }

    public void updateItem(int id, UserProfile creator) {
        for (Object object : items) {
            Challenge item = (Challenge) object;
            if (id == item.getType()) {
                item.setCreator(creator);
                break;
            }
        }
    }

    public void updateItemNameAndList(int id, String summary, ArrayList submissions) {
        for (Object object : items) {
            Challenge item = (Challenge) object;
            if (id == item.getType()) {
                item.setSubmissions(submissions);
                item.setSummary(summary);
                break;
            }
        }
    }

    public void updateItemList(int id, ArrayList participants) {
        for (Object object : items) {
            Challenge item = (Challenge) object;
            if (id == item.getType()) {
                item.setParticipants(participants);
                break;
            }
        }
    }

    /**
     * Drops the first entry with the same id, then appends, so a replaced challenge moves to the
     * end of the list; with no match the challenge is simply added.
     */
    public void addOrReplace(Challenge challenge) {
        Challenge item;
        for (Iterator localIterator = items.iterator(); localIterator.hasNext(); ) {
            item = (Challenge) localIterator.next();
            if (challenge.getType() == item.getType()) {
                items.remove(item);
                break;
            }
        }
        items.add(challenge);
    }

    /**
     * Needs challenge_id and picture_id in the object; a missing or mistyped key is printed and
     * nothing changes. With a staged challenge, any listed entry that already holds the new id is
     * removed first, so id 42 replaces an old 42, and the staged object is removed before it is
     * re-added so it appears once. The active challenge id is set whether or not a challenge was
     * staged.
     */
    public void updateFromJson(JSONObject challengeObject) {
        try {
            int id = challengeObject.getInt("challenge_id");
            String pictureId = challengeObject.getString("picture_id");
            if (getCurrent() != null) {
                removeById(id);
                items.remove(getCurrent());
                getCurrent().setType(id);
                getCurrent().setPictureId(pictureId);
                items.add(getCurrent());
                setCurrent(null);
            }
            ChallengeManager.getInstance().setActiveChallengeId(id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Challenge findById(int id) {
        Challenge item;
        for (Iterator localIterator = items.iterator(); localIterator.hasNext(); ) {
            item = (Challenge) localIterator.next();
            if (id == item.getType()) {
                return item;
            }
        }
        return null;
    }

    public ArrayList getInactive() {
        ArrayList inactive = new ArrayList();
        Challenge item;
        for (Iterator localIterator = items.iterator(); localIterator.hasNext(); ) {
            item = (Challenge) localIterator.next();
            if (!item.isOpen()) {
                inactive.add(item);
            }
        }
        return inactive;
    }

    public void updateItemAltList(int id, ArrayList rankings) {
        for (Object object : items) {
            Challenge item = (Challenge) object;
            if (id == item.getType()) {
                item.setRankings(rankings);
                break;
            }
        }
    }

    public void setCurrent(Challenge current) {
        this.current = current;
    }

    public Challenge getCurrent() {
        return current;
    }
}
