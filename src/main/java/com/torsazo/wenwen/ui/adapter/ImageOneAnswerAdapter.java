/*
 * Binds each element of answer.body to one image row. The item's image URL loads into the picture,
 * content[0] fills the main text, and content[1] and content[2] fill optional footers. Rows are
 * recycled through a ViewHolder kept in the view tag. Taps are passed on unchanged to
 * clickItemUrlParser from the base adapter.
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

/**
 * 显示图片的adapter
 * <br/>
 * 类代号{@link #TYPE}
 * 
 */
public class ImageOneAnswerAdapter extends BaseAnswerAdapter {

    /**
     * Identifier returned by getType for this adapter kind.
     */
    private final static String TYPE = "image_one";

    /**
     * Holds the row's child views so recycled rows skip the lookups.
     */
    private class ViewHolder {
        ImageView contentImageView;
        TextView contentTextView;
        TextView footerLeftTextView;
        TextView footerRighTextView;
        ImageView footerImageView;
        View dividerView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = currentActivity.getLayoutInflater().inflate(
                    R.layout.answer_item_picone, null);
            viewHolder.contentImageView = (ImageView) convertView
                    .findViewById(R.id.content_imageview);
            viewHolder.contentTextView = (TextView) convertView
                    .findViewById(R.id.content_textview);
            viewHolder.footerLeftTextView = (TextView) convertView
                    .findViewById(R.id.footer_left_textview);
            viewHolder.footerRighTextView = (TextView) convertView
                    .findViewById(R.id.footer_right_textview);
            viewHolder.footerImageView = (ImageView) convertView
                    .findViewById(R.id.footer_imageview);
            viewHolder.dividerView = convertView
                    .findViewById(R.id.divider_view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        AnswerItem item = answer.body.get(position);
        // Each item needs at least three content entries because indices 0, 1 and 2 are read
        // unconditionally.
        List<String> contents = item.content;
        // The placeholder is set before loading so a recycled row does not keep showing the
        // previous row's picture.
        viewHolder.contentImageView.setImageResource(R.drawable.ic_launcher);
        // The view is tagged with the URL and position before ImageManager is asked to load into
        // it.
        ImageViewInfo imageViewInfo = new ImageViewInfo(item.img_url, position);
        viewHolder.contentImageView.setTag(imageViewInfo);
        ImageManager.getInstance().displayImage(item.img_url, currentActivity,
                viewHolder.contentImageView);

        viewHolder.contentTextView
                .setText(contents.get(0));

        // A null or empty content[1] hides the left footer; its text is updated only when
        // non-empty, so a hidden footer may still hold older text.
        ViewUtil.setViewVisibility(viewHolder.footerLeftTextView,
                StringUtil.notNullOrEmpty(contents
                        .get(1)));
        if (StringUtil.notNullOrEmpty(contents
                .get(1))) {
            viewHolder.footerLeftTextView.setText(contents
                    .get(1));
        }
        // content[2] drives both the right footer text and the footer image, so both show or both
        // hide together.
        ViewUtil.setViewVisibility(viewHolder.footerRighTextView,
                StringUtil.notNullOrEmpty(contents
                        .get(2)));
        ViewUtil.setViewVisibility(viewHolder.footerImageView,
                StringUtil.notNullOrEmpty(contents
                        .get(2)));
        if (StringUtil.notNullOrEmpty(contents
                .get(2))) {
            viewHolder.footerRighTextView.setText(contents
                    .get(2));
        }
        // Only the final row in card mode with no further data loses its divider and gets foot_bg;
        // with three items and hasMore() false, position 2 is that footer row.
        if (!hasMore() && showAsCard && position == answer.body.size() - 1) {
            ViewUtil.setViewVisibility(viewHolder.dividerView, false);
            convertView.setBackgroundResource(R.drawable.foot_bg);

        } else {
            ViewUtil.setViewVisibility(viewHolder.dividerView, true);
            convertView.setBackgroundResource(R.drawable.item_bg);
        }
        setItemBackground(convertView);
        return convertView;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    protected void onClickItem(AdapterView<?> parent, View view, int position,
            long id) {
        // Forwards the click arguments unchanged to the base class's URL handling.
        clickItemUrlParser(parent, view, position, id);
    }

}
