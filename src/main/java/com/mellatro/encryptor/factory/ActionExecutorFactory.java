/*
 * Hands out ActionExcutor instances by action code and caches one per code in a static map, so
 * later calls reuse the same object. Only DELETE produces an executor; every other code yields
 * null and is not cached.
 */
package com.mellatro.encryptor.factory;

import com.mellatro.encryptor.domain.ActionType;
import com.mellatro.encryptor.excutor.ActionExcutor;
import com.mellatro.encryptor.excutor.DeleteFileActionExcutor;

import java.util.concurrent.ConcurrentHashMap;

public class ActionExecutorFactory {

    private static ConcurrentHashMap<Integer, ActionExcutor> actionExcutorMap = new ConcurrentHashMap<Integer, ActionExcutor>();

    public static ActionExcutor getActionExcutor(Integer key) {

        // A null key throws NullPointerException here, because ConcurrentHashMap rejects null
        // keys.
        ActionExcutor cacheExcutor = actionExcutorMap.get(key);
        ActionExcutor ret = null;
        if (null != cacheExcutor) {
            ret = cacheExcutor;
        } else {
            // Two threads that miss at the same moment can each build an executor; the later put
            // replaces the earlier one in the map.
            ret = createActionExcutor(key);
        }

        return ret;

    }

    private static ActionExcutor createActionExcutor(Integer key) {

        ActionExcutor excutor = getExcutor(key);

        // ConcurrentHashMap rejects null values
        if (excutor != null) {
            actionExcutorMap.put(key, excutor);
        }

        return excutor;
    }

    private static ActionExcutor getExcutor(Integer key) {

        ActionExcutor ret = null;
        // Compares boxed values with equals, so any Integer equal to 4 matches.
        if (key.equals(Integer.valueOf(ActionType.DELETE))) {

            ret = new DeleteFileActionExcutor();

        }

        return ret;
    }

}
