// Stand-in for the UMeng share SDK (com.umeng.socialize, not served): the platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA { QQ, WEIXIN }
