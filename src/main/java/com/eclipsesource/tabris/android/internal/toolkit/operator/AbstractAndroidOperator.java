/*
 * Base for operators whose client is a TabrisActivity, giving subclasses typed access to the
 * activity and its widget toolkit. A set or get looks up the target by id and routes the
 * properties through the handler returned by getPropertyHandler. This class returns no handler, so
 * set changes nothing and get yields null unless a subclass overrides that method. A listen runs
 * the inherited handling, validates the operation and then updates the listen state on the remote
 * object.
 */
package com.eclipsesource.tabris.android.internal.toolkit.operator;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.IAndroidWidgetToolkit;
import com.eclipsesource.tabris.android.internal.toolkit.property.IPropertyHandler;
import com.eclipsesource.tabris.client.core.AbstractOperator;
import com.eclipsesource.tabris.client.core.operation.ListenOperation;
import com.eclipsesource.tabris.client.core.operation.SetOperation;
import com.eclipsesource.tabris.client.core.util.ValidationUtil;

public abstract class AbstractAndroidOperator extends AbstractOperator<TabrisActivity> {

  public AbstractAndroidOperator(final TabrisActivity activity) {
    super(activity);
  }

  protected TabrisActivity getActivity() {
    return getClient();
  }

  protected IAndroidWidgetToolkit getWidgetToolkit() {
    return this.getActivity().getWidgetToolkit();
  }

  protected IPropertyHandler getPropertyHandler(final Object target) {
    // Returning null here makes set a no-op and get return null, for any target.
    return null;
  }

  @Override
  public void set(final SetOperation operation) {
    ValidationUtil.validateSetOperation(operation);
    // An unknown target is null here; the handlers reject a null target.
    Object target = findObjectById(operation.getTarget(), Object.class);
    IPropertyHandler handler = getPropertyHandler(target);
    if (handler != null) {
      handler.set(target, operation.getProperties());
    }
  }

  @Override
  public Object get(String targetId, String property) {
    Object target = findObjectById(targetId, Object.class);
    IPropertyHandler handler = getPropertyHandler(target);
    // Without a handler the value is null, the same as for an unset property.
    return handler != null ? handler.get(target, property) : null;
  }

  @Override
  public void listen(final ListenOperation operation) {
    // The inherited listen runs before validation, and the remote object is updated only after
    // validation has run.
    super.listen(operation);
    ValidationUtil.validateListenOperation(operation);
    updateListenOnRemoteObject(operation);
  }

}
