/*
 * A DatePickerDialog subclass that builds a second, inner DatePickerDialog and registers itself as
 * that inner picker's date-change listener. Each change is clamped between the min fields and the
 * last day of the month that was current when the class loaded, and the inner dialog's title is
 * rewritten as month and year. getPicker returns the inner dialog, the only one given this
 * listener.
 */
package com.pelrabex.Accounts;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

class CustomDatePickerDialog extends DatePickerDialog implements
DatePicker.OnDateChangedListener  {
	/**
	 * These static bounds are evaluated once at class load, so the upper limit does not move
	 * forward while the process lives. maxDay is the current month's length, for example 30 in a
	 * 30-day month.
	 */
	static Calendar c = Calendar.getInstance();
	static int maxYear = c.get(Calendar.YEAR);
	/**
	 * The month that is current at class load; months are zero-based.
	 */
	static int maxMonth = c.get(Calendar.MONTH);
	static int maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
	/**
	 * Months are zero-based, so a minMonth of 0 is January.
	 */
	int minYear = 2013;
	int minMonth = 0;
	int minDay = 1;
	int initialMonth;
	private DatePickerDialog m_DatePicker;


	@SuppressLint("NewApi")
	public CustomDatePickerDialog(Context context, int theme,
			OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		super(context, theme, callBack, year, monthOfYear, dayOfMonth);
		m_DatePicker = new DatePickerDialog(context, theme, callBack, year,
				monthOfYear, dayOfMonth);
		// init attaches this object as the listener, so onDateChanged receives the inner picker's
		// changes.
		m_DatePicker.getDatePicker().init(year, monthOfYear, dayOfMonth, this);
		initialMonth = monthOfYear;
		// Only this constructor records the initial values; the other one leaves them at 0.
		initialDay = dayOfMonth;
		initialYear = year;
		updateTitle(year, monthOfYear);
	}

	@SuppressLint("NewApi")
	public CustomDatePickerDialog(Context context, OnDateSetListener callBack,
			int year, int monthOfYear, int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
		m_DatePicker = new DatePickerDialog(context, callBack, year, monthOfYear,
				dayOfMonth);
		m_DatePicker.getDatePicker().init(year, monthOfYear, dayOfMonth, this);
		updateTitle(year, monthOfYear);
	}

	int initialDay;
	int initialYear;

	@Override
	public void onDateChanged(DatePicker view, int year, int month, int day) {
		
		// A date after the upper bound resets the picker to the upper bound; a date before the
		// lower bound resets it to the lower bound.
		if (year > maxYear || month > maxMonth && year == maxYear
				|| day > maxDay && year == maxYear && month == maxMonth) {
			// && binds tighter than ||. For example, with maxMonth 5, choosing month 6 of maxYear
			// resets the picker to month 5 and maxDay, while month 6 of the previous year passes
			// unchanged.
			view.updateDate(maxYear, maxMonth, maxDay);
		} else if (year < minYear || month < minMonth && year == minYear
				|| day < minDay && year == minYear && month == minMonth) {

			// For example, any day in the year before minYear resets the picker to minYear,
			// minMonth, minDay.
			view.updateDate(minYear, minMonth, minDay);

		}
		// The title follows the year and month the picker holds after any reset.
		updateTitle(view.getYear(), view.getMonth());
	}

	private void updateTitle(int year, int month) {
		Calendar mCalendar = Calendar.getInstance();
		// The day is set to 1 before the month so the Calendar cannot roll over: a current day of
		// 31 combined with a 30-day month would otherwise land in the next month.
		mCalendar.set(Calendar.DAY_OF_MONTH, 1);
		mCalendar.set(Calendar.YEAR, year);
		mCalendar.set(Calendar.MONTH, month);
		m_DatePicker.setTitle(getFormat().format(mCalendar.getTime()));
	}

	public DatePickerDialog getPicker() {
		return m_DatePicker;
	}

	/**
	 * Creates a new formatter on each call. The pattern gives the abbreviated month name in the
	 * default locale, a comma and a four-digit year.
	 */
	public SimpleDateFormat getFormat() {
		return new SimpleDateFormat("MMM, yyyy");
	}

}
