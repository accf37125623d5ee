/*
 * Reacts to editor actions in single-line text fields. Any action except "next" sends "accept"
 * with the current text to the field's remote object. It then sends "Selection" to the default
 * button of the nearest enclosing Shell, if there is one. Multi-line fields are skipped, and the
 * listener never consumes the action.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.util.TextUtil;
import com.eclipsesource.tabris.client.core.RemoteObject;
import com.eclipsesource.tabris.client.core.util.ParamCheck;

import java.util.HashMap;
import java.util.Map;

public class DefaultSelectionKeyListener implements TextView.OnEditorActionListener {

  /**
   * Zero-valued bounds; nothing reads this map.
   */
  private static final Map<String, Object> DEFAULT_PARAMETERS = new HashMap<String, Object>();
  static {
    DEFAULT_PARAMETERS.put( "x", Integer.valueOf( 0 ) );
    DEFAULT_PARAMETERS.put( "y", Integer.valueOf( 0 ) );
    DEFAULT_PARAMETERS.put( "width", Integer.valueOf( 0 ) );
    DEFAULT_PARAMETERS.put( "height", Integer.valueOf( 0 ) );
  }

  private final TabrisActivity activity;

  public DefaultSelectionKeyListener( TabrisActivity activity ) {
    ParamCheck.notNull( activity, TabrisActivity.class );
    this.activity = activity;
  }

  @Override
  public boolean onEditorAction( TextView view, int actionId, KeyEvent event ) {
    // The text field is notified before the default button, so "accept" always precedes the
    // button's "Selection".
    if( !isMultiline( view ) && defaultEnterPressed( actionId ) ) {
      notifyDefaultSelectionOnText( view );
      notifySelectionOnDefaultButton( view );
    }
    // Returning false lets the text view carry on with its default action handling.
    return false;
  }

  private boolean defaultEnterPressed( int actionId ) {
    // Every action other than NEXT counts, including DONE, GO, SEARCH and SEND. A hardware Enter
    // key, which arrives as IME_NULL, counts too.
    return actionId != EditorInfo.IME_ACTION_NEXT;
  }

  private boolean isMultiline( TextView textView ) {
    // The mask isolates the flag: an input type of TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_MULTI_LINE
    // leaves just the flag, so the field counts as multi-line.
    return ( textView.getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE )
           == InputType.TYPE_TEXT_FLAG_MULTI_LINE;
  }

  private void notifyDefaultSelectionOnText( TextView textView ) {
    RemoteObject remoteObject = activity.getRemoteObject( textView );
    remoteObject.notify( "accept", "text",
                         TextUtil.getText( textView ) );
  }

  private void notifySelectionOnDefaultButton( TextView textView ) {
    Shell parentShell = getParentShell( textView );
    if( parentShell != null ) {
      String defaultButtonId = parentShell.getDefaultButtonId();
      // A Shell without a default button id sends no button notification.
      if( defaultButtonId != null ) {
        RemoteObject button = activity.getRemoteObject( defaultButtonId );
        button.notify( "Selection" );
      }
    }
  }

  /**
   * Walks up the hierarchy recursively, counting the view itself. It returns null once a parent is
   * not a View, such as the root of the window.
   */
  private Shell getParentShell( View view ) {
    if( view instanceof Shell ) {
      return ( Shell )view;
    } else if( view != null && view.getParent() instanceof View ) {
      return getParentShell( ( View )view.getParent() );
    }
    return null;
  }

}
