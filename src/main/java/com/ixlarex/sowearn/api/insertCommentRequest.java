/*
 * Produces one listener call per response, carrying just the server's state code or the network
 * error message.
 */
package com.ixlarex.sowearn.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixlarex.sowearn.api.Param.BaseParam;
import com.ixlarex.sowearn.domain.ResultMessage;
import com.ixlarex.sowearn.listeners.ResponseListener;
import com.ixlarex.sowearn.net.JsonObjectPostRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the serialized param to searchComment.do; only the response state is read and handed to
 * the listener (state 2 on a network error).
 */
public class insertCommentRequest extends RemoteRequest {

	public String REQUEST_URL = "searchComment.do?r=1";
	private JsonObjectPostRequest objRequest;

	public insertCommentRequest(BaseParam param, ResponseListener responseListener) {
		super(param, responseListener);
	}

	protected JsonObjectRequest request() {
		String requestUrl = GlobalConfig.SERVER_ADDRESS + REQUEST_URL + urlArg;

		// The request body is the param serialized by RemoteRequest.initialization(), unless isUrl
		// moved it into urlArg.
		objRequest = new JsonObjectPostRequest(requestUrl, jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						ResultMessage message = new ResultMessage();
						try {
							// Only JSONException is caught. If state is missing, the message is
							// still passed on with state left unset.
							message.setState(response.getInt("state"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The listener is called whether or not state was parsed, so callers
						// cannot tell a missing state from a real one.
						responseListener.onResponse(message);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ResultMessage message = new ResultMessage();
						// State 2 marks a transport failure; info holds Volley's error message,
						// which may be null.
						message.setState(2);
						message.setInfo(error.getMessage());
						responseListener.onResponse(message);
					}

				});

		return objRequest;
	}
}
