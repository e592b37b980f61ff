/*
 * Backs a ListView with the items of an answer body and turns user actions on them into logged
 * events and other screens. A row click becomes a body index, and clickItemUrlParser then opens a
 * call dialog or a web page from the item's link. handleItemActionView wires the call, navigate
 * and share buttons of a row. Navigation is passed to an installed map app picked by install count
 * and the saved "defaultPOIMap" preference. The last bound MapView gets the host's lifecycle
 * calls, and append grows the same body list. currentActivity and answer are read inside click
 * listeners, so both must be set before any row is bound or clicked.
 */
package com.torsazo.wenwen.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.torsazo.cmww2.R;
import com.torsazo.streaming.location.GeoPoint;
import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.entity.PoiPointList;
import com.torsazo.wenwen.core.entity.be.Action;
import com.torsazo.wenwen.core.entity.be.Answer;
import com.torsazo.wenwen.core.entity.be.NavigationAction;
import com.torsazo.wenwen.core.html.UrlParser;
import com.torsazo.wenwen.core.manager.LogManager;
import com.torsazo.wenwen.core.util.GeoUtil;
import com.torsazo.wenwen.core.util.JSONUtil;
import com.torsazo.wenwen.core.util.StringUtil;
import com.torsazo.wenwen.core.util.ViewUtil;
import com.torsazo.wenwen.ui.NormalWebActivity;
import com.torsazo.wenwen.ui.ThirdPartyMapChooseActivity;
import com.torsazo.wenwen.ui.map.IPoiGeoPoints;
import com.torsazo.wenwen.ui.share.ShareDialogActivity;
import com.torsazo.wenwen.ui.thirdmap.ThirdPartyMapException;
import com.torsazo.wenwen.ui.thirdmap.ThirdPartyMapManager;

import java.net.URISyntaxException;

/**
 * Base adapter for answers shown in a ListView, one row per item of answer.body. The hosts add a
 * header view above the rows, so a row click is handed to onClickItem with the index into
 * answer.body, not the list position. setAdapterValue must be called before the list asks for
 * counts or views.
 */
