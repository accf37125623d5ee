/*
 * Routes each call from the JavaScript side. An operator is resolved through the widget toolkit's
 * registries, then the first IOperationDelegate in list order whose canHandle accepts it carries
 * out the call. The toolkit is fetched from the activity on every lookup rather than held, so the
 * dispatcher always uses whatever toolkit the activity returns at that moment.
 */
package com.eclipsesource.tabris.android.internal;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.client.core.IOperator;
import com.eclipsesource.tabris.client.core.IWidgetToolkit;
import com.eclipsesource.tabris.client.core.util.ParamCheck;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the operator for a call (by type for create, by the type the id was registered under
 * otherwise) and hands the call to the first delegate that takes that operator. A lookup that
 * finds nothing throws with a message naming the type or id.
 */
public class OperationDispatcher {

  private final TabrisActivity activity;
  /**
   * A copy of the constructor argument whose order decides priority. A specific delegate must come
   * before a catch-all such as TabrisOperationDelegate, which accepts any non-null operator.
   */
  private final List<IOperationDelegate> delegates;

  public OperationDispatcher(final TabrisActivity activity, final List<IOperationDelegate> delegates) {
    this.activity = ParamCheck.notNull(activity, TabrisActivity.class);
    this.delegates = new ArrayList<>(ParamCheck.notNull(delegates, "delegates"));
  }

  public void create(final String id, final String type, final Object properties) {
    // create is the only call that looks up by type, since it names the type and does not go
    // through the object registry for its id.
    IOperator operator = getOperatorForType(type);
    getDelegate(operator).create(operator, id, type, properties);
  }

  public Object get(final String id, final String property) {
    IOperator operator = getOperatorForId(id);
    return getDelegate(operator).get(operator, id, property);
  }

  public void set(final String id, final Object properties) {
    IOperator operator = getOperatorForId(id);
    getDelegate(operator).set(operator, id, properties);
  }

  public Object call(final String id, final String method, final Object properties) {
    IOperator operator = getOperatorForId(id);
    return getDelegate(operator).call(operator, id, method, properties);
  }

  public void listen(final String id, final String event, final boolean listen) {
    IOperator operator = getOperatorForId(id);
    getDelegate(operator).listen(operator, id, event, listen);
  }

  public void destroy(final String id) {
    IOperator operator = getOperatorForId(id);
    getDelegate(operator).destroy(operator, id);
  }

  private IOperator getOperatorForId(final String id) {
    // The registry maps an id to the type the object was created with. For example, id "w1"
    // created as "Button" resolves to the operator registered for "Button".
    String type = getWidgetToolkit().getObjectRegistry().getObjectType(id);
    // Fails with the unknown id in the message before any delegate is asked.
    ParamCheck.ensureState(type != null, "Unknown object \"" + id + "\"");
    return getOperatorForType(type);
  }

  private IOperator getOperatorForType(final String type) {
    IOperator operator = getWidgetToolkit().getOperatorRegistry().get(type);
    ParamCheck.ensureState(operator != null, "Unknown type \"" + type + "\"");
    return operator;
  }

  /**
   * Linear scan in list order; if nothing matches, it throws naming the operator's type.
   */
  private IOperationDelegate getDelegate(final IOperator operator) {
    for (IOperationDelegate delegate : delegates) {
      if (delegate.canHandle(operator)) {
        return delegate;
      }
    }
    throw new IllegalStateException("No delegate for the operator of type \"" + operator.getType() + "\"");
  }

  private IWidgetToolkit getWidgetToolkit() {
    return activity.getWidgetToolkit();
  }

}
