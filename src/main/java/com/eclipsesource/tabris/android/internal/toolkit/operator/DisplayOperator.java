package com.eclipsesource.tabris.android.internal.toolkit.operator;

import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_BOUNDS;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_FOCUS_CONTROL;

import android.view.View;

import com.eclipsesource.tabris.android.R;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.view.Display;
import com.eclipsesource.tabris.client.core.operation.CreateOperation;
import com.eclipsesource.tabris.client.core.util.ValidationUtil;

import java.util.Arrays;

/**
 * Operator for the display, the root view of the activity layout. The view is registered as
 * "rwt.widgets.Display" when the operator is built, so it exists before any script runs; a create
 * registers it under the given id instead. It sends "Resize" when its size changes.
 */
public class DisplayOperator extends AbstractAndroidOperator {

  public static final String TYPE = "rwt.widgets.Display";

  public DisplayOperator( TabrisActivity activity ) {
    super(activity);
    // The display is registered under its type name as id, so scripts can reach it before any
    // create arrives.
    getObjectRegistry().register(TYPE, getDisplay(), TYPE);
  }

  @Override
  public String getType() {
    return TYPE;
  }

  @Override
  public void create( CreateOperation operation ) {
    ValidationUtil.validateCreateOperation(operation);
    Display display = getDisplay();
    // A create moves the one display view to the new id; the old id is dropped first so the view
    // is not held under two ids.
    String id = getObjectId(display);
    if (id != null) {
      getObjectRegistry().unregister(id);
    }
    getObjectRegistry().register(operation.getTarget(), display, TYPE);
  }

  /** "bounds" is [0, 0, width, height] in dp; "focusControl" is the id of the focused widget. */
  @Override
  public Object get( String target, String property ) {
    Display display = findObjectById(target, Display.class);
    if (PROP_BOUNDS.equals(property)) {
      // The origin is always 0, 0; width and height are converted from px to dp.
      return Arrays.asList(0, 0,
                           getWidgetToolkit().divideByDensityFactor(display.getWidth()),
                           getWidgetToolkit().divideByDensityFactor(display.getHeight()));
    } else if (PROP_FOCUS_CONTROL.equals(property)) {
      View focused = display.findFocus();
      // Yields null when no view in the display has focus.
      return focused == null ? null : getObjectId(focused);
    }
    return null;
  }

  private Display getDisplay() {
    return (Display)getActivity().findViewById(R.id.display);
  }

}
