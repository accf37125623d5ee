/*
 * Exposes create, get, set, call, listen and destroy requests on objects addressed by a string id,
 * plus loading scripts by name. Each object request checks its arguments for null and forwards
 * them to the OperationDispatcher. Any Throwable raised is caught and turned into a single console
 * warning, so no failure reaches the caller. On failure, get and call return null instead. load
 * goes through the resource loader and, when debug support exists, reports each loaded script to
 * it.
 */
package com.eclipsesource.tabris.android.internal.javascript;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.OperationBeanOperationDelegate;
import com.eclipsesource.tabris.android.internal.OperationDispatcher;
import com.eclipsesource.tabris.android.internal.TabrisOperationDelegate;
import com.eclipsesource.tabris.client.core.util.ParamCheck;

import java.util.Arrays;

public class NativeBridge {

  /**
   * Read on every failure, for the debug-mode flag and for the object registry used to name the
   * target type in warnings; load also reads its debug support.
   */
  private TabrisActivity activity;
  private final Console console;
  private final JSResourceLoader resourceLoader;
  private final OperationDispatcher operationDispatcher;

  public NativeBridge(TabrisActivity activity, Console console, JSResourceLoader resourceLoader) {
    // Builds the default dispatcher from the same activity; the package-visible constructor lets a
    // prepared dispatcher be passed in instead.
    this(activity, console, resourceLoader, createOperationDispatcher(activity));
  }

  NativeBridge(TabrisActivity activity, Console console, JSResourceLoader resourceLoader, OperationDispatcher operationDispatcher) {
    this.activity = ParamCheck.notNull(activity, TabrisActivity.class);
    this.console = ParamCheck.notNull(console, Console.class);
    this.resourceLoader = ParamCheck.notNull(resourceLoader, JSResourceLoader.class);
    this.operationDispatcher = operationDispatcher;
  }

  private static OperationDispatcher createOperationDispatcher(TabrisActivity activity) {
    // Both delegates are handed to the dispatcher in this order: the operation-bean delegate
    // first, then the one bound to the activity.
    return new OperationDispatcher(activity, Arrays.asList(new OperationBeanOperationDelegate(), new TabrisOperationDelegate(activity)));
  }

  public void create(String id, String type, Object properties) {
    try {
      ParamCheck.notNull(id, "id");
      ParamCheck.notNull(type, "type");
      ParamCheck.notNull(properties, "properties");
      // A null argument fails in ParamCheck before this line and ends up as a warning like any
      // dispatcher error.
      operationDispatcher.create(id, type, properties);
    } catch (Throwable t) {
      log(id, type, t, "Could not create object");
    }
  }

  public String load(String scriptName) {
    String result = resourceLoader.load(scriptName);
    // Only a non-null script is reported; a missing script still returns null to the caller.
    if (activity.getDebugSupport() != null && result != null) {
      activity.getDebugSupport().resourceLoaded(scriptName, result);
    }
    return result;
  }

  public Object get(String id, String property) {
    Object result = null;
    try {
      ParamCheck.notNull(id, "id");
      ParamCheck.notNull(property, "property");
      // A null result is ambiguous: it may be the property's value or the sign of a caught
      // failure.
      result = operationDispatcher.get(id, property);
    } catch (Throwable t) {
      log(id, property, t, "Could not get property");
    }
    return result;
  }

  public void set(String id, Object properties) {
    try {
      ParamCheck.notNull(id, "id");
      ParamCheck.notNull(properties, "properties");
      operationDispatcher.set(id, properties);
    } catch (Throwable t) {
      // No subject is passed, so the warning has no quoted part, only the message, target type and
      // reason.
      log(id, null, t, "Could not set properties");
    }
  }

  public Object call(String id, String method, Object properties) {
    Object result = null;
    try {
      ParamCheck.notNull(id, "id");
      ParamCheck.notNull(method, "method");
      ParamCheck.notNull(properties, "properties");
      result = operationDispatcher.call(id, method, properties);
    } catch (Throwable t) {
      log(id, method, t, "Could not call method");
    }
    return result;
  }

  public void listen(String id, String eventName, boolean listen) {
    try {
      ParamCheck.notNull(id, "id");
      ParamCheck.notNull(eventName, "event");
      operationDispatcher.listen(id, eventName, listen);
    } catch (Throwable t) {
      log(id, eventName, t, "Could not listen to event");
    }
  }

  public void destroy(String id) {
    try {
      ParamCheck.notNull(id, "id");
      operationDispatcher.destroy(id);
    } catch (Throwable t) {
      // The id is passed as the subject, so the warning quotes the id itself, e.g. Could not
      // destroy id "w3" on Button.
      log(id, id, t, "Could not destroy id");
    }
  }

  private void log(String id, String subject, Throwable throwable, String message) {
    // The stack trace is printed only in debug mode, but the console warning below is written
    // every time.
    if(activity.isDebugMode()) {
      throwable.printStackTrace();
    }
    console.warn(createWarning(message, subject, throwable, id));
  }

  private String createWarning(String message, String subject, Throwable throwable, String id) {
    // Example: message "Could not call method", subject "focus", a registered type "Button" and
    // reason "boom" give: Could not call method "focus" on Button (Reason: boom).
    StringBuilder result = new StringBuilder();
    result.append(message);
    appendSubject(subject, result);
    appendTarget(id, result);
    appendReason(throwable, result);
    return result.toString();
  }

  private void appendTarget(String id, StringBuilder result) {
    // When the registry knows no type for the id, the " on <type>" part is left out.
    String type = activity.getWidgetToolkit().getObjectRegistry().getObjectType(id);
    if (type != null) {
      result.append(" on ");
      result.append(type);
    }
  }

  private void appendSubject(String subject, StringBuilder result) {
    if (subject != null && !subject.isEmpty()) {
      result.append(" \"");
      result.append(subject);
      result.append("\"");
    }
  }

  private void appendReason(Throwable throwable, StringBuilder result) {
    String reason = throwable.getMessage();
    // A Throwable with a null or empty message adds no "(Reason: ...)" part.
    if (reason != null && !reason.isEmpty()) {
      result.append(" (Reason: ");
      result.append(reason);
      result.append(")");
    }
  }

}
