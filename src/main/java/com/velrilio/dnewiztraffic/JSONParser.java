/*
 * Sends the name/value pairs as UTF-8 form data and parses the whole reply as one JSON object.
 * POST puts the pairs in the body, and any other method appends them to the URL as a query. Any
 * exception, including a reply that is not a JSON object, is logged and gives an empty object, so
 * callers see missing keys rather than an error.
 */
package com.velrilio.dnewiztraffic;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Sends the parameters to the server as a form (POST) or a query (GET) and returns its JSON
 * reply. Blocks, so it is called from background tasks. A failed request gives an empty object.
 */
public class JSONParser {

	public JSONObject makeHttpRequest(Context context, String url, String method,
			List<? extends NameValuePair> params) {
		try {
			StringBuilder form = new StringBuilder();
			// Pairs are joined with '&', and a null value is sent as empty. For example, (a, null)
			// and (b, "x y") give "a=&b=x+y".
			for (NameValuePair p : params) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
			}
			boolean post = "POST".equalsIgnoreCase(method);
			// For GET the '?' is added even when there are no pairs.
			HttpURLConnection conn = (HttpURLConnection) new URL(
					post ? url : url + "?" + form).openConnection();
			if (post) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine drops the line ends, so each line gets a '\n' back before the text is
				// parsed.
				sb.append(line).append('\n');
			}
			reader.close();
			return new JSONObject(sb.toString());
		} catch (Exception e) {
			Log.e("JSON Parser", "Request to " + url + " failed: " + e);
			// The empty object makes optString return "" and makes getString throw in callers.
			return new JSONObject();
		}
	}
}
