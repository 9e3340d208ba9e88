// Stand-in for the Umeng share SDK (com.umeng.socialize): no platform is reachable, so every share reports NOT_DONE.
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class UMSocialService {
    /** Result code of a share that was not done (200 would be success). */
    public static final int NOT_DONE = 503;

    private final SocializeEntity mEntity;

    UMSocialService(String descriptor) {
        mEntity = new SocializeEntity(descriptor);
    }

    /** The text and the picture (its URL) that the next share carries. */
    public void setShareContent(String text, String imageUrl) {
        mEntity.text = text;
        mEntity.imageUrl = imageUrl;
    }

    public void directShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        listener.onStart();
        listener.onComplete(platform, NOT_DONE, mEntity);
    }

    public void postShareMulti(Context context, SocializeListeners.MulStatusListener listener, SHARE_MEDIA... platforms) {
        listener.onStart();
        MultiStatus status = new MultiStatus();
        for (SHARE_MEDIA platform : platforms) {
            status.setPlatformCode(platform, NOT_DONE);
        }
        listener.onComplete(status, NOT_DONE, mEntity);
    }
}
