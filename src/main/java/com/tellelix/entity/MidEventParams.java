/*
 * Plain data holder for one reported role event. The constants 0 to 4 name the events, `type`
 * carries the event id, and the public fields carry the user, server and role details, which
 * callers fill directly.
 */
package com.tellelix.entity;

public class MidEventParams {
    /**
     * 创建角色
     */
    public static final int CREATE_ROLE = 0;
    /**
     * 进入游戏
     */
    public static final int ENTER_GAME = 1;
    /**
     * 角色等级变化
     */
    public static final int LEVEL_CHANGED = 2;
    /**
     * 角色昵称变化
     */
    public static final int NAME_CHANGED = 3;
    /**
     * 新手引导结束
     */
    public static final int GUIDE_END = 4;

    /**
     * 当前登陆的用户id
     */
    public String userId;
    /**
     * 当前上报的事件id
     */
    public int type;
    /**
     * 上报的方法名
     */
    public String method;
    /**
     * 角色所在的区服id
     */
    public int serverId;
    /**
     * 角色所在的区服名称
     */
    public String serverName;
    /**
     * 当前角色的id
     */
    public String roleId;
    /**
     * 角色的昵称
     */
    public String roleName;
    /**
     * 角色的等级
     */
    public int roleLevel;
    /**
     * 角色vip等级
     */
    public int roleVipLevel;
    /**
     * 角色创建的时间
     */
    public String roleCreateTime;
    /**
     * Both times are kept as plain strings; no format is set or checked here.
     */
    public String currentTime;
    public String extern;
}
