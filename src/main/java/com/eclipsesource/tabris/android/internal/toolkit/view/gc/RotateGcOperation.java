/*
 * Rotates the context's canvas about its current origin. The angle comes in radians in property
 * slot 1.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view.gc;

import com.eclipsesource.tabris.android.internal.toolkit.util.PrimitiveList;
import com.eclipsesource.tabris.android.internal.toolkit.view.GraphicalContext;

public class RotateGcOperation extends AbstractGcOperation {

  private static final String OPERATION = "rotate";
  private static final char[] parameters = { '?', 'D' };

  public RotateGcOperation() {
    super( OPERATION, parameters );
  }

  @Override
  public void execute( GraphicalContext gc, PrimitiveList properties ) {
    assertPropertiesSize( properties, 2 );
    float radiant = properties.getAsFloat( 1 );
    // Canvas.rotate takes degrees, so the radians are multiplied by 180/π; for example, 1.5708
    // becomes about 90. The angle is read with plain getAsFloat and is not scaled like offsets.
    float angleDegrees = ( float )( radiant * 180 / Math.PI );
    gc.getCanvas().rotate( angleDegrees );
  }
}
