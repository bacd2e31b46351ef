// Stand-in for the com.libs.calendars library's date picker: only the members this app calls.
package com.libs.calendars.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.libs.calendars.CalendarInfo;
import com.libs.calendars.CalendarTypes;
import com.libs.calendars.DateTimeHelper;
import com.libs.calendars.GregorianCalendar;
import com.libs.calendars.UmmAlquraCalendar;

import java.time.LocalDate;
import java.time.chrono.HijrahDate;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;
import kankan.wheel.widget.adapters.WheelTextAdapter;

/** Day, month and year wheels for a date in the Umm al-Qura or Gregorian calendar. */
public class DatePickerView extends LinearLayout {

    private static final int YEARS_SHOWN = 50;

    private final WheelView dayWheel;
    private final WheelView monthWheel;
    private final WheelView yearWheel;

    private CalendarTypes calendarType;
    private int firstYear;
    private int lastYear;
    private int year;
    private int month;
    private int day;
    private boolean refreshing;

    private Typeface typeface;
    private float textSize;
    private int textColor;
    private int textColorSelected;

    public DatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        dayWheel = new WheelView(context);
        monthWheel = new WheelView(context);
        yearWheel = new WheelView(context);
        addView(dayWheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(monthWheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 2));
        addView(yearWheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.2f));

        OnWheelChangedListener listener = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (!refreshing) {
                    year = firstYear + yearWheel.getCurrentItem();
                    month = monthWheel.getCurrentItem() + 1;
                    day = dayWheel.getCurrentItem() + 1;
                    refresh();
                }
            }
        };
        dayWheel.addChangedListener(listener);
        monthWheel.addChangedListener(listener);
        yearWheel.addChangedListener(listener);

        setCalendarType(CalendarTypes.UmmAlquraCalendar);
    }

    /** Switches the calendar and shows today in it. */
    public void setCalendarType(CalendarTypes type) {
        calendarType = type;
        CalendarInfo today = type == CalendarTypes.UmmAlquraCalendar
                ? UmmAlquraCalendar.getInstance(getContext()).getDate()
                : GregorianCalendar.getInstance(getContext()).getDate();
        lastYear = today.getYear();
        firstYear = lastYear - YEARS_SHOWN;
        year = today.getYear();
        month = today.getMonth();
        day = today.getDay();
        refresh();
    }

    /** Shows the date, switching to its calendar and widening the year range when needed. */
    public void setDate(CalendarInfo date) {
        if (date.getType() != calendarType) {
            setCalendarType(date.getType());
        }
        year = date.getYear();
        month = date.getMonth();
        day = date.getDay();
        firstYear = Math.min(firstYear, year);
        lastYear = Math.max(lastYear, year);
        refresh();
    }

    /** The chosen date in the view's calendar. */
    public CalendarInfo getDate() {
        return new CalendarInfo(year, month, day, calendarType);
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        refresh();
    }

    /** Size in sp. */
    public void setTextSize(float size) {
        this.textSize = size;
        refresh();
    }

    public void setTextColor(int color) {
        this.textColor = color;
        refresh();
    }

    public void setTextColorSelected(int color) {
        this.textColorSelected = color;
        refresh();
    }

    /** Rebuilds the wheels from year, month and day, the day clamped to the month's length. */
    private void refresh() {
        if (calendarType == null) {
            return;
        }
        refreshing = true;
        int days = lengthOfMonth();
        day = Math.min(day, days);

        String[] monthNames = calendarType == CalendarTypes.UmmAlquraCalendar
                ? DateTimeHelper.getHijriMonthsName(getContext())
                : getResources().getStringArray(sa.com.syroza.calendars.R.array.Months);

        yearWheel.setViewAdapter(style(new NumericWheelAdapter(getContext(), firstYear, lastYear)));
        yearWheel.setCurrentItem(year - firstYear);
        monthWheel.setViewAdapter(style(new ArrayWheelAdapter<String>(getContext(), monthNames)));
        monthWheel.setCurrentItem(month - 1);
        dayWheel.setViewAdapter(style(new NumericWheelAdapter(getContext(), 1, days)));
        dayWheel.setCurrentItem(day - 1);
        refreshing = false;
    }

    private int lengthOfMonth() {
        if (calendarType == CalendarTypes.UmmAlquraCalendar) {
            return HijrahDate.of(year, month, 1).lengthOfMonth();
        }
        return LocalDate.of(year, month, 1).lengthOfMonth();
    }

    private WheelTextAdapter style(WheelTextAdapter adapter) {
        adapter.setTextTypeface(typeface);
        adapter.setTextSize(textSize);
        adapter.setTextColor(textColor);
        adapter.setTextColorSelected(textColorSelected);
        return adapter;
    }
}
