/*
 * Builds modal pickers that write into a TextView or report through a callback. showHiriYearDialog
 * and the first showDatePickerDialog inflate wheel layouts, preselect from the target TextView's
 * text, or use defaults when it shows the SelectItem string, and write the choice back on Ok. The
 * callback variant uses a DatePickerView in the calendar chosen by the pref_app_date setting and
 * always hands back a Gregorian java.util.Date. Each method only builds and shows a dialog;
 * results arrive later through the button listeners.
 */
package sa.gov.brivetra.eservices.vaccination.commons;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.libs.calendars.CalendarBase;
import com.libs.calendars.CalendarInfo;
import com.libs.calendars.CalendarTypes;
import com.libs.calendars.UmmAlquraCalendar;
import com.libs.calendars.views.DatePickerView;

import java.util.Calendar;
import java.util.Date;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import sa.gov.brivetra.eservices.vaccination.R;
import sa.gov.brivetra.eservices.vaccination.commons.utils.DateUtil;
import sa.gov.brivetra.eservices.vaccination.commons.utils.Font;
import sa.gov.brivetra.eservices.vaccination.commons.utils.Settings;

public class Dialog {
	
	
	
	/**
	 * v must be a TextView whose text is either the SelectItem string or a whole year inside the
	 * wheel's range.
	 */
	public static void showHiriYearDialog(Context context, View v) {    
    final int firstYear = Constant.StartUmmAlquraYear;   
    final int currentYear =  Integer.valueOf(DateUtil.getUmmAlquraCurrentYear(context));
    
    final TextView tvYear = (TextView)v;
    
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View textEntryView = inflater.inflate(R.layout.dialog_hijri_wheell, null);
    
    final WheelView wheel = (WheelView)textEntryView.findViewById(R.id.wheel);
    
    // Wheel index 0 is firstYear, so year Y sits at index Y - firstYear; for example firstYear + 5
    // is index 5.
    NumericWheelAdapter numericWheelAdapter= new NumericWheelAdapter(context,firstYear,currentYear);
    numericWheelAdapter.setItemResource(R.layout.adapter_wheel_item);
    numericWheelAdapter.setItemTextResource(R.id.tvWheelItem);
    
    wheel.setViewAdapter(numericWheelAdapter);
    
    if(tvYear.getText().equals(context.getString(R.string.SelectItem)))
    {
      wheel.setCurrentItem(currentYear-firstYear);
    }
    else{
      // The text must parse as an int, or parseInt throws NumberFormatException.
      wheel.setCurrentItem(Integer.parseInt( tvYear.getText().toString())-firstYear);
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(context.getString(R.string.select_hijri_year));
    builder.setView(textEntryView);
	  
    builder.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int whichButton) {
        // Reverses the index mapping: index 5 becomes firstYear + 5.
        int year = wheel.getCurrentItem() + firstYear;
        tvYear.setText(String.valueOf(year));
      }
    });
        
    builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int whichButton) {
        dialog.cancel();
      }
    });
    
    AlertDialog alert = builder.create();
    alert.show();   
  }

	
	public static void showDatePickerDialog(Context context, View v) {	  
    final int currentYear = Calendar.getInstance().get(Calendar.YEAR);
    // The year wheel covers the current year and the ten before it, eleven entries.
    final int firstYear = currentYear - 10;
    
    final TextView tvBirthDate = (TextView)v;
    	    
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View textEntryView = inflater.inflate(R.layout.dialog_date_picker, null);
    
    final WheelView yearWheel = (WheelView)textEntryView.findViewById(R.id.yearWheel);
    final WheelView monthWheel = (WheelView)textEntryView.findViewById(R.id.monthWheel);
    final WheelView dayWheel = (WheelView)textEntryView.findViewById(R.id.dayWheel);
    
    NumericWheelAdapter numericWheelAdapter= new NumericWheelAdapter(context,firstYear,currentYear,"%4d");
    numericWheelAdapter.setItemResource(R.layout.adapter_wheel_item);
    numericWheelAdapter.setItemTextResource(R.id.tvWheelItem);
    yearWheel.setViewAdapter(numericWheelAdapter);
    
    // Month index 0 is the first name in R.array.month_name; the Ok handler adds 1 to it.
    ArrayWheelAdapter<String> MonthArrayAdapter = new ArrayWheelAdapter<String>(context,context.getResources().getStringArray(R.array.month_name));
    MonthArrayAdapter.setItemResource(R.layout.adapter_wheel_item);
    MonthArrayAdapter.setItemTextResource(R.id.tvWheelItem);
    monthWheel.setViewAdapter(MonthArrayAdapter);
    
    // The day wheel always offers 1 to 30, whatever year and month are selected.
    numericWheelAdapter= new NumericWheelAdapter(context,1,30,"%02d");
    numericWheelAdapter.setItemResource(R.layout.adapter_wheel_item);
    numericWheelAdapter.setItemTextResource(R.id.tvWheelItem);
    dayWheel.setViewAdapter(numericWheelAdapter);
    
    if(tvBirthDate.getText().equals(context.getString(R.string.SelectItem)))
    {
      yearWheel.setCurrentItem(currentYear-firstYear);
      monthWheel.setCurrentItem(0);
      dayWheel.setCurrentItem(0);
    }
    else{
      // Expects "year/month/day" as written by the Ok button below. For text "Y/3/7" the month
      // index is 2 and the day index 6.
      String[] date= tvBirthDate.getText().toString().split("/");
      
      yearWheel.setCurrentItem(Integer.parseInt(date[0])-firstYear);
      monthWheel.setCurrentItem(Integer.parseInt(date[1])-1);
      dayWheel.setCurrentItem(Integer.parseInt(date[2])-1);
    }


    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(context.getString(R.string.select_birthDate));
    builder.setView(textEntryView);
	  
    builder.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int whichButton) {
        int year = yearWheel.getCurrentItem() + firstYear;
        int month = monthWheel.getCurrentItem() + 1;
        int day = dayWheel.getCurrentItem() + 1;
  
        // Month and day are not zero-padded, so month 3 and day 7 give ".../3/7", which the split
        // above reads back.
        tvBirthDate.setText(String.valueOf(year)+"/"+month+"/"+day);
      }
    });
        
    builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int whichButton) {
        dialog.cancel();
      }
    });
    
    AlertDialog alert = builder.create();
    alert.show();
    
  }

	/**
	 * oldDate may be null, which leaves the picker on its own default; titleRes is a string
	 * resource for the title.
	 */
	public static void showDatePickerDialog(final Context context,int titleRes, Date oldDate,boolean showCancel, final DatePickerResult callback) {
    final int currentYear = Calendar.getInstance().get(Calendar.YEAR);
    final int firstYear = currentYear - 10;

    final DatePickerView datePickerView = new DatePickerView(context,null);
    datePickerView.setGravity(Gravity.CENTER);
    datePickerView.setTypeface(Font.getLightFont(context));
    datePickerView.setTextSize(14);
    datePickerView.setTextColor(0xff3c3c3c);
    datePickerView.setTextColorSelected(0xff6a95bf);
    
    datePickerView.setPadding(10, 10, 10, 10);
    
    // "1" selects the Umm al-Qura calendar, anything else the Gregorian one
    int calendarType = Integer.valueOf(Settings.getValue(context,"pref_app_date","1"));

    // The setting is stored as a string; a non-numeric value makes Integer.valueOf throw
    // NumberFormatException.
    if(calendarType ==1)
    {
      datePickerView.setCalendarType(CalendarTypes.UmmAlquraCalendar);
    }
    else
    {
      datePickerView.setCalendarType(CalendarTypes.GergoCalendar);
    }

    if(oldDate!=null)
    {
      // oldDate becomes a Gregorian CalendarInfo first and is then converted to Umm al-Qura when
      // that calendar is shown, so the picker gets a date in the calendar it displays.
      CalendarInfo cal= com.libs.calendars.GregorianCalendar.getInstance(context).convertFromJavaDateToCalendar(oldDate);

      if(calendarType ==1)
      {
        cal = UmmAlquraCalendar.getInstance(context).convertFromGregorianCalendarToThis(cal);
      }

      datePickerView.setDate(cal);
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(context.getString(titleRes));
    builder.setView(datePickerView);

    builder.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        // The picked date is in the displayed calendar; converting it to Gregorian and then to a
        // java Date means onPositive gets a Gregorian date whatever the setting.
        CalendarInfo calendarInfo = datePickerView.getDate();

        CalendarBase calendar= CalendarBase.getInstance(context,calendarInfo);

        com.libs.calendars.GregorianCalendar gregorianCalendar = com.libs.calendars.GregorianCalendar.getInstance(context);

        calendarInfo = gregorianCalendar.convertFromInputToThis(calendar);

        Date date = gregorianCalendar.convertFromCalendarToJavaDate(calendarInfo);
        callback.onPositive(date);
      }
    });

    // Without the Cancel button the dialog can still be closed by cancelling it, which the
    // listener below reports.
    if(showCancel==true)
    {
      builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
          // dismiss, not cancel: the cancel listener below would call onNegative a second time
          dialog.dismiss();

          callback.onNegative();
        }
      });
    }

    // Runs on back press or an outside touch. Callers get onNegative even when showCancel is
    // false.
    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        callback.onNegative();
      }
    });

    AlertDialog alert = builder.create();
    alert.show();
  }

  /**
   * onPositive receives the Gregorian date; onNegative follows the Cancel button or a
   * cancellation.
   */
  public interface DatePickerResult
  {
    public void onPositive(Date date);
    public void onNegative();
  }

  }
