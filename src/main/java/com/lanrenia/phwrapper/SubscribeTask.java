/*
 * Builds a subscribe request whose PushToken is the device UUID from Utils. LanreniaTask adds the
 * shared device fields and posts it.
 */
package com.lanrenia.phwrapper;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeTask extends LanreniaTask
{		
	public SubscribeTask(Context ctx)
	{
		super(ctx);
	}

	@Override
	protected JSONObject getRequest() throws JSONException
	{
		JSONObject request = new JSONObject();
		request.put("PushToken", Utils.getUUID(getContext()));
		
		return request;
	}

	@Override
	protected String getUrl()
	{
		return PizzaPusher.URL_SUBSCRIBE;
	}
}
