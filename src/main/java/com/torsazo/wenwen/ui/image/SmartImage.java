/*
 * Contract for an image source that produces a Bitmap when given a Context.
 */
package com.torsazo.wenwen.ui.image;

import android.content.Context;
import android.graphics.Bitmap;

public interface SmartImage {
    public Bitmap getBitmap(Context context);
}
