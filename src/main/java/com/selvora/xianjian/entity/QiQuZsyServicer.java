/*
 * Turns a JSON string into role and server fields. Each key is read as a string, and RoleLevel,
 * RoleVipLevel and ServerId are converted to int.
 */
package com.selvora.xianjian.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class QiQuZsyServicer {
    public String RoleId; //角色id
    public int ServerId; //区id
    public String ServerName; //区名
    public int RoleLevel; //角色等级
    public int RoleVipLevel; //VIP等级
    public String RoleName;

    public QiQuZsyServicer(String params){
        try {
            // Invalid JSON is printed and leaves all fields at their defaults: null strings and
            // zero ints.
            JSONObject obj = new JSONObject(params);
            RoleId=getItem(obj,"RoleId");
            RoleName=getItem(obj,"RoleName");
            RoleLevel=parseInt(getItem(obj,"RoleLevel"));
            RoleVipLevel=parseInt(getItem(obj,"RoleVipLevel"));
            ServerId=parseInt(getItem(obj,"ServerId"));
            ServerName=getItem(obj,"ServerName");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Empty or non-integer text gives 0, and a missing key counts as empty.
     */
    private int parseInt(String v){
        try {
            return Integer.parseInt(v);
        }catch (Exception e){
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * A missing key gives an empty string, so a field set from valid JSON is never null.
     */
    private String getItem(JSONObject obj,String key){
        try {
            if(obj.has(key))
                return obj.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
