/*
 * Sends form parameters to a URL by POST or GET and parses the whole UTF-8 response body as one
 * JSON object. Any failure in the request, the read or the parse is logged and turned into a null
 * result, so callers must check for null before reading fields.
 */
package com.zennefen.login;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import android.util.Log;

/**
 * 向服务器发送请求，返回的内容解析为一个JSONObject，如{"success":1,"message":"..."}
 */
public class JSONParser {

	public JSONParser() {
	}

	/**
	 * Any method string other than exactly "POST" takes the GET branch.
	 */
	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		JSONObject jObj = null;
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse;
			if (method.equals("POST")) {
				HttpPost httpPost = new HttpPost(url);
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				httpResponse = httpClient.execute(httpPost);
			} else {
				// Parameters are form-encoded onto the query, so a=1 and b="x y" give
				// url?a=1&b=x+y; with no parameters the URL still ends in "?".
				String paramString = URLEncodedUtils.format(params, "UTF-8");
				httpResponse = httpClient.execute(new HttpGet(url + "?" + paramString));
			}
			HttpEntity httpEntity = httpResponse.getEntity();
			InputStream is = httpEntity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			// Lines are joined back with a newline, which the JSON parser treats as whitespace.
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			jObj = new JSONObject(sb.toString());
		} catch (Exception e) {
			Log.e("JSONParser", "" + e.getMessage());
		}
		// Still null when anything above threw.
		return jObj;
	}
}
