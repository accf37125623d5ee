/*
 * Draws protocol-supplied operation lists onto a canvas widget's GraphicalContext. The constructor
 * builds a name-to-operation table from fourteen single operations, plus a packed operation that
 * receives the same table. create registers the canvas's existing GraphicalContext under the GC
 * id, so the canvas and this object share one context. A draw call then looks up each entry's
 * operation by name and runs it, unpacking packed entries into typed arrays first.
 */
package com.eclipsesource.tabris.android.internal.toolkit.operator;

import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_DRAWINGS;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_PARENT;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.util.PrimitiveListImpl;
import com.eclipsesource.tabris.android.internal.toolkit.view.GraphicalContext;
import com.eclipsesource.tabris.android.internal.toolkit.view.gc.AbstractGcOperation;
import com.eclipsesource.tabris.android.internal.toolkit.view.gc.BeginPathGcOperation;
import com.eclipsesource.tabris.android.internal.toolkit.view.gc.IGcOperation;
import com.eclipsesource.tabris.android.internal.toolkit.view.gc.LineToGcOperation;
import com.eclipsesource.tabris.android.internal.toolkit.view.gc.LineWidthGcOperation;
import com.eclipsesource.tabris.android.internal.toolkit.view.gc.MoveToGcOperation;
import com.eclipsesource.tabris.android.internal.toolkit.view.gc.PackedGcOperation;
import com.eclipsesource.tabris.android.internal.toolkit.view.gc.RestoreGcOperation;
import com.eclipsesource.tabris.android.internal.toolkit.view.gc.RotateGcOperation;
import com.eclipsesource.tabris.android.internal.toolkit.view.gc.SaveGcOperation;
import com.eclipsesource.tabris.android.internal.toolkit.view.gc.ScaleGcOperation;
import com.eclipsesource.tabris.android.internal.toolkit.view.gc.StrokeGcOperation;
import com.eclipsesource.tabris.android.internal.toolkit.view.gc.StrokeStyleGcOperation;
import com.eclipsesource.tabris.android.internal.toolkit.view.gc.StrokeTextGcOperation;
import com.eclipsesource.tabris.android.internal.toolkit.view.gc.TextAlignGcOperation;
import com.eclipsesource.tabris.android.internal.toolkit.view.gc.TextBaselineGcOperation;
import com.eclipsesource.tabris.android.internal.toolkit.view.gc.TranslateGcOperation;
import com.eclipsesource.tabris.client.core.operation.CallOperation;
import com.eclipsesource.tabris.client.core.operation.CreateOperation;
import com.eclipsesource.tabris.client.core.util.ValidationUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Operator for the graphical context of a canvas widget (its parent). The call "draw" runs the
 * list "drawings" of operations, each [name, values...]; a "packedOperations" entry carries
 * [name, operation names, operation codes, doubles, booleans, strings, integers, count].
 */
public class GraphicalContextOperator extends AbstractAndroidOperator {

  public static final String TYPE = "rwt.widgets.GC";
  static final String METHOD_DRAW = "draw";
  private static final String PACKED_OPERATIONS = "packedOperations";

  /**
   * Maps each operation's protocol name, taken from getOperation, to its implementation. If two
   * operations reported the same name, only the last would remain.
   */
  private final Map<String, IGcOperation> operations = new HashMap<>();

  public GraphicalContextOperator( TabrisActivity activity ) {
    super( activity );
    AbstractGcOperation[] all = {
      new BeginPathGcOperation(), new LineToGcOperation( activity ), new MoveToGcOperation( activity ),
      new LineWidthGcOperation( activity ), new RestoreGcOperation(), new RotateGcOperation(),
      new SaveGcOperation(), new ScaleGcOperation( activity ), new StrokeGcOperation(),
      new StrokeStyleGcOperation(), new StrokeTextGcOperation( activity ),
      new TextAlignGcOperation( activity ), new TextBaselineGcOperation( activity ),
      new TranslateGcOperation( activity )
    };
    for( AbstractGcOperation operation : all ) {
      operations.put( operation.getOperation(), operation );
    }
    // This is added after the loop and handed the same map, so it can dispatch the operations
    // inside a packed entry.
    operations.put( PACKED_OPERATIONS, new PackedGcOperation( operations ) );
  }

