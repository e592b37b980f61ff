/*
 * Holds a RelativeLayout alongside a set of RelativeLayout layout params.
 */
package com.torsazo.wenwen.core.entity;

import android.widget.RelativeLayout;

public class ModuleVew {
    public RelativeLayout relativeLayout;
    public RelativeLayout.LayoutParams layoutParams;
}
