/*
 * Base for operations that set a color. Property slot 1 holds a nested list whose entries are read
 * as integers. ColorUtil combines them into one int color, which goes to the subclass's setColor.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view.gc;

import com.eclipsesource.tabris.android.internal.toolkit.util.ColorUtil;
import com.eclipsesource.tabris.android.internal.toolkit.util.PrimitiveList;
import com.eclipsesource.tabris.android.internal.toolkit.view.GraphicalContext;

import java.util.ArrayList;
import java.util.List;

public abstract class PaintColorGcOperation extends AbstractGcOperation {

  public PaintColorGcOperation( String operation, char[] parameters ) {
    super( operation, parameters );
  }

  @Override
  public void execute( GraphicalContext gc, PrimitiveList properties ) {
    assertPropertiesSize( properties, 2 );
    PrimitiveList primitiveList = properties.getAsList( 1 );
    List<Integer> intList = listToIntegerList( getOperation(), primitiveList );
    setColor( gc, ColorUtil.colorTupleToInt( intList ) );
  }

  public abstract void setColor( GraphicalContext gc, int color );

  /**
   * Copies each entry through getAsInteger, keeping the order. An empty input list gives an empty
   * result.
   */
  public static List<Integer> listToIntegerList( String opName, PrimitiveList objectList ) {
    ArrayList<Integer> intList = new ArrayList<Integer>();
    for( int i = 0; i < objectList.size(); i++ ) {
      intList.add( objectList.getAsInteger( i ) );
    }
    return intList;
  }
}
