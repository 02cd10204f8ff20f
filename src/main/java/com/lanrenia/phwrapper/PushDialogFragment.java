/*
 * Alert dialog fragment whose arguments choose one of two modes: a message with one OK button, or,
 * when there is no message, a yes/no prompt naming the app. Button presses and cancellation are
 * reported as POSITIVE, NEGATIVE or CANCEL, with the fragment's tag, to the host activity. The
 * host must implement OnDialogEventListener, and PizzaPusher.onDialogEvent uses the tag to tell
 * the prompt apart from message dialogs.
 */
package com.lanrenia.phwrapper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;

import nz.co.vallaro.R;

public class PushDialogFragment extends DialogFragment implements DialogInterface.OnClickListener
{
	private static final String ARG_MESSAGE = "argMessage";
	
	//region Events
	
	public interface OnDialogEventListener
	{
		int POSITIVE = 10;
		int NEGATIVE = 11;
		int CANCEL = 12;
		
		void onDialogEvent(int eventCode, String tag);
	}
	
	//region Instances
	
	public static PushDialogFragment instance(String message)
	{
		PushDialogFragment fragment = new PushDialogFragment();
		Bundle args = new Bundle();
		args.putString(ARG_MESSAGE, message);
		fragment.setArguments(args);
		
		return fragment;
	}
	
	public static PushDialogFragment instance()
	{
		return new PushDialogFragment();
	}
	
	//endregion
	
	//endregion
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Bundle args = getArguments();
		// Arguments are null when the fragment was built by the no-argument instance().
		String message = args == null ? null : args.getString(ARG_MESSAGE);
		
		if(!TextUtils.isEmpty(message))
		{
			return new AlertDialog.Builder(getActivity())			
				.setTitle(getString(R.string.app_name))
				.setMessage(message)
				.setPositiveButton(R.string.ok, this)
				.create();
		}
		
		// The prompt string is a format whose placeholder is filled with the app name.
		return new AlertDialog.Builder(getActivity())			
				.setTitle(getString(R.string.app_name))
				.setMessage(String.format(getString(R.string.pizza_hut_would_like_to_send_great_offers_from_time_to_time), getString(R.string.app_name)))
				.setPositiveButton(R.string.yes, this)
				.setNegativeButton(R.string.no, this)
				.create();
	}
	
	@Override
	public void onCancel(DialogInterface dialog)
	{
		// A back press or a touch outside the dialog arrives here instead of onClick.
		getListener().onDialogEvent(OnDialogEventListener.CANCEL, getTag());
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		switch (which)
		{
			// The message dialog's OK button is also BUTTON_POSITIVE, so it reports POSITIVE too.
			case DialogInterface.BUTTON_POSITIVE:
				getListener().onDialogEvent(OnDialogEventListener.POSITIVE, getTag());
				break;
				
			case DialogInterface.BUTTON_NEGATIVE:
				getListener().onDialogEvent(OnDialogEventListener.NEGATIVE, getTag());
				break;

			default:
				break;
		}
	}
	
	private OnDialogEventListener getListener()
	{
		// Throws ClassCastException if the host activity doesn't implement the listener.
		return ((OnDialogEventListener) getActivity());
	}
}
