package com.torsazo.wenwen.core.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.List;

/**
 * JSON mapping of the entity classes (public fields named like the JSON keys).
 */
public class JSONUtil {

    /**
     * An object that appears twice is written out twice, never as a "$ref" entry, so the server
     * and the intent extras get plain JSON.
     */
    public static String toJSONString(Object object) {
        return JSON.toJSONString(object, SerializerFeature.DisableCircularReferenceDetect);
    }

    public static <T> T objectFromJSONString(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }

    public static <T> List<T> arrayFromJSONString(String json, Class<T> clazz) {
        return JSON.parseArray(json, clazz);
    }
}
