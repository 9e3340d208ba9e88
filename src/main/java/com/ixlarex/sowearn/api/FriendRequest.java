/*
 * Builds a Volley POST that follows or unfollows someone and reports the resulting state and
 * relation value. The parameters are prepared by RemoteRequest.send() before request() runs.
 * Success, parse failure (state 0) and network failure (state 2) each produce one ResultMessage
 * for the listener.
 */
package com.ixlarex.sowearn.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixlarex.sowearn.api.Param.BaseParam;
import com.ixlarex.sowearn.domain.ResultMessage;
import com.ixlarex.sowearn.listeners.ResponseListener;
import com.ixlarex.sowearn.net.JsonObjectPostRequest;

import org.json.JSONObject;

/**
 * 关注/取消关注
 * 
 */
public class FriendRequest extends RemoteRequest {

	public String REQUEST_URL = "attentionAndCancel.do?r=1";
	private JsonObjectPostRequest objRequest;

	public FriendRequest(BaseParam param, ResponseListener responseListener) {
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
							resultMessage.setState(response.getInt("state"));
							// relation is required here, unlike favorite in FavoriteRequest. If it
							// is missing, getLong throws and the catch overwrites the already-read
							// state with 0.
							resultMessage.setResult(response.getLong("relation"));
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
						// State 2 tells callers the request never produced a parsable response.
						resultMessage.setState(2);
						resultMessage.setInfo(error.getMessage());
						responseListener.onResponse(resultMessage);
					}

				});

		return objRequest;
	}

}
