package com.selvora.xianjian.entity;

/**
 * Plain holder filled field by field. The constructor sets nothing, so strings start as null and
 * numbers as 0.
 */
public class QiQuRecharge {
    public String ProductId;// 商品id
    public String ProductName;// 商品名称
    public String OrderId;// 订单id
    public String UserId;// 账号id
    public String ServerName;// 区服名
    public int ServerId;// 区服id
    public String RoleId;// 角色id
    public String RoleName;// 角色名称
    public int RoleLevel;// 角色等级
    public int RoleVipLevel;// 角色VIP等级
    public int CurNum;// 总充元宝
    public double Price;// 充值金额
    public int PresentNum;// 赠送额度
    public int MothCard;// 是否月卡
    public int BuyNum;//购买个数
    public String notifyUrl;//后台回调的地址
    public String time;//时间戳
    public String ExtData;
    public QiQuRecharge(){
    }

}
