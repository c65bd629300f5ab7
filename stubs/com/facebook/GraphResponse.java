// Stand-in for the Facebook SDK's GraphResponse: the JSON object or the error a Graph API request got.
package com.facebook;

import org.json.JSONObject;

public final class GraphResponse
{
	private final JSONObject json;
	private final FacebookRequestError error;

	GraphResponse(JSONObject json, FacebookRequestError error)
	{
		this.json = json;
		this.error = error;
	}

	public FacebookRequestError getError()
	{
		return error;
	}

	public JSONObject getJSONObject()
	{
		return json;
	}

	public String getRawResponse()
	{
		return json == null ? null : json.toString();
	}
}
