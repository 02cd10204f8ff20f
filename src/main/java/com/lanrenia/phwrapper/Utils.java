/*
 * Gives the app a stable device id. getUUID returns a random UUID kept in private preferences, and
 * creates and commits one on the first call so later calls return the same value.
 */
package com.lanrenia.phwrapper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class Utils
{
	public static final int IO_BUFFER_SIZE = 8 * 1024;
	
	private static final String SHARED_PREF_NAME = "com.arellomobile.android.anlib.Utils";
	private static final String DEVICE_UUID = SHARED_PREF_NAME + ".DEVICE_UUID";
	
	private Utils() {}
	
	public static String getUUID(Context ctx)
	{
		SharedPreferences prefs = ctx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
	    // A null result means no id is stored yet, as on first launch or after the app's data is
	    // cleared.
	    String id = prefs.getString(DEVICE_UUID, null);
	    
	    if (id != null)
	        return id;
	    else 
	    {    
	    	String uniqueID = UUID.randomUUID().toString();
	    	SharedPreferences.Editor editor = prefs.edit();
	    	editor.putString(DEVICE_UUID, uniqueID);
	    	editor.commit();
	    	return uniqueID;
	    }  
	}
}
