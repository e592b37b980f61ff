/*
 * Shows a single banner image from the first answer body item and opens its link_url in a web
 * screen when the image is tapped. The click builds an Intent with IntentUtil for the app's
 * normal_web route, adds the URL as the webUrl extra and starts it from the hosting activity.
 */
package com.torsazo.wenwen.ui.module;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.entity.ImageViewInfo;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.core.manager.ImageManager;
import com.torsazo.wenwen.core.util.IntentUtil;

public class MarketThreeModuleView extends AbstractModuleView{

    private static final String TYPE = "market_three";

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    protected void constructLayout(RelativeLayout layout) {
        
        //;  ***** get value
        final AnswerItem item = answer.body.get(0);
        
        //;  ***** find view
        ImageView advImageView = (ImageView)layout.findViewById(R.id.content_imageview);
        
        //;  ***** constructor body
        ImageViewInfo imageViewInfo = new ImageViewInfo(item.img_url, 0);
        // The ImageViewInfo tag is set before displayImage is called, so the view carries it when
        // the load begins.
        advImageView.setTag(imageViewInfo);
        ImageManager.getInstance().displayImage(item.img_url, activity, advImageView);
        
        // Only the image is clickable; item is final so that the listener can capture it and read
        // link_url when the tap happens.
        advImageView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                //;  goto webview
                launchToNormalWebActivity(item.link_url);
                
            }
        });
    }
    
    /**
     * The receiving screen gets the address only through the webUrl extra; the value is passed on
     * unchanged.
     */
    private void launchToNormalWebActivity(String url) {
        Intent intent = IntentUtil.createDefault("torsazo://chumenwenwen/normal_web");
        intent.putExtra("webUrl", url);
        activity.startActivity(intent);
        
    }

    @Override
    protected int getBaseReletiveLayoutRes() {
        return R.layout.card_marketthree;
    }

    @Override
    protected RelativeLayout.LayoutParams getBaseLayoutParams() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

}
