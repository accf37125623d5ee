/*
 * Binds the drawer view from the activity layout to a remote object of type tabris.Drawer. The
 * constructor locks the drawer closed before any object exists. create registers that existing
 * view, listens for its key events and unlocks it; destroy undoes these steps and locks it again.
 * Both then ask the registered UI, if there is one, to refresh its navigation icon, and call
 * forwards open and close to the registered view.
 */
package com.eclipsesource.tabris.android.internal.toolkit.operator;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.eclipsesource.tabris.android.R;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.view.UI;
import com.eclipsesource.tabris.android.internal.toolkit.view.UIDrawer;
import com.eclipsesource.tabris.client.core.operation.CallOperation;
import com.eclipsesource.tabris.client.core.operation.CreateOperation;
import com.eclipsesource.tabris.client.core.operation.DestroyOperation;
import com.eclipsesource.tabris.client.core.util.ValidationUtil;

public class UIDrawerOperator extends AbstractAndroidOperator {

  public final static String TYPE = "tabris.Drawer";

  public UIDrawerOperator( TabrisActivity activity ) {
    super( activity );
    // Runs once per operator, so the user cannot swipe the drawer open until a drawer object is
    // created, and its shadow is drawn on the start edge.
    DrawerLayout drawerLayout = ( DrawerLayout )activity.findViewById( R.id.ui_drawer_layout );
    drawerLayout.setDrawerLockMode( DrawerLayout.LOCK_MODE_LOCKED_CLOSED );
    drawerLayout.setDrawerShadow( R.drawable.drawer_shadow, Gravity.START );
  }

  @Override
  public String getType() {
    return TYPE;
  }

  @Override
  public void create( CreateOperation operation ) {
    ValidationUtil.validateCreateOperation( operation );
    // No view is built here; the operation's id is attached to the drawer view already present in
    // the layout.
    UIDrawer uiDrawer = ( UIDrawer )getActivity().findViewById( R.id.ui_drawer );
    getWidgetToolkit().addKeyEventListener( uiDrawer );
    getObjectRegistry().register( operation.getTarget(), uiDrawer, operation.getType() );
    setDrawerLockMode( DrawerLayout.LOCK_MODE_UNLOCKED );
    updateUINavigationIcon();
  }

  @Override
  public void destroy( DestroyOperation operation ) {
    ValidationUtil.validateDestroyOperation( operation );
    // The view is looked up by id before the id is unregistered on the next line.
    getWidgetToolkit().removeKeyEventListener( findObjectById( operation.getTarget(), UIDrawer.class ) );
    getObjectRegistry().unregister( operation.getTarget() );
    setDrawerLockMode( DrawerLayout.LOCK_MODE_LOCKED_CLOSED );
    updateUINavigationIcon();
  }

  private void setDrawerLockMode( int lockMode ) {
    DrawerLayout drawerLayout = ( DrawerLayout )getActivity().findViewById( R.id.ui_drawer_layout );
    drawerLayout.setDrawerLockMode( lockMode );
  }

  private void updateUINavigationIcon() {
    // Skipped while no UI is registered, so a drawer created before the UI leaves the icon
    // unchanged.
    UI ui = getActivity().getWidgetToolkit().getObjectRegistry().getObjectByType( UI.class );
    if ( ui != null ) {
      ui.updateNavigationIcon();
    }
  }

  @Override
  public Object call( CallOperation operation ) {
    ValidationUtil.validateCallOperation( operation );
    UIDrawer drawer = findObjectById( operation.getTarget(), UIDrawer.class );
    // Other method names are ignored, and every call returns null.
    switch( operation.getMethod() ) {
      case "open":
        drawer.open();
        break;
      case "close":
        drawer.close();
        break;
    }
    return null;
  }

}
