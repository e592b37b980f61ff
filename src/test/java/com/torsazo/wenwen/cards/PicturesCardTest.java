/*
 * Tests the picture_one card under native graphics. The test builds an answer whose nine children
 * point their thumbnail and big-picture URLs at the test server, then shows it on HomeActivity and
 * waits for a thumbnail to decode. It taps that thumbnail and builds BigPictureActivity from the
 * intent the tap started, pages to the fifth picture and checks its dot. It then saves that
 * picture from the cache to external storage and shares it through a chooser.
 */
package com.torsazo.wenwen.cards;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.Host;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.core.util.FileKeyUtil;
import com.torsazo.wenwen.ui.BigPictureActivity;
import com.torsazo.wenwen.ui.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.torsazo.wenwen.cards.Answers.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Native graphics, as the start command draws: pictures are decoded and written for real. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturesCardTest {
    @After
    public void tearDown() {
        Host.reset();
    }

    /** picture_one: thumbnails load, a tap opens the big pictures there, paging, save and share */
    @Test
    public void pictureOpensFullScreenPagesSavesAndShares() throws Exception {
        // All picture URLs share this base on the server Host starts, so the image requests are
        // served locally.
        String img = Host.server().getBaseUrl() + "/img/";
        AnswerItem pictures = item("", "http://image.example/more");
        pictures.link_url = "http://image.example/page";
        // Nine children, i from 0 to 8: the thumbnail sN.png goes in link_url and the full-size
        // bN.png in res_url.
        for (int i = 0; i < 9; i++) {
            AnswerItem child = item("");
            child.link_url = img + "s" + i + ".png";
            child.res_url = img + "b" + i + ".png";
            pictures.children.add(child);
        }
        HomeActivity home = show(answer("scrollview", "picture_one", "猫", pictures));
        ImageView third = (ImageView) home.findViewById(R.id.photo_imageview_3);
        // Pictures load asynchronously; Host.until polls until the thumbnail holds a decoded
        // bitmap before the tap.
        Host.until(() -> third.getDrawable() instanceof BitmapDrawable);

        third.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(BigPictureActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric does not launch the started activity itself, so the test builds it from the
        // captured intent.
        Activity big = Robolectric.buildActivity(BigPictureActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) big.findViewById(R.id.viewPager_photos);
        // The tapped thumbnail is the third, so the pager opens at zero-based index 2.
        assertEquals(2, pager.getCurrentItem());

        // Item 4 is the fifth picture, b4.png; its dot, child 4 of point_container, must use the
        // pressed drawable.
        pager.setCurrentItem(4);
        LinearLayout dots = (LinearLayout) big.findViewById(R.id.point_container);
        assertEquals(R.drawable.point_pressed, shadowOf(dots.getChildAt(4).getBackground()).getCreatedFromResId());
        // The test takes the pager's last child as the page now showing item 4 and waits for its
        // bitmap.
        ImageView page = (ImageView) pager.getChildAt(pager.getChildCount() - 1);
        Host.until(() -> page.getDrawable() instanceof BitmapDrawable);

        // The big picture, once cached, is saved from the cache.
        File cached = new File(big.getCacheDir(), FileKeyUtil.md5(img + "b4.png"));
        // The cache file is named by the MD5 of the big picture's URL; saving waits until it
        // exists.
        Host.until(cached::exists);
        page.performLongClick();
        big.findViewById(R.id.download_button).performClick();
        // The saved copy keeps the URL's file name, b4.png, under wenwen/wenwen_pic on external
        // storage.
        File saved = new File(Environment.getExternalStorageDirectory(), "wenwen/wenwen_pic/b4.png");
        // Saving reports through a toast, so the test waits for one, then requires the success
        // text and a non-empty file.
        Host.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("图片已成功保存")
                && saved.length() > 0);

        page.performLongClick();
        big.findViewById(R.id.share_button).performClick();
        // Sharing starts a chooser; the ACTION_SEND intent it wraps sits in EXTRA_INTENT.
        Intent chooser = shadowOf(big).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text carries the query, 猫, and ends with the thumbnail URL s4.png, taken from
        // link_url and not from res_url.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("猫") && share.getStringExtra(Intent.EXTRA_TEXT).endsWith("s4.png"));
    }
}
