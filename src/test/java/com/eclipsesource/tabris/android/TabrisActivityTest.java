package com.eclipsesource.tabris.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.eclipsesource.tabris.client.core.AbstractOperator;
import com.eclipsesource.tabris.client.core.IWidgetToolkit;
import com.eclipsesource.tabris.client.core.operation.CallOperation;
import com.eclipsesource.tabris.client.core.operation.CreateOperation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TabrisActivityTest {

  @Test
  public void developerConsoleOpensOnItsKeyAndRunsTypedJavaScript() {
    // window.x = 6 makes the typed "x * 7" print 42.
    TestApp app = TestApp.start("app.js", "console.info('booted'); window.x = 6;");
    DrawerLayout drawer = (DrawerLayout)app.activity().findViewById(R.id.developer_console_drawer);

    press(app, KeyEvent.KEYCODE_MENU);
    // The console's input field is assumed to be its second child.
    EditText input = (EditText)((LinearLayout)app.activity().findViewById(R.id.developer_console)).getChildAt(1);
    input.setText("x * 7");
    input.onEditorAction(EditorInfo.IME_ACTION_GO);

    assertTrue(drawer.isDrawerOpen(Gravity.END));
    List<String> console = app.console();
    assertTrue(console.contains("INFO booted"));
    // Typed input and its result are the last two console lines.
    assertEquals("INPUT x * 7", console.get(console.size() - 2));
    assertEquals("OUTPUT 42", console.get(console.size() - 1));
    // Back closes the open drawer and must not finish the activity.
    press(app, KeyEvent.KEYCODE_BACK);
    assertFalse(drawer.isDrawerOpen(Gravity.END));
    assertFalse(app.activity().isFinishing());
  }

  @Test
  public void scriptThrowingWhileBootingShowsJavaScriptError() {
    // The error thrown by broken.js must surface in an alert dialog that quotes the message.
    TestApp.start("package.json", "{\"main\": \"app.js\", \"tabris\": \"broken.js\"}",
                  "broken.js", "throw new Error('boom');");

    String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    assertTrue(message, message.startsWith("Could not execute JavaScript.") && message.contains("boom"));
  }

  @Test
  public void errorDialogClosesTheApp() {
    // An operator with a null type is what makes the error dialog appear in these tests.
    setOperators(NoTypeOperator.class);
    TestApp app = TestApp.start("app.js", "");

    // The negative button finishes the app without starting another activity.
    clickErrorDialog(app, DialogInterface.BUTTON_NEGATIVE);

    assertTrue(app.activity().isFinishing());
    assertNull(shadowOf(app.activity()).getNextStartedActivity());
  }

  @Test
  public void errorDialogRestartsTheApp() {
    setOperators(NoTypeOperator.class);
    TestApp app = TestApp.start("app.js", "");

    clickErrorDialog(app, DialogInterface.BUTTON_POSITIVE);

    assertTrue(app.activity().isFinishing());
    Intent restart = shadowOf(app.activity()).getNextStartedActivity();
    assertEquals(TabrisActivity.class.getName(), restart.getComponent().getClassName());
    // The restart carries the app again, so it does not have to reload.
    assertTrue(restart.hasExtra("javaScriptApp"));
  }

  @Test
  public void externalOperatorsAreBuiltWithEitherConstructor() {
    // String has neither constructor form; the app must still boot, and both test operators must
    // work.
    setOperators(ContextOperator.class, ActivityOperator.class, String.class);
    TestApp app = TestApp.start("app.js", "var c = tabris._client; c.create('a', 'test.Context', {}); c.create('b', 'test.Activity', {});"
                                          + "console.log(c.call('a', 'ping', {}), c.call('b', 'ping', {}));");

    assertTrue(app.console().toString(), app.console().contains("LOG ping test.Context ping test.Activity"));
  }

  static void press( TestApp app, int keyCode ) {
    // Down and up are both sent, as for a real key press.
    app.activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    app.activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    app.idle();
  }

  private static void clickErrorDialog( TestApp app, int button ) {
    AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    dialog.getButton(button).performClick();
    app.idle();
  }

  /**
   * Replaces all metadata with keys OPERATOR0, OPERATOR1, ... in argument order. Tests call it
   * before TestApp.start.
   */
  private static void setOperators( Class<?>... classes ) {
    Context context = RuntimeEnvironment.getApplication();
    ApplicationInfo info = shadowOf(context.getPackageManager())
        .getInternalMutablePackageInfo(context.getPackageName()).applicationInfo;
    info.metaData = new Bundle();
    for (int i = 0; i < classes.length; i++) {
      info.metaData.putString("com.eclipsesource.tabris.android.OPERATOR" + i, classes[i].getName());
    }
  }

  public static class ContextOperator extends AbstractOperator<TabrisContext> {

    /**
     * The (Activity, TabrisContext) constructor form.
     */
    public ContextOperator( Activity activity, TabrisContext context ) {
      super(context);
    }

    @Override
    protected IWidgetToolkit getWidgetToolkit() {
      return getClient().getWidgetToolkit();
    }

    @Override
    public String getType() {
      return "test.Context";
    }

    @Override
    public void create( CreateOperation operation ) {
      // Registers a plain Object under the target with this operator's type.
      getObjectRegistry().register(operation.getTarget(), new Object(), getType());
    }

    @Override
    public Object call( CallOperation operation ) {
      // The returned string reaches the script, e.g. "ping test.Context".
      return operation.getMethod() + " " + getType();
    }
  }

  public static class ActivityOperator extends ContextOperator {

    public ActivityOperator( TabrisActivity activity ) {
      // The single-argument form: the activity's getWidgetToolkit serves as the context.
      super(activity, activity::getWidgetToolkit);
    }

    @Override
    public String getType() {
      return "test.Activity";
    }
  }

  public static class NoTypeOperator extends ContextOperator {

    public NoTypeOperator( Activity activity, TabrisContext context ) {
      super(activity, context);
    }

    @Override
    public String getType() {
      return null;
    }
  }

}
