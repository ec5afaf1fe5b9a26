/*
 * Shows the app's standard alert dialogs for an activity: a billing-service error, missing
 * internet, missing location, and a yes/no prompt that sends the user to a store page to install a
 * package. Every prompt method wraps dialog creation in a Runnable passed to runOnUiThread, so
 * callers may invoke them from background threads. The helper holds only the activity it was built
 * with. The install prompt's positive button reaches startInstallPackage, which can also be called
 * directly.
 */
package com.zennovan.base.util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.zennovan.base.BaseActivity;
import com.zennovan.base.R;

public class AlertDialogHelper {
	
	/**
	 * Serves both as the dialog context and as the target for posting work to the UI thread, so
	 * every dialog belongs to this activity.
	 */
	private BaseActivity activity;

	/**
	 * Same as calling the constructor; each call makes a new helper.
	 */
	public static AlertDialogHelper get(BaseActivity context) {
		return new AlertDialogHelper(context);
	}

	public AlertDialogHelper(BaseActivity context) {
		this.activity = context;
	}

	public void promptBillingServiceDialog() {
		Runnable action = new Runnable() {

			@Override
			public void run() {
				// Passing null as the button listener means the OK button only closes the dialog.
				AlertDialog alertDialog = new AlertDialog.Builder(activity) //
						.setTitle(R.string.alert_dialog_title) //
						.setMessage(R.string.alert_dialog_billingServiceError_message) //
						.setPositiveButton(
								android.R.string.ok,
								null).create();

				alertDialog.show();
			}
		};

		activity.runOnUiThread(action);
	}

	public void promptNoInternetWarningDialog() {
		Runnable action = new Runnable() {

			@Override
			public void run() {
				AlertDialog alertDialog = new AlertDialog.Builder(activity) //
						.setIcon(R.drawable.ic_dialog_no_internet) //
						.setTitle(R.string.alert_dialog_title) //
						.setMessage(R.string.alert_dialog_nointernet_message) //
						.setPositiveButton(
								android.R.string.ok,
								null).create();

				alertDialog.show();
			}
		};

		activity.runOnUiThread(action);
	}

	public void promptNoLocationWarningDialog() {
		Runnable action = new Runnable() {

			@Override
			public void run() {
				AlertDialog alertDialog = new AlertDialog.Builder(activity) //
						.setIcon(R.drawable.ic_dialog_no_location) //
						.setTitle(R.string.alert_dialog_title) //
						.setMessage(R.string.alert_dialog_nolocation_message) //
						.setPositiveButton(
								android.R.string.ok,
								null).create();

				alertDialog.show();
			}
		};

		activity.runOnUiThread(action);
	}


	/**
	 * titleId and messageId are string resource ids; packageName is used only if the user picks
	 * yes.
	 */
	public void promptPackageInstallDialog(final int titleId, final int messageId, final String packageName) {
		Runnable action = new Runnable() {

			@Override
			public void run() {
				AlertDialog dialog = new AlertDialog.Builder(activity) //
						.setTitle(titleId) //
						.setMessage(messageId) //
						.setPositiveButton(
								android.R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int whichButton) {
										startInstallPackage(packageName);
										dialog.dismiss();
									}
								})
						.setNegativeButton(
								android.R.string.no,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int whichButton) {
										dialog.dismiss();
									}
								}).create();
				dialog.show();
			}
		};

		activity.runOnUiThread(action);
	}

	public void startInstallPackage(String packageName) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + packageName));
			activity.startActivity(intent);
		} catch (ActivityNotFoundException ignore) {
			activity.toastMessage("Market intent is missing on this device!");
		}
	}
}
