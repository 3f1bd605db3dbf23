package com.example.jsonclient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A JSON-RPC client over HTTP POST. Each call names the url it is posted to, so one client can
 * talk to several endpoints; an answer whose "error" is set throws.
 */
public class JSONRPCClient {
	/** The raw text of the last answer. */
	public static String ddff = "";

	private final JSONRPCParams.Versions version;
	private int connectionTimeout = 0;
	private int soTimeout = 0;
	private int requestId = 0;

	private JSONRPCClient(JSONRPCParams.Versions version) {
		this.version = version;
	}

	/** The url is the default endpoint of the caller; every call names its own. */
	public static JSONRPCClient create(String url, JSONRPCParams.Versions version) {
		return new JSONRPCClient(version);
	}

	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	public void setSoTimeout(int soTimeout) {
		this.soTimeout = soTimeout;
	}

	/** The result as text: a string as it is, any other value as its JSON, null as null. */
	public String callString(String url, String method, Object[] params) throws IOException, JSONException {
		Object result = call(url, method, params);
		return result == JSONObject.NULL ? null : result.toString();
	}

	public JSONObject callJSONObject(String url, String method, Object[] params) throws IOException, JSONException {
		Object result = call(url, method, params);
		if (!(result instanceof JSONObject)) {
			throw new JSONException("result of " + method + " is not an object: " + result);
		}
		return (JSONObject) result;
	}

	private Object call(String url, String method, Object[] params) throws IOException, JSONException {
		JSONObject request = new JSONObject();
		if (version == JSONRPCParams.Versions.VERSION_2) {
			request.put("jsonrpc", "2.0");
		}
		request.put("id", ++requestId);
		request.put("method", method);
		JSONArray jsonParams = new JSONArray();
		for (Object param : params) {
			jsonParams.put(param);
		}
		request.put("params", jsonParams);

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(connectionTimeout);
			connection.setReadTimeout(soTimeout);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			OutputStream out = connection.getOutputStream();
			out.write(request.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				body.write(buffer, 0, n);
			}
			in.close();
			ddff = body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
		JSONObject answer = new JSONObject(ddff);
		if (!answer.isNull("error")) {
			throw new JSONException("JSON-RPC error from " + method + ": " + answer.get("error"));
		}
		Object result = answer.opt("result");
		return result == null ? JSONObject.NULL : result;
	}
}
