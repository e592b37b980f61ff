/*
 * Implements every module hook with an empty result: no type key, layout resource 0, null layout
 * params, and a constructLayout that builds nothing.
 */
package com.torsazo.wenwen.ui.module;

import android.widget.RelativeLayout;

public class VoiceActionSmsModuleView extends AbstractModuleView {

    @Override
    public String getType() {
        return null;
    }

    @Override
    protected int getBaseReletiveLayoutRes() {
        return 0;
    }

    @Override
    protected RelativeLayout.LayoutParams getBaseLayoutParams() {
        return null;
    }

    @Override
    protected void constructLayout(RelativeLayout layout) {

    }

}
