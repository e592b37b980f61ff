/*
 * Shows the current user's saved history in a paged list. Rows are loaded PAGE_SIZE at a time from
 * SQLiteManager, and more are appended each time the footer is clicked. The shared historyList
 * backs the adapter, and paging, single delete and clear-all each call notifyDataSetChanged
 * afterwards so the list redraws. Long-pressing a row asks to delete it from HistoryManager and
 * from the list. A tap removes the entry, sends it as JSON to HomeActivity and closes this screen,
 * while the options menu clears all history after a confirmation dialog.
 */
package com.torsazo.wenwen.ui.history;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.entity.be.ParamItem;
import com.torsazo.wenwen.core.entity.be.PcRequest;
import com.torsazo.wenwen.core.entity.be.QaRequest;
import com.torsazo.wenwen.core.entity.history.History;
import com.torsazo.wenwen.core.entity.history.Type;
import com.torsazo.wenwen.core.manager.HistoryManager;
import com.torsazo.wenwen.core.manager.SQLiteManager;
import com.torsazo.wenwen.core.manager.UserManager;
import com.torsazo.wenwen.core.util.JSONUtil;
import com.torsazo.wenwen.ui.HomeActivity;
import com.torsazo.wenwen.ui.WenWenActvitity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class HistoryActivity extends WenWenActvitity {
    /**
     * Backs the adapter and holds every row fetched so far, in query order; it is replaced on the
     * first load, then appended to or trimmed in place.
     */
    private List<History> historyList;
    private HistoryListAdapter adapter;
    private Activity currentActivity;
    private ListView listView;

    private String userId;

    /**
     * Rows fetched per query, and also the threshold initFooter uses to decide that a page was the
     * last one.
     */
    private final int PAGE_SIZE = 10;
    /**
     * Row offset of the last page loaded; advanced by the footer click, moved back by a delete.
     */
    private int offset = 0;
    /**
     * The "load more" row added under the list; it is hidden once a page comes back short.
     */
    private View footer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must run before initView, whose first query filters by this uid.
        userId = UserManager.getInstance().getUser().uid;

        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.history, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_clear:
                // With nothing to clear, a toast is shown instead of the dialog.
                if (historyList.size() == 0) {
                    Toast.makeText(this, R.string.history_empty, Toast.LENGTH_SHORT).show();
                    break;
                }

                AlertDialog.Builder dialAlertDialog = new AlertDialog.Builder(currentActivity);
                Resources resources = currentActivity.getResources();
                dialAlertDialog.setTitle(resources.getString(R.string.tip));
                dialAlertDialog.setMessage(resources.getString(R.string.history_clear));
                dialAlertDialog.setPositiveButton(resources.getString(R.string.positive),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Storage is cleared first, then the in-memory list, so the screen and the
                        // database agree when the adapter redraws.
                        HistoryManager.getInstance().deleteAllHistory();
                        historyList.clear();
                        adapter.notifyDataSetChanged();
                        // An empty list always hides the footer, so no further page can be
                        // requested.
                        initFooter(historyList);
                    }
                });
                dialAlertDialog.setNegativeButton(resources.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialAlertDialog.create().show();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start here and page end in onPause bracket the time this screen is visible for
        // analytics.
        MobclickAgent.onPageStart(HistoryActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(HistoryActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }

    private void initView() {
        // First page: offset is still 0, so rows 0 to 9 are fetched.
        historyList = SQLiteManager.getInstance().getHistories(userId, PAGE_SIZE, offset);

        listView = (ListView) findViewById(R.id.history_listview);

        footer = getLayoutInflater().inflate(R.layout.histroy_footer, null);
        footer.setOnClickListener(onClickFooterListener);
        // The footer is added before setAdapter, which older ListView versions require.
        listView.addFooterView(footer);

        listView.setOnItemLongClickListener(onItemLongClickListener);
        listView.setOnItemClickListener(onItemClickListener);

        // Hides the footer at once when the first page already holds fewer than 10 rows.
        initFooter(historyList);

        // The dialogs and the adapter build on currentActivity, so it is set during onCreate,
        // before any click can reach the listeners.
        currentActivity = this;
        adapter = new HistoryListAdapter(currentActivity);
        listView.setAdapter(adapter);
    }

    private void initFooter(List<History> list) {
        // Only ever hides the footer. A page shorter than PAGE_SIZE, e.g. 7 rows, means there are
        // no more rows past this offset, while a full page of 10 leaves the footer as it is.
        if (list.isEmpty() || list.size() < PAGE_SIZE) {
            footer.setVisibility(View.GONE);
            footer.invalidate();
        }
    }

    private View.OnClickListener onClickFooterListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The offset is advanced before the query so it asks for the next slice: 0 becomes 10
            // on the first click, then 20, and so on.
            offset += PAGE_SIZE;

            List<History> tempList = SQLiteManager.getInstance()
                    .getHistories(userId, PAGE_SIZE, offset);
            // Appends rather than replaces, so earlier rows stay and adapter positions keep
            // matching list indexes.
            historyList.addAll(tempList);
            adapter.notifyDataSetChanged();

            // Judged by the new page only, not the whole list: 10 earlier rows plus 3 new ones
            // hides the footer because tempList has 3.
            initFooter(tempList);
        }
    };

    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View view, final int position, long arg3) {
            // Positions at or past historyList.size() belong to the footer row, which gets no
            // dialog.
            if (position < historyList.size()) {
                AlertDialog.Builder dialAlertDialog = new AlertDialog.Builder(currentActivity);
                Resources resources = currentActivity.getResources();

                dialAlertDialog.setTitle(resources.getString(R.string.tip));
                dialAlertDialog.setMessage(resources.getString(R.string.history_delete));
                dialAlertDialog.setPositiveButton(resources.getString(R.string.positive),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // position is captured as final when the dialog opens and is read again
                        // only when the user confirms.
                        long id = historyList.get(position).id;
                        HistoryManager.getInstance().deleteHistory(id);
                        // Removes by index, matching the row the user long-pressed.
                        historyList.remove(position);
                        // The rows after it move up one, so the next page starts one earlier.
                        offset--;
                        adapter.notifyDataSetChanged();
                    }
                });
                dialAlertDialog.setNegativeButton(resources.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialAlertDialog.create().show();
            }
            // Returning true consumes the long press, so the normal item click does not also fire.
            return true;
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Same footer guard as the long press: only real history rows react.
            if (position < historyList.size()) {
                History history = historyList.get(position);

                // The chosen entry is deleted from storage and the list, then passed to
                // HomeActivity as JSON under the "history" extra.
                HistoryManager.getInstance().deleteHistory(history.id);
                historyList.remove(history);

                Intent intent = new Intent(HistoryActivity.this, HomeActivity.class);
                intent.putExtra("history", JSONUtil.toJSONString(history));
                startActivity(intent);

                // Closing this screen means Back from HomeActivity does not return to the history
                // list.
                finish();
            }
        }
    };

    /**
     * Reads the outer historyList directly, so after notifyDataSetChanged its count and rows
     * always reflect that list.
     */
    private class HistoryListAdapter extends BaseAdapter {
        private Activity activity;

        public HistoryListAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return historyList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not a History; getView reads historyList directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;

            // New rows are inflated and their two TextViews cached in a ViewHolder tag; recycled
            // rows reuse that tag and skip the lookups.
            if (null == view) {
                holder = new ViewHolder();
                view = activity.getLayoutInflater().inflate(R.layout.history_item, null);
                holder.contentTextView = (TextView) view.findViewById(R.id.history_item_content_textview);
                holder.timeTextView = (TextView) view.findViewById(R.id.history_item_time_textview);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Starts empty, so a type other than QA or PC shows blank content text.
            String content = "";
            History history = historyList.get(position);

            if(history.type == Type.QA){
                // QA rows show the query field parsed from the stored JSON.
                QaRequest qaRequest = JSONUtil.objectFromJSONString(history.content, QaRequest.class);
                content = qaRequest.query;
            }

            if(history.type == Type.PC) {
                PcRequest pcRequest = JSONUtil.objectFromJSONString(history.content, PcRequest.class);
                // PC rows show each param value followed by a space, then the task name: values
                // "A" and "B" with task "T" give "A B T".
                for (ParamItem param : pcRequest.params) {
                    content += param.value + " ";
                }
                content += pcRequest.task_name;
            }

            // createAt is compared with the current time in milliseconds.
            String time = formatTime(history.createAt);

            holder.contentTextView.setText(content);
            holder.timeTextView.setText(time);

            return view;
        }

        /**
         * Buckets the age into whole units, truncating: 90 s is 1 minute and 25 h is 1 day. Over 5
         * days gives one fixed label, and under a minute, or a createAt in the future, gives
         * another.
         */
        private String formatTime(long time) {
            long currentTime = System.currentTimeMillis();
            // 毫秒
            int seconds = (int) ((currentTime - time) / 1000);
            int minutes = seconds / 60;
            int hours = minutes / 60;
            int days = hours / 24;

            if (days > 5) {
                return "更早以前";
            } else if (days <= 5 && days > 0) {
                return days + "天以前";
            } else if (hours < 24 && hours > 0) {
                return hours + "小时以前";
            } else if (minutes < 60 && minutes > 0){
                return minutes + "分钟以前";
            } else {
                return "刚刚";
            }
        }
    }

    /**
     * Caches a row's two TextViews in its tag so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView contentTextView;
        TextView timeTextView;
    }
}
