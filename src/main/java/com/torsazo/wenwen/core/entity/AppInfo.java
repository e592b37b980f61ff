/*
 * Plain holder for an app's name, version, package, launcher class and icon.
 */
package com.torsazo.wenwen.core.entity;

import android.graphics.drawable.Drawable;

public class AppInfo {

    public String appName;

    public String appVersion;

    public String appPkgName;

    public String appLauncherClassName;

    public Drawable appIcon;
}
