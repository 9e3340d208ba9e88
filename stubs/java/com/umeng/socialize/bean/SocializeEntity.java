// Stand-in for the Umeng share SDK (com.umeng.socialize).
package com.umeng.socialize.bean;

/**
 * The shared item, named by the descriptor the share service was made with.
 */
public class SocializeEntity {
    public final String descriptor;

    public SocializeEntity(String descriptor) {
        this.descriptor = descriptor;
    }
}
