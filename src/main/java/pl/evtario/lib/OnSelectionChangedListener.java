package pl.evtario.lib;

import android.view.View;

/**
 * Told by a bar which of its buttons the user picked.
 */
public interface OnSelectionChangedListener {

	void onSelectionChangedListener(View v, int position);
}
