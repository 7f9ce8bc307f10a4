package com.zenvetro.sdk.net;

/**
 * Endpoint addresses; all but PayCheck_Google_URL are HOST_URL plus a path.
 */
public interface ApiUrl {
    /**
     * 地址部分
     */
    String HOST_URL = "https://game-server.example/";

    /**
     * 支付验证地址
     */
    String PayCheck_Google_URL = "https://pay-server.example/Googlepay/check";


    /**
     * 服务地址细分部分
     */
    String Service_Path = "Pt/";

    /**
     * 邮箱登录
     * /Service_Path + /getxcg_login
     */
    String GetEmail_URL = HOST_URL + Service_Path + "getxcg_login";

    /**
     * 免费游客
     * /Service_Path + /only_mark_login
     */
    String GetTurista_URL = HOST_URL + Service_Path + "only_mark_login";

    /**
     * 注册
     * /Service_Path + /getxcg_reg
     */
    String Register_URL = HOST_URL + Service_Path + "getxcg_reg";

    /**
     * 忘记密码
     * /Service_Path + /get_reset
     */
    String ResetPwd_URL = HOST_URL + Service_Path + "get_reset";
    /**
     * 上传资料/上传头像/修改简介
     * /Service_Path + /userinfo 上传资料
     * /Service_Path + /upload 上传头像
     * /Service_Path + /userup 修改简介
     */
    String Create_Role_URL = HOST_URL + Service_Path + "userinfo";
    /**
     * Both are under "Pt/", like Create_Role_URL.
     */
    String Upload_URL = HOST_URL + Service_Path + "upload";
    String Upgrade_URL = HOST_URL + Service_Path + "userup";

    /**
     * 曝光目录
     * /Service_Path + /getsource
     */
    String Upsource_URL = HOST_URL + Service_Path + "getsource";

    /**
     * 账号绑定
     * /Service_Path + /accountkit#facebook
     */
    String LOAD_AK_URL = HOST_URL + Service_Path + "accountkit#facebook";

    /**
     * 账号绑定
     * /Service_Path + /getfbandroiddata
     */
    String GetFB_URL = HOST_URL + Service_Path + "getfbandroiddata";
    /**
     * 谷歌-获取
     * /Service_Path + /getgoogle
     */
    String GetGO_URL = HOST_URL + Service_Path + "getgoogle";

    /**
     * 手机登录
     * /Service_Path + /getandroid
     */
    String GetPhoneInfo_URL = HOST_URL + Service_Path + "getandroid";

    /**
     * 获取sid
     * /Service_Path + /getsid
     */
    String GetSid_URL = HOST_URL + Service_Path + "getsid";
    /**
     * 请求埋点
     * /Service_Path + /buried
     */
    String Analytics_URL = HOST_URL + Service_Path + "buried";

    /**
     * 悬浮窗配置信息
     * /Suspension/ + /getsuspension
     */
    String Float_Item_URL = HOST_URL + "Suspension/" + "getsuspension";

    /**
     * 更新登录方式 (绑定操作)
     * /Suspension/ + /login_method
     */
    String Account_binding_URL = HOST_URL + "Suspension/" + "login_method";

    /**
     * 分享
     * /Suspension/ + /share
     */
    String Share_URL = HOST_URL + "Suspension/" + "share";

    /**
     * 获取CDK
     * /Suspension/ + /share_cdk
     */
    String Share_cdk_URL = HOST_URL + "Suspension/" + "share_cdk";

    /**
     * 分享类型
     * /Suspension/ + /share_type
     */
    String Share_Type_URL = HOST_URL + "Suspension/" + "share_type";

    /**
     * 下单
     * /Api/ + /order
     */
    String Order_New_URL = HOST_URL + "Api/" + "order";
}
