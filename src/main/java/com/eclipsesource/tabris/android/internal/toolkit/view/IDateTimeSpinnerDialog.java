/*
 * Contract for a date and time spinner dialog: set the spinner and each field, reset, then show.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

public interface IDateTimeSpinnerDialog {

  public void setDateTimeSpinner(DateTimeSpinner dateTimeSpinner);

  public void setYear(int year);

  public void setMonth(int month);

  public void setDay(int day);

  public void setHours(int hours);

  public void setMinutes(int minutes);

  public void reset();

  public void show();

}
