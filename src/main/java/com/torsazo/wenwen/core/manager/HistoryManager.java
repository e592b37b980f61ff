/*
 * Keeps a back-stack of query strings in memory while their BEResponse objects live in
 * CacheManager, keyed by the query text, and passes saved user history to SQLiteManager. addQuery
 * trims entries past the current position, appends the query and stores its response.
 * getPreviousBeResponse steps the position back one and reads that response from the cache. The
 * list and position belong to one lazily created instance, and destoryInstance clears every cached
 * response before dropping it.
 */
package com.torsazo.wenwen.core.manager;

import android.content.Context;

import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.WenwenApplication;
import com.torsazo.wenwen.core.entity.be.BEResponse;
import com.torsazo.wenwen.core.entity.be.PcRequest;
import com.torsazo.wenwen.core.entity.be.QaRequest;
import com.torsazo.wenwen.core.entity.history.History;
import com.torsazo.wenwen.core.net.RequestFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages the query history in memory and the user's saved histories.
 */
public class HistoryManager {
    private static final String TAG = "HistoryManager";

    /**
     * Set by initializeInstance and nulled by destoryInstance; getInstance recreates it on demand,
     * so a call after destroy starts with an empty list.
     */
    private static HistoryManager instance;

    private List<String> querys;

    /**
     * Index into querys of the current response; it starts at 0, moves to the last index on each
     * add and can fall below 0 after repeated back steps.
     */
    private int currentPosition;

    private HistoryManager() {
    }

    /**
     * The null check means repeated calls keep the existing list and position.
     */
    public static synchronized void initializeInstance(Context context) {
        if (instance == null) {
            LogUtil.i(TAG, "initialize history manager");
            instance = new HistoryManager();
            instance.querys = new ArrayList<String>();
        }
    }

    /**
     * Cached responses are cleared while the list still holds their keys; once the instance is
     * gone no record of them remains.
     */
    public static synchronized void destoryInstance() {
        LogUtil.i(TAG, "destory history manager");
        if (instance != null) {
            instance.clearALLBEResponseInCache();
            instance = null;
        }
    }

    public static HistoryManager getInstance() {
        if (instance == null) {
            initializeInstance(WenwenApplication.AppContext);
        }

        return instance;
    }

    /**
     * Add query to history manager
     * 
     * @param query
     * @param beResponse
     */
    public void addQuery(String query, BEResponse beResponse) {
        LogUtil.d(TAG, query);

        // Adding after stepping back discards the forward entries: with [a, b, c] at position 1,
        // adding d removes c and gives [a, b, d] at position 2. On an empty list size-1 is -1, so
        // the trim runs but removes nothing.
        if (currentPosition != querys.size() - 1) {
            removeQuerysBefore();
        }

        querys.add(query);
        CacheManager.getInstance().refreshCache(query, beResponse);
        refreshPosition();
    }

    /**
     * remove the queries after the current position
     */
    private void removeQuerysBefore() {
        // When the position is below 0 nothing is removed, so the new query is appended after all
        // earlier ones.
        if (currentPosition > -1) {
            for (int i = querys.size() - 1; i > currentPosition; i--) {
                querys.remove(i);
            }
        }
    }

    /**
     * change the position to the new query
     */
    private void refreshPosition() {
        currentPosition = querys.size() - 1;
    }

    /**
     * @return getBeResponseAt(querys.size()-1);
     */
    public BEResponse getLastBEResponse() {

        return getBeResponseAt(querys.size() - 1);
    }

    /**
     * @return the BEResponse before the current position
     */
    public BEResponse getPreviousBeResponse() {
        // The pre-decrement moves the position even when the result is null, so each call steps
        // back one more slot.
        return getBeResponseAt(--currentPosition);
    }

    private void clearALLBEResponseInCache() {
        if (querys.size() != 0) {
            for (int i = 0; i < querys.size(); i++) {
                LogUtil.d(TAG, "clear the " + i + " BEResponse");
                LogUtil.d(TAG, querys.toString());
                CacheManager.getInstance().clearCache(querys.get(i));
            }
        }
    }

    /**
     * @param index
     * @return BEResponse
     */
    private BEResponse getBeResponseAt(int index) {
        BEResponse result = null;
        // Out-of-range indexes, an empty list included, give null rather than an exception.
        if (index < querys.size() && index >= 0) {
            result = CacheManager.getInstance().getObjectFromCache(
                    querys.get(index), BEResponse.class);
        } else {
            LogUtil.d(TAG, "ops....return null and the size is "
                    + querys.size() + "index is " + index);
        }
        return result;

    }

    public BEResponse getBeResponseWithQuery(String query) {
        // Only queries still in the in-memory list are looked up, so the response of a trimmed
        // query is not returned.
        if (querys.contains(query)) {
            return CacheManager.getInstance().getObjectFromCache(query,
                    BEResponse.class);
        }
        return null;
    }

    /**
     * add a QA query to user's history
     * 
     * @param request
     */
    public void addQAHistory(QaRequest request) {
        SQLiteManager.getInstance().insertHistory(History.create(request));
    }

    public void addQAHistory(String query, String cmd) {
        QaRequest request = RequestFactory.createQaRequest(query, "", cmd);
        SQLiteManager.getInstance().insertHistory(History.create(request));
    }

    /**
     * add a product query to user's history
     * 
     * @param request
     */
    public void addPCHistory(PcRequest request) {
        SQLiteManager.getInstance().insertHistory(History.create(request));
    }

    /**
     * merge histories
     * 
     * @param mergeUserId
     */
    public void mergeHistory(String mergeUserId) {
        SQLiteManager.getInstance().mergeHistories(mergeUserId);
    }

    /**
     * Delete the history which has the specified id
     * 
     * @param id
     *            history id
     */
    public void deleteHistory(long id) {
        SQLiteManager.getInstance().deleteHistory(id);

    }

    /**
     * delete all history
     * 
     */
    public void deleteAllHistory() {
        // Rows are deleted by the current user's uid, so UserManager must hold a user.
        SQLiteManager.getInstance().deleteHistoryByUserId(
                UserManager.getInstance().getUser().uid);
    }

}
