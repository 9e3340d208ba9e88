// Stand-in for the Umeng share SDK (com.umeng.socialize).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA,
    TENCENT,
    QQ,
    QZONE,
    WEIXIN
}
