/*
 * Maps an answer's header type to the adapter class that renders it, and builds a new adapter for
 * each answer. The singleton is created lazily and fills two tables once. It instantiates each
 * listed class by reflection only to read getType(), then stores type to class name: one table for
 * list adapters, one for expandable ones. The two create methods look up answer.header.type in
 * their own table, make a new instance by reflection, and inject the activity, answer, card flag
 * and list view. They return null for an unknown type.
 */
package com.torsazo.wenwen.ui.adapter;

import android.app.Activity;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.entity.be.Answer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 获取问答Adapter工厂
 * 
 */
public class AnswerAdapterFactory {
    private static final String TAG = "AnswerAdapterFactory";

    /**
     * Created on the first getInstance call and shared afterwards.
     */
    private static AnswerAdapterFactory instance;

    /**
     * Header type to the fully qualified name of a BaseAnswerAdapter subclass. Class names are
     * stored instead of instances, so each lookup yields a new adapter.
     */
    private Map<String, String> answerAdapters;

    /**
     * The same mapping for adapters used with an ExpandableListView. Each create method consults
     * only its own map.
     */
    private Map<String, String> answerExpandableAdapters;

    private AnswerAdapterFactory() {
        answerAdapters = new HashMap<String, String>();
        answerExpandableAdapters = new HashMap<String, String>();
        loadAllAnswerAdapter();
    }

    /**
     * The check outside the lock avoids synchronizing once the instance exists. The check inside
     * stops two threads that both saw null from each building a factory.
     */
    public static AnswerAdapterFactory getInstance() {
        if (instance == null) {
            synchronized (AnswerAdapterFactory.class) {
                if (instance == null) {
                    instance = new AnswerAdapterFactory();
                }
            }
        }
        return instance;
    }

    /**
     * Each listed class needs an accessible no-argument constructor, because newInstance is used.
     * If two classes report the same type, the class listed later replaces the earlier one in the
     * map.
     */
    private void loadAllAnswerAdapter() {
        List<String> classNames = new ArrayList<String>();
        classNames.add(ImageOneAnswerAdapter.class.getName());
        classNames.add(MusicOneAnswerAdapter.class.getName());
        classNames.add(MapOneAnswerAdapter.class.getName());
        classNames.add(MapTwoAnswerAdapter.class.getName());
        classNames.add(PoiOneAnswerAdapter.class.getName());
        classNames.add(PoiTwoAnswerAdapter.class.getName());
        classNames.add(PoiThreeAnswerAdapter.class.getName());
        classNames.add(PoiFourAnswerAdapter.class.getName());
        classNames.add(SpecialOneAnswerAdapter.class.getName());
        classNames.add(SpecialTwoAnswerAdapter.class.getName());
        classNames.add(SpecialThreeAnswerAdapter.class.getName());
        classNames.add(WebOneAnswerAdapter.class.getName());
        classNames.add(WebTwoAnswerAdapter.class.getName());
        classNames.add(WebThreeAnswerAdapter.class.getName());
        classNames.add(TextOneAnswerAdapter.class.getName());
        classNames.add(TrafficOneAnswerAdapter.class.getName());
        classNames.add(TrafficThreeAnswerAdapter.class.getName());
        classNames.add(TrafficFourAnswerAdapter.class.getName());
        classNames.add(TrafficSevenAnswerAdapter.class.getName());
        classNames.add(TrafficEightAnswerAdapter.class.getName());
        classNames.add(TrainOneAnswerAdapter.class.getName());
        classNames.add(AppOneAnswerAdapter.class.getName());
        classNames.add(GameScoreOneAnswerAdapter.class.getName());
        classNames.add(StockThreeAnswerAdapter.class.getName());
        classNames.add(VideoOneAnswerAdapter.class.getName());
        classNames.add(VideoTwoAnswerAdapter.class.getName());
        // The instance made here serves only to ask the adapter for its type, and is then
        // discarded.
        for (String className : classNames) {
            BaseAnswerAdapter answerAdapter = getAnswerAdapterObject(className);
            answerAdapters.put(answerAdapter.getType(), className);
        }

        List<String> eClassNames = new ArrayList<String>();
        eClassNames.add(TrafficTwoAnswerAdapter.class.getName());
        eClassNames.add(TrafficFiveAnswerAdapter.class.getName());
        eClassNames.add(TrafficSixAnswerAdapter.class.getName());
        eClassNames.add(HelpOneAnswerAdapter.class.getName());

        for (String className : eClassNames) {
            BaseExpandableAnswerAdapter answerAdapter = getExpandableAnswerAdapterObject(className);
            answerExpandableAdapters.put(answerAdapter.getType(), className);
        }
    }

