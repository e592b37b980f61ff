package com.torsazo.wenwen.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ExpandableListView;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.entity.be.Answer;
import com.torsazo.wenwen.core.entity.be.BEResponse;
import com.torsazo.wenwen.core.manager.ResourceManager;
import com.torsazo.wenwen.ui.adapter.AnswerAdapterFactory;
import com.torsazo.wenwen.ui.adapter.BaseExpandableAnswerAdapter;
import com.umeng.analytics.MobclickAgent;

/**
 * Lists every help category and its example questions from the bundled help answer. The list is
 * not a card, so picking an example opens HomeActivity with that question (the adapter does it).
 */
public class HelpActivity extends WenWenActvitity {
    private ExpandableListView helpListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        helpListView = (ExpandableListView) findViewById(R.id.help_listview);

        // The help answer is null when the bundled resource could not be read; the list then
        // stays empty.
        BEResponse helpBeResponse = ResourceManager.getInstance().getHelpBeResponse();
        if (helpBeResponse != null && helpBeResponse.content.size() > 0) {
            Answer answer = helpBeResponse.content.get(0).direct;
            BaseExpandableAnswerAdapter adapter = AnswerAdapterFactory.getInstance()
                    .createBaseExpandableAnswerAdapter(this, answer, false, helpListView);
            helpListView.setAdapter(adapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(HelpActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(HelpActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
