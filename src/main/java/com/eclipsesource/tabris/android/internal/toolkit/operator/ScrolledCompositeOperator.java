/*
 * Creates a vertical scroller view for each scrolled composite and routes all its property sets
 * and gets through one shared ObservableVerticalScrollViewPropertyHandler.
 */
package com.eclipsesource.tabris.android.internal.toolkit.operator;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.property.IPropertyHandler;
import com.eclipsesource.tabris.android.internal.toolkit.property.ObservableVerticalScrollViewPropertyHandler;
import com.eclipsesource.tabris.android.internal.toolkit.view.ObservableVerticalScrollView;
import com.eclipsesource.tabris.client.core.operation.CreateOperation;

/**
 * Operator for scrolled composites: a vertical scroller over its children whose "origin" is set
 * and read in device-independent units.
 */
public class ScrolledCompositeOperator extends AbstractWidgetOperator {

  public static final String TYPE = "rwt.widgets.ScrolledComposite";

  private final IPropertyHandler propertyHandler;

  public ScrolledCompositeOperator( TabrisActivity activity ) {
    super( activity );
    // getPropertyHandler ignores its argument and returns this one handler for every scroller.
    propertyHandler = new ObservableVerticalScrollViewPropertyHandler<ObservableVerticalScrollView>( activity );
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
    // Nothing is read from the create properties here; the operation and the new view go to
    // initiateNewView together.
    initiateNewView( operation, new ObservableVerticalScrollView( getActivity() ) );
  }

}
