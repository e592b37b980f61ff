/*
 * Reads a bundled JSON resource once, parses it into a BEResponse and keeps it for later lookups.
 * The private constructor does all the work, reading /assets/data/resource.json from the
 * classpath. Both getInstance and initializeInstance create the singleton on first use, and
 * initializeInstance ignores its context argument.
 */
package com.torsazo.wenwen.core.manager;

import android.content.Context;

import com.torsazo.streaming.io.TextStreamReader;
import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.entity.be.BEResponse;
import com.torsazo.wenwen.core.util.JSONUtil;

import java.io.IOException;
import java.io.InputStream;

public class ResourceManager {
    private static ResourceManager instance = null;

    private static final String TAG = "ResourceManager";

    private BEResponse helpBeResponse = null;

    public static synchronized void initializeInstance(Context context) {
        if (instance == null) {
            instance = new ResourceManager();
        }
    }

    public static synchronized void destoryInstance() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * The null check is repeated inside the class lock, so only one thread builds the instance and
     * parses the file.
     */
    public static ResourceManager getInstance() {
        if (instance == null) {
            synchronized (ResourceManager.class) {
                if (instance == null)
                    instance = new ResourceManager();
            }
        }
        return instance;
    }

    private ResourceManager() {
        //读取assets/data文件夹里面的resource.json
        InputStream beResponseStream = ResourceManager.class.getResourceAsStream("/assets/data/resource.json");
        TextStreamReader beTextStreamReader = new TextStreamReader(beResponseStream);
        // On an IOException the error is only logged and helpBeResponse stays null.
        try {
            String response = beTextStreamReader.readText();
            helpBeResponse = JSONUtil.objectFromJSONString(response, BEResponse.class);
            beTextStreamReader.close();
        } catch (IOException e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Returns null when the resource could not be read or parsed.
     */
    public BEResponse getHelpBeResponse() {
        return helpBeResponse;
    }
}
