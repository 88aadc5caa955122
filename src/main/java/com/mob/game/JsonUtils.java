/*
 * Parses JSON text into a map that is never null, and into game events by calling parseEvent on a
 * throwaway instance with empty ids. Because the map is never null, each parse returns a new
 * event.
 */
package com.mob.game;

import com.mob.tools.utils.Hashon;

import java.util.HashMap;

public class JsonUtils {
    public static HashMap<String, Object> parseHash(String str){
        HashMap<String, Object> hashMap = new Hashon().fromJson(str);
        if(hashMap == null ){
            hashMap = new HashMap<String, Object>();
        }
        return hashMap;
    }
    public static GameUserEvent parseUser(String str) {
        return new GameUserEvent("", "").parseEvent(parseHash(str));
    }
    public static PayEvent parsePayEvent(String str){
        return  new PayEvent("", "").parseEvent(parseHash(str));
    }

    public static RoleEvent parseRoleEvent(String str){
        return  new RoleEvent("", "").parseEvent(parseHash(str));
    }

}
