/*
 * Base class for the API requests. send() first runs initialization, which serializes param into
 * either urlArg or jsonObject depending on isUrl, and then calls request(), which subclasses
 * override to build a Volley request from those two fields. getCache returns null unless a
 * subclass overrides it.
 */
package com.ixlarex.sowearn.api;

import android.content.Context;

import com.android.volley.toolbox.JsonObjectRequest;
import com.ixlarex.sowearn.api.Param.BaseParam;
import com.ixlarex.sowearn.domain.ResultMessage;
import com.ixlarex.sowearn.listeners.ResponseListener;
import com.ixlarex.sowearn.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteRequest {

	/**
	 * 是否以url参数形式发送请求参数
	 */
	public boolean isUrl = false;
	/**
	 * These defaults let request() still build a URL and a body if serialization fails or is
	 * skipped.
	 */
	protected JSONObject jsonObject = new JSONObject();
	protected String urlArg = "";
	protected BaseParam param;
	protected ResponseListener responseListener;

	public RemoteRequest(BaseParam param, ResponseListener responseListener) {
		this.param = param;
		this.responseListener = responseListener;
	}

	public BaseParam getParam() {
		return param;
	}

	public void setParam(BaseParam param) {
		this.param = param;
	}

	/**
	 * 请求初始化
	 */
	protected void initialization(){
		try {
			// A null param is replaced by an empty BaseParam, so serialization always has an
			// object to read.
			if (param == null) {
				param = new BaseParam();
			}
			// isUrl must be set before send(); only one of urlArg and jsonObject is refreshed per
			// call.
			if (isUrl) {
				urlArg = JsonUtil.beanToUrlParameters(param);
			} else {
				jsonObject = JsonUtil.beanToJSONObject(param);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送请求
	 */
	public JsonObjectRequest send() {

		initialization();

		// The base request() returns null, so send() yields a request only when a subclass
		// overrides it.
		return request();
	}

	/**
	 * 请求，由子类实现
	 */
	protected JsonObjectRequest request() {

		return null;
	}

	/**
	 * 取缓存
	 */
	public ResultMessage getCache(Context context) {

		return null;
	}
}
