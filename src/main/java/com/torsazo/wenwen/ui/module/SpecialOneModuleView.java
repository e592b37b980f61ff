/*
 * Renders a weather card: body item 0 fills the main panel, and each later item becomes a narrow
 * column built by createOtherView in a horizontal row container. Each item's content list is read
 * by position. Indices 5 and 6 go to the date and day labels, and 1 and 2 go to the high and low
 * temperatures. An index 0 value of "success" turns the day label orange. Index 8, when present,
 * is the air-quality text, used for the first item only. The main icon comes from a bundled
 * resource when ViewUtil maps the URL; otherwise it is loaded through ImageManager.
 */
package com.torsazo.wenwen.ui.module;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.entity.ImageViewInfo;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.core.manager.ImageManager;
import com.torsazo.wenwen.core.util.ViewUtil;

import java.util.List;

public class SpecialOneModuleView extends AbstractModuleView {
    public static final String TYPE = "special_one";

    @Override
    protected void constructLayout(RelativeLayout relativeLayout) {
        TextView specificdayTitleTextView = (TextView) relativeLayout
                .findViewById(R.id.specificday_title_textview);
        TextView locationTextView = (TextView) relativeLayout
                .findViewById(R.id.location_textview);
        TextView specificdayDateTextView = (TextView) relativeLayout
                .findViewById(R.id.specificday_date_textview);
        TextView specificdayTextView = (TextView) relativeLayout
                .findViewById(R.id.specificday_textview);
        ImageView specificdatIconImageView = (ImageView) relativeLayout
                .findViewById(R.id.specificday_icon_imageview);
        TextView specificdayLowTempTextView = (TextView) relativeLayout
                .findViewById(R.id.specificday_low_temp_textview);
        TextView specificdayHighTempTextView = (TextView) relativeLayout
                .findViewById(R.id.specificday_high_temp_textview);
        TextView airQualityTextView = (TextView) relativeLayout
                .findViewById(R.id.air_quality_textview);

        // The first item drives the main panel, so the body must be non-empty and its content list
        // must have at least seven entries, since indices up to 6 are read.
        AnswerItem specificdayItem = answer.body.get(0);
        List<String> specificdayContents = specificdayItem.content;
        // The title label always shows the fixed today string; item.title goes to the location
        // label instead.
        specificdayTitleTextView.setText(R.string.today);
        locationTextView.setText(specificdayItem.title);
        specificdayDateTextView.setText(specificdayContents.get(5));
        specificdayTextView.setText(specificdayContents.get(6));
        // ViewUtil returns -1 when no bundled icon matches the URL. The lookup runs twice: once to
        // test the result and once to set the resource.
        if (ViewUtil.getWeatherIconRes(specificdayItem.img_url) != -1) {
            specificdatIconImageView.setImageResource(ViewUtil
                    .getWeatherIconRes(specificdayItem.img_url));
        } else {
            ImageViewInfo info = new ImageViewInfo(specificdayItem.img_url, 0);
            specificdatIconImageView.setTag(info);
            ImageManager.getInstance().displayImage(specificdayItem.img_url, activity,
                    specificdatIconImageView);
        }
        // Index 2 is the low and index 1 the high; both are formatted through the same temperature
        // string resource.
        specificdayLowTempTextView.setText(activity.getResources().getString(
                R.string.temperature, specificdayContents.get(2)));
        specificdayHighTempTextView.setText(activity.getResources().getString(
                R.string.temperature, specificdayContents.get(1)));
        // Index 8 exists only when the list has nine or more entries; otherwise the air-quality
        // label keeps whatever text the layout gives it.
        if (specificdayContents.size() > 8) {
            airQualityTextView.setText(specificdayContents.get(8));
        }
        // Exact equals, so any other value, including a different letter case, leaves the label's
        // default color.
        if (specificdayItem.content.get(0).equals("success")) {
            specificdayTextView.setTextColor(activity.getResources().getColor(
                    R.color.high_light_orange));
        }
        // A single item means no extra columns; otherwise items 1 to size-1 each add one column,
        // in body order.
        if (answer.body.size() != 1) {
            LinearLayout otherDayWeatherContainer = (LinearLayout) relativeLayout
                    .findViewById(R.id.otherday_weather_container);
            for (int i = 1; i < answer.body.size(); i++) {
                // Each column is two elevenths of the display width, with the division done first
                // in integers: on a 1080-pixel display, 1080 / 11 = 98, and 98 * 2 = 196 pixels.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        activity.getWindowManager().getDefaultDisplay().getWidth() / 11 * 2,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                otherDayWeatherContainer.addView(createOtherView(answer.body.get(i), i), params);
                // Set on every pass but depends only on body size: fewer than six items (at most
                // five columns) aligns left, and six or more centres the row.
                otherDayWeatherContainer
                        .setGravity(answer.body.size() < 6 ? Gravity.LEFT
                                : Gravity.CENTER_HORIZONTAL);
            }
        }
    }

    /**
     * Builds one forecast column from a later body item, using the same content indices as the
     * main panel. Its icon is always loaded through ImageManager, never from the bundled set, and
     * position tags the image with the body index.
     */
    private View createOtherView(AnswerItem answerItem, int position) {
        // Null parent, so the column's size comes from the params the caller passes to addView.
        LinearLayout otherdayWeatherView = (LinearLayout) activity.getLayoutInflater().inflate(
                R.layout.otherday_weather, null);
        TextView otherdayDateTextView = (TextView) otherdayWeatherView
                .findViewById(R.id.otherday_date_textview);
        TextView otherdayDayTextView = (TextView) otherdayWeatherView
                .findViewById(R.id.otherday_day_textview);
        ImageView otherdayIconImageView = (ImageView) otherdayWeatherView
                .findViewById(R.id.otherday_icon_imageview);
        TextView otherdayHIghTempTextView = (TextView) otherdayWeatherView
                .findViewById(R.id.otherday_high_temp_textview);
        TextView otherdatLowTempTextView = (TextView) otherdayWeatherView
                .findViewById(R.id.otherday_low_temp_textview);

        List<String> contents = answerItem.content;
        otherdayDateTextView.setText(contents.get(5));
        otherdayDayTextView.setText(contents.get(6));
        ImageViewInfo info = new ImageViewInfo(answerItem.img_url, position);
        otherdayIconImageView.setTag(info);
        ImageManager.getInstance().displayImage(answerItem.img_url, activity, otherdayIconImageView);
        otherdayHIghTempTextView.setText(activity.getResources().getString(R.string.temperature,
                contents.get(1)));
        otherdatLowTempTextView.setText(activity.getResources().getString(R.string.temperature,
                contents.get(2)));
        // Same exact "success" test as the main panel, applied to this column's day label.
        if (answerItem.content.get(0).equals("success")) {
            otherdayDayTextView.setTextColor(activity.getResources().getColor(
                    R.color.high_light_orange));
        }
        return otherdayWeatherView;
    }

    @Override
    protected int getBaseReletiveLayoutRes() {
        return R.layout.answer_item_weather;
    }

    @Override
    protected RelativeLayout.LayoutParams getBaseLayoutParams() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        return layoutParams;
    }

    @Override
    public String getType() {
        return TYPE;
    }

}
