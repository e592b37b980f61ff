package com.torsazo.wenwen.core.entity.sub;

import com.torsazo.wenwen.core.entity.be.ParamItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of a subscription task, e.g. one reminder or one constellation. Its creation time
 * identifies it.
 */
public class SubscriptionItem {

    public boolean active = false;
    /**
     * Creation time in milliseconds; also the alarm's request code.
     */
    public long timestamp;
    public List<ParamItem> params = new ArrayList<ParamItem>();

    public SubscriptionItem() {
        timestamp = System.currentTimeMillis();
    }

    /**
     * Hash uses timestamp only, matching equals.
     */
    @Override
    public int hashCode() {
        return (int) (timestamp ^ (timestamp >>> 32));
    }

    /**
     * Items with the same timestamp are equal, whatever their params and state, so an edited
     * copy (e.g. parsed back from an intent extra) finds the stored item.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        SubscriptionItem other = (SubscriptionItem) obj;
        return timestamp == other.timestamp;
    }
}
