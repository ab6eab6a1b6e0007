/*
 * Base for handlers that build a request, send it on the app-wide queue from MainApplication, and
 * act as both Volley listeners for it. A successful body reaches the subclass's processResult,
 * which reports through the optional ResultCallback with deliverResult or notifyFailure; Volley
 * errors go to onError.
 */
package com.cyleto.instagramdownloader.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyleto.instagramdownloader.application.MainApplication;

import java.util.Map;

public abstract class BaseResponseHandler<T> implements Response.ErrorListener, Response.Listener {
	private Context context;
	private ResultCallback<T> callback;
	protected String loadErrorMessage = "加载错误";

	public BaseResponseHandler(Context context) {
		this.context = context;
	}

	protected Context getContext() {
		return context;
	}

	protected ApiRequest createRequest(String url,
			Map<String, String> params, Object tag) {
		// Null params give a plain GET; otherwise the params are encoded into the GET URL.
		if (params == null) {
			return new ApiRequest(context, url, this, this, tag);
		} else {
			return new ApiRequest(context, url, params, this, this, tag);
		}
	}

	protected abstract void onError(VolleyError arg0);

	public void setCallback(ResultCallback<T> callback) {
		this.callback = callback;
	}

	protected void deliverResult(T result, String message) {
		if (callback != null) {
			callback.onSuccess(result, message);
		}
	}

	protected abstract void processResult(String rawData);

	protected void notifyFailure(String errorCode, String errorMsg) {
		if (callback != null) {
			callback.onError(errorCode, errorMsg);
		}
	}

	protected ApiRequest createPostRequest(String url,
			Map<String, String> params, Object tag) {
		return new ApiRequest(context, Request.Method.POST, url, params, this,
				this, tag);
	}

	/**
	 * A null response is dropped, so the callback hears nothing.
	 */
	public void handleResponse(String response) {
		if (response != null) {
			processResult(response);
		}
	}

	public void requestGet(String url, Map<String, String> params, Object tag) {
		MainApplication.getRequestQueue().add(createRequest(url, params, tag));
	}

	public void requestPost(String url, Map<String, String> params, Object tag) {
		MainApplication.getRequestQueue()
				.add(createPostRequest(url, params, tag));
	}

	/**
	 * A null error, or an exception thrown by onError, sends loadErrorMessage to processResult as
	 * if it were a response body, so subclasses must cope with that text.
	 */
	@Override
	public void onErrorResponse(VolleyError e) {
		try {
			if (e != null) {
				onError(e);
			} else {
				processResult(loadErrorMessage);
			}
		} catch (Exception ex) {
			processResult(loadErrorMessage);
		}
	}

	@Override
	public void onResponse(Object response) {
		// The requests built here are ApiRequests, which deliver String, matching the cast.
		handleResponse((String) response);
	}
}
