/*
 * Toggles a praise on a news item and reports the new praise status and count to the listener. The
 * result is a fresh NewsDo that carries only those two fields, so callers must copy them onto
 * their own item. Parse failures report state 0 and network failures report state 2.
 */
package com.ixlarex.sowearn.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixlarex.sowearn.api.Param.BaseParam;
import com.ixlarex.sowearn.domain.NewsDo;
import com.ixlarex.sowearn.domain.ResultMessage;
import com.ixlarex.sowearn.listeners.ResponseListener;
import com.ixlarex.sowearn.net.JsonObjectPostRequest;

import org.json.JSONObject;

/**
 * 赞
 * 
 */
public class PraiseRequest extends RemoteRequest {

	public String REQUEST_URL = "praiseAndCancel.do?r=1";
	private JsonObjectPostRequest objRequest;

	public PraiseRequest(BaseParam param, ResponseListener responseListener) {
		super(param, responseListener);
	}

	protected JsonObjectRequest request() {

		String requestUrl = GlobalConfig.SERVER_ADDRESS + REQUEST_URL + urlArg;

		objRequest = new JsonObjectPostRequest(requestUrl, jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						ResultMessage resultMessage = new ResultMessage();
						// This NewsDo is not the caller's news item; fields other than praise
						// status and count stay at their defaults.
						NewsDo newsDo = new NewsDo();
						try {
							resultMessage.setState(response.getInt("state"));
							if (!response.isNull("isCancel")) {
								// isCancel true means the praise was removed, so isPraise is its
								// negation: for example, isCancel false gives isPraise true.
								newsDo.setIsPraise(!response
										.getBoolean("isCancel"));
							}
							if (!response.isNull("praise")) {
								newsDo.setPraise(response.getInt("praise"));
							}
							// The result is set even when both optional fields are absent, giving
							// an empty NewsDo with the parsed state.
							resultMessage.setResult(newsDo);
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

}
