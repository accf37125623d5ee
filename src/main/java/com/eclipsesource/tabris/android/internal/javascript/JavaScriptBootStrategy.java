/*
 * Boots a JavaScript-driven app on top of the V8 bridge. The factory methods give the messaging
 * layer a sender that forwards to the bridge and a widget toolkit whose image provider shares the
 * URI builder. run then performs start-up in a fixed order: developer console, debug hooks,
 * operators, the device object, patch cleanup, and finally the bundled scripts followed by bridge
 * start. The same URI builder also goes to the browser and HTTP request operators, so relative
 * paths resolve alike everywhere. A script failure is shown in a JavaScriptErrorDialog instead of
 * being thrown.
 */
package com.eclipsesource.tabris.android.internal.javascript;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;

import com.eclipsesource.tabris.android.R;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.debug.IDebugSupport;
import com.eclipsesource.tabris.android.internal.IBootStrategy;
import com.eclipsesource.tabris.android.internal.toolkit.AndroidWidgetToolkit;
import com.eclipsesource.tabris.android.internal.toolkit.DeveloperConsoleDrawer;
import com.eclipsesource.tabris.android.internal.toolkit.DeveloperConsoleView;
import com.eclipsesource.tabris.android.internal.toolkit.Device;
import com.eclipsesource.tabris.android.internal.toolkit.IAbsoluteUriBuilder;
import com.eclipsesource.tabris.android.internal.toolkit.IAndroidWidgetToolkit;
import com.eclipsesource.tabris.android.internal.toolkit.ImageProvider;
import com.eclipsesource.tabris.android.internal.toolkit.OperatorLoader;
import com.eclipsesource.tabris.android.internal.toolkit.operator.AppOperator;
import com.eclipsesource.tabris.android.internal.toolkit.operator.BrowserOperator;
import com.eclipsesource.tabris.android.internal.toolkit.operator.DeviceOperator;
import com.eclipsesource.tabris.android.internal.toolkit.operator.HttpRequestOperator;
import com.eclipsesource.tabris.client.core.IMessageSender;
import com.eclipsesource.tabris.client.core.model.Properties;
import com.eclipsesource.tabris.client.core.util.ParamCheck;

public class JavaScriptBootStrategy implements IBootStrategy {

  private final TabrisActivity activity;
  private final JavaScriptApp javaScriptApp;
  private final V8JavaScriptBridge javaScriptBridge;
  private final PatchManager patchManager;
  private final Console console;
  private final IAbsoluteUriBuilder uriBuilder;

  public JavaScriptBootStrategy( TabrisActivity activity,
                                 JavaScriptApp javaScriptApp,
                                 V8JavaScriptBridge javaScriptBridge,
                                 Console console,
                                 PatchManager patchManager,
                                 IAbsoluteUriBuilder uriBuilder ) {
    this.activity = ParamCheck.notNull(activity, TabrisActivity.class);
    this.javaScriptApp = ParamCheck.notNull(javaScriptApp, JavaScriptApp.class);
    this.javaScriptBridge = ParamCheck.notNull(javaScriptBridge, V8JavaScriptBridge.class);
    this.patchManager = ParamCheck.notNull(patchManager, PatchManager.class);
    this.console = ParamCheck.notNull(console, Console.class);
    this.uriBuilder = ParamCheck.notNull(uriBuilder, IAbsoluteUriBuilder.class);
  }

  @Override
  public IMessageSender createMessageSender() {
    return new JavaScriptMessageSender(javaScriptBridge);
  }

  @Override
  public IAndroidWidgetToolkit createWidgetToolkit() {
    // The toolkit is bound to the message queue of the thread calling this method.
    final AndroidWidgetToolkit toolkit = new AndroidWidgetToolkit(activity, Looper.myQueue());
    toolkit.setImageProvider(new ImageProvider(activity, uriBuilder));
    return toolkit;
  }

  @Override
  public void run() {
    // initOperators runs before initDevice, which fetches the device operator from the registry,
    // and scripts run last so they find the console listeners, operators and device already in
    // place.
    enableDeveloperConsole();
    enableDebugSupport();
    initOperators();
    initDevice(activity.getWidgetToolkit());
    patchManager.deleteOutdatedPatches();
    runJavaScript();
  }

  private void enableDeveloperConsole() {
    Intent intent = activity.getIntentOfCreate();
    // The developer console is enabled only when the creating Intent carries "devMode" set to
    // true; the default is false.
    if (intent.getBooleanExtra("devMode", false)) {
      DeveloperConsoleDrawer drawer = (DeveloperConsoleDrawer)activity.findViewById(R.id.developer_console_drawer);
      // Unlocking lets the drawer open, and adding it as a key event listener lets it react to key
      // presses.
      drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
      activity.getWidgetToolkit().addKeyEventListener(drawer);
      DeveloperConsoleView developerConsoleView = (DeveloperConsoleView)activity.findViewById(R.id.developer_console);
      developerConsoleView.setJavaScriptBridge(javaScriptBridge);
      // As a listener, the developer view receives every message the Console formats from here on.
      console.addConsoleListener(developerConsoleView);
    }
  }

  void enableDebugSupport() {
    // With no debug support this returns null and the whole step is skipped.
    IDebugSupport debug = activity.getDebugSupport();
    if (debug != null) {
      // new Handler() binds to the looper of the thread running this method.
      debug.setJavaScriptEvaluator(new V8JavaScriptEvaluator(new Handler(), javaScriptBridge));
      debug.setJavaScriptBridge(javaScriptBridge);
      debug.setConsole(console);
    }
  }

  private void initOperators() {
    OperatorLoader operatorLoader = new OperatorLoader(activity);
    operatorLoader.loadInternalOperators();
    operatorLoader.loadExternalOperators();
    operatorLoader.registerOperator(new BrowserOperator(activity, uriBuilder));
    operatorLoader.registerOperator(new AppOperator(activity));
    operatorLoader.registerOperator(new HttpRequestOperator(activity, uriBuilder));
  }

  private void initDevice( IAndroidWidgetToolkit widgetToolkit ) {
    // The cast requires the registry entry under "tabris.Device" to be a DeviceOperator; anything
    // else throws ClassCastException.
    DeviceOperator deviceOperator = (DeviceOperator)widgetToolkit.getOperatorRegistry().get("tabris.Device");
    // Creates the device with id and type both "tabris.Device" and no properties; getDevice reads
    // it back from the object registry under that id.
    deviceOperator.create("tabris.Device", "tabris.Device", new Properties());
  }

  private void runJavaScript() {
    try {
      // Scripts are evaluated in getFiles insertion order; an exception stops the remaining
      // scripts and skips start.
      for (String script : javaScriptApp.getFiles().values()) {
        javaScriptBridge.evaluateScript(script);
      }
      javaScriptBridge.start();
    } catch (Exception e) {
      new JavaScriptErrorDialog(activity).show(e);
    }
  }

  Device getDevice() {
    return activity.getWidgetToolkit().getObjectRegistry().getObject("tabris.Device", Device.class);
  }

}
