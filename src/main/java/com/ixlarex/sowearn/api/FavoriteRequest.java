/*
 * Builds a Volley POST that toggles a favorite and hands a ResultMessage to the listener. The base
 * class's send() fills jsonObject and urlArg before request() reads them. The response is parsed
 * into a state plus an optional favorite value, and every outcome, including parse and network
 * failures, reaches the listener exactly once.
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

public class FavoriteRequest extends RemoteRequest {

	public String REQUEST_URL = "favoriteAndCancel.do?r=1";
	private JsonObjectPostRequest objRequest;

	public FavoriteRequest(BaseParam param, ResponseListener responseListener) {
		super(param, responseListener);
	}

	protected JsonObjectRequest request() {

		// urlArg stays empty unless isUrl was set before send(); in that case the param travels in
		// the URL instead of the JSON body.
		String requestUrl = GlobalConfig.SERVER_ADDRESS + REQUEST_URL + urlArg;

		objRequest = new JsonObjectPostRequest(requestUrl, jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						ResultMessage resultMessage = new ResultMessage();
						try {
							resultMessage.setState(response.getInt("state"));
							// favorite is optional; when it is absent or JSON null, the result
							// stays unset and only state is reported.
							if (!response.isNull("favorite")) {
								resultMessage.setResult(response
										.getInt("favorite"));
							}
						} catch (Exception e) {
							// State 0 marks a parse failure, kept apart from state 2, which the
							// error listener uses for transport errors.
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

}
