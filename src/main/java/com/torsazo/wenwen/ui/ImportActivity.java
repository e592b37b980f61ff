/*
 * Collects a typed question and passes it on: the send button and the keyboard's search or send
 * action both run sendQuery, which trims the text before checking it. MobclickAgent is told of
 * page start and end and of session resume and pause, and the Up arrow only finishes the screen.
 */
package com.torsazo.wenwen.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.manager.LogManager;
import com.torsazo.wenwen.core.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * The typed-question screen. Sending hands the text to HomeActivity under the "query" extra and
 * closes this screen, so Back from the answer returns to where the question was started.
 */
public class ImportActivity extends WenWenActvitity {
    private EditText searchEditText;
    private Button sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_import);
        // The Up arrow shown here is handled in onOptionsItemSelected by finishing the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchEditText = (EditText) findViewById(R.id.search_edittext);
        sendButton = (Button) findViewById(R.id.send_button);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendQuery();
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions return false, so the editor keeps its default handling for
                // them.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_SEND) {
                    sendQuery();
                    return true;
                }
                return false;
            }
        });
        // The field takes focus at once, so typing can start without a tap.
        searchEditText.requestFocus();
    }

    /**
     * An empty or blank question sends nothing.
     */
    private void sendQuery() {
        // Trimming before the check makes an entry such as "  " count as empty, and it is the
        // trimmed text that is sent.
        String query = searchEditText.getText().toString().trim();
        if (!StringUtil.notNullOrEmpty(query)) {
            return;
        }
        // Only sends that pass the empty check are logged.
        LogManager.getInstance().logGeneralButton(this, "import_send_button", getLocalClassName());

        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("query", query);
        startActivity(intent);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name is the simple class name, "ImportActivity", and onPause ends the page
        // under the same name.
        MobclickAgent.onPageStart(ImportActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(ImportActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Even after finish, the call falls through to super, and that result is returned.
        return super.onOptionsItemSelected(item);
    }
}
