/*
 * Manages Timer objects. Create builds one, applies delay and repeat, and registers it under the
 * Timer type; set reapplies those two properties. Call starts or cancels the timer, and destroy
 * cancels it before unregistering.
 */
package com.eclipsesource.tabris.android.internal.toolkit.operator;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.view.Timer;
import com.eclipsesource.tabris.client.core.model.Properties;
import com.eclipsesource.tabris.client.core.operation.CallOperation;
import com.eclipsesource.tabris.client.core.operation.CreateOperation;
import com.eclipsesource.tabris.client.core.operation.DestroyOperation;
import com.eclipsesource.tabris.client.core.operation.SetOperation;
import com.eclipsesource.tabris.client.core.util.ValidationUtil;

public class TimerOperator extends AbstractAndroidOperator {

  private static final String METHOD_CANCEL = "cancel";
  private static final String METHOD_START = "start";
  public static final String TYPE = "tabris.Timer";

  public TimerOperator(TabrisActivity activity) {
    super(activity);
  }

  @Override
  public String getType() {
    return TYPE;
  }

  @Override
  public void create(CreateOperation operation) {
    ValidationUtil.validateCreateOperation(operation);
    // Properties are applied before the timer is registered. Registration uses TYPE rather than
    // the operation's type.
    Timer timer = new Timer(getActivity());
    applyProperties(timer, operation.getProperties());
    getObjectRegistry().register(operation.getTarget(), timer, TYPE);
  }

  @Override
  public void set(SetOperation operation) {
    ValidationUtil.validateSetOperation(operation);
    Timer timer = findObjectById(operation.getTarget(), Timer.class);
    applyProperties(timer, operation.getProperties());
  }

  private void applyProperties(Timer timer, Properties properties) {
    setDelay(timer, properties);
    setRepeat(timer, properties);
  }

  /**
   * An absent delay keeps the current one. For example, a set carrying only repeat true leaves an
   * earlier delay of 500 in place.
   */
  private void setDelay(Timer timer, Properties properties) {
    Integer delay = properties.getInteger("delay");
    if (delay != null) {
      timer.setDelay(delay);
    }
  }

  /**
   * Same rule as setDelay: only a present repeat value changes the timer.
   */
  private void setRepeat(Timer timer, Properties properties) {
    Boolean repeat = properties.getBoolean("repeat");
    if (repeat != null) {
      timer.setRepeat(repeat);
    }
  }

  @Override
  public Object call(CallOperation operation) {
    ValidationUtil.validateCallOperation(operation);
    Timer timer = findObjectById(operation.getTarget(), Timer.class);
    // Only "start" and "cancel" have an effect; any other method name is ignored, and call always
    // returns null.
    switch (operation.getMethod()) {
      case METHOD_START: timer.start(); break;
      case METHOD_CANCEL: timer.cancel(); break;
    }
    return null;
  }

  @Override
  public void destroy(DestroyOperation operation) {
    ValidationUtil.validateDestroyOperation(operation);
    Timer timer = findObjectById(operation.getTarget(), Timer.class);
    // Cancelled first, so a running timer stops before its id leaves the registry.
    timer.cancel();
    getObjectRegistry().unregister(operation.getTarget());
  }

}
