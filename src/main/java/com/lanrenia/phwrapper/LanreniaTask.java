/*
 * Base for background JSON POST requests. A subclass supplies operation fields through getRequest
 * and the endpoint through getUrl. doInBackground adds device fields, wraps everything in a
 * "request" object, posts it over HTTPS, reads and discards the reply, and disconnects. It returns
 * no result and swallows every JSON, URL and I/O error, so callers can't learn whether the request
 * succeeded.
 */
package com.lanrenia.phwrapper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LanreniaTask extends AsyncTask<Void, Void, Void>
{
	public static final int MILLIS_IN_HOUR = 1000 * 60 * 60;
	
	private Context mContext;
	
	public LanreniaTask(Context context)
	{
		mContext = context;
	}
	
	protected abstract JSONObject getRequest() throws JSONException;
	protected abstract String getUrl();
	
	public Context getContext() 
	{
		return mContext;
	}
	
	@Override
	protected final Void doInBackground(Void... params)
	{
		HttpsURLConnection con = null;
		
		try
		{
			JSONObject request = getRequest();
			Locale loc = Locale.getDefault();
			// This value is sent only when the app's own package info can't be found.
			String appVersion = "1.5";
					
			try
			{
				PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
				appVersion = pi.versionName;			
			}
			catch (PackageManager.NameNotFoundException e) {}
					
			request.put("DeviceGuid", Utils.getUUID(mContext));
			request.put("CultureCode", loc.toString());			
			// getRawOffset ignores daylight saving, and integer division truncates: a +5:30 zone
			// gives 19,800,000 / 3,600,000 = 5.
			request.put("TimeZoneOffset", TimeZone.getDefault().getRawOffset() / MILLIS_IN_HOUR);
			request.put("Version", appVersion);
			request.put("Platform", "Android");
			
			/*{
				"request": {
				DeviceGuid: “guid_value”, string
				CultureCode: “en-US”, string
				TimeZoneOffset: “0”, int (In hours)
				["Parameter": “Value”] param/value of the operation request 
				}
			}*/
			
			JSONObject jsonObj = new JSONObject();			
			jsonObj.put("request", request);
			
			// Content-Length below must count these bytes, so it comes from the array length
			// rather than the string length.
			byte[] data = jsonObj.toString().getBytes();
						
			URL url = new URL(getUrl());
			con = (HttpsURLConnection)url.openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setRequestProperty("Content-Type", "application/json");
			con.setRequestProperty("Content-Length", String.valueOf(data.length));
			con.setReadTimeout(15000);
			con.setConnectTimeout(15000);
			
			OutputStream str = con.getOutputStream();			
			str.write(data);
			str.close();
			
			con.connect();
			
			InputStream in = null;
			
			// getInputStream throws on an HTTP error status. The body is then read from the error
			// stream instead.
			try
			{
				in = con.getInputStream();		 
			}
			catch(Exception e)
			{
				in = con.getErrorStream();
			}
			
			// The response body is read to its end and thrown away, since only the request's
			// effect on the server matters.
			Streams.drain(in);
			
		}
		catch (JSONException e)
		{
			if(con != null)
			{
				con.disconnect();
				con = null;
			}
		}
		catch (MalformedURLException e)
		{
			if(con != null)
			{
				con.disconnect();
				con = null;
			}
		}
		catch (IOException e)
		{
			if(con != null)
			{
				con.disconnect();
				con = null;
			}
		}
		finally
		{
			// Runs on every path, so the connection is closed even when no catch block matched.
			if(con != null)
			{
				con.disconnect();
				con = null;
			}
		}
		
		return null;
	}	
}
