/*
 * Builds answer objects in code and puts them on the answer screen the way a voice result reaches
 * it. item and answer fill one AnswerItem and one Answer, reply wraps an answer as the direct part
 * of a single successful BEResponse, and show chains them. show turns the reply into JSON in
 * WenwenApplication.result before it starts HomeActivity with the response extra, so the result
 * has to be set before the activity is built.
 */
package com.torsazo.wenwen.cards;

import android.content.Intent;
import android.os.Looper;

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

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/** Answers built in a line, shown the way a voice result reaches the answer screen. */
final class Answers {
    private Answers() {
    }

    static AnswerItem item(String title, String... content) {
        AnswerItem item = new AnswerItem();
        item.title = title;
        // Content strings keep their argument order, and card tests read them by index, so an
        // empty string holds its slot rather than being skipped.
        item.content.addAll(Arrays.asList(content));
        return item;
    }

    static Answer answer(String schema, String type, String query, AnswerItem... body) {
        Answer answer = new Answer();
        answer.header.schema = schema;
        answer.header.type = type;
        answer.header.query = query;
        answer.body.addAll(Arrays.asList(body));
        return answer;
    }

    static BEResponse reply(Answer direct) {
        Response response = new Response();
        response.direct = direct;
        BEResponse be = new BEResponse();
        be.status = "success";
        be.content.add(response);
        return be;
    }

    /** HomeActivity started with the "response" extra and the reply in WenwenApplication.result. */
    static HomeActivity show(Answer direct) throws Exception {
        // This is assigned before buildActivity, so it is already in place when setup() runs the
        // activity's creation.
        WenwenApplication.result = new JSONObject(JSONUtil.toJSONString(reply(direct)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("response", true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // Lets work that the activity posted during setup run before the test looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }
}
