/*
 * Contract for types that can supply their points of interest as a PoiPointList.
 */
package com.torsazo.wenwen.ui.map;

import com.torsazo.wenwen.core.entity.PoiPointList;

public interface IPoiGeoPoints {
    public PoiPointList getPoiPointList();
}
