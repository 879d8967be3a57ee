/*
 * A scroll view that, right after creation, jumps its content sideways and then glides back to the
 * start, showing that it can be scrolled.
 */
package pl.welveza.mlotto.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import pl.evtario.lib.StaticTools;

/**
 * {@link HorizontalScrollView} implementation with touch hint animation when first created
 */
public class UserFriendlyHorizontalScrollView extends HorizontalScrollView {

	private final static int ANIMATION_DELAY = 500;
	private final static int START_X_OFFSET = 100;

	/**
	 * Runs from the view's message queue after construction: it jumps START_X_OFFSET dp to the
	 * right, then waits ANIMATION_DELAY ms before sliding back.
	 */
	private Runnable moveOnStart = new Runnable() {
		public void run() {
			UserFriendlyHorizontalScrollView.this.scrollTo(StaticTools.dpToPx(getResources(), START_X_OFFSET), 0);
			UserFriendlyHorizontalScrollView.this.postDelayed(animation, ANIMATION_DELAY);
		}
	};

	private Runnable animation = new Runnable() {
		@Override
		public void run() {
			UserFriendlyHorizontalScrollView.this.smoothScrollTo(0, 0);
		};
	};

	public UserFriendlyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);

		post(moveOnStart);
	}
}
