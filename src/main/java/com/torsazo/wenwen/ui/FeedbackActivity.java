/*
 * Shows a feedback form with a suggestion field and a phone field, sending both through LogManager
 * when the user submits. Submitting requires non-empty suggestion text. On success a confirmation
 * toast is shown and the screen closes; otherwise a warning toast is shown and the screen stays
 * open. Each MobclickAgent page-start and resume call in onResume is paired with a page-end and
 * pause call in onPause.
 */
package com.torsazo.wenwen.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.util.StringUtil;
import com.torsazo.wenwen.core.manager.LogManager;
import com.umeng.analytics.MobclickAgent;

public class FeedbackActivity extends WenWenActvitity {

    private EditText feedbackEditText;
    private EditText phoneEditText;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.feedback_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        feedbackEditText = (EditText) findViewById(R.id.sa_suggestion_edittext);
        phoneEditText = (EditText) findViewById(R.id.sa_phone_number_edittext);

        // Called after the layout is set so the suggestion field has a window token to hide the
        // keyboard against.
        hideKeyboard();
    }

    public void onClickBack(View sender) {
        finish();
    }

    public void onClickSuggestionEmpty(View sender) {
        feedbackEditText.setText("");
    }

    public void onClickPhoneEmpty(View sender) {
        phoneEditText.setText("");
    }

    public void onClickSubmit(View sender) {
        // Only the suggestion field is checked; an empty phone field is still sent as an empty
        // string.
        if (StringUtil.notNullOrEmpty(feedbackEditText.getText().toString())) {
            prepareLaunchToParse();
            Toast.makeText(this, R.string.feedback_submit, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(this, R.string.feedback_no_submit, Toast.LENGTH_SHORT).show();
        }
    }

    private void prepareLaunchToParse() {
        // Both fields are read at submit time and passed together in one log call.
        LogManager.getInstance().logOnFeedBack(feedbackEditText.getText().toString(),
                phoneEditText.getText().toString());
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(feedbackEditText.getWindowToken(), 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page is named by the simple class name, and onPause ends the same name.
        MobclickAgent.onPageStart(FeedbackActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // The Up button closes the screen, and the item is still passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(FeedbackActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }
}
