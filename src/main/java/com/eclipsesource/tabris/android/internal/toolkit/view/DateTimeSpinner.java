/*
 * Keeps one date-time value in an array indexed by Calendar field constants and shows it as date
 * text or as time text. Tapping copies the fields into the inner picker dialog and opens it. When
 * the user sets a value, the picker writes it straight back into the array, refreshes the text and
 * tells the changed listener. Detaching from the window closes any picker that is still open.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.eclipsesource.tabris.android.TabrisActivity;

import java.util.Calendar;

/**
 * Shows a date or a time in the locale's format and opens a picker dialog when tapped. A value
 * set in the dialog is taken over and reported through DateTimeChangedListener. Values use the
 * Calendar fields YEAR, MONTH (0-11), DAY_OF_MONTH, HOUR_OF_DAY and MINUTE.
 */
@SuppressLint("ViewConstructor")
public class DateTimeSpinner extends TextView implements View.OnClickListener {

  private final boolean time;
  /**
   * The array is sized to Calendar.FIELD_COUNT, so every field constant is a valid index. The
   * constructor seeds it from the current time.
   */
  private final int[] values = new int[Calendar.FIELD_COUNT];
  private final DateTimeChangedListener changedListener;
  private final IDateTimeSpinnerDialog dialog;

  public DateTimeSpinner(TabrisActivity activity, boolean time) {
    super(activity);
    this.time = time;
    changedListener = new DateTimeChangedListener(activity);
    Calendar now = Calendar.getInstance();
    for (int i = 0; i < values.length; i++) {
      values[i] = now.get(i);
    }
    dialog = new PickerDialog();
    dialog.setDateTimeSpinner(this);
    setOnClickListener(this);
    updateText();
  }

  /**
   * calendarField must be a Calendar constant such as Calendar.MONTH; any other index throws
   * ArrayIndexOutOfBoundsException.
   */
  public int getValue(int calendarField) {
    return values[calendarField];
  }

  public void setValue(int calendarField, int value) {
    values[calendarField] = value;
    updateText();
  }

  private void updateText() {
    Calendar calendar = Calendar.getInstance();
    // Only these five fields are set; seconds and milliseconds keep the values of the fresh
    // instance, which neither format shows.
    calendar.set(values[Calendar.YEAR], values[Calendar.MONTH], values[Calendar.DAY_OF_MONTH],
                 values[Calendar.HOUR_OF_DAY], values[Calendar.MINUTE]);
    java.text.DateFormat format = time ? DateFormat.getTimeFormat(getContext()) : DateFormat.getDateFormat(getContext());
    setText(format.format(calendar.getTime()));
  }

  @Override
  public void onClick(View view) {
    // The picker reads these stored fields when show builds it, so they must be handed over before
    // show is called.
    dialog.setYear(values[Calendar.YEAR]);
    dialog.setMonth(values[Calendar.MONTH]);
    dialog.setDay(values[Calendar.DAY_OF_MONTH]);
    dialog.setHours(values[Calendar.HOUR_OF_DAY]);
    dialog.setMinutes(values[Calendar.MINUTE]);
    dialog.show();
  }

  @Override
  protected void onDetachedFromWindow() {
    // An open picker would otherwise outlive its spinner.
    dialog.reset();
    super.onDetachedFromWindow();
  }

  /**
   * Opens a DatePickerDialog or a TimePickerDialog with the values given before show; reset closes
   * an open one without taking its value.
   */
  private class PickerDialog implements IDateTimeSpinnerDialog, DatePickerDialog.OnDateSetListener,
    TimePickerDialog.OnTimeSetListener
  {
    private DateTimeSpinner spinner;
    private int year, month, day, hours, minutes;
    private AlertDialog picker;

    @Override
    public void setDateTimeSpinner(DateTimeSpinner dateTimeSpinner) {
      spinner = dateTimeSpinner;
    }

    @Override
    public void setYear(int year) {
      this.year = year;
    }

    @Override
    public void setMonth(int month) {
      this.month = month;
    }

    @Override
    public void setDay(int day) {
      this.day = day;
    }

    @Override
    public void setHours(int hours) {
      this.hours = hours;
    }

    @Override
    public void setMinutes(int minutes) {
      this.minutes = minutes;
    }

    @Override
    public void reset() {
      if (picker != null) {
        picker.dismiss();
        picker = null;
      }
    }

    @Override
    public void show() {
      // Closing the previous picker first keeps at most one open.
      reset();
      // The time picker's 12- or 24-hour mode follows the device setting.
      picker = spinner.time
               ? new TimePickerDialog(getContext(), this, hours, minutes, DateFormat.is24HourFormat(getContext()))
               : new DatePickerDialog(getContext(), this, year, month, day);
      picker.show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
      // The values are written straight into the array rather than through setValue, so the text
      // is refreshed once, in changed.
      spinner.values[Calendar.YEAR] = year;
      spinner.values[Calendar.MONTH] = month;
      spinner.values[Calendar.DAY_OF_MONTH] = day;
      changed();
    }

    @Override
    public void onTimeSet(TimePicker view, int hours, int minutes) {
      spinner.values[Calendar.HOUR_OF_DAY] = hours;
      spinner.values[Calendar.MINUTE] = minutes;
      changed();
    }

    private void changed() {
      // The dialog closes itself after a set, so the reference is dropped and a later reset won't
      // dismiss it again.
      picker = null;
      spinner.updateText();
      // The listener is called after the text is updated, so it sees the new text.
      changedListener.dateTimeChanged(spinner);
    }
  }
}
