/*
 * Sends one blocking UTF-8 form POST that carries the stored user id and token plus the caller's
 * body as param, and parses the reply as JSON; the Runnables here call it off the main thread and
 * pass the result to a Handler.
 */
package com.evvenex.u.util;

import com.evvenex.u.activity.MyApplication;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 网络请求: 附带登录保存的用户 id 与 token
 */
public class HttpUtils {

	/**
	 * 阻塞的 POST 请求, 返回服务器的 JSON, 失败时返回 null
	 */
	public static JSONObject post(String url, String body) {
		BaseSharedPreferences prefs = new BaseSharedPreferences(MyApplication.instance);
		ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
		data.add(new BasicNameValuePair("userid", prefs.getUserId() + ""));
		data.add(new BasicNameValuePair("token", prefs.getToken()));
		data.add(new BasicNameValuePair("param", body));

		// 超时时间
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
		// Connecting may take 5 s and each read may wait 8 s before the request fails.
		HttpConnectionParams.setSoTimeout(httpParams, 8000);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		try {
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(data, "UTF-8"));
			HttpResponse response = httpClient.execute(httpPost);
			// Only status 200 is parsed; any other status, and any exception, including a body
			// that is not JSON, ends at the null return.
			if (response.getStatusLine().getStatusCode() == 200) {
				return new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each call creates its own client, and this releases its connections on every exit,
			// including the return inside try.
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}
}
