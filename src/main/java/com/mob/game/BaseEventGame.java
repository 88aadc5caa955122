/*
 * Base for game events. The constructor seeds a params map with the user id, subclasses fill that
 * map in toHashMap and build new events in parseEvent, and the isNull helpers turn loosely typed
 * map values into field values.
 */
package com.mob.game;

import java.util.HashMap;

public abstract class BaseEventGame {
   private String userId;
    public String roleId;
    /**
     * The one map that every toHashMap call writes into and returns, so keys from earlier calls
     * stay in it.
     */
    protected final HashMap<String,Object>  params;
    public BaseEventGame(String userId, String roleId){
        this.userId = userId;
        params = new HashMap<String,Object>();
        // setUserId keeps this entry up to date. roleId is not added.
        params.put("_userId", this.getUserId());
        this.roleId = roleId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
        params.put("_userId", userId);
    }

    protected HashMap<String,Object> getHashMap(){
        return params;
    }

    protected abstract HashMap<String, Object> toHashMap();

    protected abstract BaseEventGame parseEvent(HashMap<String, Object> hashMap);

    /**
     * These helpers take a value of any number type, converted to the type asked for; otherwise
     * they return the default.
     */
    public String isNullString(Object arg){
       // A value of another type, such as the number 5, gives "" rather than its text.
       if(arg!=null) {
           if (arg instanceof String) {
               return (String) arg;
           }
       }
        return "";
    }

    /**
     * longValue and intValue cut fractions toward zero, so 12.7 gives 12.
     */
    public long isNullLong(Object arg){
      if(arg!=null){
          if (arg instanceof Number){
              return ((Number) arg).longValue();
          }
      }
      return 0l;
    }

    public float isNullFloat(Object arg){
        if(arg!=null) {
            if (arg instanceof Number) {
                return ((Number) arg).floatValue();
            }
        }
        return 0.0f;
    }

    public int isNullInteger(Object arg){
        if(arg !=null){
            if (arg instanceof Number){
                return ((Number) arg).intValue();
            }
        }
        return 0;
    }
}
