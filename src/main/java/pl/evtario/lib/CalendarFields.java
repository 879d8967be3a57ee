package pl.evtario.lib;

/**
 * A plain holder of date and time fields. The weekday constants start at MONDAY = 0.
 */
public class CalendarFields {
	// Calendar fields
	public int second, hour, minutes, // Time fields
			weekDay, year, yearDay, month, dayOfMonth, // Date fields
			isDST;
	public static final int MONDAY = 0, TUESDAY = 1, WEDNESDAY = 2, THURSDAY = 3, FRIDAY = 4, SATURDAY = 5, SUNDAY = 6;
	public long milisec, timestamp;

	public CalendarFields() {
	}

	public CalendarFields(int year, int month, int dayOfMonth) {
		this.year = year;
		this.month = month;
		this.dayOfMonth = dayOfMonth;
	}

	public CalendarFields(CalendarFields date) {
		second = date.second;
		hour = date.hour;
		minutes = date.minutes;
		weekDay = date.weekDay;
		year = date.year;
		yearDay = date.yearDay;
		month = date.month;
		dayOfMonth = date.dayOfMonth;
		isDST = date.isDST;
		milisec = date.milisec;
		timestamp = date.timestamp;
	}

	/**
	 * Compare days, 0 if this day == date, -1 if this day < date, 1 if this day > date
	 * 
	 * @param date
	 * @return
	 */
	public int compareDays(CalendarFields date) {
		// Only year, month and dayOfMonth are compared, and time fields are ignored. The throw at
		// the end cannot be reached, because the all-equal case returns here.
		if ((this.year == date.year) && (this.month == date.month) && (this.dayOfMonth == date.dayOfMonth))
			return 0;
		if (this.year < date.year)
			return -1;
		if (this.year > date.year)
			return 1;
		if (this.month < date.month)
			return -1;
		if (this.month > date.month)
			return 1;

		if (this.dayOfMonth < date.dayOfMonth)
			return -1;
		if (this.dayOfMonth > date.dayOfMonth)
			return 1;

		throw new IllegalStateException();
	}

	/**
	 * 
	 * @param date
	 * @return true, if dates represents the same date
	 */
	public boolean isTheSameDay(CalendarFields date) {
		// Compares the same fields as compareDays, so this is true exactly when compareDays
		// returns 0.
		return (year == date.year) && (month == date.month) && (dayOfMonth == date.dayOfMonth);
	}
}
