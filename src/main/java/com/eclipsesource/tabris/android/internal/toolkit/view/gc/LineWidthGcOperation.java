/*
 * Sets the stroke width of the graphical context's shared paint. The width is the double in
 * property slot 1, converted with the inherited getScaledFloat.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view.gc;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.util.PrimitiveList;
import com.eclipsesource.tabris.android.internal.toolkit.view.GraphicalContext;

public class LineWidthGcOperation extends AbstractGcOperation {

  private static final String OPERATION = "lineWidth";
  private static final char[] parameters = {'?', 'D'};

  public LineWidthGcOperation( TabrisActivity activity ) {
    super( activity, OPERATION, parameters );
  }

  @Override
  public void execute( GraphicalContext gc, PrimitiveList properties ) {
    assertPropertiesSize( properties, 2 );
    // Only slot 1 is read. Slot 0 is skipped here, as it is in the other operations.
    float lineWidth = getScaledFloat( properties, 1 );
    gc.getPaint().setStrokeWidth( lineWidth );
  }
}
