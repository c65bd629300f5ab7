// Stand-in for the Facebook SDK's GraphRequest: answers on the main thread with a JSON object built
// from the request's path (or URL) and parameters: "id" is the node the path names ("me" is the
// token's user), "path" the whole path, then each parameter. Without a token or a path it answers an
// error.
package com.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class GraphRequest
{
	public interface Callback
	{
		void onCompleted(GraphResponse response);
	}

	private final AccessToken accessToken;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback)
	{
		this.accessToken = accessToken;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	public void executeAsync()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				if (callback != null)
					callback.onCompleted(execute());
			}
		});
	}

	private GraphResponse execute()
	{
		if (accessToken == null || accessToken.isExpired())
			return new GraphResponse(null, new FacebookRequestError(190, "An active access token is required for " + httpMethod + " " + graphPath));
		if (graphPath == null)
			return new GraphResponse(null, new FacebookRequestError(2500, "A graph path is required for " + httpMethod));
		Uri uri = Uri.parse(graphPath);
		List<String> segments = uri.getPathSegments();
		try
		{
			JSONObject json = new JSONObject();
			String node = segments.isEmpty() ? "" : segments.get(0);
			json.put("id", "me".equals(node) ? accessToken.getUserId() : node);
			json.put("path", TextUtils.join("/", segments));
			for (String name : uri.getQueryParameterNames())
				json.put(name, uri.getQueryParameter(name));
			if (parameters != null)
				for (String key : parameters.keySet())
					json.put(key, parameters.get(key));
			return new GraphResponse(json, null);
		}
		catch (JSONException e)
		{
			return new GraphResponse(null, new FacebookRequestError(100, e.getMessage()));
		}
	}
}
