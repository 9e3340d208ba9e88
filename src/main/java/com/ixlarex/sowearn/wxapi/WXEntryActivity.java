/*
 * Activity that receives WeChat callbacks through the Umeng social library's base class.
 */
package com.ixlarex.sowearn.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
