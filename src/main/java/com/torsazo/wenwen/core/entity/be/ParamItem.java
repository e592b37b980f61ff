/*
 * A key, name and value parameter whose equality and hash use only key, so items with equal keys
 * but different values count as equal.
 */
package com.torsazo.wenwen.core.entity.be;

public class ParamItem {
    public ParamItem() {
    }

    public ParamItem(String key, String value) {
        this.key = key;
        this.keyname = "";
        this.value = value;
    }

    public ParamItem(String key, String keyname, String value) {
        this.key = key;
        this.keyname = keyname;
        this.value = value;
    }

    /**
     * Initializers run before any constructor body, so the no-arg constructor keeps these empty
     * strings and the others overwrite them.
     */
    public String key = "";
    public String keyname = "";
    public String value = "";

    /**
     * A null key contributes 0, so its hash is 31 * 1 + 0 = 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((key == null) ? 0 : key.hashCode());
        return result;

    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ParamItem other = (ParamItem) obj;
        if (key == null) {
            if (other.key != null)
                return false;
        } else if (!key.equals(other.key))
            return false;
        return true;
    }
}
