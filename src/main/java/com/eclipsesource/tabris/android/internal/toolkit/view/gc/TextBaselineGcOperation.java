/*
 * Stores the vertical alignment name from property slot 1 on the graphical context, unchecked.
 * strokeText reads it when anchoring single-line text and treats null or unknown names as
 * alphabetic, meaning baseline anchoring.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view.gc;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.util.PrimitiveList;
import com.eclipsesource.tabris.android.internal.toolkit.view.GraphicalContext;

public class TextBaselineGcOperation extends AbstractGcOperation {

  private static final String OPERATION = "textBaseline";
  private static final char[] parameters = { '?', 'S' };

  public TextBaselineGcOperation( TabrisActivity activity ) {
    super( activity, OPERATION, parameters );
  }

  @Override
  public void execute( GraphicalContext gc, PrimitiveList properties ) {
    assertPropertiesSize( properties, 2 );
    gc.setVerticalAlignment( properties.<String>get( 1 ) );
  }
}
