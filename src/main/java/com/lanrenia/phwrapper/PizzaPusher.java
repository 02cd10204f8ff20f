/*
 * Keeps push opt-in state in the private "info_preferences" file and shows the dialogs that set
 * it. register shows the opt-in prompt until onDialogEvent records an answer. The answer sets
 * SHOW_INFO, which BrazeFirebaseMessagingService checks, and clears SHOW_DIALOG so the prompt
 * isn't shown again. The same file holds a deep-link URL written by BrazeBroadcastReceiver and a
 * Braze user id, both read or cleared here. Every write uses commit, so the value is written
 * before the call returns.
 */
package com.lanrenia.phwrapper;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PizzaPusher
{

	//region Constants

	//region Braze Constants

	public static final String BRAZE_USER_ID = "braze_user_id";

	//endregion

	public static final String URL_SUBSCRIBE = "https://push.service.example/DeviceService.svc/json/SubscribeForNotifications";
	public static final String URL_UNSUBSCRIBE = "https://push.service.example/DeviceService.svc/json/UnsubscribeForNotifications";	

	private static final String SEND_GREAT_OFFERS_DIALOG_TAG = "send_great_offers_dialog";
	
	/**
	 * Also used by BrazeBroadcastReceiver and BrazeFirebaseMessagingService.
	 */
	public static final String INFO_PREFERENCES = "info_preferences";
	public static final String SHOW_INFO = "show_info";
	public static final String SHOW_DIALOG = "show_dialog";
	public static final String DEEPLINK_URL = "deeplink_url";
	
	private static final String KEY_TITLE = "title";

	//endregion

	//region Properties

	private final FragmentActivity mActivity;

	//endregion
	
	//region Constructor

	public PizzaPusher(FragmentActivity activity)
	{
		mActivity = activity;
	}
	
	//endregion	

	//region Methods

	private void showInfoDialog()
	{
		if (!getShowDialog())
			return;
		
		FragmentManager manager = mActivity.getSupportFragmentManager();
		// An open or restored prompt keeps its tag, so calling register again doesn't stack a
		// second copy.
		if(manager.findFragmentByTag(SEND_GREAT_OFFERS_DIALOG_TAG) == null)
			PushDialogFragment.instance().show(manager, SEND_GREAT_OFFERS_DIALOG_TAG);
	}

	private void showDialog(String message)
	{
		FragmentManager manager = mActivity.getSupportFragmentManager();
		// The tag "ignore" never matches the prompt's tag, so onDialogEvent drops button events
		// from these message dialogs.
		PushDialogFragment.instance(message).show(manager, "ignore");
	}

	public void register()
	{
		showInfoDialog();
	}

	public void onDialogEvent(int eventCode, String tag)
	{
		// Any answer stops the prompt from showing again. Only NEGATIVE turns push handling off;
		// cancelling the prompt is treated like yes.
		if(SEND_GREAT_OFFERS_DIALOG_TAG.equals(tag))
		{
			switch (eventCode)
			{
				case PushDialogFragment.OnDialogEventListener.POSITIVE:
					setShowInfo(true);
					setShowDialog(false);
					break;
					
				case PushDialogFragment.OnDialogEventListener.NEGATIVE:
					setShowInfo(false);
					setShowDialog(false);
					break;
				
				case PushDialogFragment.OnDialogEventListener.CANCEL:
					setShowInfo(true);
					setShowDialog(false);
					break;
	
				default:
					break;
			}
		}
	}

	private boolean getShowInfo()
	{
		return getPreferences().getBoolean(SHOW_INFO, true);
	}

	private boolean getShowDialog()
	{
		return getPreferences().getBoolean(SHOW_DIALOG, true);
	}
	
	private void setShowInfo(boolean value)
	{
		getPreferences().edit().putBoolean(SHOW_INFO, value).commit();
	}
	
	private void setShowDialog(boolean value)
	{
		getPreferences().edit().putBoolean(SHOW_DIALOG, value).commit();
	}
	
	private void setDeeplinkUrl(String url)
	{
		getPreferences().edit().putString(DEEPLINK_URL, url).commit();
	}

	private SharedPreferences getPreferences()
	{
		return mActivity.getSharedPreferences(INFO_PREFERENCES, Context.MODE_PRIVATE);
	}

	public void showMessage(String msg)
	{
		if(msg == null)
			return;
			
		String title = null;
		
		try
		{
			// Invalid JSON leaves title null, and nothing is shown. optString never returns null,
			// so any JSON that parses reaches showDialog.
			JSONObject jObj = new JSONObject(msg);
			title = jObj.optString(KEY_TITLE);	
		}
		catch (JSONException e){e.printStackTrace();}
		
		if(title != null)
			showDialog(title);
	}
	
	public String getDeeplinkUrl()
	{
		return getPreferences().getString(DEEPLINK_URL, null);
	}
	
	public void clearDeeplinkUrl()
	{
		// Putting null for a key removes it, so getDeeplinkUrl returns null afterwards.
		getPreferences().edit().putString(DEEPLINK_URL, null).commit();
	}

	//region Braze

	public void setBrazeUserId(String userId)
	{
		getPreferences().edit().putString(BRAZE_USER_ID, userId).commit();
	}

	public String getBrazeUserId()
	{
		return getPreferences().getString(BRAZE_USER_ID, null);
	}

	//endregion

	//endregion
}
