/*
 * Stores the parsed color as the context's stroke color. The stroke and strokeText operations
 * later read it through getStrokeColorWithGlobalAlpha when they set up the paint.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view.gc;

import com.eclipsesource.tabris.android.internal.toolkit.view.GraphicalContext;

public class StrokeStyleGcOperation extends PaintColorGcOperation {

  public static final String OPERATION = "strokeStyle";
  private static final char[] parameters = {'?', '[', 'I', 'I', 'I', 'I', ']'};

  public StrokeStyleGcOperation() {
    super( OPERATION, parameters );
  }

  @Override
  public void setColor( GraphicalContext gc, int color ) {
    gc.setStrokeColor( color );
  }
}
