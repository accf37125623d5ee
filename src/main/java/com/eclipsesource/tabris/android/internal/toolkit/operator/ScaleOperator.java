package com.eclipsesource.tabris.android.internal.toolkit.operator;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.property.IPropertyHandler;
import com.eclipsesource.tabris.android.internal.toolkit.property.ViewPropertyHandler;
import com.eclipsesource.tabris.android.internal.toolkit.view.Scale;
import com.eclipsesource.tabris.android.internal.toolkit.view.ScaleChangeListener;
import com.eclipsesource.tabris.client.core.model.Properties;
import com.eclipsesource.tabris.client.core.operation.CreateOperation;
import com.eclipsesource.tabris.client.core.operation.ListenOperation;
import com.eclipsesource.tabris.client.core.util.ParamCheck;

import static com.eclipsesource.tabris.client.core.ProtocolConstants.*;

/**
 * Operator for sliders with minimum, maximum and selection. The change listener is attached at
 * creation; it reports user moves only, and only to an app that listens to "Selection".
 */
public class ScaleOperator extends AbstractWidgetOperator {

  public static final String TYPE = "rwt.widgets.Scale";
  private final IPropertyHandler propertyHandler;

  public ScaleOperator(TabrisActivity activity) {
    super(activity);
    // One handler instance serves every scale this operator creates.
    propertyHandler = new ScalePropertyHandler(activity);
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
    Scale scale = new Scale(getActivity());
    // Attached before the view is registered, and kept for the widget's life. The empty listen
    // overrides below leave it in place.
    scale.setOnSeekBarChangeListener(new ScaleChangeListener(getActivity()));
    initiateNewView(operation, scale);
  }

  /**
   * Intentionally empty, so that listening cannot attach a second change listener.
   */
  @Override
  protected void attachSelectionListener(ListenOperation operation) {
    // the change listener is attached at creation
  }

  /**
   * Intentionally empty, so that unlistening cannot detach the listener set at creation.
   */
  @Override
  protected void removeSelectionListener(ListenOperation operation) {
    // the change listener is attached at creation
  }

  private static class ScalePropertyHandler extends ViewPropertyHandler<Scale> {

    ScalePropertyHandler(TabrisActivity activity) {
      super(activity);
    }

    /**
     * The range is applied before the selection (set last by the base handler), so a selection
     * beyond the old range is not clamped.
     */
    @Override
    public void set(Scale scale, Properties properties) {
      Integer minimum = properties.getInteger(PROP_MINIMUM);
      // An absent bound keeps its current value; only the bounds that are given change.
      if (minimum != null) {
        scale.setMin(minimum);
      }
      Integer maximum = properties.getInteger(PROP_MAXIMUM);
      if (maximum != null) {
        scale.setMax(maximum);
      }
      super.set(scale, properties);
    }

    @Override
    protected void setSelection(Scale scale, Properties properties) {
      Integer selection = properties.getInteger(PROP_SELECTION);
      // An absent selection leaves the current progress untouched.
      if (selection != null) {
        scale.setProgress(selection);
      }
    }

    @Override
    protected Object getSelection(Scale scale) {
      // Selection, minimum and maximum are all read through the getOriginal accessors.
      return scale.getOriginalProgress();
    }

    @Override
    public Object get(Scale scale, String property) {
      switch (ParamCheck.notNull(property, "property")) {
        case PROP_MINIMUM:
          return scale.getOriginalMin();
        case PROP_MAXIMUM:
          return scale.getOriginalMax();
        default:
          return super.get(scale, property);
      }
    }
  }

}
