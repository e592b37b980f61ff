/*
 * Shows the image of body item 0 above a grid of that item's children, four per row.
 * constructLayout computes the row count and asks createItemView for each row. createItemView
 * fills up to four cells from the children at row*4 to row*4+3. Each filled cell opens
 * NormalWebActivity through goToWebActivity with that child's index. Cells past the end of the
 * children list get no image, text or listener, so the last row may be partly empty.
 */
package com.torsazo.wenwen.ui.module;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.entity.ImageViewInfo;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.core.manager.ImageManager;
import com.torsazo.wenwen.ui.NormalWebActivity;

import java.util.List;

public class SpecialTwoModuleView  extends AbstractModuleView {
    public static final String TYPE = "special_two";

    @Override
    protected void constructLayout(RelativeLayout relativeLayout) {
        ImageView contentImageView = (ImageView) relativeLayout.findViewById(R.id.content_imageview);
        LinearLayout contentLinearLayout = (LinearLayout) relativeLayout.findViewById(R.id.content_linearLayout);

        AnswerItem item = answer.body.get(0);
        ImageViewInfo info = new ImageViewInfo(item.img_url, 0);
        contentImageView.setTag(info);
        ImageManager.getInstance().displayImage(item.img_url, activity, contentImageView);
        // Children are laid out in rows of four
        for (int i = 0; i < (answer.body.get(0).children.size() + 3) / 4; i++) {
            // The bound rounds up: (size + 3) / 4, so 9 children give 12 / 4 = 3 rows, 8 give 11 /
            // 4 = 2, and 0 children give no rows.
            contentLinearLayout.addView(createItemView(answer.body.get(0), i));
        }
    }

    /**
     * row is final because the anonymous listeners below read it; each cell's child index is row *
     * 4 plus its column, 0 to 3.
     */
    private View createItemView(AnswerItem answerItem, final int row) {
        LinearLayout rowLinearLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.answer_subitem_specialtwo, null);
        LinearLayout itemOneLinearLayout = (LinearLayout) rowLinearLayout.findViewById(R.id.itemone_linearlayout);
        ImageView itemOneImageView = (ImageView) rowLinearLayout.findViewById(R.id.itemone_imageview);
        TextView itemOneTextView = (TextView) rowLinearLayout.findViewById(R.id.itemone_textview);
        LinearLayout itemTwoLinearLayout = (LinearLayout) rowLinearLayout.findViewById(R.id.itemtwo_linearlayout);
        ImageView itemTwoImageView = (ImageView) rowLinearLayout.findViewById(R.id.itemtwo_imageview);
        TextView itemTwoTextView = (TextView) rowLinearLayout.findViewById(R.id.itemtwo_textview);
        LinearLayout itemThreeLinearLayout = (LinearLayout) rowLinearLayout.findViewById(R.id.itemthree_linearlayout);
        ImageView itemThreeImageView = (ImageView) rowLinearLayout.findViewById(R.id.itemthree_imageview);
        TextView itemThreeTextView = (TextView) rowLinearLayout.findViewById(R.id.itemthree_textview);
        LinearLayout itemFourLinearLayout = (LinearLayout) rowLinearLayout.findViewById(R.id.itemfour_linearlayout);
        ImageView itemFourImageView = (ImageView) rowLinearLayout.findViewById(R.id.itemfour_imageview);
        TextView itemFourTextView = (TextView) rowLinearLayout.findViewById(R.id.itemfour_textview);

        List<AnswerItem> children = answerItem.children;
        // Each cell is guarded by its index against size. With 6 children, row 1 fills the cells
        // for indices 4 and 5 and skips the third and fourth cells.
        int size = children.size();
        if (row * 4 < size) {
            // The image tag stores the row number, not the child index, so all four cells in one
            // row carry the same position value.
            ImageViewInfo info = new ImageViewInfo(children.get(row * 4).img_url, row);
            itemOneImageView.setTag(info);
            ImageManager.getInstance().displayImage(children.get(row * 4).img_url, activity, itemOneImageView);
            itemOneTextView.setText(children.get(row * 4).title);
            // A listener is attached only to filled cells, so a click on an empty cell does
            // nothing.
            itemOneLinearLayout.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToWebActivity(row * 4);
                }
            });
        }
        if (row * 4 + 1< size) {
            ImageViewInfo info = new ImageViewInfo(children.get(row * 4 + 1).img_url, row);
            itemTwoImageView.setTag(info);
            ImageManager.getInstance().displayImage(children.get(row * 4 + 1).img_url, activity, itemTwoImageView);
            itemTwoTextView.setText(children.get(row * 4 + 1).title);
            itemTwoLinearLayout.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToWebActivity(row * 4 + 1);
                }
            });
        }
        if (row * 4 + 2 < size) {
            ImageViewInfo info = new ImageViewInfo(children.get(row * 4 + 2).img_url, row);
            itemThreeImageView.setTag(info);
            ImageManager.getInstance().displayImage(children.get(row * 4 + 2).img_url, activity, itemThreeImageView);
            itemThreeTextView.setText(children.get(row * 4 + 2).title);
            itemThreeLinearLayout.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToWebActivity(row * 4 + 2);
                }
            });
        }
        // The fourth cell repeats the same pattern at offset 3, the last index this row can hold.
        if (row * 4 + 3 < size) {
            ImageViewInfo info = new ImageViewInfo(children.get(row * 4 + 3).img_url, row);
            itemFourImageView.setTag(info);
            ImageManager.getInstance().displayImage(children.get(row * 4 + 3).img_url, activity, itemFourImageView);
            itemFourTextView.setText(children.get(row * 4 + 3).title);
            itemFourLinearLayout.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToWebActivity(row * 4 + 3);
                }
            });
        }
        return rowLinearLayout;
    }

    /**
     * position is a child index computed in createItemView. The link is looked up again from
     * answer at click time and passed as the webUrl extra, so the index must still be valid in
     * body item 0's children.
     */
    private void goToWebActivity(int position) {
        Intent intent = new Intent();
        intent.setClass(activity, NormalWebActivity.class);
        String linkUrl = answer.body.get(0).children.get(position).link_url;
        intent.putExtra("webUrl", linkUrl);
        activity.startActivity(intent);
    }


    @Override
    protected int getBaseReletiveLayoutRes() {
        return R.layout.answer_item_specialtwo;
    }

    @Override
    protected RelativeLayout.LayoutParams getBaseLayoutParams() {
        // Full parent width, height from content.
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
