/*
 * Shows one answer, parsed from the "answerObj" JSON extra, as a list or an expandable list,
 * picked by the header's schema. initView reads the answer's header for the result count and the
 * paging position, then gives the body to an adapter from AnswerAdapterFactory. Scrolling to the
 * bottom requests the next page; onPageResultCallback appends it and moves start forward. Picking
 * a sort in the action bar spinner sends a new query; a matching reply replaces answer and runs
 * initView again. Lifecycle events are passed to the list adapter when it also acts as a map view
 * adapter.
 */
package com.torsazo.wenwen.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torsazo.cmww2.R;
import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.entity.be.Answer;
import com.torsazo.wenwen.core.entity.be.BEResponse;
import com.torsazo.wenwen.core.entity.be.PageRequest;
import com.torsazo.wenwen.core.entity.be.ParamItem;
import com.torsazo.wenwen.core.entity.be.PcItem;
import com.torsazo.wenwen.core.entity.be.PcItemOption;
import com.torsazo.wenwen.core.entity.be.PcRequest;
import com.torsazo.wenwen.core.manager.Callback;
import com.torsazo.wenwen.core.manager.CallbackResult;
import com.torsazo.wenwen.core.net.NetService;
import com.torsazo.wenwen.core.net.RequestFactory;
import com.torsazo.wenwen.core.util.JSONUtil;
import com.torsazo.wenwen.ui.adapter.AnswerAdapterFactory;
import com.torsazo.wenwen.ui.adapter.BaseAnswerAdapter;
import com.torsazo.wenwen.ui.adapter.BaseExpandableAnswerAdapter;
import com.torsazo.wenwen.ui.adapter.IAppendAdapter;
import com.torsazo.wenwen.ui.adapter.IMapViewAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer 界面
 */

public class AnswerActivity extends WenWenActvitity {

    private static final String TAG = "AnswerActivity";

    private Answer answer;

    private View headView;

    private ListView answerListView;

    private ExpandableListView answerExpandableListView;

    private TextView resultCountTextView;

    /**
     * Index just past the last visible row, worked out in onScroll without the footer, and
     * compared with count to detect the bottom.
     */
    private int lastItem = 0;

    /**
     * Total result count from the current answer's header; upper bound for paging.
     */
    private int total = 0;

    /**
     * Item count seen in the last onScroll, footer excluded; includes the header view.
     */
    private int count = 0;

    /**
     * Offset of the next page to request: page start plus page length after initView, then
     * increased by each received page's length.
     */
    private int start = 0;

    private View footer;

    private final int PAGE_SIZE = 20;

    /**
     * Guards against more than one page request at once; set when a request is sent and cleared in
     * onPageResultCallback.
     */
    private boolean isCalling = false;

    private ProgressDialog loadingDialog;

    /**
     * Set only in initListView, so lifecycle forwarding happens only for the "listview" schema.
     */
    private IMapViewAdapter mapviewAdapter;

    /**
     * Set by the first spinner selection callback; later selections send a sort request.
     */
    private boolean initializedView = false;

