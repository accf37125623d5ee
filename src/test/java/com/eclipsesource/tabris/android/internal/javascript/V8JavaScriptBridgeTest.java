/*
 * Runs scripts in the JavaScript engine through TestApp. It checks three things: module loading
 * and console formatting, how values convert between Java and JavaScript in both directions, and
 * error reporting from loadAndExecute and evaluateScript. Values are sent in as NotifyOperation
 * objects through the activity's message sender and read back with app.eval.
 */
package com.eclipsesource.tabris.android.internal.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eclipsesource.tabris.android.TestApp;
import com.eclipsesource.tabris.client.core.model.Properties;
import com.eclipsesource.tabris.client.core.operation.NotifyOperation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class V8JavaScriptBridgeTest {

  @Test
  public void runsAppModulesAndFormatsConsoleLevels() {
    // greeting.js sees its own __filename and loads data.json by relative path, so require
    // resolves both JavaScript and JSON modules.
    TestApp app = TestApp.start(
        "app.js", "var greeting = require('./lib/greeting');"
            + "console.log(greeting.text, greeting.data.n, tabris._client.get('tabris.App', 'tabrisJsVersion'));"
            + "console.info('info', 1, 2.5, undefined);"
            + "console.warn({k: [1, 'x']});"
            + "console.error(new Error('boom'));"
            + "console.debug([3, true, null], {k: undefined});",
        "lib/greeting.js", "exports.text = 'hello from ' + __filename; exports.data = require('../data.json');",
        "data.json", "{\"n\": 7}");

    // Formatting shown by the expected lines: undefined prints as null, objects print as {k: [1,
    // x]} with strings unquoted, and an Error prints as "Error: boom".
    assertEquals(Arrays.asList("LOG hello from /lib/greeting.js 7 1.0.0",
                               "INFO info 1 2.5 null",
                               "WARNING {k: [1, x]}",
                               "ERROR Error: boom",
                               "DEBUG 3 true null {k: null}"), app.console());
  }

  @Test
  public void mapsValuesBetweenJavaAndJavaScript() {
    TestApp app = TestApp.start("app.js", "tabris.on('tabris.App', 'pause', function(event) {"
        + "  window.received = event;"
        + "  return event.nested.list[1] === 'b' && typeof event.nested.list[0] === 'number';"
        + "});");
    Map<String, Object> nested = new LinkedHashMap<>();
    nested.put("list", Arrays.asList(1, "b"));
    // The nested Object[] arrives in JavaScript as an array whose first element has type number,
    // which the handler checks.
    Properties properties = new Properties("nested", new Properties("list", new Object[]{ 1, "b" }));
    properties.add("half", 0.5);

    // The handler's true return value comes back as the result of sendNotify.
    boolean handled = app.activity().getMessageSender().sendNotify(new NotifyOperation("tabris.App", "pause", properties));

    assertTrue(handled);
    Map<String, Object> expected = new LinkedHashMap<>();
    expected.put("nested", nested);
    expected.put("half", 0.5);
    // The event object is read back into Java as maps and lists, so a LinkedHashMap holding a List
    // is expected.
    assertEquals(expected, app.eval("received"));
    app.activity().getMessageSender().shutdown();
    // After shutdown, sendNotify returns false instead of reaching the handler.
    assertFalse(app.activity().getMessageSender().sendNotify(new NotifyOperation("tabris.App", "pause", properties)));
  }

  @Test
  public void loadAndExecuteReportsMissingFilesAndScriptErrorsThrow() {
    TestApp app = TestApp.start("app.js", "", "six.js", "6");

    assertEquals(true, app.eval("tabris._client.loadAndExecute('./missing.js', '', '').loadError"));
    // The prefix, the file content and the suffix are joined into "(function() { return 7 * 6;})",
    // and executeResult runs it, giving 42.
    assertEquals(42, app.eval("tabris._client.loadAndExecute('./six.js', '(function() { return 7 * ', ';})')"
                              + ".executeResult()"));
    try {
      app.activity().getMessageSender().evaluateScript("missingFunction()");
      fail();
    } catch (RuntimeException expected) {
      // A script error surfaces as a RuntimeException whose message names the failing call.
      assertTrue(expected.getMessage(), expected.getMessage().contains("missingFunction"));
    }
  }

}
