/*
 * Asks the server for its current time and passes it to the listener as the result, along with
 * info and state. Unlike the other requests, it sends no URL arguments, drops malformed responses
 * silently and reports network errors with state 0.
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
 * 同步服务器时间
 * 
 */
public class SynchroTimeRequest extends RemoteRequest {

	/**
	 * Evaluated once per instance at construction, so each instance gets a distinct query value;
	 * repeated send() calls on one instance reuse it.
	 */
	public String REQUEST_URL = "synchroTime.do?r=" + Math.random();

	public SynchroTimeRequest(BaseParam param,
			ResponseListener responseListener) {
		super(param, responseListener);
	}

	public JsonObjectRequest request() {

		// urlArg is not appended, so even with isUrl set, parameters never reach the server.
		String requestUrl = GlobalConfig.SERVER_ADDRESS + REQUEST_URL;

		JsonObjectRequest objRequest = new JsonObjectPostRequest(requestUrl, jsonObject,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						try {
							ResultMessage result = new ResultMessage();
							// info, state and refreshTime are all required. If any is missing, the
							// stack trace is printed and the listener is never called.
							result.setInfo(response.getString("info"));
							result.setState(response.getInt("state"));
							result.setResult(response.getLong("refreshTime"));
							responseListener.onResponse(result);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						ResultMessage resultMessage = new ResultMessage();
						// Network errors use state 0 here, whereas the other requests use 2 for
						// the same case.
						resultMessage.setState(0);
						resultMessage.setInfo(error.getMessage());
						responseListener.onResponse(resultMessage);
					}
				});

		return objRequest;
	}
}