  @Override
  public String getType() {
    return TYPE;
  }

  @Override
  public void create( CreateOperation operation ) {
    ValidationUtil.validateCreateOperation( operation );
    String parent = operation.getProperties().getStringChecked( PROP_PARENT );
    CanvasOperator.CanvasView canvas = findObjectById( parent, CanvasOperator.CanvasView.class );
    // Only a canvas parent is accepted; any other parent id, or one that does not resolve, throws.
    if( canvas == null ) {
      throw new IllegalArgumentException( "The parent of a GC must be a canvas: " + parent );
    }
    getObjectRegistry().register( operation.getTarget(), canvas.getGraphicalContext(), TYPE );
  }

  @Override
  public Object call( CallOperation operation ) {
    ValidationUtil.validateCallOperation( operation );
    if( METHOD_DRAW.equals( operation.getMethod() ) ) {
      GraphicalContext gc = findObjectById( operation.getTarget(), GraphicalContext.class );
      draw( gc, operation.getProperties().getListSafe( PROP_DRAWINGS, List.class ) );
      return null;
    }
    // Other methods go to the base operator.
    return super.call( operation );
  }

  void draw( GraphicalContext gc, List<List> drawings ) {
    try {
      for( List<?> drawing : drawings ) {
        String name = ( String )drawing.get( 0 );
        IGcOperation operation = operations.get( name );
        if( operation == null ) {
          // One unknown name aborts the rest of the list, while the operations already run stay
          // applied.
          throw new IllegalArgumentException( "Canvas operation \"" + name + "\" is not supported" );
        }
        // Ordinary entries are passed whole, with the name at index 0. A packed entry is replaced
        // by unpack's list, which drops the name.
        operation.execute( gc, new PrimitiveListImpl( PACKED_OPERATIONS.equals( name ) ? unpack( drawing ) : drawing ) );
      }
    } finally {
      // This runs even when an operation throws, so the context is invalidated after partial
      // drawing too.
      gc.invalidate();
    }
  }

  /**
   * Turns the protocol lists of a packed entry into the typed arrays PackedGcOperation reads.
   */
  static List<Object> unpack( List<?> drawing ) {
    // The entry layout is 1 names, 2 codes, 3 doubles, 4 booleans, 5 strings, 6 integers, 7 count.
    // The result keeps that order at indices 0 to 6.
    List<?> names = ( List<?> )drawing.get( 1 );
    List<?> doubles = ( List<?> )drawing.get( 3 );
    List<?> booleans = ( List<?> )drawing.get( 4 );
    List<?> strings = ( List<?> )drawing.get( 5 );
    double[] doubleArray = new double[ doubles.size() ];
    for( int i = 0; i < doubleArray.length; i++ ) {
      // Reading through Number accepts any boxed numeric type; for example, [1, 2.5] becomes {1.0,
      // 2.5}.
      doubleArray[ i ] = ( ( Number )doubles.get( i ) ).doubleValue();
    }
    boolean[] booleanArray = new boolean[ booleans.size() ];
    for( int i = 0; i < booleanArray.length; i++ ) {
      // Each entry must be a Boolean, or the cast fails.
      booleanArray[ i ] = ( Boolean )booleans.get( i );
    }
    return Arrays.<Object>asList( names.toArray( new String[ names.size() ] ),
                                  toIntArray( ( List<?> )drawing.get( 2 ) ),
                                  doubleArray,
                                  booleanArray,
                                  strings.toArray( new String[ strings.size() ] ),
                                  toIntArray( ( List<?> )drawing.get( 6 ) ),
                                  ( ( Number )drawing.get( 7 ) ).intValue() );
  }

  private static int[] toIntArray( List<?> list ) {
    int[] result = new int[ list.size() ];
    for( int i = 0; i < result.length; i++ ) {
      // intValue truncates toward zero, so 2.9 becomes 2.
      result[ i ] = ( ( Number )list.get( i ) ).intValue();
    }
    return result;
  }
}
