// Stand-in for the Umeng share SDK (com.umeng.socialize).
package com.umeng.socialize.bean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The result code of a share to several platforms, one code a platform.
 */
public class MultiStatus {
    private final Map<SHARE_MEDIA, Integer> mCodes = new LinkedHashMap<SHARE_MEDIA, Integer>();

    public void setPlatformCode(SHARE_MEDIA platform, int code) {
        mCodes.put(platform, code);
    }

    @Override
    public String toString() {
        return mCodes.toString();
    }
}
