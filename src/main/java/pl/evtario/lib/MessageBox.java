/*
 * Shows at most one alert dialog at a time, guarded by the static flag messageAlreadyShown. A show
 * call returns null while the flag is set. Otherwise it sets the flag before building, and the
 * flag is cleared when the dialog is dismissed or when building throws. Every overload funnels
 * into the nine-argument show, which maps up to three labels onto the positive, neutral and
 * negative buttons, all sharing one click listener. The error helpers take titles and messages
 * from string resources. The unexpected-error helper switches to the no-internet message when
 * InternetMonitor reports no connection.
 */
package pl.evtario.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import pl.welveza.mlotto.R;

public class MessageBox {

	/**
	 * Set by show and cleared by the dismiss listener, by a failed build or by
	 * setMessageAlreadyShown; while it is true, every show overload and helper returns null.
	 */
	public static volatile boolean messageAlreadyShown = false;
	
	public static AlertDialog show(Context context, String title, String message, String button0, DialogInterface.OnClickListener lst)
	{
		// The single label lands in the neutral slot, so the listener receives BUTTON_NEUTRAL.
		return show(context, title, message, null, null, button0, null, lst);
	}
	
	/**
	 * button0 becomes the positive button and button1 the negative one; the neutral slot stays
	 * empty.
	 */
	public static AlertDialog show(Context context, String title, String message, String button0, String button1, DialogInterface.OnClickListener lst)
	{
		return show(context, title, message, null, button0, null, button1, lst);
	}
	
	public static AlertDialog show(Context context, String title, String message, String button0, String button1, String button2, DialogInterface.OnClickListener lst)
	{
		return show(context, title, message, null, button0, button1, button2, lst);
	}
	
	/**
	 * Shows a custom view with no message text.
	 */
	public static AlertDialog show(Context context, String title, View view, String button0, String button1, String button2, DialogInterface.OnClickListener lst)
	{
		return show(context, title, null, view, button0, button1, button2, lst);
	}
	
	public static AlertDialog show(Context context, String title, String message, View view, String button0, String button1, String button2, DialogInterface.OnClickListener lst)
	{
		return show(context, title, message, view, button0, button1, button2, lst, null);
	}
	
	public static AlertDialog show(Context context, String title, String message, View view, String button0, String button1, String button2, DialogInterface.OnClickListener lst, final DialogInterface.OnDismissListener onDismiss)
	{
		// Callers must expect null whenever another dialog from this class is still open.
		if (messageAlreadyShown) {
			return null;
		}

		// The flag is raised before the dialog is built, so a nested call made while building is
		// refused too.
		messageAlreadyShown = true;
		
		try {
			final AlertDialog alert = new AlertDialog.Builder(context).create();
			alert.setTitle(title);
			alert.setMessage(message);
			
			if (button0 != null) {
				alert.setButton(AlertDialog.BUTTON_POSITIVE, button0, lst);
			}
			if (button1 != null) {
				alert.setButton(AlertDialog.BUTTON_NEUTRAL, button1, lst);
			}
			if (button2 != null) {
				alert.setButton(AlertDialog.BUTTON_NEGATIVE, button2, lst);
			}
			
			// Clears the flag first, then passes the dismissal to the caller's listener with this
			// dialog.
			alert.setOnDismissListener(new DialogInterface.OnDismissListener(){
	
				@Override
				public void onDismiss(DialogInterface dialog) {
					MessageBox.onDismiss(dialog);
					if (onDismiss != null) {
						onDismiss.onDismiss(alert);
					}
				}});
			
			alert.setView(view);
			
			alert.show();
			// Called after show; from here on a tap outside the dialog no longer closes it.
			alert.setCanceledOnTouchOutside(false);
			return alert;
		} catch (Throwable e) {
			// No dialog shows, so none will be dismissed to clear the flag.
			messageAlreadyShown = false;
			return null;
		}
	}

	/**
	 * Shares its name with the onDismiss parameter above; only clears the flag, and its null
	 * result is ignored.
	 */
	private static DialogInterface.OnDismissListener onDismiss(DialogInterface dialog) {
		messageAlreadyShown = false;
		return null;
	}
	
	public static AlertDialog showUnexpectedError(Context context, Throwable t, DialogInterface.OnClickListener lst)
	{
		// Without a connection the no-internet dialog with a single OK is shown instead, and t is
		// neither printed nor shown.
		if (!InternetMonitor.haveInternet(context)) {
			return showNoInternetError(context, lst, false);
		}
		
		Debug.debug("Message box active: "+messageAlreadyShown);
		// Checked here as well so that, while a dialog is open, the stack trace isn't printed and
		// no strings are loaded.
		if (messageAlreadyShown) {
			return null;
		}
		
		String msg = context.getString(R.string.error_unexpected);
		if (t != null) {
			t.printStackTrace();
			// The exception text goes below the generic message after a blank line, e.g.
			// "...\n\njava.io.IOException: timeout".
			msg = msg + "\n\n" + t.toString();
		}
		return show(context, context.getString(R.string.error), msg, context.getString(R.string.ok), lst);
	}
	
	public static AlertDialog showNoInternetError(Context context, DialogInterface.OnClickListener lst, boolean tryAgainCancel)
	{
		Debug.debug("Message box active: "+messageAlreadyShown);
		if (messageAlreadyShown) {
			return null;
		}
		
		// true gives "try again" as positive and cancel as negative; false gives a single OK in
		// the neutral slot.
		if (tryAgainCancel) {
			return show(context, context.getString(R.string.error), context.getString(R.string.error_no_internet), context.getString(R.string.try_again), context.getString(R.string.cancel), lst);
		} else {
			return show(context, context.getString(R.string.error), context.getString(R.string.error_no_internet), context.getString(R.string.ok), lst);
		}
	}
	
	public static AlertDialog showUnexpectedError(Context context, DialogInterface.OnClickListener lst)
	{
		return showUnexpectedError(context, (Throwable)null, lst);
	}
	
	public static AlertDialog showNotImplemented(Context context, DialogInterface.OnClickListener lst)
	{
		// The message text is fixed English and does not come from resources.
		return show(context, context.getString(R.string.error), "Not implemented yet.", context.getString(R.string.ok), lst);
	}

	protected static final int BUTTON_DISMISS = -4;
	/**
	 * Overrides the guard directly; setting false while a dialog is visible lets a second one
	 * open.
	 */
	public static void setMessageAlreadyShown(boolean value) {
		messageAlreadyShown = value;
	}
}
