/*
 * Moves the canvas origin by x and y offsets from property slots 1 and 2. The move applies to
 * everything drawn afterwards, until the canvas state is restored.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view.gc;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.util.PrimitiveList;
import com.eclipsesource.tabris.android.internal.toolkit.view.GraphicalContext;

public class TranslateGcOperation extends AbstractGcOperation {

  private static final String OPERATION = "translate";
  private static final char[] parameters = { '?', 'D', 'D' };

  public TranslateGcOperation( TabrisActivity activity ) {
    super( activity, OPERATION, parameters );
  }

  @Override
  public void execute( GraphicalContext gc, PrimitiveList properties ) {
    assertPropertiesSize( properties, 3 );
    // Offsets are lengths, so they pass through getScaledFloat, unlike the scale factors and the
    // rotate angle.
    float x = getScaledFloat( properties, 1 );
    float y = getScaledFloat( properties, 2 );
    gc.getCanvas().translate( x, y );
  }
}
