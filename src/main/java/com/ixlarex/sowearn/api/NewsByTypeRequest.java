/*
 * Fetches one page of news by type and turns newsList into NewsDo objects. It uses the static
 * BaseApplication.hasMoreNews flag to stop paging once a short page arrives. After send() has
 * built the request, getCache can rebuild the list from Volley's cached copy of the same request.
 */
package com.ixlarex.sowearn.api;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixlarex.sowearn.BaseApplication;
import com.ixlarex.sowearn.api.Param.BaseParam;
import com.ixlarex.sowearn.domain.NewsDo;
import com.ixlarex.sowearn.domain.ResultMessage;
import com.ixlarex.sowearn.listeners.ResponseListener;
import com.ixlarex.sowearn.net.JsonObjectPostRequest;
import com.ixlarex.sowearn.net.VolleyUtil;
import com.ixlarex.sowearn.utils.JsonUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询新闻
 * 
 */
public class NewsByTypeRequest extends RemoteRequest {

	public String REQUEST_URL = "searchNewsByType.do?r=1";
	private JsonObjectPostRequest objRequest;
	private Context context;

	public NewsByTypeRequest(Context context, BaseParam param,
			ResponseListener responseListener) {
		super(param, responseListener);
		this.context = context;
	}

	protected JsonObjectRequest request() {

		// The endpoint ends in a query string, so any urlArg is appended straight after it.
		String requestUrl = GlobalConfig.SERVER_ADDRESS + REQUEST_URL + urlArg;

		objRequest = new JsonObjectPostRequest(requestUrl, jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						// While BaseApplication.hasMoreNews is false, successful responses are dropped
						// and the listener is not called. Errors still reach it.
						if (BaseApplication.hasMoreNews) {
							ResultMessage resultMessage = new ResultMessage();
							try {
								// 少于一页(10条)或没有列表时不再继续加载
								if (response.isNull("newsList") || response.getJSONArray("newsList").length() < 10) {
									// The flag is static and nothing in this class sets it back to
									// true. For example, a page of 7 items clears it and later
									// successful responses are dropped, while a page of exactly 10
									// leaves it set.
									BaseApplication.hasMoreNews = false;
								}
								// state and refreshTime are optional; when they are missing, the
								// message keeps its defaults instead of failing the whole parse.
								if (!response.isNull("state")) {
									resultMessage.setState(response
											.getInt("state"));
								}
								if (!response.isNull("refreshTime")) {
									resultMessage.setRefreshTime(response
											.getLong("refreshTime"));
								}
								if (!response.isNull("newsList")) {
									JSONArray jsonList = response
											.getJSONArray("newsList");
									// A malformed item makes toList throw, so the catch reports
									// state 0 and no list is delivered.
									List<NewsDo> list = JsonUtil.toList(
											jsonList, NewsDo.class);
									resultMessage.setResult(list);
								}
							} catch (Exception e) {
								resultMessage.setState(0);
								resultMessage.setInfo(e.getMessage());
							}
							responseListener.onResponse(resultMessage);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ResultMessage resultMessage = new ResultMessage();
						resultMessage.setState(2);
						resultMessage.setInfo(error.getMessage());
						responseListener.onResponse(resultMessage);
					}

				});

		return objRequest;
	}

	@Override
	public ResultMessage getCache(Context context) {
		// The cache lookup is keyed by the built request object, so this returns null until send()
		// has run.
		if (objRequest == null) {
			return null;
		}
		JSONObject response = VolleyUtil.getInstance(context).getCache(
				objRequest);
		ResultMessage resultMessage = new ResultMessage();
		try {
			// Only newsList is read from the cache; state and refreshTime stay unset. If the list
			// is missing or reading fails, the stack trace is printed and an empty message is
			// returned.
			JSONArray jsonList = response.getJSONArray("newsList");
			List<NewsDo> list = JsonUtil.toList(jsonList, NewsDo.class);
			resultMessage.setResult(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultMessage;
	}
}
