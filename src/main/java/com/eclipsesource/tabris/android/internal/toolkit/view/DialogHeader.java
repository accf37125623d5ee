/*
 * Builds a horizontal, vertically centered row with 16dp side padding. The row holds a square icon
 * view and a title that fills the rest of the width. Callers set the title text and get the icon
 * view to fill in.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Title bar of a shell: an icon, hidden while it has no image, followed by the title text.
 */
public class DialogHeader extends LinearLayout {

  private final ImageView icon;
  private final TextView title;

  public DialogHeader( Context context ) {
    super( context );
    setOrientation( HORIZONTAL );
    setGravity( Gravity.CENTER_VERTICAL );
    // Converts 16dp to pixels; at density 2 this is 32 pixels. The same value is reused for the
    // icon size and the title's gap.
    int padding = Math.round( 16 * getResources().getDisplayMetrics().density );
    setPadding( padding, 0, padding, 0 );
    icon = new ImageView( context );
    icon.setVisibility( GONE );
    // The icon is a square of twice the padding, 32dp.
    addView( icon, new LayoutParams( padding * 2, padding * 2 ) );
    title = new TextView( context );
    title.setTextAppearance( android.R.style.TextAppearance_Material_Title );
    title.setPadding( padding, 0, 0, 0 );
    // Zero width with weight 1 lets the title take all the width the icon and padding leave.
    addView( title, new LayoutParams( 0, LayoutParams.WRAP_CONTENT, 1 ) );
  }

  public CharSequence getTitleText() {
    return title.getText();
  }

  public void setTitleText( CharSequence text ) {
    title.setText( text );
  }

  public ImageView getIcon() {
    return icon;
  }
}
