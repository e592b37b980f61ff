/*
 * Lists recommended apps fetched from the network and opens a tapped app's link in
 * NormalWebActivity. onCreate builds the adapter, binds it and the progress bar in initView, then
 * initValue sends the request. onGetRecommendAppsDone hides the progress bar, then either replaces
 * the apps list and refreshes the list, or shows a network error view with a settings button. The
 * inner adapter reads the apps field on each call, so swapping that list is enough to change what
 * is shown.
 */
package com.torsazo.wenwen.ui;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.entity.ImageViewInfo;
import com.torsazo.wenwen.core.entity.be.RecommendAppItem;
import com.torsazo.wenwen.core.entity.be.RecommendAppRequest;
import com.torsazo.wenwen.core.entity.be.RecommendAppResponse;
import com.torsazo.wenwen.core.manager.Callback;
import com.torsazo.wenwen.core.manager.CallbackResult;
import com.torsazo.wenwen.core.manager.ImageManager;
import com.torsazo.wenwen.core.net.NetService;
import com.torsazo.wenwen.core.net.RequestFactory;
import com.torsazo.wenwen.core.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * app 推荐页面
 */

public class AppRecommendActivity extends WenWenActvitity {

    /**
     * Starts empty so the adapter shows nothing until the response arrives; replaced, not filled,
     * on success.
     */
    private List<RecommendAppItem> apps = new ArrayList<RecommendAppItem>();

    private AppAdapter appAdapter;

    private ProgressBar loadingBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_recommend);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        appAdapter = new AppAdapter();

        // initView must run before initValue, because the callback hides loadingBar, which
        // initView looks up.
        initView();

        initValue();
    }

    private void initValue() {
        RecommendAppRequest recommendAppRequest = RequestFactory.createRecommendAppRequest();

        Callback callback = new Callback(AppRecommendActivity.this, "onGetRecommendAppsDone");

        NetService netService = new NetService(callback);

        netService.getRecommendApps(recommendAppRequest);
    }

    /**
     * The name of this public method is what initValue passes to Callback.
     */
    public void onGetRecommendAppsDone(CallbackResult callbackResult) {
        loadingBar.setVisibility(View.GONE);

        if (callbackResult.getStatus() == CallbackResult.Status.SUCCESS) {
            String result = callbackResult.getResult().toString();

            RecommendAppResponse response = JSONUtil.objectFromJSONString(result, RecommendAppResponse.class);

            apps = response.apps;

            // apps now points to the response's list, and the adapter reads it on the next layout.
            appAdapter.notifyDataSetInvalidated();
        } else {
            showNetErrorView();
        }
    }

    private void showNetErrorView() {
        ViewStub netErrorStub = (ViewStub) findViewById(R.id.net_error_viewstub);

        // Inflating replaces the stub in the layout with the error view, whose button opens system
        // settings.
        Button checkInternetButton = (Button)netErrorStub.inflate().findViewById(R.id.check_internet_button);

        checkInternetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            }
        });
    }

    private void initView() {
        ListView listView = (ListView) findViewById(R.id.apps_listview);

        listView.setAdapter(appAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent();

                intent.setClass(AppRecommendActivity.this, NormalWebActivity.class);

                // The list has no header, so position indexes apps directly.
                intent.putExtra("webUrl", apps.get(position).link_url);

                startActivity(intent);
            }
        });

        loadingBar = (ProgressBar) findViewById(R.id.loading_view);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            default:
        }
        return super.onOptionsItemSelected(item);
    }

    private class AppAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int i) {
            return apps.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // Reuses recycled rows through a ViewHolder kept in the view's tag, then picks
            // background and divider by the row's place in the list.
            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();

                convertView = getLayoutInflater().inflate(R.layout.recommend_app_item, null);

                holder.iconImageView = (ImageView) convertView.findViewById(R.id.icon_imageview);

                holder.titleTextView = (TextView) convertView.findViewById(R.id.title_textview);

                holder.contentTextView = (TextView) convertView.findViewById(R.id.content_textview);

                holder.dividerView = convertView.findViewById(R.id.divider_view);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            RecommendAppItem recommendAppItem = apps.get(position);

            ImageViewInfo ivi = new ImageViewInfo(recommendAppItem.icon, position);

            // The icon URL and position are tagged on the image view, so a recycled view carries
            // its current row's data.
            holder.iconImageView.setTag(ivi);

            ImageManager.getInstance().displayImage(recommendAppItem.icon, AppRecommendActivity.this, holder.iconImageView);

            holder.titleTextView.setText(recommendAppItem.name);

            holder.contentTextView.setText(recommendAppItem.desc);

            // Reset first because a recycled row may have had its divider hidden as a last row.
            holder.dividerView.setVisibility(View.VISIBLE);


            // A single row gets the plain background with no divider; otherwise the last row gets
            // the foot background with no divider, the first the head background, and the rest the
            // plain one.
            if (apps.size() == 1) {
                convertView.setBackgroundResource(R.drawable.item_bg);

                holder.dividerView.setVisibility(View.GONE);
            } else if (position == apps.size() - 1) {
                convertView.setBackgroundResource(R.drawable.item_foot_bg);

                holder.dividerView.setVisibility(View.GONE);
            } else if (position == 0) {
                convertView.setBackgroundResource(R.drawable.item_head_bg);
            } else {
                convertView.setBackgroundResource(R.drawable.item_bg);
            }

            return convertView;
        }

        private class ViewHolder {

            private ImageView iconImageView;

            private TextView titleTextView;

            private TextView contentTextView;

            private View dividerView;
        }
    }


}
