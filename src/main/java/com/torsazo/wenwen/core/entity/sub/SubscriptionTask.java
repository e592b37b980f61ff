package com.torsazo.wenwen.core.entity.sub;

import java.util.ArrayList;
import java.util.List;

/**
 * One kind of subscription, e.g. "public.weather", with its items.
 */
public class SubscriptionTask {

    public String name;
    public String cn_name;
    public String desc;
    public Boolean active = false;
    public List<SubscriptionItem> items = new ArrayList<SubscriptionItem>();

    /**
     * Hash uses name only, matching equals.
     */
    @Override
    public int hashCode() {
        return (name == null) ? 0 : name.hashCode();
    }

    /**
     * Tasks with the same name are equal, so a task replaced by a sync still finds its stored
     * counterpart.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        SubscriptionTask other = (SubscriptionTask) obj;
        if (name == null) {
            return other.name == null;
        }
        return name.equals(other.name);
    }
}
