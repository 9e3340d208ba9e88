package com.ixlarex.sowearn;

/**
 * 全局的轮询间隔和未读数
 */
public class Key {
	/**
	 * 查询通知的间隔(秒), config.do的threadTime会覆盖它
	 */
	public static int TIME = 60;
	/**
	 * 未读的话题通知数
	 */
	public static int Hot = 0;
	/**
	 * 未读的消息数
	 */
	public static int MessNum = 0;
}
