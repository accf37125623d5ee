/*
 * Runs a batch of canvas operations sent in one packed message. Slots 0 and 1 hold the new
 * operation names and the operation ID for each step. Slots 2 to 5 hold shared double, boolean,
 * string and integer arrays, and slot 6 holds the step count. Each graphical context keeps its own
 * list that maps IDs to operations, filled from the name registry as new IDs appear, so later
 * batches need to send only IDs.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view.gc;

import com.eclipsesource.tabris.android.internal.toolkit.util.ArrayBackedPrimitiveList;
import com.eclipsesource.tabris.android.internal.toolkit.util.ArrayBackedPrimitiveList.BackingStoreFactory;
import com.eclipsesource.tabris.android.internal.toolkit.util.ArrayBackedPrimitiveList.IndexFactory;
import com.eclipsesource.tabris.android.internal.toolkit.util.ArrayBackedPrimitiveList.PrimitiveListFactory;
import com.eclipsesource.tabris.android.internal.toolkit.util.ArrayBackedPrimitiveListImpl.BackingStore;
import com.eclipsesource.tabris.android.internal.toolkit.util.ArrayBackedPrimitiveListImpl.Index;
import com.eclipsesource.tabris.android.internal.toolkit.util.PrimitiveList;
import com.eclipsesource.tabris.android.internal.toolkit.view.GraphicalContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PackedGcOperation extends AbstractGcOperation {

  private static final String OPERATION = "packedOperations";
  private static final char[] parameters = { '?', '?', '?', '?', '?', '?', 'I' };
  /**
   * Registry of supported operations by name. It is read only in cacheOperation.
   */
  private final Map<String, IGcOperation> gcOperations;
  /**
   * Per-context ID table. A position in the list is the operation ID, so an ID stays valid across
   * batches for the same context.
   */
  private final Map<GraphicalContext, List<IGcOperation>> contextOperations = new HashMap<GraphicalContext, List<IGcOperation>>();
  /**
   * Argument index for each operation instance. It is built from the operation's parameter
   * signature alone, so all contexts share it.
   */
  private final Map<IGcOperation, Index> indices = new HashMap<IGcOperation, Index>();

  public PackedGcOperation( Map<String, IGcOperation> gcOperations ) {
    super( OPERATION, parameters );
    this.gcOperations = gcOperations;
  }

  @Override
  public void execute( GraphicalContext gc, PrimitiveList properties ) {
    List<IGcOperation> operations = getCachedOperations( gc );
    String[] opNames = ( String[] )properties.get( 0 );
    int[] opCodes = ( int[] )properties.get( 1 );
    int numberOfOperations = properties.<Integer> get( 6 );
    // Slots 2 to 5 are wrapped into one list, and every step reads its arguments from this list.
    ArrayBackedPrimitiveList data = createPrimitiveList( properties );
    execute( gc, data, opNames, opCodes, numberOfOperations, operations );
  }

  protected List<IGcOperation> getCachedOperations( GraphicalContext gc ) {
    if( !contextOperations.containsKey( gc ) ) {
      contextOperations.put( gc, new ArrayList<IGcOperation>() );
    }
    return contextOperations.get( gc );
  }

  protected BackingStore createBackingStore( PrimitiveList properties ) {
    double[] doubles = ( double[] )properties.get( 2 );
    boolean[] booleans = ( boolean[] )properties.get( 3 );
    String[] strings = ( String[] )properties.get( 4 );
    int[] integers = ( int[] )properties.get( 5 );
    return BackingStoreFactory.create( doubles, booleans, strings, integers );
  }

  protected ArrayBackedPrimitiveList createPrimitiveList( PrimitiveList properties ) {
    BackingStore backingStore = createBackingStore( properties );
    return PrimitiveListFactory.create( backingStore );
  }

  protected void execute( GraphicalContext gc,
                          ArrayBackedPrimitiveList data,
                          String[] opNames,
                          int[] opCodes,
                          int numberOfOperations,
                          List<IGcOperation> operations ) {
    int opNameCounter = 0;
    ArrayBackedPrimitiveList view = null;
    for( int i = 0; i < numberOfOperations; i++ ) {
      int operationID = opCodes[ i ];
      // an operation name is only consumed for operation IDs not yet cached for this context
      if( operationID >= operations.size() ) {
        String operationName = opNames[ opNameCounter++ ];
        // New IDs must arrive in increasing order, because add at operationID throws
        // IndexOutOfBoundsException past the list end. Example: opCodes {0, 1, 0} with names
        // {"save", "restore"} caches save at 0 and restore at 1, then reuses 0. A later batch for
        // the same context may send {0, 2} with a single name.
        cacheOperation( operationName, operationID, operations );
      }
      IGcOperation gcOperation = operations.get( operationID );
      // The previous view is passed back with the operation's index to create each step's view. It
      // is null on the first step.
      view = data.createView( indices.get( gcOperation ), view );
      gcOperation.execute( gc, view );
    }
  }

  protected void cacheOperation( String operationName, int operationID, List<IGcOperation> operations ) {
    IGcOperation operation = gcOperations.get( operationName );
    if( operation == null ) {
      // An unknown name stops the batch here. Steps already run stay applied, and operations
      // cached earlier stay in the context's list.
      throw new IllegalArgumentException( "Canvas operation \"" + operationName + "\" is not supported" );
    }
    operations.add( operationID, operation );
    Index index = IndexFactory.createIndex( operation.getParameters() );
    indices.put( operation, index );
  }
}
