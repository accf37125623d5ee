package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.animation.AnimationUtils;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.IKeyEventListener;
import com.eclipsesource.tabris.android.internal.toolkit.util.ThemeUtil;
import com.eclipsesource.tabris.client.core.RemoteObject;

import static com.eclipsesource.tabris.client.core.ProtocolConstants.EVENT_SHELL_CLOSE;

/**
 * Top level window in the display. It is maximized or placed by its bounds, gets a header with
 * title and icon once either is set, keeps the id of its default button and, while it is the top
 * most visible shell, turns the back key into "Close" for an app that listens.
 */
public class Shell extends Composite implements IKeyEventListener {

  public static final String MODE_MAXIMIZED = "maximized";

  private String mode;
  private String defaultButtonId;
  private DialogHeader header;

  public Shell( Context context ) {
    super( context );
    setBackgroundColor( ThemeUtil.getColorValue( context, android.R.attr.colorBackground ) );
  }

  public void setMode( String mode ) {
    this.mode = mode;
  }

  public String getMode() {
    return mode;
  }

  public boolean isMaximized() {
    return MODE_MAXIMIZED.equals( mode );
  }

  public void setDefaultButtonId( String defaultButtonId ) {
    this.defaultButtonId = defaultButtonId;
  }

  public String getDefaultButtonId() {
    return defaultButtonId;
  }

  /**
   * Null until a text or an icon is set.
   */
  public DialogHeader getHeader() {
    return header;
  }

  public void setText( String text ) {
    getOrCreateHeader().setTitleText( text );
  }

  /**
   * A null icon clears the image without creating a header.
   */
  public void setIcon( BitmapDrawable icon ) {
    if( icon != null || header != null ) {
      getOrCreateHeader().getIcon().setImageDrawable( icon );
      // Here the header is never null, because getOrCreateHeader created it at the latest just
      // above.
      header.getIcon().setVisibility( icon == null ? GONE : VISIBLE );
    }
  }

  /**
   * The header sits above the client area: the shell's top padding makes room for it, a negative
   * top margin of the same size moves it into that room, where it must not be clipped.
   */
  private DialogHeader getOrCreateHeader() {
    if( header == null ) {
      // The header is 56 density-independent pixels tall, converted to device pixels. Example: at
      // density 2.625 this is 147.
      int height = Math.round( 56 * getResources().getDisplayMetrics().density );
      header = new DialogHeader( getContext() );
      TabrisRelativeLayout.LayoutParams params = new TabrisRelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, height );
      params.topMarginPixel = -height;
      setPadding( 0, height, 0, 0 );
      // Without this, the header drawn inside the top padding would be clipped away.
      setClipToPadding( false );
      addView( header, params );
    }
    return header;
  }

  public void playShowAnimation( TabrisActivity activity ) {
    startAnimation( AnimationUtils.loadAnimation( activity, android.R.anim.fade_in ) );
  }

  /**
   * The shell is already hidden; a running animation keeps it drawn while it fades out.
   */
  public void playHideAnimation( TabrisActivity activity ) {
    startAnimation( AnimationUtils.loadAnimation( activity, android.R.anim.fade_out ) );
  }

  @Override
  public boolean onKeyEvent( KeyEvent event ) {
    // The shell must live in a TabrisActivity context.
    TabrisActivity activity = ( TabrisActivity )getContext();
    RemoteObject remoteObject = activity.getRemoteObject( this );
    // Back is taken only when the app listens for Close and this is the top most visible shell.
    // Otherwise it returns false and the key stays unhandled here.
    if( event.getKeyCode() == KeyEvent.KEYCODE_BACK
        && remoteObject.isListeningToEvent( EVENT_SHELL_CLOSE )
        && activity.findTopMostVisibleShell() == this )
    {
      remoteObject.notify( EVENT_SHELL_CLOSE );
      // True marks the back key as handled by this shell.
      return true;
    }
    return false;
  }

  /**
   * Below the drawer and the UI, so they handle back first: the UI steps back through its pages
   * as long as its shell is on top.
   */
  @Override
  public int getKeyEventPriority() {
    return 4000;
  }
}
