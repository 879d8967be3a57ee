/*
 * Builds a scrollable row of seven image buttons plus a logo from an inflated layout and keeps at
 * most one button selected. A tap on a button becomes its index in BUTTONS_RES_IDS. A tap on the
 * logo becomes -1, which clears the selection. setButtonSelected updates the selected states,
 * scrolls the chosen button into view and can notify the registered listener.
 */
package pl.welveza.mlotto.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.Vector;

import pl.evtario.lib.OnSelectionChangedListener;
import pl.welveza.mlotto.R;

public class TopBar extends LinearLayout implements View.OnClickListener {
	/**
	 * The order in this array, not the numbers in the ids, fixes each button's index as seen by
	 * setButtonSelected, getButtonSelected and the listener.
	 */
	public static final int[] BUTTONS_RES_IDS = new int[]{
		R.id.top_bar_button_1,
		R.id.top_bar_button_7,
		R.id.top_bar_button_2,
		R.id.top_bar_button_3,
		R.id.top_bar_button_5,
		R.id.top_bar_button_4,
		R.id.top_bar_button_6,
	};

	private Vector<ImageView> buttons;
	private View logoView;
	/**
	 * Either a HorizontalScrollView or a vertical ScrollView, whichever the layout provides. When
	 * it is null, no scrolling to the selected button happens.
	 */
	private View scrollView;
	
	private int buttonSelected = -1;
	private OnSelectionChangedListener onSelectionChangedListener;

	public TopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.component_top_bar, this);
		logoView = findViewById(R.id.top_bar_logo_button);
		logoView.setOnClickListener(this);
		scrollView = findViewById(R.id.top_bar_buttons_scroll_view);
		buttons = new Vector<ImageView>();
		for(int i = 0; i < BUTTONS_RES_IDS.length; i++) {
			ImageView b = ((ImageView)findViewById(BUTTONS_RES_IDS[i]));
			b.setOnClickListener(this);
			buttons.add(b);
		}
	}

	/**
	 * Any negative index leaves no button selected and skips scrolling. When fireCallback is true
	 * the listener is called even for -1, so a listener must be set before taps or such calls
	 * happen.
	 */
	public void setButtonSelected(int index, boolean fireCallback) {
		for(int i = 0; i < buttons.size(); i++) {
			buttons.get(i).setSelected(false);
		}
		buttonSelected = index;
		if(buttonSelected >= 0) {
			buttons.get(buttonSelected).setSelected(true);
			scrollToMakeButtonVisible(buttons.get(buttonSelected));
		}
		if(fireCallback) {
			onSelectionChangedListener.onSelectionChangedListener(this, index);
		}
	}

	/**
	 * Uses screen coordinates to test whether the button sticks out past either edge, then scrolls
	 * just enough to line up that edge. Example: in a 300-wide horizontal view, a button at left
	 * 500 with width 80 scrolls to 280, bringing its right edge to the view's right edge.
	 */
	private void scrollToMakeButtonVisible(View v) {
		if(scrollView == null) return;
		int[] viewCoords = new int[2];
		v.getLocationOnScreen(viewCoords);
		int[] scrollViewCoords = new int[2];
		scrollView.getLocationOnScreen(scrollViewCoords);
		if(scrollView instanceof HorizontalScrollView) {
			HorizontalScrollView scrollView = (HorizontalScrollView)this.scrollView;
			if(viewCoords[0] < scrollViewCoords[0]) {
				scrollView.smoothScrollTo(v.getLeft(), 0);
			} else if(viewCoords[0] + v.getWidth() > scrollViewCoords[0] + scrollView.getWidth()) {
				scrollView.smoothScrollTo(v.getLeft()+v.getWidth()-scrollView.getWidth(), 0);
			}
		} else if(scrollView instanceof ScrollView) {
			ScrollView scrollView = (ScrollView)this.scrollView;
			if(viewCoords[1] < scrollViewCoords[1]) {
				scrollView.smoothScrollTo(0, v.getTop());
			} else if(viewCoords[1] + v.getHeight() > scrollViewCoords[1] + scrollView.getHeight()) {
				scrollView.smoothScrollTo(0, v.getTop()+v.getHeight()-scrollView.getHeight());
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(v == logoView) {
			setButtonSelected(-1, true);
		} else if(v instanceof ImageView) {
			setButtonSelected(buttons.indexOf(v), true);
			scrollToMakeButtonVisible(v);
		}
	}

	/**
	 * Pobiera indeks aktualnie wybranego elementu (liczony od 0).
	 * W przypadku gdy nic nie jest wybrane zwaraca -1.
	 */
	public int getButtonSelected() {
		return buttonSelected;
	}

	/**
	 * Ustawia callback na zmiane wybranego przycisku.
	 */
	public void setOnSelectionChangedListener(OnSelectionChangedListener onSelectionChangedListener) {
		this.onSelectionChangedListener = onSelectionChangedListener;
	}
}