    /**
     * Adapter that receives each new page; set by whichever init method matches the schema.
     */
    private IAppendAdapter appendAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_answer);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String answerStr = getIntent().getStringExtra("answerObj");

        // Every later step reads answer.header, so the extra must hold a full Answer JSON.
        answer = JSONUtil.objectFromJSONString(answerStr, Answer.class);

        // The same header view is added to both list views; initView makes visible only the one
        // matching the schema.
        headView = getLayoutInflater().inflate(R.layout.answer_result_count_header, null);

        resultCountTextView = (TextView) headView.findViewById(R.id.result_count_textview);

        loadingDialog = new ProgressDialog(this);

        loadingDialog.setTitle(getResources().getText(R.string.wating));

        loadingDialog.setMessage(getResources().getText(R.string.loading));

        // Not cancelable, so it stays up until onBeResultCallbackMethod dismisses it, whether the
        // request succeeded or failed.
        loadingDialog.setCancelable(false);

        // 设置 "共有" map
        resultCountTextView.setText(
                String.format(getResources().getString(R.string.result_count_textview),
                        answer.header.page.total + ""));

        answerListView = (ListView) findViewById(R.id.answer_listview);

        answerListView.addHeaderView(headView);

        answerExpandableListView = (ExpandableListView) findViewById(R.id.answer_expandablelistview);

        answerExpandableListView.addHeaderView(headView);

        initActionBar();

        // savedInstanceState goes on to the list adapter's onActivityCreated, pairing with
        // onSaveInstanceState below.
        initView(savedInstanceState);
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

    /**
     * Puts a custom view into the action bar: a title that closes the screen and, when a
     * ranking_condition option is enabled, a sort spinner.
     */
    private void initActionBar() {
        View actionBar = getLayoutInflater().inflate(R.layout.actionbar_sort, null);

        Spinner spinner = (Spinner) actionBar.findViewById(R.id.action_sort);

        TextView titleTextView = (TextView) actionBar.findViewById(R.id.title_textview);

        titleTextView.setText(answer.header.task_name);

        titleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        List<PcItemOption> pcItemOptions = answer.header.pc_option.options;

        PcItemOption sortItemOption = new PcItemOption();

        List<String> sortNames = new ArrayList<String>();

        // With no enabled ranking_condition option the spinner is hidden and no listener is set.
        if (isSortEnable(pcItemOptions)) {
            // 生成排序说明
            for (PcItemOption itemOption : pcItemOptions) {
                // If several options match, the last enabled one wins.
                if (itemOption.type.equals("ranking_condition") && itemOption.is_enable) {
                    sortItemOption = itemOption;
                }
            }

            for (PcItem pcItem : sortItemOption.pc_items) {
                sortNames.add(pcItem.name);
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    R.layout.sort_spinner_item_white, sortNames);
            adapter.setDropDownViewResource(R.layout.sort_spinner_dropdown_item);

            spinner.setAdapter(adapter);

            final List<PcItem> sortPCItems = sortItemOption.pc_items;

            // Shows the server-selected sort first; with none selected, the spinner's default
            // first item stays.
            for (int i = 0; i < sortPCItems.size(); i++) {
                if (sortPCItems.get(i).is_selected) {
                    spinner.setSelection(i);
                    break;
                }
            }

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Setting the adapter and selection fires one callback on first layout; it is
                    // skipped so no request goes out.
                    if (!initializedView) {
                        initializedView = true;
                        // 跳过初始化时的首次选中回调
                    } else {
                        List<ParamItem> params = sortPCItems.get(i).params;

                        PcRequest pcRequest = creaeteSortPcRequest(params);

                        launchPcRequestToBe(pcRequest);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    // Nothing
                }
            });
        } else {
            spinner.setVisibility(View.GONE);
        }

        ActionBar.LayoutParams lp =
                new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                        ActionBar.LayoutParams.WRAP_CONTENT);

        getSupportActionBar().setCustomView(actionBar, lp);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
    }

    /**
     * Sends the sort query and blanks the screen until onBeResultCallbackMethod replies.
     */
    private void launchPcRequestToBe(PcRequest pcRequest) {
        Callback beResultCallback =
                new Callback(AnswerActivity.this, "onBeResultCallbackMethod");

        NetService netService = new NetService(beResultCallback);

        boolean isQueryBe = false;

        netService.getPcResponse(pcRequest, isQueryBe);

        loadingDialog.show();

        resultCountTextView.setText(R.string.loading);

        // The footer is removed because initView inflates a new one and would otherwise leave the
        // old one attached.
        answerListView.removeFooterView(footer);

        answerExpandableListView.removeFooterView(footer);
    }

    public void onBeResultCallbackMethod(CallbackResult callbackResult) {
        loadingDialog.dismiss();

        if (callbackResult.getStatus() == CallbackResult.Status.SUCCESS) {
            String result = callbackResult.getResult().toString();

            BEResponse beResponse = JSONUtil.objectFromJSONString(result, BEResponse.class);

            handleResult(beResponse);
        } else {
            Toast.makeText(this, "出错了", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Takes the reply only if it succeeded and its first content has the same header type as the
     * answer shown; otherwise the old answer stays and a toast appears.
     */
    private void handleResult(BEResponse beResponse) {
        if (beResponse.status.equals("success") &&
                beResponse.content.get(0).direct.header.type.equals(answer.header.type)) {
            answer = beResponse.content.get(0).direct;

            // Null means no saved state is given to the new list adapter.
            initView(null);

        } else {
            Toast.makeText(this, "出错了", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a query from the answer's params with the chosen sort params swapped in; the header's
     * own params list is changed in place.
     */
    private PcRequest creaeteSortPcRequest(List<ParamItem> sortParamItems) {

        List<ParamItem> queryParamItems = answer.header.params;

        // 替换为新的排序规则
        for (ParamItem currentSortItem : sortParamItems) {
            // Uses ParamItem equality: an equal item is removed and put back at the end, so each
            // sort param appears once.
            if (queryParamItems.contains(currentSortItem)) {
                queryParamItems.remove(currentSortItem);
            }

            queryParamItems.add(currentSortItem);
        }

        PcRequest pcRequest = RequestFactory.createPcRequestForBodyAnswer(
                queryParamItems, answer.header.task, answer.header.method);

        // query_type is set to an empty string here, unlike page requests, which copy it from the
        // header.
        pcRequest.query_type = "";

        return pcRequest;
    }

    /**
     * True when any option is of type "ranking_condition" and enabled; false for an empty list.
     */
    private boolean isSortEnable(List<PcItemOption> itemOptions) {
        for (PcItemOption itemOption : itemOptions) {
            if (itemOption.type.equals("ranking_condition") && itemOption.is_enable) {
                return true;
            }
        }

        return false;
    }

    /**
     * Rebuilds the count text, footer and adapter from the current answer; called from onCreate
     * and after each accepted sort reply.
     */
    private void initView(Bundle savedInstanceState) {
        // 设置 "共有" map
        resultCountTextView.setText(
                String.format(getResources().getString(R.string.result_count_textview),
                        answer.header.page.total + ""));

        // 初始化底部组件
        footer = getLayoutInflater().inflate(R.layout.answer_refresh_footer, null);

        // An empty click listener keeps taps on the footer from counting as list item clicks.
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // do nothing
            }
        });

        total = answer.header.page.total;

        // Example: a first page with start 0 and length 20 makes the next request start at 20.
        start = answer.header.page.start + answer.header.page.length;

        // Any other schema leaves both lists without an adapter.
        if (answer.header.schema.equals("expand_listview")) {
            initExpandableListView(answer);
        } else if (answer.header.schema.equals("listview")) {
            initListView(answer, savedInstanceState);
        }
    }

    private void initListView(Answer answer, Bundle savedInstanceState) {
        answerListView.setVisibility(View.VISIBLE);

        // The footer is added only while rows remain to load, and stays hidden until a page
        // request starts.
        if (answer.body.size() < total) {
            answerListView.addFooterView(footer);

            footer.setVisibility(View.GONE);
        }

        answerListView.setOnScrollListener(onScrollListener);

        BaseAnswerAdapter baseAnswerAdapter = AnswerAdapterFactory.getInstance().
                createBaseAnswerAdapter(this, answer, false, answerListView);

        // One adapter object fills both roles: map view lifecycle and page appending.
        mapviewAdapter = baseAnswerAdapter;

        appendAdapter = baseAnswerAdapter;

        if (savedInstanceState != null) {
            baseAnswerAdapter.onActivityCreated(savedInstanceState);
        }

        answerListView.setAdapter(baseAnswerAdapter);
    }

    private void initExpandableListView(Answer answer) {
        answerExpandableListView.setVisibility(View.VISIBLE);

        if (answer.body.size() < total) {
            answerExpandableListView.addFooterView(footer);

            footer.setVisibility(View.GONE);
        }

        BaseExpandableAnswerAdapter baseExpandableAnswerAdapter =
                AnswerAdapterFactory.getInstance().createBaseExpandableAnswerAdapter(
                        this, answer, false, answerExpandableListView);

        appendAdapter = baseExpandableAnswerAdapter;

        answerExpandableListView.setOnScrollListener(onScrollListener);

        answerExpandableListView.setAdapter(baseExpandableAnswerAdapter);
    }

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // Fetch the next page only when scrolling has stopped at the bottom, fewer rows are
            // shown than total, and no page request is in flight. isCalling is cleared in
            // onPageResultCallback when a page request completes.
            if (scrollState == SCROLL_STATE_IDLE
                    && lastItem == count
                    && count - 1 < total && !isCalling) {

                // Set before sending so later idle events cannot start another request for the
                // same page.
                isCalling = true;

                PageRequest pageRequest = RequestFactory.createPageRequest(
                        answer.header.session_id, start, PAGE_SIZE, answer.header.task);

                pageRequest.query_type = answer.header.query_type;

                pageRequest.appkey = answer.header.appkey;

                pageRequest.version = answer.header.version;

                pageRequest.msg_id = answer.header.msg_id;

                pageRequest.user_id = answer.header.user_id;

                pageRequest.output = answer.header.output;

                // Shares the header's params list, so sort changes made by creaeteSortPcRequest
                // apply to later pages.
                pageRequest.params = answer.header.params;

                pageRequest.address = answer.header.address;

                Callback callback =
                        new Callback(AnswerActivity.this, "onPageResultCallback");

                NetService netService = new NetService(callback);

                netService.getPageResponse(pageRequest);

                // Shows the loading footer while the page is fetched; onPageResultCallback hides
                // it again.
                footer.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            boolean hasFooter = false;

            if (answer.header.schema.equals("expand_listview")) {
                if (answerExpandableListView.getFooterViewsCount() > 0) {
                    hasFooter = true;
                } else {
                    hasFooter = false;
                }

            } else if (answer.header.schema.equals("listview")) {
                if (answerListView.getFooterViewsCount() > 0) {
                    hasFooter = true;
                } else {
                    hasFooter = false;
                }
            }

            if (hasFooter) {
                lastItem = firstVisibleItem + visibleItemCount - 1;
                count = totalItemCount - 1;
            } else {
                lastItem = firstVisibleItem + visibleItemCount;
                count = totalItemCount;
            }

        }
    };

    /**
     * Adds a received page to the adapter, hides the footer, drops it when paging is done, and
     * always clears isCalling.
     */
    public void onPageResultCallback(CallbackResult callbackResult) {
        LogUtil.d(TAG, "call back onPageResultCallback");

        if (callbackResult.getStatus() == CallbackResult.Status.SUCCESS) {
            String result = callbackResult.getResult().toString();

            BEResponse response = JSONUtil.objectFromJSONString(result, BEResponse.class);

            // Local answer is the new page; this.answer stays the full answer whose header drives
            // the next request.
            Answer answer = response.content.get(0).direct;

            LogUtil.d(TAG, "call back answer size: " + answer.body.size());

            if (appendAdapter != null) {
                appendAdapter.append(answer);
            }

            footer.setVisibility(View.GONE);

            // 加载完成后去除 footer
            if (count + PAGE_SIZE >= total) {
                if (!this.answer.header.schema.equals("expand_listview")) {
                    if (answerListView.getFooterViewsCount() > 0) {
                        answerListView.removeFooterView(footer);
                    }
                }

                if (this.answer.header.schema.equals("expand_listview")) {
                    if (answerExpandableListView.getFooterViewsCount() > 0) {
                        answerExpandableListView.removeFooterView(footer);
                    }
                }
            }

            // Moves the offset by the page actually returned, not by PAGE_SIZE.
            start += answer.header.page.length;

            isCalling = false;

        } else {
            footer.setVisibility(View.GONE);

            // Clearing the flag on failure lets the next idle scroll at the bottom try again.
            isCalling = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mapviewAdapter != null) {
            // Passed on so the adapter's map view pauses with the activity.
            mapviewAdapter.onPaurse();
        }

        MobclickAgent.onPageEnd(AnswerActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapviewAdapter != null) {
            mapviewAdapter.onResume();
        }

        MobclickAgent.onPageStart(AnswerActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        if (mapviewAdapter != null) {
            mapviewAdapter.onLowMemory();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mapviewAdapter != null) {
            mapviewAdapter.onDestroy();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        super.onSaveInstanceState(outState);

        if (mapviewAdapter != null) {
            // The adapter adds its own state to the bundle, which onCreate later gives back
            // through initView.
            mapviewAdapter.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onStop() {
        LogUtil.d(TAG, "onStop");
        super.onStop();
    }
}
