/*
 * No-argument callback that MyHome registers on HomeTimeFragment for month picks.
 */
package com.ixlarex.sowearn.activity.home;

public interface OnClickListener {
    public void onClick();
}
