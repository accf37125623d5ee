package com.eclipsesource.tabris.android.internal.toolkit.operator;

import android.view.ViewGroup;

import com.eclipsesource.tabris.android.R;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.property.IPropertyHandler;
import com.eclipsesource.tabris.android.internal.toolkit.property.ShellPropertyHandler;
import com.eclipsesource.tabris.android.internal.toolkit.view.Shell;
import com.eclipsesource.tabris.client.core.operation.CreateOperation;
import com.eclipsesource.tabris.client.core.operation.DestroyOperation;
import com.eclipsesource.tabris.client.core.util.ValidationUtil;

import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_PARENT;

/**
 * Operator for shells. A shell without a parent goes into the display, above the shells created
 * before it, and takes the back key while it is the top most visible one.
 */
public class ShellOperator extends AbstractWidgetOperator {

  public static final String TYPE = "rwt.widgets.Shell";

  private final IPropertyHandler propertyHandler;

  public ShellOperator( TabrisActivity activity ) {
    super( activity );
    propertyHandler = new ShellPropertyHandler<Shell>( activity );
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
    ValidationUtil.validateCreateOperation( operation );
    // A create without properties counts as parentless, so the shell goes into the display.
    Shell shell = new Shell( getActivity() );
    // The shell needs layout params from its parent before the mode is applied.
    if( operation.getProperties() == null || !operation.getProperties().hasProperty( PROP_PARENT ) ) {
      ( ( ViewGroup )getActivity().findViewById( R.id.display ) ).addView( shell );
    }
    // The shell is added to the display before the view is initiated, so each new shell lands
    // above those added earlier.
    initiateNewView( operation, shell );
    // The key listener is added after the view is initiated. It is removed in destroy.
    getWidgetToolkit().addKeyEventListener( shell );
  }

  @Override
  public void destroy( DestroyOperation operation ) {
    ValidationUtil.validateDestroyOperation( operation );
    // The listener is removed before the base destroy, while the shell can still be found by its
    // id.
    getWidgetToolkit().removeKeyEventListener( findObjectById( operation.getTarget(), Shell.class ) );
    super.destroy( operation );
  }

}
