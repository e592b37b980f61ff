/*
 * Runs the three ways of asking under Robolectric. A typed question goes from NewHomeActivity
 * through ImportActivity to HomeActivity. A spoken question shows the speech overlay and then
 * starts HomeActivity with a "response" extra. The answer screen shows a network error card or a
 * server error card depending on connectivity and server state. Each test builds the next activity
 * from the intent the previous one started, and moves the main looper by fixed amounts with
 * advance(). assertAnswerFor is the shared final check: a shown WebView whose last URL ends in the
 * encoded question, and a content frame slid back to zero.
 */
package com.torsazo.wenwen.ui;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.streaming.TorsazoOneboxRecognizer;
import com.torsazo.wenwen.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Asking by typing and by voice from home, and the error screen. */
@RunWith(RobolectricTestRunner.class)
public class AskTest {

    @After
    public void tearDown() {
        // Clears the utterance set by the voice test so it cannot carry over to the next test,
        // then calls Host.server() before Host.reset(), in that order.
        TorsazoOneboxRecognizer.setUtterance("");
        Host.server();
        Host.reset();
    }

    @Test
    public void typedQuestionFromHomeShowsItsAnswerCard() throws Exception {
        Host.server();
        NewHomeActivity home = home();
        home.findViewById(R.id.seachbar_view).performClick();
        // getNextStartedActivity removes the intent the search bar click queued, so each started
        // intent is used once.
        ImportActivity typing = Robolectric.buildActivity(ImportActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ((EditText) typing.findViewById(R.id.search_edittext)).setText("北京天气");
        typing.findViewById(R.id.send_button).performClick();
        HomeActivity answer = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(typing).getNextStartedActivity()).setup().get();
        assertAnswerFor(answer, "北京天气");
    }

    @Test
    public void spokenQuestionShowsOverlayThenAnswer() throws Exception {
        Host.server();
        // The utterance is set before the speech button is touched, so it is ready when listening
        // ends.
        TorsazoOneboxRecognizer.setUtterance("上海天气");
        NewHomeActivity home = home();
        View speechButton = home.findViewById(R.id.speech_button);
        // tap sends a real down and up pair through the touch path rather than performClick; this
        // first tap starts listening.
        tap(speechButton);
        // 500 ms of looper time lets the overlay appear and the recognizer report before the
        // checks below.
        advance(500);
        TextView query = (TextView) home.findViewById(R.id.query_textview);
        assertTrue(home.findViewById(R.id.speech_background).isShown());
        // The volume the recognizer reports starts the "analysing" text.
        assertTrue(query.getText().toString().startsWith(home.getString(R.string.analysing)));
        // The second tap ends listening; after 400 ms the query view holds exactly the utterance.
        tap(speechButton);
        advance(400);
        assertEquals("上海天气", query.getText().toString());
        // The answer intent arrives later, so the test waits for one to be queued, only peeking so
        // that getNextStartedActivity can still take it.
        Host.until(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // HomeActivity is started with the "response" extra, the same way Cards.show starts it.
        assertTrue(intent.hasExtra("response"));
        assertAnswerFor(Robolectric.buildActivity(HomeActivity.class, intent).setup().get(), "上海天气");
    }

    @Test
    public void errorScreenOffersItsActionAndResendWorks() throws Exception {
        Host.server();
        HomeActivity answer = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // No network, as NetworkChangeReceiver records it.
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so the second half can restore it.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // advance(0) runs the connectivity broadcast queued on the paused main looper before the
        // question is sent.
        advance(0);
        ask(answer, "广州天气");
        // findViewById can return null until the error view exists, so the test waits for the
        // button to exist and to be shown.
        Host.until(() -> answer.findViewById(R.id.check_internet_button) != null
                && answer.findViewById(R.id.check_internet_button).isShown());
        assertEquals(answer.getString(R.string.failed_link_to_net),
                ((TextView) answer.findViewById(R.id.error_title_textview)).getText().toString());
        answer.findViewById(R.id.check_internet_button).performClick();
        // The check-internet button is expected to open the system settings screen.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(answer).getNextStartedActivity().getAction());

        // Network back, server down: the server error screen; resend once it is back.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        advance(0);
        // The server goes down only after the network is restored, so the failure shows the server
        // error title rather than the network one.
        Host.serverDown();
        ask(answer, "广州天气");
        Host.until(() -> answer.findViewById(R.id.refresh_button) != null
                && answer.findViewById(R.id.refresh_button).isShown());
        assertEquals(answer.getString(R.string.server_error),
                ((TextView) answer.findViewById(R.id.error_title_textview)).getText().toString());
        // The server is back before refresh is clicked, so the resend must produce the answer card
        // for the same question.
        Host.server();
        answer.findViewById(R.id.refresh_button).performClick();
        assertAnswerFor(answer, "广州天气");
    }

    private static NewHomeActivity home() {
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        // Gives the home screen 100 ms of looper time to settle before it is used.
        advance(100);
        return home;
    }

    /**
     * Types the question into the answer screen's own search field and clicks send.
     */
    public static void ask(HomeActivity answer, String question) {
        ((EditText) answer.findViewById(R.id.search_edittext)).setText(question);
        answer.findViewById(R.id.send_button).performClick();
    }

    private static void advance(long millis) {
        // idleFor moves the paused main looper's clock forward and runs every task due by then;
        // advance(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Both events share the same down time; the up event is stamped 50 ms later, at a point
        // inside the view.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** The answer screen shows the server's web card for the question, slid into view. */
    public static void assertAnswerFor(HomeActivity answer, String question) throws Exception {
        // URLEncoder form-encodes UTF-8, so "a b" becomes "wd=a+b" and Chinese text becomes
        // percent-encoded bytes.
        String link = "wd=" + URLEncoder.encode(question, "UTF-8");
        Host.until(() -> {
            // The WebView is searched again on each check because the container's children can
            // change while the answer loads.
            WebView web = webView(answer.findViewById(R.id.answer_container));
            // String.valueOf turns a null URL into "null", so endsWith never throws before a page
            // has loaded.
            return web != null && web.isShown()
                    && String.valueOf(shadowOf(web).getLastLoadedUrl()).endsWith(link);
        });
        // 300 ms lets the slide finish; the translation must then be exactly 0, with zero
        // tolerance.
        advance(300);
        assertEquals(0f, answer.findViewById(R.id.content_frame).getTranslationY(), 0f);
    }

    private static WebView webView(View view) {
        // Searches depth-first in child order and returns the first WebView found, or null if
        // there is none; a null view fails both instanceof tests and also yields null.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
