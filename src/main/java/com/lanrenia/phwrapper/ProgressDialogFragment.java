/*
 * Shows a spinner dialog that the user can't close, held as one fragment under the tag "progress".
 * show adds it only if none is present and hide removes it. Both run their transaction at once.
 */
package com.lanrenia.phwrapper;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import nz.co.vallaro.R;

public class ProgressDialogFragment extends DialogFragment
{
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{		
		ProgressBar pb = new ProgressBar(getActivity());
		pb.setIndeterminate(true);
		
		Dialog dialog = new Dialog(getActivity(), R.style.EmptyDialog);
		dialog.setContentView(pb);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// DialogFragment applies its own cancelable flag to the dialog, so this flag must be false
		// as well, or back would still close it.
		setCancelable(false);
		
		return dialog;
	}

	public static void show(FragmentManager manager)
	{
		ProgressDialogFragment fragment = (ProgressDialogFragment) manager.findFragmentByTag("progress");

		if(fragment == null)
		{
			fragment = new ProgressDialogFragment();
			manager.beginTransaction().add(fragment, "progress").commitAllowingStateLoss();
			manager.executePendingTransactions();
		}
	}

	public static void hide(FragmentManager manager)
	{
		ProgressDialogFragment fragment = (ProgressDialogFragment) manager.findFragmentByTag("progress");

		if(fragment != null)
		{
			manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
			manager.executePendingTransactions();
		}
	}
}
