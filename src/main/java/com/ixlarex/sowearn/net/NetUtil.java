/*
 * Reports whether the device currently has a connected active network, as seen by the system
 * ConnectivityManager.
 */
package com.ixlarex.sowearn.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

 /**
  * 检测当前网络是否可用 
  */
 public static boolean isNetworkAvailable(Context context) {
// Starts as false, so a null active network or any exception during the lookup reports no network.
boolean isAvailable= false;
  try {
   // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
   ConnectivityManager manager = (ConnectivityManager) context
     .getSystemService(Context.CONNECTIVITY_SERVICE);
   NetworkInfo networkinfo = manager.getActiveNetworkInfo();
   if (networkinfo != null) {
    isAvailable=networkinfo.isConnected();
   }
    
  } catch (Exception e) {
  }

  return isAvailable;
 }

}
