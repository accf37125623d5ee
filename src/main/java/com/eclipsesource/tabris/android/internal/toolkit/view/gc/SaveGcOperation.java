/*
 * Pushes the graphical context's current state through gc.save, to be popped later by the restore
 * operation. It reads no properties, and its signature holds only the leading slot.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view.gc;

import com.eclipsesource.tabris.android.internal.toolkit.util.PrimitiveList;
import com.eclipsesource.tabris.android.internal.toolkit.view.GraphicalContext;

public class SaveGcOperation extends AbstractGcOperation {

  private static final String OPERATION = "save";
  private static final char[] parameters = {'?'};

  public SaveGcOperation() {
    super( OPERATION, parameters );
  }

  @Override
  public void execute( GraphicalContext gc, PrimitiveList properties ) {
    gc.save();
  }
}
