/*
 * Draws a string as outlined text at a point. The text is laid out with StaticLayout using a copy
 * of the context's paint. The canvas is then translated for the draw only. For a single line, the
 * point lands on the anchor named by the context's vertical alignment. For several lines, it lands
 * on the layout's bottom edge.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view.gc;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.util.PrimitiveList;
import com.eclipsesource.tabris.android.internal.toolkit.view.GraphicalContext;

public class StrokeTextGcOperation extends AbstractGcOperation {

  private static final String OPERATION = "strokeText";
  private static final char[] parameters = { '?', 'S', 'B', 'B', 'B', 'D', 'D' };

  private static final String ALIGNMENT_ALPHABETIC = "alphabetic";
  private static final String ALIGNMENT_HANGING = "hanging";
  private static final String ALIGNMENT_TOP = "top";
  private static final String ALIGNMENT_IDEOGRAPHIC = "ideographic";
  private static final String ALIGNMENT_BOTTOM = "bottom";
  private static final String ALIGNMENT_MIDDLE = "middle";

  public StrokeTextGcOperation( TabrisActivity activity ) {
    super( activity, OPERATION, parameters );
  }

  public StrokeTextGcOperation( String op, TabrisActivity activity ) {
    super( activity, op, parameters );
  }

  @Override
  public void execute( GraphicalContext gc, PrimitiveList properties ) {
    assertPropertiesSize( properties, 7 );
    String text = properties.<String> get( 1 );
    // Only the text in slot 1 and the coordinates in slots 5 and 6 are used. The coordinates pass
    // through getScaledFloat.
    float x = getScaledFloat( properties, 5 );
    float y = getScaledFloat( properties, 6 );
    // The paint must be prepared before drawText copies it. Subclasses can override initGc to
    // prepare it differently.
    initGc( gc );
    drawText( gc, text, x, y );
  }

  protected void initGc( GraphicalContext gc ) {
    gc.getPaint().setStyle( Paint.Style.STROKE );
    gc.getPaint().setColor( gc.getStrokeColorWithGlobalAlpha() );
  }

  private void drawText( GraphicalContext gc, String text, float x, float y ) {
    Canvas canvas = gc.getCanvas();
    // Saving and restoring around the translate keeps the anchor shift out of later drawing.
    canvas.save();
    // The TextPaint is a copy, so the layout never alters the context's paint.
    StaticLayout textLayout = createTextLayout( text, new TextPaint( gc.getPaint() ) );
    positionTextVertically( gc, x, y, canvas, textLayout );
    textLayout.draw( canvas );
    canvas.restore();
  }

  /**
   * A width of Integer.MAX_VALUE means lines never wrap, so only newline characters create extra
   * lines. A spacing multiplier of 1, an extra spacing of 0 and no padding keep the font's own
   * line metrics.
   */
  protected StaticLayout createTextLayout( String text, TextPaint textPaint ) {
    return new StaticLayout( text, textPaint,
                             Integer.MAX_VALUE,
                             Layout.Alignment.ALIGN_NORMAL,
                             1.0f,
                             0.0f,
                             false );
  }

  private void positionTextVertically( GraphicalContext gc, float x, float y, Canvas canvas, StaticLayout textLayout ) {
    // Multi-line text ignores the vertical alignment. A line count of zero leaves the canvas
    // untranslated.
    if( textLayout.getLineCount() == 1 ) {
      anchorOneLine( canvas, textLayout, x, y, gc.getVerticalAlignment() );
    } else if( textLayout.getLineCount() > 1 ) {
      anchorMultilineBottom( x, y, canvas, textLayout );
    }
  }

  private void anchorOneLine( Canvas canvas, StaticLayout textLayout, float x, float y, String verticalAlignment ) {
    // A null alignment becomes alphabetic before the String switch, which would throw
    // NullPointerException on null.
    String textAlignment = verticalAlignment == null ? ALIGNMENT_ALPHABETIC : verticalAlignment;
    canvas.translate( x, y - getVerticalAnchorOffset( textLayout, textAlignment ) );
  }

  private float getVerticalAnchorOffset( StaticLayout textLayout, String verticalAlignment ) {
    float result;
    // Unknown names fall to the default and anchor on the baseline, as alphabetic and ideographic
    // do.
    switch( verticalAlignment ) {
      case ALIGNMENT_TOP:
      case ALIGNMENT_HANGING:
        result = getAscentAnchorOffset( textLayout ); break;
      case ALIGNMENT_BOTTOM:
        result = getDescentAnchorOffset( textLayout ); break;
      case ALIGNMENT_MIDDLE:
        result = getCenterAnchorOffset( textLayout ); break;
      case ALIGNMENT_ALPHABETIC:
      case ALIGNMENT_IDEOGRAPHIC:
      default:
        result = getBaselineAnchorOffset( textLayout );
    }
    return result;
  }

  private float getAscentAnchorOffset( StaticLayout textLayout ) {
    // Line ascent is negative, so a baseline of 20 and an ascent of -16 give an offset of 4. This
    // puts the ascent line at y.
    return textLayout.getLineBaseline( 0 ) + textLayout.getLineAscent( 0 );
  }

  private float getDescentAnchorOffset( StaticLayout textLayout ) {
    // A baseline of 20 and a descent of 5 give an offset of 25, so the descent line sits at y.
    return textLayout.getLineBaseline( 0 ) + textLayout.getLineDescent( 0 );
  }

  private float getCenterAnchorOffset( StaticLayout textLayout ) {
    return textLayout.getHeight() / 2f;
  }

  private float getBaselineAnchorOffset( StaticLayout textLayout ) {
    return textLayout.getLineBaseline( 0 );
  }

  private void anchorMultilineBottom( float x, float y, Canvas canvas, StaticLayout textLayout ) {
    // Shifting up by the full layout height puts the bottom of the last line at y.
    canvas.translate( x, y - textLayout.getHeight() );
  }
}
