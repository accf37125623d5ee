/*
 * Builds one Composite view per create and applies properties through one CompositePropertyHandler
 * shared by all composites. Calls and listen operations are not overridden here, so the widget
 * base handles them.
 */
package com.eclipsesource.tabris.android.internal.toolkit.operator;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.property.CompositePropertyHandler;
import com.eclipsesource.tabris.android.internal.toolkit.property.IPropertyHandler;
import com.eclipsesource.tabris.android.internal.toolkit.view.Composite;
import com.eclipsesource.tabris.client.core.operation.CreateOperation;

/**
 * Operator for composites, containers whose children are placed by their layout data. Resize and
 * touch events come from the widget base.
 */
public class CompositeOperator extends AbstractWidgetOperator {

  public static final String TYPE = "rwt.widgets.Composite";

  private final IPropertyHandler propertyHandler;

  public CompositeOperator( TabrisActivity activity ) {
    super( activity );
    // The handler is typed for Composite, and one instance serves every composite view this
    // operator creates.
    propertyHandler = new CompositePropertyHandler<Composite>( activity );
  }

  @Override
  public String getType() {
    return TYPE;
  }

  @Override
  protected IPropertyHandler getPropertyHandler( Object view ) {
    return propertyHandler;
  }

  @Override
  public void create( CreateOperation operation ) {
    // The create operation's properties go straight to initiateNewView, with no validation step
    // beforehand.
    initiateNewView( operation, new Composite( getActivity() ) );
  }

}
