/*
 * Builds a bar of four tappable buttons from an inflated layout and fills each button's icon and
 * label from the arrays below at the same index. A tap becomes an index. setButtonSelected marks
 * that button as the only selected one and reports the index to the listener. Landscape resources
 * switch the bar to a vertical stack.
 */
package pl.welveza.mlotto.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Vector;

import pl.evtario.lib.OnSelectionChangedListener;
import pl.welveza.mlotto.R;

public class BottomBar extends LinearLayout implements View.OnClickListener {
	/**
	 * Index i in this array, in BUTTONS_TXT_RES_IDS and in BUTTONS_IMG_RES_IDS describes the same
	 * button. The constructor loops over this array's length, so the other two need at least as
	 * many entries.
	 */
	public static final int[] BUTTONS_RES_IDS = new int[]{
		R.id.bottom_bar_button_1,
		R.id.bottom_bar_button_2,
		R.id.bottom_bar_button_3,
		R.id.bottom_bar_button_4,
	};
	public static final int[] BUTTONS_TXT_RES_IDS = new int[]{
		R.string.gameMode1,
		R.string.gameMode2,
		R.string.gameMode3,
		R.string.gameMode4,
	};
	public static final int[] BUTTONS_IMG_RES_IDS = new int[]{
		R.drawable.ico_kumulacje,
		R.drawable.ico_wygrane,
		R.drawable.ico_archiwum,
		R.drawable.ico_mapa_kolektur,
	};
	private Vector<RelativeLayout> buttons;

	/**
	 * Index of the selected button in buttons, or -1 when none is selected.
	 */
	private int buttonSelected = -1;
	private OnSelectionChangedListener onSelectionChangedListener;

	public BottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.component_bottom_bar, this);

		if(this.getResources().getBoolean(R.bool.is_landscape)) {
			setOrientation(LinearLayout.VERTICAL);
		}

		buttons = new Vector<RelativeLayout>();
		for(int i = 0; i < BUTTONS_RES_IDS.length; i++) {
			RelativeLayout l =(RelativeLayout)findViewById(BUTTONS_RES_IDS[i]);
			l.setOnClickListener(this);
			((ImageView)l.findViewById(R.id.bottom_button_icon)).setImageResource(BUTTONS_IMG_RES_IDS[i]);
			((TextView)l.findViewById(R.id.bottom_button_label)).setText(BUTTONS_TXT_RES_IDS[i]);
			buttons.add(l);
		}
	}

	/**
	 * Clears every button's selected state before marking the one at index, so at most one stays
	 * selected, and any negative index leaves all of them cleared. When fireCallback is true the
	 * listener is called even for -1, so setOnSelectionChangedListener must have run first.
	 */
	public void setButtonSelected(int index, boolean fireCallback) {
		for(int i = 0; i < buttons.size(); i++) {
			buttons.get(i).setSelected(false);
		}
		buttonSelected = index;
		if(buttonSelected >= 0) {
			buttons.get(buttonSelected).setSelected(true);
		}
		if(fireCallback) {
			onSelectionChangedListener.onSelectionChangedListener(this, index);
		}
	}

	@Override
	public void onClick(View v) {
		if(v instanceof RelativeLayout) {
			// indexOf gives -1 for a view that is not one of the four buttons, which clears the
			// selection. A tap always fires the callback.
			setButtonSelected(buttons.indexOf(v), true);
		}
	}

	/**
	 * Ustawia callback na zmiane wybranego przycisku.
	 */
	public void setOnSelectionChangedListener(OnSelectionChangedListener onSelectionChangedListener) {
		this.onSelectionChangedListener = onSelectionChangedListener;
	}

}
