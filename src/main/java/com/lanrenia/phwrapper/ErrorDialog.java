/*
 * Shows a text message in an untitled alert with a single Ok button. showError puts the text in
 * the fragment's arguments so it is still there when the fragment is recreated.
 */
package com.lanrenia.phwrapper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class ErrorDialog extends DialogFragment implements DialogInterface.OnClickListener
{
	private static final String ARG_MSG = "argMsg";

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		String message = getArguments().getString(ARG_MSG);

		return new AlertDialog.Builder(getActivity())			
			.setTitle(null)
			.setMessage(message)
			.setPositiveButton("Ok", this)
			.create();
	}

	public static void showError(FragmentManager manager, String msg)
	{
		ErrorDialog errorDialog = new ErrorDialog();
		Bundle args = new Bundle();
		args.putString(ARG_MSG, msg);
		errorDialog.setArguments(args);
		try {
			// commitAllowingStateLoss lets this run after the activity has saved its state, and
			// executePendingTransactions shows the dialog at once. If either throws
			// IllegalStateException, the trace is printed and no dialog appears.
			manager.beginTransaction().add(errorDialog, "error").commitAllowingStateLoss();
			manager.executePendingTransactions();
		}
		catch (IllegalStateException e) {e.printStackTrace();}
	}
	
	/**
	 * Left empty because the alert closes itself when its button is pressed.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {}
}
