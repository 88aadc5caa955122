/*
 * Holds the profile fields a caller sets for identifyUser and flattens them into a map that
 * contains only the fields that are set.
 */
package com.mob.analysdk;

import android.text.TextUtils;

import com.mob.analysdk.api.SdkLogger;

import java.util.Date;
import java.util.HashMap;

public class User {

    public String name;
    public Date birthday;
    public Gender gender;
    public String retistryChannel;
    public Date firstAccessTime;
    public String country;
    public String province;
    public String city;
    public long registryTime;
    public HashMap<String, String> others;
    /**
     * others starts empty rather than null, so callers can add entries directly.
     */
    public User() {
        others = new HashMap<String, String>();
    }

    /**
     * Dates become epoch milliseconds, gender becomes its letter code, and a registryTime of 0
     * counts as unset.
     */
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        try {
            if (!TextUtils.isEmpty(name))
                map.put("name", name);
            if (null != birthday)
                map.put("birthday", birthday.getTime());
            if (null != gender)
                map.put("gender", gender.value);
            if (null != firstAccessTime)
                map.put("firstAccessTime", firstAccessTime.getTime());
            if (!TextUtils.isEmpty(retistryChannel))
                map.put("retistryChannel", retistryChannel);
            if (!TextUtils.isEmpty(country))
                map.put("country", country);
            if (!TextUtils.isEmpty(province))
                map.put("province", province);
            if (!TextUtils.isEmpty(city))
                map.put("city", city);
            if (registryTime != 0)
                map.put("registryTime", registryTime);
            if (null != others && others.size() > 0){
                // The others entries are merged last, so an entry named like a built-in key, such
                // as "city", replaces that value.
                map.putAll(others);
            }
        } catch (Throwable t) {
            SdkLogger.getLogger().w(t);
        }
        return map;
    }

    public enum Gender {
        /**
         * value is the code written to the map: "M" or "W".
         */
        Man("M"), Woman("W");
        private String value;

        private Gender(String value) {
            this.value = value;
        }
    }

}
