/*
 * Opens a date picker on a date read from a year-month-day string and, once confirmed, writes the
 * chosen date zero-padded into the given button; a static helper gives the length of a month.
 */
package com.torravia.wotingcheshangjia;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.Button;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.regex.Pattern;

// 日期选择对话框：以按钮上的日期打开，确定后把所选日期写回按钮
public class DateTimePickDialogUtil {
	private Activity activity;
	private String initDateTime;

	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	public DatePickerDialog dateTimePickDialog(final Button inputDate) {
		// 不补零的日期也能读，如 "2026-3-5"
		Calendar calendar = Calendar.getInstance();
		String[] dateArray = Pattern.compile("-").split(initDateTime.trim());
		// Any other part count keeps today's date, and a non-numeric part makes parseInt throw;
		// the lenient calendar rolls 2026-2-30 on to 2 March.
		if (dateArray.length == 3) {
			calendar.set(Integer.parseInt(dateArray[0]), Integer.parseInt(dateArray[1]) - 1,
					Integer.parseInt(dateArray[2]));
		}
		DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// Picker months run 0–11, so 9 January 2026 becomes 2026-01-09.
				inputDate.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		dialog.show();
		return dialog;
	}

	// 某年某月（1-12）的天数
	public static int daysInMonth(int year, int month) {
		// Month is 1–12 here: daysInMonth(2028, 2) gives 29.
		return new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
	}
}
