/*
 * Binds answer items of the poi_two render type into list rows and converts them into map points.
 * getView inflates a row once, strikes through its sub-footer text and caches child views in a
 * ViewHolder on the row tag. Each bind then fills the text fields from the item's positional
 * content list. It shows an optional source image and tip, loads the thumbnail and wires the tel,
 * navi and share strip through handleItemActionView. Content-area taps and list clicks both end in
 * clickItemUrlParser. getPoiPointList builds a distance label from slot 3 and coordinates from
 * slots 6 and 7.
 */
package com.torsazo.wenwen.ui.adapter;

import android.graphics.Paint;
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

public class PoiTwoAnswerAdapter extends BaseAnswerAdapter {

    private static final String TYPE = "poi_two";

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        // Strike-through is applied only at inflation, and setFlags replaces all paint flags with
        // anti-aliasing plus strike-through; recycled rows keep that paint, so the style needs no
        // reset per bind.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = currentActivity.getLayoutInflater().inflate(R.layout.answer_item_poitwo,
                    null);
            vh.contentImageView = (ImageView) convertView.findViewById(R.id.content_imageview);
            vh.titleTextView = (TextView) convertView.findViewById(R.id.title_textview);
            vh.contentTextView = (TextView) convertView.findViewById(R.id.content_textview);
            vh.leftFooterTextView = (TextView) convertView.findViewById(R.id.left_footer_textview);
            vh.leftSubfooterTextView = (TextView) convertView
                    .findViewById(R.id.left_subfooter_textview);
            vh.rightFooterTextView = (TextView) convertView.findViewById(R.id.right_footer_textview);
            vh.dividerView = convertView.findViewById(R.id.divider_view);
            vh.tipTextView = (TextView) convertView.findViewById(R.id.tip_textview);
            vh.sourceImageView = (ImageView) convertView.findViewById(R.id.source_imageview);
            vh.telView = (ImageView) convertView.findViewById(R.id.tel_imageview);
            vh.naviView = (ImageView) convertView.findViewById(R.id.navi_imageview);
            vh.shareView = (ImageView) convertView.findViewById(R.id.share_imageview);
            vh.telLayout = convertView.findViewById(R.id.tel_layout);
            vh.shareLayout = convertView.findViewById(R.id.share_layout);
            vh.naviLayout = convertView.findViewById(R.id.navi_layout);
            vh.itemActionView = convertView.findViewById(R.id.item_action_view);
            vh.bottomView = convertView.findViewById(R.id.padding_bottom_view);
            vh.contentContainer = convertView.findViewById(R.id.content_container);
            vh.mapImageView = (ImageView) convertView.findViewById(R.id.map_imageview);

            // 删除线
            vh.leftSubfooterTextView.getPaint().setFlags(
                    Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Content slots are used as follows: 0 is the body, 1 the left footer, 2 the
        // struck-through sub-footer, 3 the right footer, 4 a source image URL and 5 a tip, and map
        // points add slots 6 and 7.
        AnswerItem item = answer.body.get(position);
        List<String> listContent = item.content;
        vh.titleTextView.setText(item.title);

        vh.contentTextView.setText(listContent.get(0));
        vh.leftFooterTextView.setText(listContent.get(1));
        vh.leftSubfooterTextView.setText(listContent.get(2));
        vh.rightFooterTextView.setText(listContent.get(3));

        // Hiding first and showing only when slot 4 holds a URL resets a recycled row whose
        // previous item had a source image.
        ViewUtil.setViewVisibility(vh.sourceImageView, false);
        if (StringUtil.notNullOrEmpty(listContent.get(4))) {
            ViewUtil.setViewVisibility(vh.sourceImageView, true);
            ImageViewInfo viewInfo = new ImageViewInfo(listContent.get(4), position);
            vh.sourceImageView.setTag(viewInfo);
            ImageManager.getInstance().displayImage(listContent.get(4), currentActivity,
                    vh.sourceImageView);
        }

        // The tip follows the same hide-then-show pattern, so an empty slot 5 never leaves old tip
        // text visible.
        ViewUtil.setViewVisibility(vh.tipTextView, false);
        if (StringUtil.notNullOrEmpty(listContent.get(5))) {
            ViewUtil.setViewVisibility(vh.tipTextView, true);
            vh.tipTextView.setText(listContent.get(5));
        }

        // The thumbnail gets the placeholder and a load request on every bind, with no check for
        // an empty img_url.
        vh.contentImageView.setImageResource(R.drawable.ic_launcher);
        ImageViewInfo viewInfo = new ImageViewInfo(item.img_url, position);
        vh.contentImageView.setTag(viewInfo);
        ImageManager.getInstance().displayImage(item.img_url, currentActivity,
                vh.contentImageView);

        Action actionOption = item.action;
        // The inherited helper configures the action strip from the item's action, using its
        // title, position and the header msg_id.
        handleItemActionView(vh.itemActionView, vh.telLayout, vh.telView, vh.naviLayout,
                vh.naviView, vh.shareLayout, vh.shareView, vh.bottomView, actionOption,
                item.title, position, answer.header.msg_id);

        // The listener is recreated per bind so the captured position matches this row, and a null
        // adapter view is passed.
        vh.contentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickItemUrlParser(null, v, position, getItemId(position));
            }
        });

        // 卡片带头部地图时显示序号图片
        if (answer.header.map_option.has_header_map && showAsCard) {
            // ViewUtil.mapRes is indexed directly by row position to pick the numbered marker.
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
            // Divider and background are restored for every row except the final card row, undoing
            // styling a recycled view may carry.
            ViewUtil.setViewVisibility(vh.dividerView, true);
            convertView.setBackgroundResource(R.drawable.item_bg);
        }

        setItemBackground(convertView);
        return convertView;
    }

    private class ViewHolder {
        ImageView contentImageView;
        TextView titleTextView;
        TextView contentTextView;
        TextView leftFooterTextView;
        TextView leftSubfooterTextView;
        TextView rightFooterTextView;

        ImageView telView;// 拨打电话
        ImageView shareView;// 分享
        ImageView naviView;// 导航

        ImageView sourceImageView;// 来源图片

        TextView tipTextView;// 提示

        View telLayout;// 电话部分布局
        View shareLayout;// 分享部分布局
        View naviLayout;// 导航部分布局
        View itemActionView;

        View dividerView;
        View bottomView;// 底部的Padding

        View contentContainer;
        ImageView mapImageView;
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
            // No rating is set, and the label is 距离我 plus slot 3, the same text as the right
            // footer, so "1.2km" gives "距离我1.2km".
            poiPoint.rating = "";
            poiPoint.type = "BAIDU";
            poiPoint.field = "距离我" + item.content.get(3);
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
