// Part of the stand-in for EasyPay's WeChat pay channel (com.xgr.wechatpay, not served): the prepay data.
package com.xgr.wechatpay.wxpay;

public class WXPayInfoImpli {
    public String appid;
    public String partnerid;
    public String prepayId;
    public String nonceStr;
    public String timestamp;
    public String sign;
    public String packageValue;
}
