/*
 * Shows a fixed grid of nine thumbnails from the children of the answer's first body item. Tapping
 * any thumbnail opens BigPictureActivity at that picture's position. constructLayout binds the
 * nine views and records two parallel URL lists: link_url for thumbnails and res_url for full
 * images. It then loads the thumbnails and registers this object as the click listener for each of
 * them. onClick turns the tapped view's id into an index for GoToViewPager, and onResume reloads
 * the same thumbnail URLs. A separate more-photos footer opens the item's first content entry in
 * NormalWebActivity.
 */
package com.torsazo.wenwen.ui.module;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.ui.BigPictureActivity;
import com.torsazo.wenwen.ui.NormalWebActivity;
import com.torsazo.wenwen.ui.image.SmartImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PhotosModuleView extends AbstractModuleView implements View.OnClickListener {

    private static final String TYPE = "picture_one";

    /**
     * View n shows child n-1, and the same order is used by both URL lists and the onClick index.
     */
    private SmartImageView photo_imageview_1;
    private SmartImageView photo_imageview_2;
    private SmartImageView photo_imageview_3;
    private SmartImageView photo_imageview_4;
    private SmartImageView photo_imageview_5;
    private SmartImageView photo_imageview_6;
    private SmartImageView photo_imageview_7;
    private SmartImageView photo_imageview_8;
    private SmartImageView photo_imageview_9;

    /**
     * Set in constructLayout and read by onResume and the click handlers, so those must run after
     * layout.
     */
    private AnswerItem answerItem;
    private String query;
    /**
     * Both lists are sent to BigPictureActivity. Entry i in each belongs to child i: the small
     * list holds link_url and the big list holds res_url.
     */
    private List<String> smallPicURLList = new ArrayList<String>();
    private List<String> bigPicURLList = new ArrayList<String>();

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    protected void constructLayout(RelativeLayout relativeLayout) {

        LinearLayout more_photos_linearlayout = (LinearLayout) relativeLayout.findViewById(R.id.more_photos_linearlayout);

        photo_imageview_1 = (SmartImageView) relativeLayout.findViewById(R.id.photo_imageview_1);
        photo_imageview_2 = (SmartImageView) relativeLayout.findViewById(R.id.photo_imageview_2);
        photo_imageview_3 = (SmartImageView) relativeLayout.findViewById(R.id.photo_imageview_3);
        photo_imageview_4 = (SmartImageView) relativeLayout.findViewById(R.id.photo_imageview_4);
        photo_imageview_5 = (SmartImageView) relativeLayout.findViewById(R.id.photo_imageview_5);
        photo_imageview_6 = (SmartImageView) relativeLayout.findViewById(R.id.photo_imageview_6);
        photo_imageview_7 = (SmartImageView) relativeLayout.findViewById(R.id.photo_imageview_7);
        photo_imageview_8 = (SmartImageView) relativeLayout.findViewById(R.id.photo_imageview_8);
        photo_imageview_9 = (SmartImageView) relativeLayout.findViewById(R.id.photo_imageview_9);

        answerItem = answer.body.get(0);
        query = answer.header.query;
        // Needs at least nine children, because index 8 is read unconditionally.
        for (int i = 0; i < 9; i++) {
            smallPicURL(i);
            bigPicURLList.add(i, answerItem.children.get(i).res_url);
        }

        // The fields are passed as arguments, and the parameters of the same names shadow them
        // inside initImageView.
        initImageView( photo_imageview_1,  photo_imageview_2,  photo_imageview_3,  photo_imageview_4,
                 photo_imageview_5,  photo_imageview_6,photo_imageview_7, photo_imageview_8, photo_imageview_9);

        more_photos_linearlayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The footer link comes from the item's first content entry rather than from its
                // link_url.
                String url = answerItem.content.get(0);
                Intent intent = new Intent();
                intent.setClass(activity, NormalWebActivity.class);
                intent.putExtra("webUrl", url);
                activity.startActivity(intent);

            }
        });
    }

    /**
     * Each thumbnail gets its child's link_url along with the same drawable and color resources.
     * Registering this object on all nine views routes every tap through the id switch in onClick.
     */
    @SuppressWarnings("deprecation")
    private void initImageView(SmartImageView photo_imageview_1, SmartImageView photo_imageview_2,
            SmartImageView photo_imageview_3, SmartImageView photo_imageview_4, SmartImageView photo_imageview_5,
            SmartImageView photo_imageview_6, SmartImageView photo_imageview_7, SmartImageView photo_imageview_8,
            SmartImageView photo_imageview_9) {
        photo_imageview_1.setImageUrl(answerItem.children.get(0).link_url, R.drawable.fail,
                R.color.item_bg_grey, null);
        photo_imageview_2.setImageUrl(answerItem.children.get(1).link_url, R.drawable.fail,
                R.color.item_bg_grey, null);
        photo_imageview_3.setImageUrl(answerItem.children.get(2).link_url, R.drawable.fail,
                R.color.item_bg_grey, null);
        photo_imageview_4.setImageUrl(answerItem.children.get(3).link_url, R.drawable.fail,
                R.color.item_bg_grey, null);
        photo_imageview_5.setImageUrl(answerItem.children.get(4).link_url, R.drawable.fail,
                R.color.item_bg_grey, null);
        photo_imageview_6.setImageUrl(answerItem.children.get(5).link_url, R.drawable.fail,
                R.color.item_bg_grey, null);
        photo_imageview_7.setImageUrl(answerItem.children.get(6).link_url, R.drawable.fail,
                R.color.item_bg_grey, null);
        photo_imageview_8.setImageUrl(answerItem.children.get(7).link_url, R.drawable.fail,
                R.color.item_bg_grey, null);
        photo_imageview_9.setImageUrl(answerItem.children.get(8).link_url, R.drawable.fail,
                R.color.item_bg_grey, null);

        photo_imageview_1.setOnClickListener(this);
        photo_imageview_2.setOnClickListener(this);
        photo_imageview_3.setOnClickListener(this);
        photo_imageview_4.setOnClickListener(this);
        photo_imageview_5.setOnClickListener(this);
        photo_imageview_6.setOnClickListener(this);
        photo_imageview_7.setOnClickListener(this);
        photo_imageview_8.setOnClickListener(this);
        photo_imageview_9.setOnClickListener(this);
    }

    /**
     * Applies the same nine URLs again when the host resumes. It relies on constructLayout having
     * already set the view fields and answerItem.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void onResume() {
        super.onResume();
        photo_imageview_1.setImageUrl(answerItem.children.get(0).link_url, R.drawable.fail,
                R.color.item_bg_grey, null);
        photo_imageview_2.setImageUrl(answerItem.children.get(1).link_url, R.drawable.fail,
                R.color.item_bg_grey, null);
        photo_imageview_3.setImageUrl(answerItem.children.get(2).link_url, R.drawable.fail,
                R.color.item_bg_grey, null);
        photo_imageview_4.setImageUrl(answerItem.children.get(3).link_url, R.drawable.fail,
                R.color.item_bg_grey, null);
        photo_imageview_5.setImageUrl(answerItem.children.get(4).link_url, R.drawable.fail,
                R.color.item_bg_grey, null);
        photo_imageview_6.setImageUrl(answerItem.children.get(5).link_url, R.drawable.fail,
                R.color.item_bg_grey, null);
        photo_imageview_7.setImageUrl(answerItem.children.get(6).link_url, R.drawable.fail,
                R.color.item_bg_grey, null);
        photo_imageview_8.setImageUrl(answerItem.children.get(7).link_url, R.drawable.fail,
                R.color.item_bg_grey, null);
        photo_imageview_9.setImageUrl(answerItem.children.get(8).link_url, R.drawable.fail,
                R.color.item_bg_grey, null);

    }

    /**
     * Adds at position i, so the list stays aligned with the children when it is filled in order
     * from 0. It returns the URL it stored.
     */
    private String smallPicURL(int i) {
        String smallURLSTR = answerItem.children.get(i).link_url;
        smallPicURLList.add(i, smallURLSTR);
        return smallURLSTR;
    }

    @Override
    protected int getBaseReletiveLayoutRes() {
        return R.layout.answer_item_photos;
    }

    @Override
    protected RelativeLayout.LayoutParams getBaseLayoutParams() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        return layoutParams;
    }

    @Override
    public void onClick(View v) {
        // Maps the tapped view to its zero-based index, so the fourth view gives 3. An id not in
        // the switch leaves the index at 0, which opens the first picture.
        int num_id = 0;
        switch (v.getId()) {
            case R.id.photo_imageview_1:
                num_id = 0;
                break;
            case R.id.photo_imageview_2:
                num_id = 1;
                break;
            case R.id.photo_imageview_3:
                num_id = 2;
                break;
            case R.id.photo_imageview_4:
                num_id = 3;
                break;
            case R.id.photo_imageview_5:
                num_id = 4;
                break;
            case R.id.photo_imageview_6:
                num_id = 5;
                break;
            case R.id.photo_imageview_7:
                num_id = 6;
                break;
            case R.id.photo_imageview_8:
                num_id = 7;
                break;
            case R.id.photo_imageview_9:
                num_id = 8;
                break;
            default:
                break;
        }
        GoToViewPager(num_id);

    }

    /**
     * Sends the start index, the item's link_url as "referrer", both URL lists and the query. The
     * casts to Serializable let the ArrayList fields go into the intent as serializable extras.
     */
    private void GoToViewPager(int num_id) {
        Intent intent = new Intent(activity, BigPictureActivity.class);
        intent.putExtra("num_id", num_id);
        intent.putExtra("referrer", answerItem.link_url);
        intent.putExtra("bigPicURLList", (Serializable) bigPicURLList);
        intent.putExtra("smallPicURLList", (Serializable) smallPicURLList);
        intent.putExtra("query", query);
        activity.startActivity(intent);
    }
}
