/*
 * Holds a game role's create, login or update event and converts it to and from the SDK's flat key
 * map. toHashMap writes server, name, career and VIP only when they are non-empty but writes every
 * number field always, so unset ones go out as 0. Custom properties are copied last and win over
 * built-in keys, and parseEvent builds a new event from a map.
 */
package com.mob.game;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;

public class RoleEvent extends BaseEventGame {
    public String roServer;
    public String roName;
    public String roCareer;
    public int roLevel;
    /**
     * Kept as text, so a numeric VIP value in a parsed map becomes "" and toHashMap then leaves it
     * out.
     */
    public String roVip;
    public int roRankLevel;
    public int roEnergy;
    public float roMoney;
    public float roCoin;
    public float roSource1;
    public float roSource2;
    public float roSource3;
    public float roSource4;
    public HashMap<String, Object> customProperties;
    public RoleEvent(String userId, String roleId) {
        super(userId, roleId);
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        // The shared params map, so entries from earlier calls stay in it, including fields
        // cleared since.
        HashMap<String, Object> maps = getHashMap();
        if(!TextUtils.isEmpty(roServer)){
            maps.put("_roServer", roServer);
        }

        if(!TextUtils.isEmpty(roName)){
            maps.put("_roName", roName);
        }

        if(!TextUtils.isEmpty(roCareer)){
            maps.put("_roCareer", roCareer);
        }


        maps.put("_roLevel", roLevel);
        if(!TextUtils.isEmpty(roVip)){
            maps.put("_roVip", roVip);
        }
        maps.put("_roRankLevel", roRankLevel);
        maps.put("_roEnergy", roEnergy);
        maps.put("_roMoney", roMoney);
        maps.put("_roCoin", roCoin);
        maps.put("_roSource1", roSource1);
        maps.put("_roSource2", roSource2);
        maps.put("_roSource3", roSource3);
        maps.put("_roSource4", roSource4);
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
    protected RoleEvent parseEvent(HashMap<String, Object> hashMap) {
        // A null map returns this unchanged; otherwise a fresh event is built.
        if (hashMap==null) return this;
        RoleEvent roleEvent = new RoleEvent(isNullString(hashMap.get("_userId")), isNullString(hashMap.get("_roleId")));
        roleEvent.roServer = isNullString(hashMap.get("_roServer"));
        roleEvent.roName = isNullString(hashMap.get("_roName"));
        roleEvent.roCareer = isNullString(hashMap.get("_roCareer"));
        // Any number is accepted and taken as the field's type.
        roleEvent.roLevel = isNullInteger(hashMap.get("_roLevel"));
        roleEvent.roVip = isNullString(hashMap.get("_roVip"));
        // A rank sent as 7.8 is stored as 7, since intValue drops the fraction.
        roleEvent.roRankLevel = isNullInteger(hashMap.get("_roRankLevel"));
        roleEvent.roEnergy = isNullInteger(hashMap.get("_roEnergy"));
        roleEvent.roMoney = isNullFloat(hashMap.get("_roMoney"));
        roleEvent.roCoin = isNullFloat(hashMap.get("_roCoin"));
        roleEvent.roSource1 = isNullFloat(hashMap.get("_roSource1"));
        roleEvent.roSource2 = isNullFloat(hashMap.get("_roSource2"));
        roleEvent.roSource3 = isNullFloat(hashMap.get("_roSource3"));
        roleEvent.roSource4 = isNullFloat(hashMap.get("_roSource4"));
        // Only a JSON string under "customProperties" is parsed into custom properties. Any other
        // value gives the map parseHash makes of "", which is empty when Hashon gives none.
        roleEvent.customProperties = JsonUtils.parseHash(isNullString(hashMap.get("customProperties")));
        return roleEvent;
    }
}
