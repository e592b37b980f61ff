// Part of the replacement server (stand-in for the app's backends, no real service here):
// builds the search replies (BEResponse JSON) from each request, in the "web_one" shape of
// core.util.BEResponseFakeUtil. Nothing here is a fixed reply: titles, links and header fields
// come from the query, task, params, session and subscribed tasks of the request.
package com.torsazo.replacement;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class SearchAnswers {

    private static final String TYPE = "web_one";
    private static final String SEARCH_LINK = "http://www.baidu.com/s?wd=";

    // session_id -> {query, task, total}, so /search/page can continue an answer.
    final Map<String, JSONObject> sessions = new ConcurrentHashMap<String, JSONObject>();

    /** /search/qa: a web search answer for the typed or spoken query. */
    JSONObject qa(JSONObject request) {
        String query = str(request, "query");
        String task = str(request, "task");
        JSONObject answer = answer(request, task.length() > 0 ? task : "other", "搜索", query);
        answer.getJSONArray("body").add(item(query + " - 搜索", query, query));
        finishPage(answer, 0, 1);
        return success(answer);
    }

    /** /search/pc: an answer for a task and its key/value params. */
    JSONObject pc(JSONObject request) {
        String task = str(request, "task");
        String taskName = str(request, "task_name");
        String query = join(request.getJSONArray("params"), taskName);
        JSONObject answer = answer(request, task, taskName.length() > 0 ? taskName : task, query);
        answer.getJSONObject("header").put("params", paramsOf(request));
        answer.getJSONObject("header").put("method", str(request, "method"));
        // A re-sort of a shown list (body only, no query type: RequestFactory.createPcRequestForBodyAnswer
        // as AnswerActivity sends it) gets a list back.
        if (Boolean.FALSE.equals(request.getBoolean("need_recommend")) && str(request, "query_type").isEmpty()) {
            answer.getJSONObject("header").put("schema", "listview");
        }
        answer.getJSONArray("body").add(item(query + " - " + (task.length() > 0 ? task : "搜索"),
                query, query));
        finishPage(answer, 0, 1);
        return success(answer);
    }

    /** /search/page: the items of a session from start on, up to the session's total. */
    JSONObject page(JSONObject request) {
        String sessionId = str(request, "session_id");
        JSONObject session = sessions.get(sessionId);
        int start = request.getIntValue("start");
        int length = request.getIntValue("length");
        String query = session != null ? session.getString("query")
                : join(request.getJSONArray("params"), "");
        int total = session != null ? session.getIntValue("total") : start;
        JSONObject answer = answer(request, str(request, "task"), "", query);
        JSONObject header = answer.getJSONObject("header");
        header.put("session_id", sessionId);
        header.put("params", paramsOf(request));
        int end = Math.min(start + length, total);
        for (int i = start; i < end; i++) {
            answer.getJSONArray("body").add(item(query + " " + (i + 1), query, query));
        }
        JSONObject page = header.getJSONObject("page");
        page.put("start", start);
        page.put("length", Math.max(end - start, 0));
        page.put("total", total);
        return success(answer);
    }

    /** /search/subscription: one answer per subscribed task of the request. */
    JSONObject subscription(JSONObject request) {
        JSONObject beResponse = new JSONObject();
        beResponse.put("status", "success");
        JSONArray content = new JSONArray();
        JSONArray tasks = request.getJSONArray("tasks");
        if (tasks != null) {
            for (int i = 0; i < tasks.size(); i++) {
                JSONObject task = tasks.getJSONObject(i);
                String cnName = str(task, "cn_name");
                StringBuilder values = new StringBuilder();
                JSONArray items = task.getJSONArray("items");
                if (items != null) {
                    for (int j = 0; j < items.size(); j++) {
                        String v = join(items.getJSONObject(j).getJSONArray("params"), "");
                        if (v.length() > 0) {
                            values.append(values.length() > 0 ? " " : "").append(v);
                        }
                    }
                }
                String query = values.length() > 0 ? cnName + " " + values : cnName;
                JSONObject answer = answer(request, str(task, "name"), cnName, query);
                JSONObject item = item(query, query, str(task, "desc"));
                answer.getJSONArray("body").add(item);
                finishPage(answer, 0, 1);
                content.add(response(answer));
            }
        }
        beResponse.put("content", content);
        beResponse.put("error_msg", errorMsg());
        return beResponse;
    }

    private JSONObject answer(JSONObject request, String task, String taskName, String query) {
        JSONObject header = new JSONObject();
        header.put("type", TYPE);
        header.put("schema", "scrollview");
        header.put("task", task);
        header.put("task_name", taskName);
        header.put("query", query);
        header.put("search_query", query);
        for (String key : new String[] {"query_type", "appkey", "version", "msg_id", "user_id",
                "output", "address"}) {
            header.put(key, str(request, key));
        }
        header.put("session_id", UUID.randomUUID().toString());
        JSONObject page = new JSONObject();
        page.put("start", 0);
        page.put("length", 0);
        page.put("total", 0);
        header.put("page", page);
        JSONObject answer = new JSONObject();
        answer.put("header", header);
        answer.put("body", new JSONArray());
        return answer;
    }

    private void finishPage(JSONObject answer, int start, int total) {
        JSONObject header = answer.getJSONObject("header");
        int length = answer.getJSONArray("body").size();
        JSONObject page = header.getJSONObject("page");
        page.put("start", start);
        page.put("length", length);
        page.put("total", total);
        JSONObject more = new JSONObject();
        more.put("show_number", length);
        header.put("more", more);
        JSONObject session = new JSONObject();
        session.put("query", header.getString("query"));
        session.put("task", header.getString("task"));
        session.put("total", total);
        sessions.put(header.getString("session_id"), session);
    }

    private JSONObject item(String title, String query, String text) {
        JSONObject item = new JSONObject();
        item.put("title", title);
        JSONArray content = new JSONArray();
        content.add(text);
        item.put("content", content);
        item.put("link_url", SEARCH_LINK + encode(query));
        return item;
    }

    private JSONObject success(JSONObject answer) {
        JSONObject beResponse = new JSONObject();
        beResponse.put("status", "success");
        JSONArray content = new JSONArray();
        content.add(response(answer));
        beResponse.put("content", content);
        beResponse.put("error_msg", errorMsg());
        return beResponse;
    }

    private JSONObject response(JSONObject answer) {
        JSONObject response = new JSONObject();
        response.put("status", "success");
        response.put("direct", answer);
        response.put("relevant", new JSONArray());
        response.put("error_msg", errorMsg());
        return response;
    }

    private JSONObject errorMsg() {
        JSONObject errorMsg = new JSONObject();
        errorMsg.put("code", "");
        errorMsg.put("desc", "");
        errorMsg.put("exception", "");
        return errorMsg;
    }

    private static JSONArray paramsOf(JSONObject request) {
        JSONArray params = request.getJSONArray("params");
        return params != null ? params : new JSONArray();
    }

    // The param values in list order, then the suffix (as the app's history shows a pc request).
    private static String join(JSONArray params, String suffix) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (int i = 0; i < params.size(); i++) {
                String value = str(params.getJSONObject(i), "value");
                if (value.length() > 0) {
                    sb.append(sb.length() > 0 ? " " : "").append(value);
                }
            }
        }
        if (suffix.length() > 0) {
            sb.append(sb.length() > 0 ? " " : "").append(suffix);
        }
        return sb.toString();
    }

    static String str(JSONObject object, String key) {
        String value = object == null ? null : object.getString(key);
        return value == null ? "" : value;
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}
