package com.torsazo.wenwen.ui.module;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.WenwenApplication;
import com.torsazo.wenwen.core.entity.be.Answer;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.core.entity.be.BEResponse;
import com.torsazo.wenwen.core.entity.be.Response;
import com.torsazo.wenwen.core.util.JSONUtil;
import com.torsazo.wenwen.ui.HomeActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Builds answers in a few lines and shows them the way a voice result reaches the answer screen. */
final class Cards {
    private Cards() {
    }

    /** An item: title, link_url, then the positional content strings. */
    static AnswerItem item(String title, String link, String... content) {
        AnswerItem item = new AnswerItem();
        item.title = title;
        item.link_url = link;
        item.content.addAll(Arrays.asList(content));
        return item;
    }

    static AnswerItem with(AnswerItem item, AnswerItem... children) {
        item.children.addAll(Arrays.asList(children));
        return item;
    }

    /** schema "scrollview" (a module card) or "listview" (the list card and its adapter). */
    static Answer answer(String schema, String type, AnswerItem... body) {
        Answer answer = new Answer();
        answer.header.schema = schema;
        answer.header.type = type;
        answer.header.query = "q " + type;
        answer.header.search_query = "sq " + type;
        answer.header.task = "public.search";
        answer.body.addAll(Arrays.asList(body));
        return answer;
    }

    /**
     * HomeActivity started with the "response" extra and the reply in WenwenApplication.result:
     * the first answer is the direct one, the others the relevant ones.
     */
    static HomeActivity show(Answer... answers) throws Exception {
        Response response = new Response();
        response.direct = answers[0];
        response.relevant.addAll(Arrays.asList(answers).subList(1, answers.length));
        BEResponse be = new BEResponse();
        be.status = "success";
        be.content.add(response);
        WenwenApplication.result = new JSONObject(JSONUtil.toJSONString(be));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("response", true);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The texts shown in the answer cards, one a line. */
    static String texts(Activity activity) {
        StringBuilder texts = new StringBuilder();
        for (TextView view : views(activity, TextView.class)) {
            texts.append(view.getText()).append('\n');
        }
        return texts.toString();
    }

    /** The shown views of a kind in the answer cards, in screen order. */
    static <T extends View> List<T> views(Activity activity, Class<T> kind) {
        List<T> found = new ArrayList<T>();
        collect(activity.findViewById(R.id.answer_container), kind, found);
        return found;
    }

    static TextView text(Activity activity, String text) {
        for (TextView view : views(activity, TextView.class)) {
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        throw new AssertionError("no text " + text);
    }

    /** A tap on the shown text: the click goes to the nearest clickable view holding it. */
    static void tap(Activity activity, String text) {
        tap(clickable(activity, text));
    }

    static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The nearest clickable view holding the shown text. */
    static View clickable(Activity activity, String text) {
        View view = text(activity, text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The web page the app opened last (NormalWebActivity's "webUrl"), or null. */
    static String openedWebUrl(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getStringExtra("webUrl");
    }

    private static <T extends View> void collect(View view, Class<T> kind, List<T> found) {
        if (!view.isShown()) {
            return;
        }
        if (kind.isInstance(view)) {
            found.add(kind.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), kind, found);
            }
        }
    }
}
