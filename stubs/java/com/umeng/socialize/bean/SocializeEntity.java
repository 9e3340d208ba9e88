// Stand-in for the Umeng share SDK (com.umeng.socialize).
package com.umeng.socialize.bean;

/**
 * The shared item, named by the descriptor the share service was made with, with its text and picture.
 */
public class SocializeEntity {
    public final String descriptor;
    public String text, imageUrl;

    public SocializeEntity(String descriptor) {
        this.descriptor = descriptor;
    }
}
