/*
 * Settings for a "more" entry; action defaults to "jump" with an empty link.
 */
package com.torsazo.wenwen.core.entity.be;

public class More {

    public boolean is_need = false;
    public int show_number = 0;
    public String action = "jump";
    public String link_url = "";

}
