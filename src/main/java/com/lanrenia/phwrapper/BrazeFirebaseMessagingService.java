/*
 * Passes each incoming Firebase message to Braze's handler, unless the SHOW_INFO flag that
 * PizzaPusher stores from the opt-in dialog is false.
 */
package com.lanrenia.phwrapper;

import android.content.Context;
import android.content.SharedPreferences;

import com.appboy.AppboyFirebaseMessagingService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class BrazeFirebaseMessagingService extends FirebaseMessagingService
{
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage)
	{
		super.onMessageReceived(remoteMessage);

        if (!getShowInfo())
            return;

        AppboyFirebaseMessagingService.handleBrazeRemoteMessage(this, remoteMessage);
	}

	private boolean getShowInfo()
	{
		// Defaults to true, so messages are handled until a NEGATIVE answer in the opt-in dialog
		// stores false.
		return getPreferences().getBoolean(PizzaPusher.SHOW_INFO, true);
	}

	private SharedPreferences getPreferences()
	{
		return getSharedPreferences(PizzaPusher.INFO_PREFERENCES, Context.MODE_PRIVATE);
	}
}
