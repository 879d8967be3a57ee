/*
 * Serves as the base fragment for the app's screens, holding the application, content, settings
 * and host activity. Subclasses call initGlobalFields at the start of onCreateView, before any of
 * those fields is used. onAttach stores the host activity first, and initGlobalFields only falls
 * back to the given context when that is still null.
 */
package pl.welveza.mlotto.screens;

import android.content.Context;
import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

import androidx.fragment.app.Fragment;

import pl.evtario.lib.QueueableTask;
import pl.evtario.lib.TaskListener;
import pl.welveza.mlotto.activities.MainActivity;
import pl.welveza.mlotto.main.Content;
import pl.welveza.mlotto.main.LottoApp;
import pl.welveza.mlotto.main.Settings;

public abstract class AbstractScreen extends Fragment {	
	
	protected LottoApp theApplication;
	protected Content theContent;
	protected Settings theSettings;
	protected MainActivity theActivity;
	protected boolean viewInitialized;
	
	public void initGlobalFields(Context context) {		
		theApplication = ((LottoApp)getActivity().getApplication());
		theContent = theApplication.getContent();
		theSettings = theApplication.getSettings();
		theActivity = getMainActivity();
		// The context is used only when onAttach has not yet set the activity and the context is
		// itself a MainActivity.
		if (theActivity == null && context != null && context instanceof MainActivity)
			theActivity = (MainActivity) context;
	}	
	
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// The host must be a MainActivity; any other activity makes this cast throw
		// ClassCastException.
		theActivity = (MainActivity) activity;
	}
	
	public MainActivity getMainActivity() {
		return theActivity;
	}
	
	/**
	 * Does nothing here; screens that react to finished background tasks override it.
	 */
	public void notifyTaskFinished(QueueableTask<?,?> task, TaskListener.TaskResult result, boolean isCurrentScreen) {		
	}

	public void refreshScreen() {
	}
	
	/**
	 * The work is posted to the parent so it runs after layout, when the button's hit rect has
	 * real bounds. Each side grows by DP, so a rect from 100 to 140 with DP 10 becomes 90 to 150.
	 * A view holds only one touch delegate, so a second call for another child of the same parent
	 * replaces the first.
	 */
	protected static void extendButtonsTouchArea(final View button, final int DP){
	    final View parent = (View) button.getParent();
	    parent.post( new Runnable() {
	        @Override
	        public void run() {
	            final Rect bounds = new Rect();
	            button.getHitRect(bounds);

	            bounds.top -= DP;
	            bounds.bottom += DP;
	            bounds.left -= DP;
	            bounds.right += DP;

	            final TouchDelegate touchDelegate = new TouchDelegate(bounds, button);

	            parent.setTouchDelegate(touchDelegate);
	        }
	    });
	}
}
