/*
 * Pairs a package name with an action string for a package change.
 */
package com.torsazo.wenwen.core.entity;

public class ApkChangeParam {
    public String pkgName = "";

    public String action = "";

    public ApkChangeParam(String pkgName, String action) {
        super();
        this.pkgName = pkgName;
        this.action = action;
    }
}
