/*
 * Binds answer items of the poi_one render type into detailed list rows and converts them into map
 * points. getView reuses a ViewHolder kept in the row tag. It fills the title, subtitle, HTML
 * footer, thumbnail, coupon and group badges, rating and body text from the item's positional
 * content list. The tel, navi and share controls go to the inherited handleItemActionView. Only
 * the content-area listener handles taps, because onClickItem is empty. getPoiPointList reads the
 * same slots as the poi_four adapter and keeps only items whose parsed location is valid.
 */
package com.torsazo.wenwen.ui.adapter;

import android.text.Html;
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
import com.torsazo.wenwen.core.entity.be.Action;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.core.manager.ImageManager;
import com.torsazo.wenwen.core.util.StringUtil;
import com.torsazo.wenwen.core.util.ViewUtil;

import java.util.List;

/**
 * 返回结果中的列表一（renderType=”poi_one”）
 */
public class PoiOneAnswerAdapter extends BaseAnswerAdapter {

    private static final String TYPE = "poi_one";

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        // Child views are looked up only when a row is first inflated, and recycled rows get the
        // cached holder back from the tag.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = currentActivity.getLayoutInflater().inflate(R.layout.answer_item_poione,
                    null);
            vh.contentImageView = (ImageView) convertView.findViewById(R.id.content_imageview);
            vh.titleTextView = (TextView) convertView.findViewById(R.id.title_textview);
            vh.groupImageView = (ImageView) convertView.findViewById(R.id.group_imageview);
            vh.couponImageView = (ImageView) convertView.findViewById(R.id.coupon_imageview);
            vh.ratingImageView = (ImageView) convertView.findViewById(R.id.rating_imageview);
            vh.subTitleTextView = (TextView) convertView.findViewById(R.id.subtitle_textview);
            vh.contentTextView = (TextView) convertView.findViewById(R.id.content_textview);
            vh.footerTextView = (TextView) convertView.findViewById(R.id.footer_textview);
            vh.telView = (ImageView) convertView.findViewById(R.id.tel_imageview);
            vh.naviView = (ImageView) convertView.findViewById(R.id.navi_imageview);
            vh.shareView = (ImageView) convertView.findViewById(R.id.share_imageview);
            vh.telLayout = convertView.findViewById(R.id.tel_layout);
            vh.shareLayout = convertView.findViewById(R.id.share_layout);
            vh.naviLayout = convertView.findViewById(R.id.navi_layout);
            vh.itemActionView = convertView.findViewById(R.id.item_action_view);
            vh.dividerView = convertView.findViewById(R.id.divider_view);
            vh.bottomView = convertView.findViewById(R.id.padding_bottom_view);
            vh.contentContainer = convertView.findViewById(R.id.content_container);
            vh.mapImageView = (ImageView) convertView.findViewById(R.id.map_imageview);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Content slots are used as follows: 0 is the coupon flag, 1 the group flag, 2 the rating
        // key, 3 the subtitle, 4 the body and 5 the HTML footer, and map points also read slots 6
        // and 7.
        AnswerItem item = answer.body.get(position);
        List<String> listContent = item.content;
        vh.titleTextView.setText(item.title);
        // 副标题
        vh.subTitleTextView.setText(listContent.get(3));
        // 底部标签
        vh.footerTextView.setText(Html.fromHtml(listContent.get(5)));
        // The placeholder is set first, so a recycled row never keeps the previous item's picture
        // while the new URL loads.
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

        // Each badge is shown only when its slot reads true in any letter case, so "True" shows
        // the coupon badge, and "yes" or null hides it.
        ViewUtil.setViewVisibility(vh.couponImageView, Boolean.valueOf(listContent.get(0)));
        ViewUtil.setViewVisibility(vh.groupImageView, Boolean.valueOf(listContent.get(1)));
        // Visibility is set in both branches, so a recycled row that had a rating loses it when
        // this item has none.
        if (StringUtil.notNullOrEmpty(listContent.get(2))) {
            ViewUtil.setViewVisibility(vh.ratingImageView, true);
            vh.ratingImageView.setImageResource(ViewUtil.getRatingPicRes(listContent.get(2)));
        } else {
            ViewUtil.setViewVisibility(vh.ratingImageView, false);
        }
        // 内容
        vh.contentTextView.setText(listContent.get(4));

        Action actionOption = item.action;
        // The action strip receives the item's action, its title, the row position and the answer
        // header's msg_id, and the inherited method decides what it shows.
        handleItemActionView(vh.itemActionView, vh.telLayout, vh.telView, vh.naviLayout,
                vh.naviView, vh.shareLayout, vh.shareView, vh.bottomView, actionOption,
                item.title, position, answer.header.msg_id);

        // The listener is rebuilt on every bind so that it carries the current position, and it
        // passes null in place of the adapter view.
        vh.contentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickItemUrlParser(null, v, position, getItemId(position));
            }
        });

        // 卡片带头部地图时显示序号图片
        if (answer.header.map_option.has_header_map && showAsCard) {
            // The marker image is picked by row position from ViewUtil.mapRes, so row 0 uses the
            // first entry.
            vh.mapImageView.setVisibility(View.VISIBLE);
            vh.mapImageView.setImageResource(ViewUtil.mapRes[position]);
        } else {
            vh.mapImageView.setVisibility(View.GONE);
        }
        // 无更多的卡片的情形，设置最后一个分割线消失，改变背景
        if (!hasMore() && showAsCard && (position == (answer.body.size() - 1))) {
            ViewUtil.setViewVisibility(vh.dividerView, false);
            convertView.setBackgroundResource(R.drawable.foot_bg);
        } else {
            // This branch restores the divider and the normal background, because a recycled view
            // may have been styled earlier as the final card row.
            ViewUtil.setViewVisibility(vh.dividerView, true);
            convertView.setBackgroundResource(R.drawable.item_bg);
        }

        setItemBackground(convertView);
        return convertView;
    }

    private class ViewHolder {
        ImageView contentImageView;
        TextView titleTextView;
        ImageView groupImageView;
        ImageView couponImageView;
        ImageView ratingImageView;
        TextView subTitleTextView;
        TextView contentTextView;
        TextView footerTextView;
        ImageView telView;
        ImageView naviView;
        ImageView shareView;
        View telLayout;
        View shareLayout;
        View naviLayout;
        View itemActionView;
        View dividerView;
        View bottomView;
        View contentContainer;
        ImageView mapImageView;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public void onClickItem(AdapterView<?> adapterView, View view, int position, long id) {
    }

    @Override
    public PoiPointList getPoiPointList() {
        // Slot 3 serves as the subtitle and, when it starts with 人均, also as the map label, and
        // slot 5 is both the HTML footer and the distance text that follows 距离我.
        PoiPointList poiPoints = super.getPoiPointList();
        for (AnswerItem item : answer.body) {
            PoiGeoPoint poiPoint = new PoiGeoPoint();
            poiPoint.title = item.title;
            poiPoint.rating = item.content.get(2);
            poiPoint.type = "BAIDU";
            if (item.content.get(3).startsWith("人均")) {
                poiPoint.field = item.content.get(3);
            } else {
                poiPoint.field = "距离我" + item.content.get(5);
            }
            GeoPoint point = GeoPoint.parseFromString(item.content.get(6), item.content
                    .get(7));
            poiPoint.lat = point.getLat();
            poiPoint.lng = point.getLng();
            poiPoint.link_url = item.link_url;
            // An item whose slots 6 and 7 don't parse to a valid location is dropped from the map
            // list, although its row still renders.
            if (point.isValid()) {
                poiPoints.points.add(poiPoint);
            }
        }
        return poiPoints;
    }

}
