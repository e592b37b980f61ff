package com.torsazo.wenwen.ui.adapter;

import android.os.Bundle;

/**
 * Adapaters that contain MapView ,should implements the interface to handle
 * mapView technology requirement.
 */

public interface IMapViewAdapter {

    /**
     * Forwarded from the host so a contained MapView follows its lifecycle.
     */
    void onActivityCreated(Bundle savedInstanceState);

    void onResume();

    void onSaveInstanceState(Bundle outState);

    void onLowMemory();

    void onPaurse();

    void onDestroy();
}
