/*
 * A text input parented directly to the display, outside any shell, has to answer the IME done
 * action with an accept event that carries its text.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.eclipsesource.tabris.android.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DefaultSelectionKeyListenerTest {

  @Test
  public void doneKeyOutsideAnyShellSendsOnlyAccept() {
    TestApp app = TestApp.start( "app.js", "tabris._client.create('t', 'tabris.TextInput', {parent: 'rwt.widgets.Display', text: 'x'});"
                                           + "tabris.on('t', 'accept', function(e) { console.log('accept ' + e.text); });" );

    ( ( EditText )app.view( "t" ) ).onEditorAction( EditorInfo.IME_ACTION_DONE );

    // Only the last console line is compared, because the app may print other lines first.
    assertEquals( asList( "LOG accept x" ), app.console().subList( app.console().size() - 1, app.console().size() ) );
  }
}
