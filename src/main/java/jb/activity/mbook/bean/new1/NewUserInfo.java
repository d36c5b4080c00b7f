package jb.activity.mbook.bean.new1;

/**
 * vipExpireTime is a String so the lifetime value -1 fits beside other values.
 */
public class NewUserInfo {
    public String ggid;
    public String name;
    public String mobile;
    public int money;
    public String last_name;
    public int isVipUser;//是否是vip,0否，1是
    public String vipExpireTime;//终身vip的话就是-1
    public int charge;//充值服务 0：停用 1：启用
    public int gift;//免费赠送 0：停用 1：启用
    public String integral;  //积分
}
