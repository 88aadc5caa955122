/*
 * Holds a payment event and converts it to and from the SDK's flat key map. toHashMap always
 * writes the two amounts, writes text fields only when they are non-empty, and lets custom
 * properties override built-in keys. parseEvent builds a new event from a map.
 */
package com.mob.game;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;

public class PayEvent extends BaseEventGame {
    public long payMoney;
    public String payContent;
    public String payType;
    public String payActivity;
    public long payDiscount;
    public String discountReason;
    public HashMap<String, Object> customProperties;
    public PayEvent(String userId, String roleId) {
        super(userId, roleId);
    }


    @Override
    public HashMap<String, Object> toHashMap() {
        // Writes into the shared params map, so entries from earlier calls stay.
        HashMap<String, Object> maps = getHashMap();
        maps.put("_payMoney", payMoney);
        if(!TextUtils.isEmpty(payContent)){
            maps.put("_payContent", payContent);
        }
        if(!TextUtils.isEmpty(payType)){
            maps.put("_payType", payType);
        }

        if(!TextUtils.isEmpty(payActivity)){
            maps.put("_payActivity", payActivity);
        }
        maps.put("_payDiscount", payDiscount);
        if(!TextUtils.isEmpty(discountReason)){
            maps.put("_discountReason", discountReason);
        }
        // Custom entries go in last, so one named "_payMoney" replaces the amount written above.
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
    protected PayEvent parseEvent(HashMap<String, Object> hashMap) {
        if (hashMap==null) return this;
        PayEvent payEvent = new PayEvent(isNullString(hashMap.get("_userId")), isNullString(hashMap.get("_roleId")));
        // Any number is accepted and taken as a long.
        payEvent.payMoney = isNullLong(hashMap.get("_payMoney"));
        payEvent.payContent = isNullString(hashMap.get("_payContent"));
        payEvent.payType = isNullString(hashMap.get("_payType"));
        payEvent.payActivity = isNullString(hashMap.get("_payActivity"));
        // A discount of 2.5 is stored as 2, since longValue drops the fraction.
        payEvent.payDiscount = isNullLong(hashMap.get("_payDiscount"));
        payEvent.discountReason = isNullString(hashMap.get("_discountReason"));
        // Custom properties come only from a JSON string under "customProperties", while toHashMap
        // writes them as top-level keys.
        payEvent.customProperties = JsonUtils.parseHash(isNullString(hashMap.get("customProperties")));
        return payEvent;
    }

}
