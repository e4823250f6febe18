/*
 * Shows the app's common dialogs through static helpers that all end in one of two builders:
 * showConfirm for AlertDialog prompts and showCustomDialog for icon-topped SolnevelDialog prompts.
 * The simpler helpers fill in defaults and delegate down a chain. For example, showNetworkError
 * calls showTitledMessage, which calls showMessage, then showOk, then showWithButton, then
 * showConfirm, so a change in showConfirm reaches every AlertDialog helper. One helper shows the
 * network error string as a toast instead of a dialog.
 */
package com.solnevel.android.uikit;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

/**
 * Helper class to show common dialogs
 */
public class DialogHelper {

  /**
   * Builds and shows the dialog in one chain and returns nothing, so callers cannot dismiss it
   * later. The cancelable flag decides whether back press or an outside touch closes it, and every
   * helper here that reaches this method passes false.
   */
  public static void showConfirm(Context context, boolean cancelable,
      String title, String message,
      String positiveLabel, String negativeLabel,
      DialogInterface.OnClickListener positiveListener,
      DialogInterface.OnClickListener negativeListener) {
    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setCancelable(cancelable)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(positiveLabel,
            positiveListener)
        .setNegativeButton(negativeLabel,
            negativeListener)
        .show();
  }

  /**
   * Convenience method for showing Ok and Cancel button
   *
   * @param okListener nullable
   * @param cancelListener nullable
   */
  public static void showOkCancel(Context context, String title, String message,
      final DialogInterface.OnClickListener okListener,
      final DialogInterface.OnClickListener cancelListener) {
    // Label and listener go together: a null listener also gives that button a null label, while a
    // given listener gets the shared OK or Cancel string.
    final String okLabel = okListener == null ? null : context.getString(R.string.nr_label_ok);
    final String cancelLabel = cancelListener == null ? null : context.getString(R.string.nr_label_cancel);
    showConfirm(context, false, title, message,
        okLabel, cancelLabel,
        okListener, cancelListener);
  }

  public static void showWithButton(Context context, String title, String message,
                                    String buttonLabel,
                                    final DialogInterface.OnClickListener buttonListener) {
    // Only the positive slot is filled; the negative label and listener are both null.
    showConfirm(context, false, title, message,
            buttonLabel, null,
            buttonListener, null);
  }

  public static void showOk(Context context, String title, String message,
      final DialogInterface.OnClickListener listener) {
    // The OK label is always set here, so the button has text even when the listener is null.
    final String okLabel = context.getString(R.string.nr_label_ok);
    showWithButton(context, title, message, okLabel, listener);
  }

  public static void showMessage(Context context, String title, String message) {
    showOk(context, title, message, null);
  }

  public static void showTitledMessage(Context context, String message) {
    // Passes a null title, so the dialog has only the message and the OK button.
    showMessage(context, null, message);
  }

  /**
   * SolnevelDialog hides a null or empty title, message or button text, so any of them may be
   * omitted. Both listeners may be null, and either button cancels the dialog first.
   */
  public static void showCustomDialog(Context context, int iconResId,
                                String title,
                                String message, String positiveText, String negativeText, View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
    new SolnevelDialog(context).setIcon(iconResId)
      .setTitle(title)
      .setMessage(message)
      .setPositiveButton(positiveText, positiveListener)
      .setNegativeButton(negativeText, negativeListener)
      .show();
  }

  public static void showNegativeDialog(Context context,
                                        String title,
                                        String message, String positiveText, String negativeText, View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
    // Same as showCustomDialog with the negative drawable as icon; showNeutralDialog differs only
    // in using the neutral drawable.
    showCustomDialog(context, R.drawable.nuk_ic_dialog_negative, title, message, positiveText, negativeText, positiveListener, negativeListener);
  }

  public static void showNeutralDialog(Context context,
                                       String title,
                                       String message, String positiveText, String negativeText, View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
    showCustomDialog(context, R.drawable.nuk_ic_dialog_neutral, title, message, positiveText, negativeText, positiveListener, negativeListener);
  }

  public static void showNetworkError(Context context) {
    showTitledMessage(context, context.getString(R.string.nuk_general_network_error));
  }

  /**
   * Shows the same string as showNetworkError, as a short toast instead of a dialog.
   */
  public static void toastNetworkError(Context context) {
    Toast.makeText(context, R.string.nuk_general_network_error, Toast.LENGTH_SHORT).show();
  }

}
