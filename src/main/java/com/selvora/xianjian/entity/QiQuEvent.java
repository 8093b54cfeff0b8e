/*
 * Turns a JSON string into flat fields that describe a role on a server. Each key is read as a
 * string, and RoleLevel, RoleVipLevel and ServerId are then converted to int.
 */
package com.selvora.xianjian.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class QiQuEvent {
    public String Method;//事件类型
    public String RoleId;//角色id
    public String RoleName;//角色名
    public int RoleLevel;//角色等级
    public int RoleVipLevel;//VIP等级
    public String RoleCreateTime;//角色创建时间
    public int ServerId;//区id
    public String ServerName;//区名

    public String ServerTime;//时间
    public String UserId;

    public QiQuEvent(String params){
        try {
            // If the text is not valid JSON, the exception is printed and every field keeps its
            // Java default: null for strings and 0 for ints.
            JSONObject obj = new JSONObject(params);
            Method=getItem(obj,"Method");
            RoleId=getItem(obj,"RoleId");
            RoleName=getItem(obj,"RoleName");
            RoleLevel=parseInt(getItem(obj,"RoleLevel"));
            RoleVipLevel=parseInt(getItem(obj,"RoleVipLevel"));
            RoleCreateTime=getItem(obj,"RoleCreateTime");
            ServerId=parseInt(getItem(obj,"ServerId"));
            ServerName=getItem(obj,"ServerName");
            ServerTime=getItem(obj,"ServerTime");
            UserId=getItem(obj,"UserId");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Any text that is not a plain integer gives 0, including the empty string returned for a
     * missing key; for example, "12" gives 12 and "12.5" gives 0.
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
     * A missing key gives an empty string rather than null.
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