    public BaseAnswerAdapter createBaseAnswerAdapter(Activity activity, Answer answer, boolean showAsCard,
            ListView listView) {
        BaseAnswerAdapter adapter = null;
        // A type with no entry gives a null className, and the method returns null; callers must
        // handle that.
        String className = answerAdapters.get(answer.header.type);
        if (className != null) {
            LogUtil.d(TAG, "className.......................is valid!!!!");
            BaseAnswerAdapter baseAnswerAdapter = getAnswerAdapterObject(className);
            if(baseAnswerAdapter != null) {
                adapter = baseAnswerAdapter;
                LogUtil.d(TAG, "adapter.......................found and return!!!!");
                // The setters run on the new instance before it is returned, so the caller gets an
                // adapter already bound to this activity, answer and list view.
                adapter.setAdapterActivity(activity);
                adapter.setAdapterValue(answer);
                adapter.setShowCount(showAsCard);
                adapter.setListView(listView);
                LogUtil.d(TAG, adapter.getType());
            }
        }
        if (adapter==null) {
            LogUtil.d(TAG, "adapter....................... NOT found and return!!!!");
        }
        return adapter;
    }

    public BaseExpandableAnswerAdapter createBaseExpandableAnswerAdapter(Activity activity, Answer answer,
            boolean showAsCard, ExpandableListView elistView) {
        BaseExpandableAnswerAdapter adapter = null;
        // Looks only in the expandable map, so a type registered as a list adapter yields null
        // here.
        String className = answerExpandableAdapters.get(answer.header.type);
        if (className != null) {
            LogUtil.d(TAG, "className.......................is valid!!!!");
            BaseExpandableAnswerAdapter baseAnswerAdapter = getExpandableAnswerAdapterObject(className);
            if(baseAnswerAdapter != null) {
                adapter = baseAnswerAdapter;
                LogUtil.d(TAG, "adapter.......................found and return!!!!");
                adapter.setAdapterActivity(activity);
                adapter.setAdapterValue(answer);
                adapter.setShowCount(showAsCard);
                adapter.setExpandableListView(elistView);
                LogUtil.d(TAG, adapter.getType());
            }
        }
        return adapter;
    }

    /**
     * Reflection failures are logged and become a null return. A missing class, an abstract class
     * or an inaccessible constructor each give null.
     */
    private BaseAnswerAdapter getAnswerAdapterObject(String className) {
        Class<?> mClass = null;
        BaseAnswerAdapter adapter = null;
        try {
            mClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            LogUtil.e(TAG, e.getMessage());
        }
        if (mClass != null) {
            try {
                adapter = (BaseAnswerAdapter) mClass.newInstance();
            } catch (InstantiationException e) {
                LogUtil.e(TAG, e.getMessage(), e);
            } catch (IllegalAccessException e) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        } else {
            LogUtil.e(TAG, "answer adapter is null");
        }
        return adapter;
    }

    /**
     * Works the same way as getAnswerAdapterObject but casts to BaseExpandableAnswerAdapter. The
     * create method and the table loader both call it.
     */
    private BaseExpandableAnswerAdapter getExpandableAnswerAdapterObject(String className) {
        Class<?> mClass = null;
        BaseExpandableAnswerAdapter adapter = null;
        try {
            mClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            LogUtil.e(TAG, e.getMessage());
        }
        if (mClass != null) {
            try {
                adapter = (BaseExpandableAnswerAdapter) mClass.newInstance();
            } catch (InstantiationException e) {
                LogUtil.e(TAG, e.getMessage(), e);
            } catch (IllegalAccessException e) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        } else {
            LogUtil.e(TAG, "answer adapter is null");
        }
        return adapter;
    }
}
