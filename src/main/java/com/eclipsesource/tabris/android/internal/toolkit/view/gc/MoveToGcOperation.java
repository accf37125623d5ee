/*
 * Starts a new contour of the graphical context's current path at the point in slots 1 and 2,
 * scaled to device pixels, without drawing a line to it.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view.gc;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.util.PrimitiveList;
import com.eclipsesource.tabris.android.internal.toolkit.view.GraphicalContext;

public class MoveToGcOperation extends AbstractGcOperation {

  private static final String OPERATION = "moveTo";
  private static final char[] parameters = { '?', 'D', 'D' };

  public MoveToGcOperation( TabrisActivity activity ) {
    super( activity, OPERATION, parameters );
  }

  @Override
  public void execute( GraphicalContext gc, PrimitiveList properties ) {
    // Fails with an IllegalArgumentException naming moveTo when x or y is missing.
    assertPropertiesSize( properties, 3 );
    float x = getScaledFloat( properties, 1 );
    float y = getScaledFloat( properties, 2 );
    gc.getCurrentPath().moveTo( x, y );
  }
}
