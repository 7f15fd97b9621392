package com.pelrabex.Accounts;

import android.content.Context;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Birth-date variant of CustomDatePickerDialog: the same constructors and getPicker(), but any past
 * date from 1 January 1900 up to today can be picked, and the title shows the whole date.
 */
class CustoMDatePickerDialogForDetail extends CustomDatePickerDialog {

	public CustoMDatePickerDialogForDetail(Context context, int theme,
			OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		super(context, theme, callBack, year, monthOfYear, dayOfMonth);
		limitToPast();
	}

	public CustoMDatePickerDialogForDetail(Context context, OnDateSetListener callBack,
			int year, int monthOfYear, int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
		limitToPast();
	}

	/**
	 * The picker itself keeps the date between 1 January 1900 and today; this dialog only listens
	 * to keep the title in step.
	 */
	private void limitToPast() {
		minYear = 1900;
		Calendar min = Calendar.getInstance();
		min.clear();
		min.set(minYear, minMonth, minDay);
		DatePicker picker = getPicker().getDatePicker();
		picker.setMinDate(min.getTimeInMillis());
		picker.setMaxDate(System.currentTimeMillis());
		picker.init(picker.getYear(), picker.getMonth(), picker.getDayOfMonth(), this);
		onDateChanged(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int month, int day) {
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.clear();
		mCalendar.set(year, month, day);
		getPicker().setTitle(getFormat().format(mCalendar.getTime()));
	}

	@Override
	public SimpleDateFormat getFormat() {
		return new SimpleDateFormat("d MMM yyyy");
	}

}
