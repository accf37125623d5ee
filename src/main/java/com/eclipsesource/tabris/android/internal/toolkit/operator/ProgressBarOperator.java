/*
 * Builds the native view for each created progress bar and hands every later property set or get
 * to one shared ProgressBarPropertyHandler. The bar style, spinning or horizontal, comes from the
 * create operation alone.
 */
package com.eclipsesource.tabris.android.internal.toolkit.operator;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.property.IPropertyHandler;
import com.eclipsesource.tabris.android.internal.toolkit.property.ProgressBarPropertyHandler;
import com.eclipsesource.tabris.android.internal.toolkit.view.ProgressBar;
import com.eclipsesource.tabris.client.core.operation.CreateOperation;

import static com.eclipsesource.tabris.client.core.ProtocolConstants.CUSTOM_DATA_SPINNING_INDICATOR;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_CUSTOM_DATA;

/**
 * Operator for progress bars; the custom data flag "spinningIndicator" at creation makes a spinning
 * indicator instead of a horizontal bar.
 */
public class ProgressBarOperator extends AbstractWidgetOperator {

  public static final String TYPE = "rwt.widgets.ProgressBar";
  private final IPropertyHandler propertyHandler;

  public ProgressBarOperator(TabrisActivity activity) {
    super(activity);
    // getPropertyHandler returns this same instance for every view, whatever view is passed.
    propertyHandler = new ProgressBarPropertyHandler<>(activity);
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
    // The flag is read only at creation and goes straight into the view's constructor, so the
    // style is decided once per bar.
    boolean spinning = operation.getProperties().getPropertiesSafe(PROP_CUSTOM_DATA)
                                .getBooleanSafe(CUSTOM_DATA_SPINNING_INDICATOR);
    initiateNewView(operation, new ProgressBar(getActivity(), spinning));
  }

}
