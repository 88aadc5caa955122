/*
 * Holds a user registration, login or update event and converts it to and from the flat key map
 * the SDK sends. toHashMap adds each text field only when it is non-empty but always adds _age and
 * _money, then copies custom properties over the top. parseEvent reads a map back into a new
 * event, with defaults for missing or wrongly typed values.
 */
package com.mob.game;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;

public class GameUserEvent extends BaseEventGame {
     public String regType;
     public String regChannel;
     public String userType;
     /**
      * Written under the key "_addiction".
      */
     public String addication;
     public float money;
     public String gender;
     public String county;
     public String province;
     public String city;
     public int age;
     public String constellation;
     public String zodiac;
     public String nickname;
     public HashMap<String, Object> customProperties;
    public GameUserEvent(String userId, String roleId) {
        super(userId, roleId);
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        // This is the shared params map, so a field that was set on an earlier call and cleared
        // since keeps its old entry.
        HashMap<String, Object> maps = getHashMap();
        if(!TextUtils.isEmpty(regType)){
            maps.put("_regType", regType);
        }

        if(!TextUtils.isEmpty(regChannel)){
            maps.put("_regChannel", regChannel);
        }

        if(!TextUtils.isEmpty(userType)){
            maps.put("_userType", userType);
        }
        if(!TextUtils.isEmpty(addication)){
            maps.put("_addiction", addication);
        }
        if(!TextUtils.isEmpty(gender)){
            maps.put("_gender", gender);
        }
        if(!TextUtils.isEmpty(county)){
            maps.put("_county", county);
        }

        if(!TextUtils.isEmpty(province)){
            maps.put("_province", province);
        }
        if(!TextUtils.isEmpty(city)){
            maps.put("_city", city);
        }
        if(!TextUtils.isEmpty(constellation)){
            maps.put("_constellation", constellation);
        }
        if(!TextUtils.isEmpty(zodiac)){
            maps.put("_zodiac", zodiac);
        }
        if(!TextUtils.isEmpty(nickname)){
            maps.put("_nickname", nickname);
        }
        // Numbers are always written, so an unset age goes out as 0 and an unset money as 0.0.
        maps.put("_age", age);
        maps.put("_money", money);
        // Copied last, so a custom key equal to a built-in one, such as "_age", replaces the
        // built-in value.
        if(null != customProperties){
            Iterator<String> it = customProperties.keySet().iterator();
            while (it.hasNext()){
                String key  = it.next();
                maps.put(key, customProperties.get(key));
            }
        }
        return maps;
    }

    @Override
    protected GameUserEvent parseEvent(HashMap<String, Object> hashMap) {
        // Given a map, the result is a new event and this instance is left unchanged; given null,
        // this instance is returned.
        if (hashMap==null) return this;
        // _roleId is read here, though toHashMap never writes it.
        GameUserEvent userEvent = new GameUserEvent(isNullString(hashMap.get("_userId")), isNullString(hashMap.get("_roleId")));
        userEvent.regType = isNullString(hashMap.get("_regType"));
        userEvent.regChannel = isNullString(hashMap.get("_regChannel"));
        userEvent.userType = isNullString(hashMap.get("_userType"));
        userEvent.addication = isNullString(hashMap.get("_addiction"));
        // Any number is accepted and taken as a float.
        userEvent.money = isNullFloat(hashMap.get("_money"));
        userEvent.gender = isNullString(hashMap.get("_gender"));
        userEvent.county = isNullString(hashMap.get("_county"));
        userEvent.province = isNullString(hashMap.get("_province"));
        userEvent.city = isNullString(hashMap.get("_city"));
        // Any number is accepted and taken as an int.
        userEvent.age = isNullInteger(hashMap.get("_age"));
        userEvent.constellation = isNullString(hashMap.get("_constellation"));
        userEvent.zodiac = isNullString(hashMap.get("_zodiac"));
        userEvent.nickname = isNullString(hashMap.get("_nickname"));
        // Only a JSON string under "customProperties" is parsed. Any other value becomes "" first,
        // and parseHash returns an empty map when Hashon gives none.
        userEvent.customProperties = JsonUtils.parseHash(isNullString(hashMap.get("customProperties")));
        return userEvent;
    }
}
