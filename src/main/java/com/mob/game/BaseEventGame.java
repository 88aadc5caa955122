package com.mob.game;

import java.util.HashMap;

public abstract class BaseEventGame {
   private String userId;
    public String roleId;
    /**
     * Shared with subclasses' toHashMap, which write into this same map, so keys persist across
     * calls.
     */
    protected final HashMap<String,Object>  params;
    public BaseEventGame(String userId, String roleId){
        this.userId = userId;
        params = new HashMap<String,Object>();
        // Captured at construction; setUserId later does not change this entry. roleId is not
        // added.
        params.put("_userId", this.getUserId());
        this.roleId = roleId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    protected HashMap<String,Object> getHashMap(){
        return params;
    }

    protected abstract HashMap<String, Object> toHashMap();

    protected abstract BaseEventGame parseEvent(HashMap<String, Object> hashMap);

    /**
     * These helpers return the value only when its runtime type matches exactly; otherwise they
     * return the default, e.g. Integer 5 passed to isNullLong gives 0.
     */
    public String isNullString(Object arg){
       if(arg!=null) {
           if (arg instanceof String) {
               return (String) arg;
           }
       }
        return "";
    }

    public long isNullLong(Object arg){
      if(arg!=null){
          if (arg instanceof Long){
              return (Long) arg;
          }
      }
      return 0l;
    }

    public float isNullFloat(Object arg){
        if(arg!=null) {
            if (arg instanceof Float) {
                return (Float) arg;
            }
        }
        return 0.0f;
    }

    public int isNullInteger(Object arg){
        if(arg !=null){
            if (arg instanceof Integer){
                return (Integer) arg;
            }
        }
        return 0;
    }
}
