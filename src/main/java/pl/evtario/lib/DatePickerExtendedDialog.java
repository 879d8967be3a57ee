package pl.evtario.lib;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

import pl.welveza.mlotto.R;

/**
 * A simple dialog containing an {@link android.widget.DatePicker}.
 * 
 */
public class DatePickerExtendedDialog extends DatePickerDialog implements DialogInterface.OnClickListener,
		DatePicker.OnDateChangedListener {

	private static final String YEAR = "year";
	private static final String MONTH = "month";
	private static final String DAY = "day";

	private final DatePicker mDatePicker;
	private final OnDateSetListener mCallBack;

	private final DateFormat mDateFormat;
	private final Calendar mCalendar;
	private final String[] mWeekDays;
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Earliest selectable year. Any earlier pick snaps to 1 January of this year.
	 */
	private static final int MIN_YEAR = 1957;

	/**
	 * @param context
	 *            The context the dialog is to run in.
	 * @param callBack
	 *            How the parent is notified that the date is set.
	 * @param year
	 *            The initial year of the dialog.
	 * @param monthOfYear
	 *            The initial month of the dialog.
	 * @param dayOfMonth
	 *            The initial day of the dialog.
	 */
	public DatePickerExtendedDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		this(context, R.style.date_picker_popup, callBack, year, monthOfYear, dayOfMonth);
	}

	/**
	 * @param context
	 *            The context the dialog is to run in.
	 * @param theme
	 *            the theme to apply to this dialog
	 * @param callBack
	 *            How the parent is notified that the date is set.
	 * @param year
	 *            The initial year of the dialog.
	 * @param monthOfYear
	 *            The initial month of the dialog.
	 * @param dayOfMonth
	 *            The initial day of the dialog.
	 */
	public DatePickerExtendedDialog(Context context, int theme, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		// Null goes to the base class and the listener is kept in mCallBack. onClick calls it with
		// the clamped values.
		super(context, theme, null, year, monthOfYear, dayOfMonth);
		mCallBack = callBack;
		mYear = year;
		mMonth = monthOfYear;
		mDay = dayOfMonth;

		mDateFormat = android.text.format.DateFormat.getLongDateFormat(context);
		mCalendar = Calendar.getInstance();
		mWeekDays = new DateFormatSymbols().getShortWeekdays();
		updateTitle(mYear, mMonth, mDay);

		// This picker replaces the base view, and init registers this dialog as its change
		// listener.
		mDatePicker = new DatePicker(context);
		setView(mDatePicker);
		mDatePicker.init(mYear, mMonth, mDay, this);
	}

	/** {@inheritDoc} */
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button sets the date; cancel just closes the dialog.
		if (mCallBack != null && which == BUTTON_POSITIVE) {
			mDatePicker.requestFocus();
			// Reports the date last stored by onDateChanged or updateDate, not the one read from
			// the picker here.
			mCallBack.onDateSet(mDatePicker, mYear, mMonth, mDay);
		}
	}

	/** {@inheritDoc} */
	public void onDateChanged(DatePicker view, int year, int month, int day) {
		// Clamps the pick to no later than today and no earlier than MIN_YEAR (months are
		// zero-based). Example: if today is 15 March, picking 20 March of this year or any day of a
		// later year gives 15 March.
		boolean needToUpdate = false;
		Date now = new Date();
		Calendar c = Calendar.getInstance();
		c.setTime(now);
		int todayYear = c.get(Calendar.YEAR), todayMonth = c.get(Calendar.MONTH), todayDay = c.get(Calendar.DAY_OF_MONTH);
		if (year > todayYear) {
			year = todayYear;
			month = todayMonth;
			day = todayDay;
			needToUpdate = true;
		}
		if (year == todayYear) {
			if (month > todayMonth) {
				month = todayMonth;
				needToUpdate = true;
			}
			if ((month == todayMonth) && (day > todayDay)) {
				day = todayDay;
				needToUpdate = true;
			}
		}
		if (year < MIN_YEAR) {
			year = MIN_YEAR;
			month = 0;
			day = 1;
			needToUpdate = true;
		}
		if (needToUpdate) {
			mDatePicker.updateDate(year, month, day);
		}
		updateTitle(year, month, day);
		mYear = year;
		mMonth = month;
		mDay = day;
	}

	/**
	 * Update the current date.
	 * 
	 * @param year
	 *            The year.
	 * @param month
	 *            The month which is <strong>starting from zero</strong>.
	 * @param day
	 *            The day of the month.
	 */
	public void updateDate(int year, int month, int day) {
		mYear = year;
		mMonth = month;
		mDay = day;
		mDatePicker.updateDate(year, month, day);
	}

	private void updateTitle(int year, int month, int day) {
		mCalendar.set(Calendar.YEAR, year);
		mCalendar.set(Calendar.MONTH, month);
		mCalendar.set(Calendar.DAY_OF_MONTH, day);
		// DAY_OF_WEEK runs 1..7 and getShortWeekdays leaves index 0 empty, so the indexes line up.
		setTitle(mWeekDays[mCalendar.get(Calendar.DAY_OF_WEEK)] + ", " + mDateFormat.format(mCalendar.getTime()));
	}

	@Override
	public Bundle onSaveInstanceState() {
		Bundle state = super.onSaveInstanceState();
		state.putInt(YEAR, mYear);
		state.putInt(MONTH, mMonth);
		state.putInt(DAY, mDay);
		return state;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Restored values are not clamped again.
		mYear = savedInstanceState.getInt(YEAR);
		mMonth = savedInstanceState.getInt(MONTH);
		mDay = savedInstanceState.getInt(DAY);
		mDatePicker.init(mYear, mMonth, mDay, this);
		updateTitle(mYear, mMonth, mDay);
	}

	public int getDay() {
		return mDay;
	}

	public int getMonth() {
		return mMonth;
	}

	public int getYear() {
		return mYear;
	}
}
