package com.dorronor.ddlc.view;

import java.util.Calendar;
import java.util.Locale;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.dorronor.ddlc.R;

/**
 * A popup at the bottom of the screen that picks a date on year, month and day wheels, starting
 * at today. OK hands the date to the listener as yyyy-MM-dd and closes the popup.
 */
public class ChooseTimePopuView {

	public interface PopuwindowListener {
		void chooseOk(String timeStr);
	}

	/** The year wheel runs from this many years before the current year ... */
	private static final int YEARS_BACK = 20;
	/** ... to this many years after it. */
	private static final int YEARS_AHEAD = 50;

	private final PopupWindow window;
	private final WheelView yearWheel, monthWheel, dayWheel;

	public ChooseTimePopuView(Activity activity, final PopuwindowListener listener) {
		View view = LayoutInflater.from(activity).inflate(R.layout.choose_dialog, null);
		yearWheel = (WheelView) view.findViewById(R.id.year);
		monthWheel = (WheelView) view.findViewById(R.id.month);
		dayWheel = (WheelView) view.findViewById(R.id.day);

		Calendar today = Calendar.getInstance();
		int thisYear = today.get(Calendar.YEAR);
		yearWheel.setAdapter(new StrericWheelAdapter(numbers(thisYear - YEARS_BACK, thisYear + YEARS_AHEAD, "%d")));
		yearWheel.setCurrentItem(YEARS_BACK);
		monthWheel.setAdapter(new StrericWheelAdapter(numbers(1, 12, "%02d")));
		monthWheel.setCurrentItem(today.get(Calendar.MONTH));
		updateDays();
		dayWheel.setCurrentItem(today.get(Calendar.DAY_OF_MONTH) - 1);
		// The days follow the chosen month and year (28 to 31).
		OnWheelChangedListener daysUpdater = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		yearWheel.addChangingListener(daysUpdater);
		monthWheel.addChangingListener(daysUpdater);

		window = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside close the popup.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setOutsideTouchable(true);
		window.setAnimationStyle(R.style.choose_show_and_hide2);
		view.findViewById(R.id.okImage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.chooseOk(yearWheel.getCurrentItemValue() + "-" + monthWheel.getCurrentItemValue() + "-"
						+ dayWheel.getCurrentItemValue());
				window.dismiss();
			}
		});
		view.findViewById(R.id.cancelImage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});
	}

	public void showWindow(View anchor) {
		window.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private void updateDays() {
		Calendar month = Calendar.getInstance();
		month.clear();
		month.set(Integer.parseInt(yearWheel.getCurrentItemValue()), monthWheel.getCurrentItem(), 1);
		// A day past the new month's end falls back to its last day.
		dayWheel.setAdapter(new StrericWheelAdapter(numbers(1, month.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d")));
	}

	private static String[] numbers(int from, int to, String format) {
		String[] items = new String[to - from + 1];
		for (int i = 0; i < items.length; i++) {
			items[i] = String.format(Locale.US, format, from + i);
		}
		return items;
	}
}
