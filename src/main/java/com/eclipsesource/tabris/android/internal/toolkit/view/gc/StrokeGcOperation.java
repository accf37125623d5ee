/*
 * Outlines the context's current path. The shared paint is switched to stroke style and given the
 * stroke color combined with global alpha, and then the path is drawn.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view.gc;

import android.graphics.Paint;

import com.eclipsesource.tabris.android.internal.toolkit.util.PrimitiveList;
import com.eclipsesource.tabris.android.internal.toolkit.view.GraphicalContext;

public class StrokeGcOperation extends AbstractGcOperation {

  private static final String OPERATION = "stroke";
  private static final char[] parameters = { '?' };

  public StrokeGcOperation() {
    super( OPERATION, parameters );
  }

  @Override
  public void execute( GraphicalContext gc, PrimitiveList properties ) {
    // Style and color are set again on every call because strokeText and other operations also
    // change this shared paint.
    gc.getPaint().setStyle( Paint.Style.STROKE );
    gc.getPaint().setColor( gc.getStrokeColorWithGlobalAlpha() );
    gc.drawCurrentPath();
  }
}
