/*
 * Fetches a single news item by key, together with its images. The listener receives a state, an
 * optional info text and a NewsDo whose image list is filled from the nested images array.
 * getCache repeats the same news-and-images parsing on Volley's cached response, but only once
 * send() has created the request.
 */
package com.ixlarex.sowearn.api;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixlarex.sowearn.api.Param.BaseParam;
import com.ixlarex.sowearn.domain.NewsDo;
import com.ixlarex.sowearn.domain.NewsImagesDo;
import com.ixlarex.sowearn.domain.ResultMessage;
import com.ixlarex.sowearn.listeners.ResponseListener;
import com.ixlarex.sowearn.net.JsonObjectPostRequest;
import com.ixlarex.sowearn.net.VolleyUtil;
import com.ixlarex.sowearn.utils.JsonUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询新闻详情
 * 
 */
public class NewsDetailRequest extends RemoteRequest {

	public String REQUEST_URL = "searchNewsByKey.do?r=1";
	private JsonObjectPostRequest objRequest;

	public NewsDetailRequest(BaseParam param, ResponseListener responseListener) {
		super(param, responseListener);
	}

	protected JsonObjectRequest request() {

		String requestUrl = GlobalConfig.SERVER_ADDRESS + REQUEST_URL + urlArg;

		objRequest = new JsonObjectPostRequest(requestUrl, jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						ResultMessage resultMessage = new ResultMessage();
						try {
							// state is mandatory: if it is missing, the catch reports state 0 and
							// nothing else is read.
							resultMessage.setState(response.getInt("state"));
							if (!response.isNull("info")) {
								resultMessage.setInfo(response.getString("info"));
							}
							if (!response.isNull("news")) {

								// This local jsonObject shadows the inherited request-body field
								// of the same name inside this block.
								JSONObject jsonObject = response
										.getJSONObject("news");
								NewsDo news = JsonUtil.toBean(jsonObject,
										NewsDo.class);
								// images is required inside news. If it is absent, getJSONArray
								// throws, the already-parsed news is discarded and state becomes
								// 0.
								JSONArray jsonImages = jsonObject
										.getJSONArray("images");
								List<NewsImagesDo> images = JsonUtil.toList(
										jsonImages, NewsImagesDo.class);
								news.setImages(images);
								resultMessage.setResult(news);
							}
						} catch (Exception e) {
							resultMessage.setState(0);
							resultMessage.setInfo(e.getMessage());
						}
						responseListener.onResponse(resultMessage);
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
		// Without a prior send() there is no request to use as the cache key, so null is returned.
		if (objRequest == null) {
			return null;
		}
		JSONObject response = VolleyUtil.getInstance(context).getCache(
				objRequest);
		ResultMessage resultMessage = new ResultMessage();
		try {
			// A cached response without news yields a message with no result. A missing images
			// array is only printed, and the message is returned without the news.
			if (!response.isNull("news")) {
				JSONObject jsonObject = response.getJSONObject("news");
				NewsDo news = JsonUtil.toBean(jsonObject, NewsDo.class);
				JSONArray jsonImages = jsonObject.getJSONArray("images");
				List<NewsImagesDo> images = JsonUtil.toList(jsonImages,
						NewsImagesDo.class);
				news.setImages(images);
				resultMessage.setResult(news);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultMessage;
	}
}
