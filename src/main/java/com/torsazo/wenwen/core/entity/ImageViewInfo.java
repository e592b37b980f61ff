/*
 * Pairs an image URL with an integer position, both set by the constructor.
 */
package com.torsazo.wenwen.core.entity;

public class ImageViewInfo {

    public ImageViewInfo(String url, int position) {
        super();
        this.url = url;
        this.position = position;
    }

    public String url;

    public int position;
}