public abstract class BaseAnswerAdapter extends BaseAdapter implements IMapViewAdapter,
        IAppendAdapter, IPoiGeoPoints {
    /**
     * Context for every intent, dialog, toast, resource and preference lookup, and its
     * getLocalClassName is logged with each click; a null value fails only when a click or bind
     * first uses it.
     */
    protected Activity currentActivity;
    /**
     * header.msg_id is logged on every click, and body is indexed directly by row index with no
     * bounds check beyond the list's own.
     */
    protected Answer answer;
    /**
     * Protected and not final, so a subclass can log the map launch failures under its own tag.
     */
    protected String TAG = "BaseAnswerAdapter";

    /**
     * Read by getCount to cap the rows and by setItemBackground to pick the full-width look.
     */
    protected boolean showAsCard = true;
    protected ListView listView;
    /**
     * The map of the row bound last; the lifecycle calls are forwarded to it.
     */
    protected MapView mapView;

    /**
     * Kept only for getSavedInstanceState; it is not passed on to mapView here.
     */
    private Bundle savedInstanceState;

    public void setAdapterActivity(Activity activity) {
        currentActivity = activity;
    }

    /**
     * Sets showAsCard.
     */
    public void setShowCount(boolean showCard) {
        showAsCard = showCard;
    }

    /**
     * The body list is kept by reference, so a later append mutates the list of the answer passed
     * here.
     */
    public void setAdapterValue(Answer answer) {
        this.answer = answer;
    }

    /**
     * Needs answer.header.more to be non-null; it decides both the card row limit and whether the
     * last row gets a footer.
     */
    protected boolean hasMore() {
        return answer.header.more.is_need;
    }

    /**
     * Clicks on the header rows and on the footer are ignored. Any other click is logged with its
     * body index and handed to onClickItem.
     */
    public void setListView(ListView listView) {
        this.listView = listView;
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: with one header view, a click at list position 3 gives body index 2.
                int index = position - BaseAnswerAdapter.this.listView.getHeaderViewsCount();
                // With 5 rows and one header, the footer sits at position 6, giving index 5, which
                // equals getCount and is dropped; header clicks give negative indices.
                if (index < 0 || index >= getCount()) {
                    return;
                }
                LogManager.getInstance().logOneboxButton("list_item",
                        currentActivity.getLocalClassName(), answer.header.msg_id, index);

                // getItemId returns its argument, so id always equals index here.
                onClickItem(parent, view, index, getItemId(index));
            }
        });
    }

    @Override
    public int getCount() {
        // In card mode with "more" set, only show_number rows are shown, so show_number must not
        // exceed body.size(). In every other case all body items are shown.
        return showAsCard && hasMore() ? answer.header.more.show_number : answer.body.size();
    }

    @Override
    public Object getItem(int position) {
        return answer.body.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids stay stable only while body is only appended to.
        return position;
    }

    public abstract String getType();

    /**
     * position is the index into answer.body. parent is the list, or null when a subclass calls
     * it for a view inside the row.
     */
    protected abstract void onClickItem(AdapterView<?> parent, View view, int position, long id);

    /**
     * In card mode nothing is changed, so the row keeps its layout background; listView must
     * already be set, because the list padding is cleared on every non-card bind.
     */
    protected void setItemBackground(View convertView) {
        if (!showAsCard) {
            convertView.setBackgroundResource(R.drawable.item_bg_full);
            listView.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Handles a click on a row according to the kind of its link. Returns true when the click was
     * consumed (phone call or web page).
     */
    protected boolean clickItemUrlParser(AdapterView<?> parent, View view, int position, long id) {
        // Starts as consumed; only link kinds other than Tel and Http reset it.
        boolean intercept = true;
        String urlTemp = answer.body.get(position).link_url;

        UrlParser parser = new UrlParser(urlTemp);
        switch (parser.parse()) {
            case Tel:
                // Removes every "tel:" in the link, so "tel:12345" becomes "12345" for the dialog.
                String tel = urlTemp.replace("tel:", "");
                ViewUtil.showCallDialog(tel, currentActivity);
                break;
            case Http:
                onItemClickWebView(position);
                break;
            // Returning false tells the subclass the link was not handled and it may act on the
            // click itself.
            default:
                intercept = false;
                break;
        }

        return intercept;
    }

    private void onItemClickWebView(int position) {
        // The click is logged even when the url turns out empty and nothing opens.
        LogManager.getInstance().logOneboxButton("list_item_web",
                currentActivity.getLocalClassName(), answer.header.msg_id, position);

        String url = answer.body.get(position).link_url;
        // A null or empty link opens nothing, yet clickItemUrlParser still reports the click as
        // consumed.
        if (StringUtil.notNullOrEmpty(url)) {
            Intent intent = new Intent();
            intent.setClass(currentActivity, NormalWebActivity.class);
            intent.putExtra("webUrl", url);
            currentActivity.startActivity(intent);
        }
    }

    /**
     * The action bar and bottomView are shown one at a time, never both. Each disabled action
     * gets a grey icon and a white background.
     */
    protected void handleItemActionView(View itemActionView,
            View telLayout, ImageView telButton,
            View naviLayout, ImageView naviButton,
            View shareLayout, ImageView shareButton,
            View bottomView, final Action action, final String title,
            final int position, final String msgId) {

        // A hidden action bar skips all button wiring, so listeners from an earlier bind of the
        // same views are left in place.
        if (!action.is_show) {
            itemActionView.setVisibility(View.GONE);
            bottomView.setVisibility(View.VISIBLE);
            return;
        }
        itemActionView.setVisibility(View.VISIBLE);
        bottomView.setVisibility(View.GONE);

        // An empty or null phone disables the call button; a non-empty one opens the same call
        // dialog as a Tel link.
        if (StringUtil.notNullOrEmpty(action.phone)) {
            telLayout.setEnabled(true);
            telButton.setImageResource(R.drawable.call_action);
            telLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogManager.getInstance().logOneboxButton("action_tel_button",
                            currentActivity.getLocalClassName(), answer.header.msg_id, position);
                    ViewUtil.showCallDialog(action.phone, currentActivity);
                }
            });
        } else {
            telLayout.setEnabled(false);
            telButton.setImageResource(R.drawable.call_action_grey);
            telLayout.setBackgroundColor(currentActivity.getResources().getColor(R.color.white));
        }

        // action.navigation and action.share are read without null checks, so both must be present
        // when is_show is true.
        if (action.navigation.is_enable) {
            naviLayout.setEnabled(true);
            naviButton.setImageResource(R.drawable.navi_action);
            // Held in a final local so the listener reads the navigation of this bind.
            final NavigationAction navigationAction = action.navigation;
            naviLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogManager.getInstance().logOneboxButton("action_nav_button",
                            currentActivity.getLocalClassName(), answer.header.msg_id, position);
                    // end_point holds "lat,lng", for example "39.9,116.4".
                    launchToThirdPartyPOIMap(navigationAction.end_point.split(",")[0],
                            navigationAction.end_point.split(",")[1], navigationAction.end, title);
                }
            });
        } else {
            naviLayout.setEnabled(false);
            naviButton.setImageResource(R.drawable.navi_action_grey);
            naviLayout.setBackgroundColor(currentActivity.getResources().getColor(R.color.white));
        }

        // The share block is sent as a JSON string extra, with the message id and row position as
        // separate extras.
        if (action.share.is_enable) {
            shareLayout.setEnabled(true);
            shareButton.setImageResource(R.drawable.share_action);
            shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogManager.getInstance().logOneboxButton("action_share_button",
                            currentActivity.getLocalClassName(), answer.header.msg_id, position);
                    Intent intent = new Intent();
                    intent.setClass(currentActivity, ShareDialogActivity.class);
                    intent.putExtra("shareContent", JSONUtil.toJSONString(action.share));
                    intent.putExtra("msgId", msgId);
                    intent.putExtra("position", position);
                    currentActivity.startActivity(intent);
                }
            });
        } else {
            shareLayout.setEnabled(false);
            shareButton.setImageResource(R.drawable.share_action_grey);
            shareLayout.setBackgroundColor(currentActivity.getResources().getColor(R.color.white));
        }
    }

    /**
     * A failure to build the intent is only logged; the user sees no message.
     */
    private void startThirdPartyPOIMap(String currentAddress, String thirdPartyPackage,
            String lat, String lng, String name) {
        try {
            Intent thirdPartyIntent = ThirdPartyMapManager.getThirdPartyMapPOIIntent(
                    currentAddress, thirdPartyPackage, lat, lng, name);
            currentActivity.startActivity(thirdPartyIntent);
        } catch (ThirdPartyMapException e) {
            LogUtil.e(TAG, e.getMessage(), e);
        } catch (URISyntaxException e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
    }

    protected void launchToThirdPartyPOIMap(String lat, String lng, String currentAddress,
            String name) {
        // Unlike the navigate path, zero installed apps is not a case of its own: the saved
        // package cannot be in an empty list, so the chooser opens.
        if (ThirdPartyMapManager.getInstallMaps().size() == 1) {
            startThirdPartyPOIMap(currentAddress,
                    (String) ThirdPartyMapManager.getInstallMaps().get(0), lat, lng, name);
        } else {
            // The same "setting" preferences key as the navigate path, so one saved choice serves
            // both.
            String pkg = currentActivity.getSharedPreferences("setting", Context.MODE_PRIVATE)
                    .getString("defaultPOIMap", "");
            // A saved app that has since been uninstalled sends the user back to the chooser.
            if (StringUtil.isNullOrEmpty(pkg)
                    || !ThirdPartyMapManager.getInstallMaps().contains(pkg)) {
                // The POI chooser gets lat, lng, centerAddress and name, with no end point or mode
                // extras.
                Intent intent = new Intent();
                intent.setClass(currentActivity, ThirdPartyMapChooseActivity.class);
                intent.putExtra("lat", lat);
                intent.putExtra("lng", lng);
                intent.putExtra("centerAddress", currentAddress);
                intent.putExtra("name", name);
                currentActivity.startActivity(intent);
            } else {
                startThirdPartyPOIMap(currentAddress, pkg, lat, lng, name);
            }
        }
    }

    /**
     * getThirdPartyMapNaviIntent takes its arguments in another order than this method's
     * parameters; keep the mapping when editing either side.
     */
    private void startThirdPartyNavigateMap(String centerAddress, String latitude,
            String longitude, String endAddress, String packageName, String mode,
            String endLatitude, String endLongitude, String startCity, String endCity) {
        try {
            Intent navMapIntent = ThirdPartyMapManager.getThirdPartyMapNaviIntent(latitude,
                    longitude, centerAddress, endAddress, endLatitude, endLongitude, packageName,
                    mode, startCity, endCity);
            currentActivity.startActivity(navMapIntent);
        } catch (ThirdPartyMapException e) {
            LogUtil.e(TAG, e.getMessage(), e);
        } catch (URISyntaxException e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * With no map app installed a toast is shown. With exactly one, that app is launched. With
     * several, the saved "defaultPOIMap" is used if it is still installed; otherwise the chooser
     * opens with every navigation parameter as an extra.
     */
    protected void launchToThirdPartyNavigateMap(String centerAddress, String endAddress,
            String latitude, String longitude, String endLatitude, String endLongitude,
            String mode, String startCity, String endCity) {
        // getInstallMaps is called again for each check, so the three branches are decided on
        // separate calls.
        if (ThirdPartyMapManager.getInstallMaps().size() == 0) {
            Toast.makeText(currentActivity, R.string.failed_to_jump_map, Toast.LENGTH_SHORT).show();
        } else if (ThirdPartyMapManager.getInstallMaps().size() == 1) {
            startThirdPartyNavigateMap(centerAddress, latitude, longitude, endAddress,
                    (String) ThirdPartyMapManager.getInstallMaps().get(0), mode, endLatitude,
                    endLongitude, startCity, endCity);
        } else {
            String pkg = currentActivity.getSharedPreferences("setting", Context.MODE_PRIVATE)
                    .getString("defaultPOIMap", "");
            if (StringUtil.isNullOrEmpty(pkg)
                    || !ThirdPartyMapManager.getInstallMaps().contains(pkg)) {
                Intent intent = new Intent();
                intent.setClass(currentActivity, ThirdPartyMapChooseActivity.class);
                intent.putExtra("centerAddress", centerAddress);
                intent.putExtra("endAddress", endAddress);
                intent.putExtra("lat", latitude);
                intent.putExtra("lng", longitude);
                intent.putExtra("endLat", endLatitude);
                intent.putExtra("endLng", endLongitude);
                intent.putExtra("mode", mode);
                intent.putExtra("startCity", startCity);
                intent.putExtra("endCity", endCity);
                currentActivity.startActivity(intent);
            } else {
                // The saved package goes in the packageName slot, between endAddress and mode.
                startThirdPartyNavigateMap(centerAddress, latitude, longitude, endAddress, pkg,
                        mode, endLatitude, endLongitude, startCity, endCity);
            }
        }
    }

    /**
     * Replaces any earlier map, so only the map set last receives the lifecycle calls below.
     */
    protected void setMapView(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * The state handed in through onActivityCreated; null when the host had none.
     */
    protected Bundle getSavedInstanceState() {
        return savedInstanceState;
    }

    /**
     * Answer points are Baidu coordinates; they are converted to GCJ for the AMap camera.
     */
    protected void animationTo(AMap aMap, GeoPoint geoPoint, float zoom) {
        // Converted first, because the camera target is built from the GCJ point, not the Baidu
        // one.
        GeoPoint gcjPoint = GeoUtil.convertBaiduToGCJ(geoPoint);
        LatLng latLng = new LatLng(gcjPoint.getLat(), gcjPoint.getLng());
        // Bearing 0 turns the map north-up; tilt is left to the builder default.
        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition.Builder().target(latLng).zoom(zoom).bearing(0).build()));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Stored only; a subclass reads it later through getSavedInstanceState.
        this.savedInstanceState = savedInstanceState;
    }

    @Override
    public void onResume() {
        // mapView stays null until a subclass calls setMapView, so adapters without a map skip
        // every forward.
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onLowMemory() {
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onPaurse() {
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    /**
     * A new empty list on each call, so callers may change it without touching the adapter.
     */
    @Override
    public PoiPointList getPoiPointList() {
        // The base supplies no map points; subclasses add theirs to this list.
        return new PoiPointList();
    }

    @Override
    public void append(Answer answer) {
        // In card mode with "more" set, getCount still returns show_number, so appended items show
        // only when that case does not apply.
        this.answer.body.addAll(answer.body);
        // Makes the list ask for counts and views again, so new rows appear without rebinding the
        // adapter.
        notifyDataSetChanged();
    }
}
