/*
 * Binds rows of the second video layout: image, title, body text, an optional tip line and a
 * footer, all taken from the item and its content list. Row taps go through a listener set in
 * getView that calls clickItemUrlParser, so onClickItem does nothing.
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

public class VideoTwoAnswerAdapter extends BaseAnswerAdapter {
    private static final String TYPE = "video_two";

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    protected void onClickItem(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // The holder is built from a freshly inflated layout, or read back from the tag of a
        // recycled row.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = currentActivity.getLayoutInflater().inflate(R.layout.answer_item_videotwo, null);
            holder.contentImageView = (ImageView) convertView.findViewById(R.id.content_imageview);
            holder.tipTextView = (TextView) convertView.findViewById(R.id.tip_textview);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.title_textview);
            holder.contentTextView = (TextView) convertView.findViewById(R.id.content_textview);
            holder.footerTextView = (TextView) convertView.findViewById(R.id.footer_textview);
            holder.dividerView = convertView.findViewById(R.id.divider_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AnswerItem answerItem = answer.body.get(position);
        List<String> itemContent = answerItem.content;
        ImageViewInfo imageViewInfo = new ImageViewInfo(answerItem.img_url, position);
        // The image view carries this row's url and position as its tag before the image is
        // requested for it.
        holder.contentImageView.setTag(imageViewInfo);
        ImageManager.getInstance().displayImage(answerItem.img_url, currentActivity,
                holder.contentImageView);
        holder.titleTextView.setText(answerItem.title);
        // Content order differs from the first video layout: 0 body text, 1 tip, which is hidden
        // when null or empty, 2 footer.
        holder.contentTextView.setText(itemContent.get(0));
        holder.tipTextView.setText(itemContent.get(1));
        ViewUtil.setViewVisibility(holder.tipTextView,
                StringUtil.notNullOrEmpty(itemContent.get(1)));
        holder.footerTextView.setText(itemContent.get(2));
        // Each bind installs a listener bound to this row's final position; it calls
        // clickItemUrlParser with a null parent.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickItemUrlParser(null, v, position, getItemId(position));
            }
        });
        // The last row of a card with nothing more to load drops the divider and takes the footer
        // background; other rows get both reset.
        if (!hasMore() && showAsCard && position == answer.body.size() - 1) {
            ViewUtil.setViewVisibility(holder.dividerView, false);
            convertView.setBackgroundResource(R.drawable.foot_bg);
        } else {
            ViewUtil.setViewVisibility(holder.dividerView, true);
            convertView.setBackgroundResource(R.drawable.item_bg);
        }
        setItemBackground(convertView);

        return convertView;
    }

    private class ViewHolder {
        ImageView contentImageView;
        TextView titleTextView;
        TextView tipTextView;
        TextView contentTextView;
        TextView footerTextView;
        View dividerView;
    }
}
