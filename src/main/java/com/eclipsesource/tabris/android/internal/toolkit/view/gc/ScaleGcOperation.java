/*
 * Multiplies the canvas transform by a horizontal factor from property slot 1 and a vertical
 * factor from slot 2.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view.gc;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.util.PrimitiveList;
import com.eclipsesource.tabris.android.internal.toolkit.view.GraphicalContext;

public class ScaleGcOperation extends AbstractGcOperation {

  private static final String OPERATION = "scale";
  private static final char[] parameters = { '?', 'D', 'D' };

  public ScaleGcOperation( TabrisActivity activity ) {
    super( activity, OPERATION, parameters );
  }

  @Override
  public void execute( GraphicalContext gc, PrimitiveList properties ) {
    assertPropertiesSize( properties, 3 );
    // The factors are ratios, not lengths, so they use plain getAsFloat rather than
    // getScaledFloat. For example, 2 and 0.5 double later x distances and halve y distances.
    float x = properties.getAsFloat( 1 );
    float y = properties.getAsFloat( 2 );
    gc.getCanvas().scale( x, y );
  }
}
