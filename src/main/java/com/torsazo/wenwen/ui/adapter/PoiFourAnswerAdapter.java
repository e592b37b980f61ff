/*
 * Binds answer items of the poi_four render type into list rows and turns the same items into map
 * points. getView inflates a row once and keeps its child views in a ViewHolder stored as the
 * row's tag. It then fills the title, body text, thumbnail, rating and a flag-driven marker view
 * from slots of the item's positional content list. Taps on the content area and list-level clicks
 * both go to clickItemUrlParser. getPoiPointList reads further slots of the same list, one for the
 * label and two coordinate strings, and keeps only items whose parsed location is valid.
 */
package com.torsazo.wenwen.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.streaming.location.GeoPoint;
import com.torsazo.wenwen.core.entity.ImageViewInfo;
import com.torsazo.wenwen.core.entity.PoiGeoPoint;
import com.torsazo.wenwen.core.entity.PoiPointList;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.core.manager.ImageManager;
import com.torsazo.wenwen.core.util.StringUtil;
import com.torsazo.wenwen.core.util.ViewUtil;

import java.util.List;

public class PoiFourAnswerAdapter extends BaseAnswerAdapter {

    private static final String TYPE = "poi_four";

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        // A new row looks up its child views once and stores the holder as its tag, and a recycled
        // row reads that holder back, so every freshly inflated row must get setTag before it is
        // returned.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = currentActivity.getLayoutInflater().inflate(R.layout.answer_item_poifour,
                    null);
            vh.contentImageView = (ImageView) convertView.findViewById(R.id.content_imageview);
            vh.titleTextView = (TextView) convertView.findViewById(R.id.title_textview);
            vh.ratingImageView = (ImageView) convertView.findViewById(R.id.rating_imageview);
            vh.contentTextView = (TextView) convertView.findViewById(R.id.content_textview);
            vh.dividerView = convertView.findViewById(R.id.divider_view);
            vh.emptyView = convertView.findViewById(R.id.empty_view);
            vh.contentContainer = convertView.findViewById(R.id.content_container);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Rows read content slots 0 and 1 as flags, slot 2 as the rating key and slot 4 as body
        // text, while getPoiPointList reads up to slot 7 of the same list.
        AnswerItem item = answer.body.get(position);
        List<String> listContent = item.content;
        vh.titleTextView.setText(item.title);
        vh.contentTextView.setText(listContent.get(4));
        // Resetting to the launcher icon first stops a recycled row from showing the previous
        // item's picture while the new one loads.
        vh.contentImageView.setImageResource(R.drawable.ic_launcher);

        if (StringUtil.notNullOrEmpty(item.img_url)) {
            ViewUtil.setViewVisibility(vh.contentImageView, true);
            vh.contentImageView.setImageResource(R.drawable.ic_launcher);
            ImageViewInfo viewInfo = new ImageViewInfo(item.img_url, position);
            vh.contentImageView.setTag(viewInfo);
            ImageManager.getInstance().displayImage(item.img_url, currentActivity,
                    vh.contentImageView);
        } else {
            ViewUtil.setViewVisibility(vh.contentImageView, false);
        }

        // Boolean.valueOf is true only for the text true in any letter case, so slots "TRUE" and
        // "no" show the view, while "1" and null hide it.
        ViewUtil.setViewVisibility(vh.emptyView, Boolean.valueOf(listContent.get(0))
                || Boolean.valueOf(listContent.get(1)));
        if (StringUtil.notNullOrEmpty(listContent.get(2))) {
            ViewUtil.setViewVisibility(vh.ratingImageView, true);
            vh.ratingImageView.setImageResource(ViewUtil.getRatingPicRes(listContent.get(2)));
        } else {
            ViewUtil.setViewVisibility(vh.ratingImageView, false);
        }
        // The listener is replaced on every bind so that it captures this call's position, and it
        // passes null as the adapter view.
        vh.contentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickItemUrlParser(null, v, position, getItemId(position));
            }
        });

        // 无更多的卡片的情形，设置最后一个divider消失，改变背景
        if (!hasMore() && showAsCard && (position == (answer.body.size() - 1))) {
            ViewUtil.setViewVisibility(vh.dividerView, false);
            convertView.setBackgroundResource(R.drawable.foot_bg);
        }
        setItemBackground(convertView);
        return convertView;
    }

    private class ViewHolder {
        ImageView contentImageView;
        TextView titleTextView;
        ImageView ratingImageView;
        TextView contentTextView;
        View emptyView;
        View dividerView;
        View contentContainer;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public void onClickItem(AdapterView<?> adapterView, View view, int position, long id) {
        clickItemUrlParser(adapterView, view, position, id);
    }

    @Override
    public PoiPointList getPoiPointList() {
        PoiPointList poiPoints = super.getPoiPointList();
        for (AnswerItem item : answer.body) {
            PoiGeoPoint poiPoint = new PoiGeoPoint();
            poiPoint.title = item.title;
            poiPoint.rating = item.content.get(2);
            poiPoint.type = "BAIDU";
            // The label is slot 3 when it begins with 人均, and otherwise 距离我 followed by slot 5, so
            // a slot 5 of "300m" gives "距离我300m".
            if (item.content.get(3).startsWith("人均")) {
                poiPoint.field = item.content.get(3);
            } else {
                poiPoint.field = "距离我" + item.content.get(5);
            }
            // The point's fields are filled from slots 6 and 7 either way, but the point is added
            // only when isValid reports true.
            GeoPoint point = GeoPoint.parseFromString(item.content.get(6), item.content
                    .get(7));
            poiPoint.lat = point.getLat();
            poiPoint.lng = point.getLng();
            poiPoint.link_url = item.link_url;
            if (point.isValid()) {
                poiPoints.points.add(poiPoint);
            }
        }
        return poiPoints;
    }
}
