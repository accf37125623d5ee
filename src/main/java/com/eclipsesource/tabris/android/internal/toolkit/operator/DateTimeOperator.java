package com.eclipsesource.tabris.android.internal.toolkit.operator;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.property.IPropertyHandler;
import com.eclipsesource.tabris.android.internal.toolkit.property.TextViewPropertyHandler;
import com.eclipsesource.tabris.android.internal.toolkit.view.DateTimeSpinner;
import com.eclipsesource.tabris.client.core.model.Properties;
import com.eclipsesource.tabris.client.core.operation.CreateOperation;
import com.eclipsesource.tabris.client.core.operation.ListenOperation;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static com.eclipsesource.tabris.client.core.ProtocolConstants.*;

/**
 * Operator for date and time fields: "TIME" in the "style" list at creation makes a time field,
 * else a date field. year, month (0-11), day, hours and minutes are read and written; "Selection"
 * (without properties) is sent when the user sets a value in the picker.
 */
public class DateTimeOperator extends AbstractWidgetOperator {

  public static final String TYPE = "rwt.widgets.DateTime";
  /**
   * KEYS and FIELDS are parallel: the same index pairs a property with its Calendar field, so
   * reorder both together.
   */
  private static final List<String> KEYS = Arrays.asList(PROP_YEAR, PROP_MONTH, PROP_DAY, PROP_HOURS, PROP_MINUTES);
  /**
   * MONTH counts from 0 for January, and HOUR_OF_DAY runs from 0 to 23.
   */
  private static final int[] FIELDS = {
    Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE
  };
  private final IPropertyHandler propertyHandler;

  public DateTimeOperator(TabrisActivity activity) {
    super(activity);
    propertyHandler = new DateTimePropertyHandler(activity);
  }

  @Override
  public String getType() {
    return TYPE;
  }

  @Override
  protected IPropertyHandler getPropertyHandler(Object view) {
    return propertyHandler;
  }

  @Override
  public void create(CreateOperation operation) {
    // Without "TIME" in the style list, the spinner is a date field.
    boolean time = operation.getProperties().getListSafe(PROP_STYLE, String.class).contains("TIME");
    initiateNewView(operation, new DateTimeSpinner(getActivity(), time));
  }

  @Override
  protected void attachSelectionListener(ListenOperation operation) {
    // the spinner reports changes itself; its click listener opens the picker
  }

  @Override
  protected void removeSelectionListener(ListenOperation operation) {
    // the spinner reports changes itself; its click listener opens the picker
  }

  private static class DateTimePropertyHandler extends TextViewPropertyHandler<DateTimeSpinner> {

    DateTimePropertyHandler(TabrisActivity activity) {
      super(activity);
    }

    @Override
    public void set(DateTimeSpinner spinner, Properties properties) {
      super.set(spinner, properties);
      // A property that is absent or null leaves its field as it is.
      for (int i = 0; i < FIELDS.length; i++) {
        Integer value = properties.getInteger(KEYS.get(i));
        if (value != null) {
          spinner.setValue(FIELDS[i], value);
        }
      }
    }

    @Override
    public Object get(DateTimeSpinner spinner, String property) {
      // Properties that are not in KEYS go to the text view handler.
      int index = KEYS.indexOf(property);
      return index < 0 ? super.get(spinner, property) : spinner.getValue(FIELDS[index]);
    }
  }

}
