package com.eclipsesource.tabris.android.internal;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.client.core.IOperator;
import com.eclipsesource.tabris.client.core.IWidgetToolkit;
import com.eclipsesource.tabris.client.core.RemoteObject;
import com.eclipsesource.tabris.client.core.util.ParamCheck;

/**
 * Fallback for operators that are plain IOperators (not IOperationOperators): such an operator
 * offers nothing to create, get, set or call with, so those calls fail with a message naming its
 * type. What needs only the registries is done here: listen switches the event on the object's
 * RemoteObject, and destroy unregisters the object and its listeners.
 */
public class TabrisOperationDelegate implements IOperationDelegate {

  private final TabrisActivity activity;

  public TabrisOperationDelegate(final TabrisActivity activity) {
    this.activity = ParamCheck.notNull(activity, TabrisActivity.class);
  }

  @Override
  public boolean canHandle(final IOperator operator) {
    // Takes every operator, so it only works as the last delegate. Placed earlier, it hides the
    // delegates after it.
    return operator != null;
  }

  @Override
  public void create(final IOperator operator, final String id, final String type, final Object properties) {
    throw unsupported(operator, "create");
  }

  @Override
  public Object get(final IOperator operator, final String id, final String property) {
    throw unsupported(operator, "get");
  }

  @Override
  public void set(final IOperator operator, final String id, final Object properties) {
    throw unsupported(operator, "set");
  }

  @Override
  public Object call(final IOperator operator, final String id, final String method, final Object properties) {
    throw unsupported(operator, "call");
  }

  @Override
  public void listen(final IOperator operator, final String id, final String event, final boolean listen) {
    RemoteObject remoteObject = getWidgetToolkit().getObjectRegistry().getRemoteObject(id);
    // Same failure as the dispatcher's for an id that is not registered.
    ParamCheck.ensureState(remoteObject != null, "Unknown object \"" + id + "\"");
    if (listen) {
      remoteObject.addListen(event);
    } else {
      remoteObject.removeListen(event);
    }
  }

  @Override
  public void destroy(final IOperator operator, final String id) {
    // No existence check here, because the dispatcher has already resolved this id's type.
    getWidgetToolkit().getObjectRegistry().unregister(id);
    getWidgetToolkit().getListenerRegistry().unregisterAll(id);
  }

  private UnsupportedOperationException unsupported(final IOperator operator, final String action) {
    // For example: The operator of type "X" does not support create.
    return new UnsupportedOperationException("The operator of type \"" + operator.getType() + "\" does not support " + action);
  }

  private IWidgetToolkit getWidgetToolkit() {
    return activity.getWidgetToolkit();
  }

}
