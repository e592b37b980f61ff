/*
 * Maps the type string reported by each answer-module view class to that class's name, then builds
 * a fresh view for an answer by reflection. The registry is filled once, when getInstance first
 * builds the shared instance. The constructor instantiates every listed class one time just to ask
 * getType() for its key. createModuleView then chooses a map, or a fixed list class, from the
 * answer header and the two flags. It creates a new object through getViewObject on every call, so
 * views are never shared between answers.
 */
package com.torsazo.wenwen.ui.module;

import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.entity.be.Answer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModuleViewFactory {

    private static final String TAG = "ModuleViewFactory";

    private static ModuleViewFactory instance;
    /**
     * Type key to class name for the compact form requested with isShowAsSamll; moduleViews below
     * holds the full-size forms, and the same key may appear in both maps.
     */
    private Map<String, String> smallModuleViews = new HashMap<String, String>();
    private Map<String, String> moduleViews = new HashMap<String, String>();

    private ModuleViewFactory() {
        loadAllModuleView();
    }

    /**
     * Each class is instantiated once here only to read its type key. The maps keep the class
     * name, not that object, so later lookups reflect a new instance each time.
     */
    private void loadAllModuleView() {
        List<String> smallClassNames = new ArrayList<String>();
        smallClassNames.add("com.torsazo.wenwen.ui.module.RecommendOneModuleView");
        smallClassNames.add("com.torsazo.wenwen.ui.module.RecommendTwoModuleView");

        for (String className : smallClassNames) {
            IModuleView moduleView = getViewObject(className);
            // If two classes report the same type, the later put wins, since HashMap keeps one
            // value per key.
            smallModuleViews.put(moduleView.getType(), className);
        }

        List<String> classNames = new ArrayList<String>();
        classNames.add("com.torsazo.wenwen.ui.module.PoiThreeModuleView");
        classNames.add("com.torsazo.wenwen.ui.module.SpecialOneModuleView");
        classNames.add("com.torsazo.wenwen.ui.module.SpecialTwoModuleView");
        classNames.add("com.torsazo.wenwen.ui.module.SpecialThreeModuleView");
        classNames.add("com.torsazo.wenwen.ui.module.WebOneModuleView");
        classNames.add("com.torsazo.wenwen.ui.module.WebTwoModuleView");
        classNames.add("com.torsazo.wenwen.ui.module.WebThreeModuleView");
        classNames.add("com.torsazo.wenwen.ui.module.TrafficSevenModuleView");
        classNames.add("com.torsazo.wenwen.ui.module.TrafficEightModuleView");
        classNames.add("com.torsazo.wenwen.ui.module.EavOneModuleView");
        classNames.add("com.torsazo.wenwen.ui.module.RecommendThreeModuleView");
        classNames.add("com.torsazo.wenwen.ui.module.MarketOneModuleView");
        classNames.add("com.torsazo.wenwen.ui.module.MarketTwoModuleView");
        classNames.add("com.torsazo.wenwen.ui.module.MarketThreeModuleView");
        classNames.add("com.torsazo.wenwen.ui.module.TipOneModuleView");
        classNames.add("com.torsazo.wenwen.ui.module.GuideOneModule");
        classNames.add("com.torsazo.wenwen.ui.module.GuideTwoModule");
        classNames.add("com.torsazo.wenwen.ui.module.SourceModuleView");


        classNames.add("com.torsazo.wenwen.ui.module.FaqOneModuleView");
        classNames.add("com.torsazo.wenwen.ui.module.ShareOneModuleView");
        classNames.add("com.torsazo.wenwen.ui.module.AppTwoModuleView");

        classNames.add("com.torsazo.wenwen.ui.module.WendaOneModuleView");
        classNames.add("com.torsazo.wenwen.ui.module.WendaTwoModuleView");
        classNames.add("com.torsazo.wenwen.ui.module.BaikeModuleView");
        classNames.add("com.torsazo.wenwen.ui.module.NewsModuleView");
        classNames.add("com.torsazo.wenwen.ui.module.PhotosModuleView");
        classNames.add("com.torsazo.wenwen.ui.module.RelevantSearchModuleView");

        classNames.add("com.torsazo.wenwen.ui.module.ControlOneModuleView");
        classNames.add("com.torsazo.wenwen.ui.module.AlarmOneModuleView");
        classNames.add("com.torsazo.wenwen.ui.module.WebsiteOneModuleView");
        classNames.add("com.torsazo.wenwen.ui.module.ReminderOneModuleView");
        classNames.add("com.torsazo.wenwen.ui.module.CallTwoModuleView");
        classNames.add("com.torsazo.wenwen.ui.module.SmsTwoModuleView");
        classNames.add("com.torsazo.wenwen.ui.module.StockOneModuleView");
        classNames.add("com.torsazo.wenwen.ui.module.StockTwoModuleView");

        classNames.add("com.torsazo.wenwen.ui.module.GameScoreTwoModuleView");
        classNames.add("com.torsazo.wenwen.ui.module.TvOneModuleView");
        classNames.add("com.torsazo.wenwen.ui.module.LotteryOneModuleView");
        classNames.add("com.torsazo.wenwen.ui.module.CalendarOneModuleView");


        for (String className : classNames) {
            IModuleView moduleView = getViewObject(className);
            moduleViews.put(moduleView.getType(), className);
        }
    }

    /**
     * The first call builds the registry inside the class lock, and the second null check stops a
     * thread that waited on the lock from building it again. Later calls return the same instance.
     */
    public static ModuleViewFactory getInstance() {
        if (instance == null) {
            synchronized (ModuleViewFactory.class) {
                if (instance == null) {
                    instance = new ModuleViewFactory();
                }
            }
        }
        return instance;
    }

    /**
     * The choice works like this: with isFromSub, or with header schema "scrollview", the header
     * type picks from the small or full map. Any other schema always gives ListModuleView. For
     * example, schema "scrollview" with type "news_one" and small false gives NewsModuleView. The
     * same answer under a different schema gives ListModuleView. Null is returned when the type
     * has no entry in the chosen map or the class cannot be built.
     */
    public IModuleView createModuleView(Answer answer, boolean isShowAsSamll,boolean isFromSub) {
        String className = "";
        if(isFromSub)
        {
            if (isShowAsSamll) {
                className = smallModuleViews.get(answer.header.type);
            } else {
                className = moduleViews.get(answer.header.type);
            }
        } else {

            if (answer.header.schema.equals("scrollview")) {
                if (isShowAsSamll) {
                    className = smallModuleViews.get(answer.header.type);
                } else {
                    className = moduleViews.get(answer.header.type);
                }
            } else {
                className = "com.torsazo.wenwen.ui.module.ListModuleView";
            }

        }

        // HashMap.get returns null for an unknown type, which skips straight to the not-found
        // return.
        if (className != null) {
            LogUtil.d(TAG, "className.......................is valid!!!!");
            IModuleView viewObject = getViewObject(className);
            if (viewObject != null) {
                LogUtil.d(TAG, "view.......................found and return!!!!");
                return viewObject;
            }
        }
        LogUtil.d(TAG, "view....................... NOT found and return!!!!");
        return null;
    }

    /**
     * Returns a new instance or null. A missing class, no public no-argument constructor, a
     * failing constructor or a class that is not an IModuleView are all logged and end in null.
     */
    @SuppressWarnings("null")
    private IModuleView getViewObject(String className) {
        Class<?> viewClass = null;
        try {
            viewClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            LogUtil.e(TAG, e.getMessage());
        }
        IModuleView view = null;
        if (viewClass != null) {
            try {
                view = (IModuleView) viewClass.newInstance();
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage());
            }
        } else {
            LogUtil.e(TAG, "viewClass is null");
        }

        return view;
    }

}
