/*
 * Holds the server base addresses as static strings.
 */
package com.ixlarex.sowearn.api;

/**
 * 保存服务器地址
 */
public class GlobalConfig {

	 /**
	  * Every request class shown prefixes this base to its endpoint path.
	  */
	 public static String SERVER_ADDRESS = "https://api.example/";

	public static String SERVER_ADDRESS_TEST = "http://192.168.1.8:8080/app/";

}
