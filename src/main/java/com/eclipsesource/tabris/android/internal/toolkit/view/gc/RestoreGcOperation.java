/*
 * Pops the graphical context's saved state through gc.restore, pairing with the save operation. It
 * reads no properties, and its signature holds only the leading slot.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view.gc;

import com.eclipsesource.tabris.android.internal.toolkit.util.PrimitiveList;
import com.eclipsesource.tabris.android.internal.toolkit.view.GraphicalContext;

public class RestoreGcOperation extends AbstractGcOperation {

  private static final String OPERATION = "restore";
  private static final char[] parameters = {'?'};

  public RestoreGcOperation() {
    super( OPERATION, parameters );
  }

  @Override
  public void execute( GraphicalContext gc, PrimitiveList properties ) {
    gc.restore();
  }
}
