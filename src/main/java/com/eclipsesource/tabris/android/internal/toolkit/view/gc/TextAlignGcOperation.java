/*
 * Sets how the shared paint places text horizontally relative to the drawing x. The alignment name
 * comes from property slot 1.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view.gc;

import android.graphics.Paint;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.util.PrimitiveList;
import com.eclipsesource.tabris.android.internal.toolkit.view.GraphicalContext;

public class TextAlignGcOperation extends AbstractGcOperation {

  private static final String OPERATION = "textAlign";
  private static final char[] parameters = { '?', 'S' };

  private static final String ALIGNMENT_RIGHT = "right";
  private static final String ALIGNMENT_START = "start";
  private static final String ALIGNMENT_LEFT = "left";
  private static final String ALIGNMENT_END = "end";
  private static final String ALIGNMENT_CENTER = "center";

  public TextAlignGcOperation( TabrisActivity activity ) {
    super( activity, OPERATION, parameters );
  }

  @Override
  public void execute( GraphicalContext gc, PrimitiveList properties ) {
    assertPropertiesSize( properties, 2 );
    String alignment = properties.<String> get( 1 );
    // Null becomes left, so the String switch below never receives null.
    alignment = alignment == null ? ALIGNMENT_LEFT : alignment;
    gc.getPaint().setTextAlign( getHorizontalAlignment( alignment ) );
  }

  private Paint.Align getHorizontalAlignment( String alignment ) {
    Paint.Align align;
    // Start and end are mapped as for left-to-right text: start gives LEFT and end gives RIGHT.
    // Unknown names fall to LEFT; for example, "justify" draws as left-aligned.
    switch( alignment ) {
      case ALIGNMENT_RIGHT:
      case ALIGNMENT_END:
        align = Paint.Align.RIGHT;
        break;
      case ALIGNMENT_CENTER:
        align = Paint.Align.CENTER;
        break;
      case ALIGNMENT_LEFT:
      case ALIGNMENT_START:
      default:
        align = Paint.Align.LEFT;
    }
    return align;
  }
}
