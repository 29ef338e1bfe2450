/*
 * Keeps one code per topic id in a lazily built static instance, backed by the userInfo preference
 * topic_code_map as "id=code;" entries. getCheckCode builds the map from that string on its first
 * call, so it must run before putCheckCode, removeCheckCode or clear, which use the map directly.
 * Each write updates both the in-memory map and the stored string. A separate single value, the
 * input code cache, is kept under topic_code_cache in the same way.
 */
package com.cyveto.yjs.module;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.HashMap;
import java.util.Map;

public class TopicCheckCode {
    private static TopicCheckCode instance;

    public static TopicCheckCode getInstance() {
        if (instance == null)
            instance = new TopicCheckCode();
        return instance;
    }

    private Map<String, String> checkCodeMap;

    private TopicCheckCode() {

    }

    /**
     * The string is split on ';' and then on '='. Keys and values are trimmed, an entry with an
     * empty key is skipped, and a missing value becomes an empty string. Later entries overwrite
     * earlier ones, so "a=1;b=2;a=3;" maps a to 3.
     */
    private void stringToMap(Map<String, String> map, String src) {
        if (src != null) {
            String srcMap[] = src.split(";");
            for (int i = 0; i < srcMap.length; i++) {
                String key = "", value = "";
                String kvp[] = srcMap[i].split("=");
                if (kvp.length > 0) {
                    key = kvp[0].trim();
                }
                if (kvp.length > 1) {
                    value = kvp[1].trim();
                }
                if (key.length() > 0)
                    map.put(key, value);
            }
        }
    }

    public String getCheckCode(Context mContext, String topicId) {
        if (checkCodeMap == null) {
            checkCodeMap = new HashMap<String, String>();
            SharedPreferences sp = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            String topic_code_map = sp.getString("topic_code_map", "");
            stringToMap(checkCodeMap, topic_code_map); // 恢复上次保存的密码
        }
        return checkCodeMap.get(topicId);
    }

    public void putCheckCode(Context mContext, String topicId, String code) {

        checkCodeMap.put(topicId, code);
        SharedPreferences sp = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        String topic_code_map = sp.getString("topic_code_map", "");
        // split drops the trailing empty piece, so the length is the number of entries. With 101
        // entries stored, the oldest is cut before the new one is added, which leaves 101.
        if (topic_code_map.split(";").length > 100) {
            topic_code_map = topic_code_map.substring(topic_code_map.indexOf(';') + 1);
        }
        // The entry is appended even when the id is already stored; stringToMap keeps the newest
        // one on the next load.
        topic_code_map += topicId + "=" + code + ";";
        editor.putString("topic_code_map", topic_code_map);
        editor.commit();
    }

    public void removeCheckCode(Context mContext, String topicId) {
        checkCodeMap.remove(topicId);
        SharedPreferences sp = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        String topic_code_map = sp.getString("topic_code_map", "");
        // start of the "topicId=" entry; the leading ';' keeps it from matching inside another id
        int cpos = (";" + topic_code_map).indexOf(";" + topicId + "=");
        // cpos falls exactly where the entry starts in the unprefixed string. Removing "b" from
        // "a=1;b=2;" finds it at 4, cuts "b=2;" and stores "a=1;". Every entry of the id is cut,
        // as putCheckCode appends a new one each time the id is put.
        while (cpos >= 0) {
            String map_1 = topic_code_map.substring(0, cpos);
            String map_2 = topic_code_map.substring(cpos);
            int cpos2 = map_2.indexOf(";");
            map_2 = map_2.substring(cpos2 + 1);

            topic_code_map = map_1 + map_2;
            editor.putString("topic_code_map", topic_code_map);
            cpos = (";" + topic_code_map).indexOf(";" + topicId + "=");
        }
        editor.commit();
    }
    /**
     * Empties both the in-memory map and the stored string.
     */
    public void clear(Context mContext) {
        checkCodeMap.clear();
        SharedPreferences sp = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("topic_code_map", "");
        editor.commit();
    }

    private String inputCodeCache;
    /**
     * Preferences are read only on the first call. Later calls return the field, which
     * setInputCodeCache keeps in step with the stored value.
     */
    public String getInputCodeCache(Context mContext) {
        if (inputCodeCache == null) {
            SharedPreferences sp = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            inputCodeCache = sp.getString("topic_code_cache", "");
        }
        return inputCodeCache;
    }
    public void setInputCodeCache(Context mContext, String code) {
            inputCodeCache = code;
            SharedPreferences sp = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            Editor editor = sp.edit();
            editor.putString("topic_code_cache",inputCodeCache);
            editor.commit();
    }
}
