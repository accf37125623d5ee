/*
 * Maps the protocol onto one App object per create. The App is registered and subscribed to app
 * state and key events when it is created, answers the property reads listed in get, and runs the
 * reload and patch install calls. destroy unsubscribes it before the base class unregisters it.
 */
package com.eclipsesource.tabris.android.internal.toolkit.operator;

import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_APP_ID;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_RELOAD;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_RESOURCE_BASE_URL;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_TABRIS_JS_VERSION;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_URL;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_VERSION;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_VERSION_ID;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.nativeaccess.App;
import com.eclipsesource.tabris.client.core.operation.CallOperation;
import com.eclipsesource.tabris.client.core.operation.CreateOperation;
import com.eclipsesource.tabris.client.core.operation.DestroyOperation;
import com.eclipsesource.tabris.client.core.util.ValidationUtil;

/**
 * Operator for the app object: its lifecycle, back navigation and patch events, its version and
 * resource base URL, and the "reload" and "installPatch" ({url}) calls.
 */
public class AppOperator extends AbstractAndroidOperator {

  public static final String TYPE = "tabris.App";
  /** The version of the JavaScript module "tabris" this runtime works with. */
  public static final String TABRIS_JS_VERSION = "1.0.0";
  private static final String METHOD_INSTALL_PATCH = "installPatch";

  public AppOperator( TabrisActivity activity ) {
    super(activity);
  }

  @Override
  public String getType() {
    return TYPE;
  }

  @Override
  public void create( CreateOperation operation ) {
    ValidationUtil.validateCreateOperation(operation);
    // Each create makes a new App, so every registered id has its own instance and its own
    // listener subscriptions.
    App app = new App(getActivity(), getActivity().getPatchManager());
    getObjectRegistry().register(operation.getTarget(), app, TYPE);
    // From here until destroy the App receives the activity's lifecycle states and key events.
    getWidgetToolkit().addAppStateListener(app);
    getWidgetToolkit().addKeyEventListener(app);
  }

  @Override
  public Object get( String target, String property ) {
    App app = findObjectById(target, App.class);
    // Values come from the App except the tabris JS version, which is this class's constant; any
    // other property reads as null.
    switch (property) {
      case PROP_VERSION:
        return app.getVersion();
      case PROP_VERSION_ID:
        return app.getVersionId();
      case PROP_APP_ID:
        return app.getIdentifier();
      case PROP_RESOURCE_BASE_URL:
        return app.getResourceBaseUri();
      case PROP_TABRIS_JS_VERSION:
        return TABRIS_JS_VERSION;
      default:
        return null;
    }
  }

  @Override
  public Object call( CallOperation operation ) {
    ValidationUtil.validateCallOperation(operation);
    App app = findObjectById(operation.getTarget(), App.class);
    if (PROP_RELOAD.equals(operation.getMethod())) {
      app.restartApp();
    } else if (METHOD_INSTALL_PATCH.equals(operation.getMethod())) {
      app.installPatch(operation.getProperties().getStringChecked(PROP_URL));
    }
    // Methods other than these two are ignored, and no call returns a value.
    return null;
  }

  /** The app stops listening before it is unregistered, so no event finds it without its id. */
  @Override
  public void destroy( DestroyOperation operation ) {
    App app = findObjectById(operation.getTarget(), App.class);
    getWidgetToolkit().removeAppStateListener(app);
    getWidgetToolkit().removeKeyEventListener(app);
    super.destroy(operation);
  }

}
