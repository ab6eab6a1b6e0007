/*
 * Sends Volley string requests that, unless signing is turned off, append a set of common device
 * and app parameters to the URL and pass the result through util.a with the stored token before
 * sending. Parameters can be folded into a GET URL, while POST parameters go out as the form body.
 * Every request gets a 30 second timeout with no retries and high priority, and response bytes are
 * decoded as UTF-8.
 */
package com.cyleto.instagramdownloader.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.fstel.sign.util;
import com.cyleto.instagramdownloader.util.AppVersion;
import com.cyleto.instagramdownloader.util.ChannelUtil;
import com.cyleto.instagramdownloader.util.DensityUtils;
import com.cyleto.instagramdownloader.util.Logger;
import com.cyleto.instagramdownloader.util.PrefUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ApiRequest extends StringRequest {
	/**
	 * Form fields for POST; the GET constructors that take params encode them into the URL and
	 * pass null here.
	 */
	private Map<String, String> postParams;
	private Priority priority = Priority.HIGH;
	/**
	 * Saved so getParams can tell POST from GET.
	 */
	private int method = Request.Method.GET;
	private Context context;

	public ApiRequest(Context context, int method, String url,
			Map<String, String> params, Response.Listener<String> listener,
			Response.ErrorListener errorListener, Object tag) {
		this(context, method, url, params, listener, errorListener, tag, true);
	}

	public ApiRequest(Context context, int method, String url,
			Map<String, String> params, Response.Listener<String> listener,
			Response.ErrorListener errorListener, Object tag, boolean shouldSign) {
		super(method, shouldSign ? buildUrl(context, url) : url, listener,
				errorListener);
		Logger.log("NetworkRequest url--->" + url);
		this.postParams = params;
		this.method = method;
		this.context = context;
		// With zero retries a timed-out request fails at once rather than being sent again.
		setRetryPolicy(new DefaultRetryPolicy(30 * 1000,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		setTag("sdf");
	}

	public ApiRequest(Context context, String url,
			Response.Listener<String> listener, Response.ErrorListener errorListener, Object tag) {
		this(context, Method.GET, url, null, listener, errorListener, tag, true);
	}

	public ApiRequest(Context context, String url,
			Map<String, String> params, Response.Listener<String> listener,
			Response.ErrorListener errorListener, Object tag) {
		// The params are appended first, so buildUrl then adds the common params after them and
		// signs the full query.
		this(context, Method.GET, appendQuery(context, url, params), null, listener, errorListener,
				tag, true);
	}

	///////////////////////////////////////////////////////////////////////////
	// Url Sign
	///////////////////////////////////////////////////////////////////////////
	public static String buildUrl(Context context, String url) {
		// Appends the common params with & if the URL already has a query or ? otherwise, then
		// returns util.a's result for the whole URL with the stored token.
		Map<String, String> param = new HashMap<>();
		addCommonParams(context, param);
		if (null != param) {
			String params = encodeParams(context, param);
			if (url.contains("?")) {
				url += ("&" + params);
			} else {
				url += ("?" + params);
			}
			url = signUrl(context, url);
			Logger.log("result>>>>>" + url);
		}
		return url;
	}

	/**
	 * Returns url unchanged when params is null or empty, since encodeParams then gives null.
	 */
	private static String appendQuery(Context context, String url, Map<String, String> params) {
		String params2 = encodeParams(context, params);
		if (params2 == null) {
			return url;
		}
		if (url.contains("?")) {
			url += ("&" + params2);
		} else {
			url += ("?" + params2);
		}
		return url;
	}

	/**
	 * Joins each pair with a non-null key and value as URL-encoded key=value followed by &, so a
	 * non-empty result ends with &; e.g. {q: "a b"} gives q=a+b&. Pairs follow the map's iteration
	 * order. A null or empty map gives null, but a map whose every entry has a null part gives an
	 * empty string.
	 */
	private static String encodeParams(Context context, Map<String, String> params) {
		String result = null;
		if (null != params && params.size() > 0) {
			StringBuilder encodedParams = new StringBuilder();
			try {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					if (null != entry.getValue() && null != entry.getKey()) {
						encodedParams.append(URLEncoder.encode(entry.getKey(),
								"UTF-8"));
						encodedParams.append('=');
						encodedParams.append(URLEncoder.encode(entry.getValue(),
								"UTF-8"));
						encodedParams.append('&');
					}
				}
				result = encodedParams.toString();
			} catch (UnsupportedEncodingException uee) {
				throw new RuntimeException("Encoding not supported: "
						+ "UTF-8", uee);
			}
		}
		return result;
	}

	private static String signUrl(Context context, String url) {
		// An empty string stands in for the token when none is stored.
		return util.a(context, url, PrefUtil.getString(context, "token", ""));
	}

	private static void addCommonParams(Context context, Map<String, String> param) {
		// Version carries the numeric code as text and VersionName the name; vTypeS falls back to
		// 1 when useVPNType is unset.
		param.put("Version", AppVersion.getVersionCode(context) + "");
		param.put("VersionName", AppVersion.getVersionName(context));
		param.put("imsi", DensityUtils.getImsi(context));
		param.put("imei", DensityUtils.getImei(context));
		param.put("phoneDevice", DensityUtils.getPhoneDevice());
		param.put("sysVersion", DensityUtils.getSysVersion());
		param.put("channel", ChannelUtil.getChannel(context,"UMENG_CHANNEL"));
		param.put("vTypeS", PrefUtil.getInt(context, "useVPNType", 1) + "");
		param.put("tetete", "aaaz");
		Logger.log("params>>>" + param);
	}


	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		Logger.log("mPpostParams-->" + postParams);
		// Only POST sends postParams as a form body, without the entries that have no value, which
		// Volley refuses and a GET query leaves out too. For GET the params are already in the URL,
		// so super's value is returned.
		if (method == Request.Method.POST && postParams != null) {
			// removeAll on values() deletes the entries from postParams itself, which is the map
			// the caller passed in.
			postParams.values().removeAll(Collections.singleton(null));
		}
		return method == Request.Method.POST ? postParams : super.getParams();
	}

	@Override
	public Priority getPriority() {
		// Always HIGH, so Volley takes these ahead of normal-priority requests in its queue.
		return priority;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		Response<String> resp;

		try {
			String parsed;
			// UTF-8 is used whatever charset the headers name; any failure becomes a ParseError,
			// which Volley delivers to the error listener.
			parsed = new String(response.data, "UTF-8");
			resp = Response.success(parsed,
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			resp = Response.error(new ParseError(e));
		}

		return resp;
	}


}
