/*
 * Keeps the one track the player treats as current, along with its play status, and announces
 * status changes. refresh copies a candidate MusicItem's fields into the single owned MusicItem,
 * but only when needRefresh sees a new query or position. refreshStatus stores a STATUS_ code and
 * then fires two events that carry this object. Listeners such as the home music bar read the
 * object back through getStatus and getMusicItem.
 */
package com.torsazo.wenwen.ui.music;

import com.torsazo.wenwen.core.entity.MusicItem;
import com.torsazo.wenwen.core.event.Event;
import com.torsazo.wenwen.core.event.EventCenter;
import com.torsazo.wenwen.core.event.EventParam;

public class CurrentMusicItem {
    /**
     * The codes count up from 0 (PLAYING) to 3 (PAUSED), and ERROR is -1, so no two codes share a
     * value.
     */
    public static final int STATUS_PLAYING = 0;
    public static final int STATUS_LOADING = STATUS_PLAYING + 1;
    public static final int STATUS_STOPPED = STATUS_LOADING + 1;
    public static final int STATUS_PAUSED = STATUS_STOPPED + 1;
    public static final int STATUS_ERROR = -1;

    private int status = STATUS_STOPPED;
    /**
     * This instance is changed in place and never replaced, so a reference taken from getMusicItem
     * stays current after a refresh.
     */
    private MusicItem currentMusicItem = new MusicItem();

    /**
     * Returns true only when fields were copied. Status is left as it was and no event fires, so
     * callers must call refreshStatus themselves.
     */
    public boolean refresh(MusicItem item) {
        boolean refreshed = false;
        if (needRefresh(item)) {
            currentMusicItem.answerItem = item.answerItem;
            currentMusicItem.position = item.position;
            currentMusicItem.query = item.query;
            refreshed = true;
        }
        return refreshed;
    }

    public boolean needRefresh(MusicItem item) {
        // An empty current query always counts as a change. For example, current ("a", 2) against
        // item ("a", 3) gives true, while ("a", 2) against ("a", 2) gives false.
        return currentMusicItem.query.equals("") || !currentMusicItem.query.equals(item.query)
                || currentMusicItem.position != item.position;
    }

    public void refreshStatus(int status) {
        this.status = status;
        // The item-status event goes out before the bar-status event, and both carry this object
        // as their data.
        Event event = new Event(Event.EventID.MEDIA_ITEM_STATUS_CHANGE);
        EventParam eventParam = new EventParam(this, this);
        EventCenter.triggerEvent(event, eventParam);
        event = new Event(Event.EventID.MEDIA_BAR_STATUS_CHANGE);
        eventParam = new EventParam(this, this);
        EventCenter.triggerEvent(event, eventParam);
    }

    public int getStatus() {
        return status;
    }

    public String getQuery() {
        return currentMusicItem.query;
    }

    public MusicItem getMusicItem() {
        return currentMusicItem;
    }
}
