/*
 * Binds answer items of the poi_three render type into list rows. getView caches child views in a
 * ViewHolder stored as the row tag. It then fills the rating, subtitle, subcontent, body and an
 * optional footer from the item's positional content list, and requests the thumbnail from img_url
 * on each bind. The whole row view carries the click listener, and onClickItem does nothing. This
 * adapter does not override getPoiPointList.
 */
package com.torsazo.wenwen.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.entity.ImageViewInfo;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.core.manager.ImageManager;
import com.torsazo.wenwen.core.util.StringUtil;
import com.torsazo.wenwen.core.util.ViewUtil;

import java.util.List;

public class PoiThreeAnswerAdapter extends BaseAnswerAdapter {

    private static final String TYPE = "poi_three";

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = currentActivity.getLayoutInflater().inflate(R.layout.answer_item_poithree,
                    null);
            vh.contentImageView = (ImageView) convertView.findViewById(R.id.content_imageview);
            vh.titleTextView = (TextView) convertView.findViewById(R.id.title_textview);
            vh.ratingImageView = (ImageView) convertView.findViewById(R.id.rating_imageview);
            vh.subTitleTextView = (TextView) convertView.findViewById(R.id.subtitle_textview);
            vh.subcontentTextView = (TextView) convertView.findViewById(R.id.subcontent_textview);
            vh.contentTextView = (TextView) convertView.findViewById(R.id.content_textview);
            vh.footerTextView = (TextView) convertView.findViewById(R.id.footer_textview);
            vh.dividerView = convertView.findViewById(R.id.divider_view);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Slots are read as 0 for the rating key, 1 for the subtitle, 2 for the subcontent and 3
        // for the body, with slot 4 an optional footer, so at least four entries are read.
        AnswerItem item = answer.body.get(position);
        List<String> listContent = item.content;
        vh.titleTextView.setText(item.title);

        // The rating view is shown only when slot 0 is non-empty, so an item without a rating
        // hides one left over from a recycled row.
        ViewUtil.setViewVisibility(vh.ratingImageView, StringUtil.notNullOrEmpty(listContent.get(0)));
        vh.ratingImageView.setImageResource(ViewUtil.getRatingPicRes(listContent.get(0)));
        vh.subTitleTextView.setText(listContent.get(1));
        vh.subcontentTextView.setText(listContent.get(2));
        vh.contentTextView.setText(listContent.get(3));
        // The footer is optional and is cleared unless a fifth entry exists and is non-empty.
        String footer = "";
        if (listContent.size() > 4) {
            String text = listContent.get(4);
            if (StringUtil.notNullOrEmpty(text)) {
                footer = text;
            }
        }
        // Writing the empty string explicitly clears footer text left from a recycled row.
        vh.footerTextView.setText(footer);

        // No img_url check is made here, so the thumbnail keeps its visibility and a load is
        // requested for every row.
        vh.contentImageView.setImageResource(R.drawable.ic_launcher);
        ImageViewInfo viewInfo = new ImageViewInfo(item.img_url, position);
        vh.contentImageView.setTag(viewInfo);
        ImageManager.getInstance().displayImage(item.img_url, currentActivity,
                vh.contentImageView);

        // 设置每个section的item点击事件
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickItemUrlParser(null, v, position, getItemId(position));
            }
        });

        // 无更多的卡片的情形，设置最后一个分割线消失，改变背景
        if (!hasMore() && showAsCard && (position == (answer.body.size() - 1))) {
            ViewUtil.setViewVisibility(vh.dividerView, false);
            convertView.setBackgroundResource(R.drawable.foot_bg);
        } else {
            // Divider and background are restored here because a recycled view may have been
            // styled earlier as the last card row.
            ViewUtil.setViewVisibility(vh.dividerView, true);
            convertView.setBackgroundResource(R.drawable.item_bg);
        }

        setItemBackground(convertView);
        return convertView;
    }

    private class ViewHolder {
        ImageView contentImageView;
        TextView titleTextView;
        ImageView ratingImageView;
        TextView subTitleTextView;
        TextView subcontentTextView;
        TextView contentTextView;
        TextView footerTextView;
        View dividerView;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    protected void onClickItem(AdapterView<?> adapterView, View view, int position, long id) {

    }
}
