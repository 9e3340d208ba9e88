/*
 * Holds app-wide state. onCreate restores the saved user and builds one ImageLoader over the
 * shared Volley queue, with a memory tier and a disk tier, for image views elsewhere to reuse.
 */
package com.ixlarex.sowearn;

import android.app.Application;

import com.android.volley.toolbox.ImageLoader;
import com.ixlarex.sowearn.cache.DoubleLruImageCache;
import com.ixlarex.sowearn.domain.UserEntity;
import com.ixlarex.sowearn.net.VolleyUtil;

/**
 * 应用入口: 保存登录用户和全局的图片加载器
 */
public class BaseApplication extends Application {

	/**
	 * 当前用户, 启动时从偏好设置读出, 从不为null; 未登录时userId为null
	 */
	public static UserEntity user = new UserEntity();
	/**
	 * 内存+磁盘两级缓存的图片加载器
	 */
	public static ImageLoader defaultImageLoader;
	/**
	 * 首页新闻列表是否还可以继续加载
	 */
	public static boolean hasMoreNews = true;
	/**
	 * 从个人主页打开详情时为true
	 */
	public static boolean open = false;
	/**
	 * 服务器返回的最近刷新时间
	 */
	public static Long newsRefreshTime;

	@Override
	public void onCreate() {
		super.onCreate();
		user = UserEntity.load(this);
		// The memory tier gets an eighth of the heap limit, in kilobytes: a 256 MB limit gives
		// 262144 / 8 = 32768. The disk tier gets 20 MB.
		int memory = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		defaultImageLoader = new ImageLoader(VolleyUtil.getInstance(this).getRequestQueue(),
				new DoubleLruImageCache(this, "images", memory, 20 * 1024 * 1024));
	}
}
