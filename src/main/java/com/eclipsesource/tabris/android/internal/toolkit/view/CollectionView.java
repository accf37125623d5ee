package com.eclipsesource.tabris.android.internal.toolkit.view;

import static com.eclipsesource.tabris.client.core.ProtocolConstants.EVENT_CREATE_ITEM;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.EVENT_POPULATE_ITEM;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.EVENT_REFRESH_LOWER;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.EVENT_SCROLL;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_DELTA_X;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_DELTA_Y;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_INDEX;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_ITEM;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.Parent;
import com.eclipsesource.tabris.client.core.RemoteObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A scrolling list of itemCount cells. The app makes the cells: on "createitem" it creates a widget
 * with this view as parent, which lands in the cell being built; on "populateitem" it fills the
 * cell widget {item} for the position {index}. Cell widgets are recycled while scrolling.
 */
public class CollectionView extends ListView implements Parent {

  private final TabrisActivity activity;
  private final List<Object> cellWidgets = new ArrayList<>();
  private TabrisRelativeLayout cellInCreation;
  private int itemCount;
  private int itemHeight;
  private boolean refreshEnabled;
  private boolean refreshing;
  private int scrollOffset;
  /**
   * A value of -1 means no scroll is pending. Otherwise this and anchorTop hold a requested
   * position that is not laid out yet.
   */
  private int anchorPosition = -1;
  private int anchorTop;

  public CollectionView( TabrisActivity activity ) {
    super( activity );
    this.activity = activity;
    setDivider( null );
    setAdapter( new CellAdapter() );
    setOnScrollListener( new ScrollListener() );
  }

  /**
   * Takes all the room it gets, so measuring does not build cells to find a wrapping height.
   */
  @Override
  protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
    super.onMeasure( exactly( widthMeasureSpec ), exactly( heightMeasureSpec ) );
  }

  private static int exactly( int measureSpec ) {
    // UNSPECIFIED has no size to fix, so it is kept. AT_MOST 500 becomes EXACTLY 500.
    return MeasureSpec.getMode( measureSpec ) == MeasureSpec.UNSPECIFIED
           ? measureSpec
           : MeasureSpec.makeMeasureSpec( MeasureSpec.getSize( measureSpec ), MeasureSpec.EXACTLY );
  }

  /**
   * The position of the cell holding the given view, -1 when it is not shown.
   */
  public int getChildPosition( View view ) {
    return getPositionForView( view );
  }

  @Override
  public void addChild( Object child ) {
    // Only createCell sets cellInCreation, and only while "createitem" is being notified.
    if( cellInCreation == null ) {
      throw new IllegalStateException( "Cells of a collection view are created on \"createitem\" only" );
    }
    // Each cell holds one widget that fills it, and getView reads it back as child 0.
    cellInCreation.addView( ( View )child, new TabrisRelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT ) );
    cellWidgets.add( child );
  }

  /**
   * Widgets created with this view as parent become cells.
   */
  @Override
  public void addView( View child ) {
    addChild( child );
  }

  @Override
  public List<Object> getChildren() {
    return cellWidgets;
  }

  public int getItemCount() {
    return itemCount;
  }

  public void setItemCount( int itemCount ) {
    this.itemCount = itemCount;
    reload();
  }

  public int getItemHeight() {
    return itemHeight;
  }

  /**
   * In pixels; 0 lets each cell take the height of its content.
   */
  public void setItemHeight( int itemHeight ) {
    this.itemHeight = itemHeight;
    reload();
  }

  /**
   * Includes scrolling that was asked for but not laid out yet.
   */
  public int getFirstVisibleIndex() {
    return anchorPosition >= 0 ? anchorPosition : getFirstVisiblePosition();
  }

  public void setFirstVisibleIndex( int index ) {
    showFrom( index, 0 );
  }

  private void showFrom( int position, int top ) {
    anchorPosition = position;
    anchorTop = top;
    setSelectionFromTop( position, top );
  }

  /**
   * Before the first layout the list cannot scroll yet, so what was asked for is shown after it.
   */
  @Override
  protected void onLayout( boolean changed, int left, int top, int right, int bottom ) {
    super.onLayout( changed, left, top, right, bottom );
    // The anchor is cleared before posting, so a later layout does not post the same request
    // again. Nothing is posted when the layout already shows the position.
    final int position = anchorPosition;
    anchorPosition = -1;
    if( position >= 0 && position != getFirstVisiblePosition() ) {
      post( new Runnable() {
        @Override
        public void run() {
          setSelectionFromTop( position, anchorTop );
        }
      } );
    }
  }

  public void reload() {
    ( ( BaseAdapter )getAdapter() ).notifyDataSetChanged();
  }

  /**
   * Items inserted at or above the first visible one push it down, so the visible cells stay.
   */
  public void insert( int index, int count ) {
    int first = getFirstVisibleIndex();
    // On an empty list (first 0, itemCount 0) nothing is shifted, so new items show from the top.
    // For example, with first 5, inserting 2 at index 3 gives 7, and inserting at index 6 keeps 5.
    boolean shift = index <= first && first < itemCount;
    itemCount += count;
    keepVisibleItems( shift ? first + count : first );
  }

  /**
   * Removing items above the first visible one keeps the visible cells, removing the first visible
   * ones shows those that follow.
   */
  public void remove( int index, int count ) {
    int first = getFirstVisibleIndex();
    // Only existing items are removed. Removing 5 at index 8 of 10 removes 2, and an index at or
    // past the end removes 0.
    int removed = Math.max( 0, Math.min( count, itemCount - index ) );
    itemCount -= removed;
    // For example, with first 10, removing 3 at index 4 gives 7. Removing 8 at index 6 takes away
    // the four items above 10 and gives 6.
    keepVisibleItems( index < first ? first - ( Math.min( first, index + removed ) - index ) : first );
  }

  private void keepVisibleItems( int newFirst ) {
    View firstCell = getChildAt( 0 );
    // While a scroll is pending, its offset is kept. Otherwise the first cell's current top is
    // kept, so the content does not jump.
    int top = anchorPosition >= 0 || firstCell == null ? anchorTop : firstCell.getTop();
    reload();
    showFrom( newFirst, top );
  }

  public boolean isRefreshEnabled() {
    return refreshEnabled;
  }

  public void setRefreshEnabled( boolean refreshEnabled ) {
    this.refreshEnabled = refreshEnabled;
  }

  public boolean isRefreshIndicator() {
    return refreshing;
  }

  /**
   * The app shows the indicator, or hides it when its refresh is done.
   */
  public void setRefreshIndicator( boolean refreshing ) {
    this.refreshing = refreshing;
  }

  /**
   * Pulling the list down beyond its top starts a refresh.
   */
  @Override
  protected boolean overScrollBy( int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                  int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent )
  {
    // deltaY < 0 is a pull past the top. refreshing makes one pull send a single event, and only
    // setRefreshIndicator(false) clears it.
    if( isTouchEvent && deltaY < 0 && refreshEnabled && !refreshing ) {
      refreshing = true;
      notifyEvent( EVENT_REFRESH_LOWER, null );
    }
    return super.overScrollBy( deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                               maxOverScrollX, maxOverScrollY, isTouchEvent );
  }

  private boolean notifyEvent( String event, Map<String, Object> properties ) {
    RemoteObject remoteObject = activity.getRemoteObject( this );
    // When this view has no remote object, nothing is sent and false is returned. Null properties
    // are sent as an empty map.
    return remoteObject != null && remoteObject.notify( event, properties == null ? new HashMap<String, Object>() : properties );
  }

  private class CellAdapter extends BaseAdapter {

    @Override
    public int getCount() {
      return itemCount;
    }

    @Override
    public Object getItem( int position ) {
      return null;
    }

    @Override
    public long getItemId( int position ) {
      // Ids are positions, so they change with insert and remove.
      return position;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
      // Recycled views come from createCell, so they are TabrisRelativeLayout.
      TabrisRelativeLayout cell = ( TabrisRelativeLayout )convertView;
      if( cell == null ) {
        cell = createCell();
      }
      // The layout params are set on every bind, so a changed itemHeight also reaches recycled
      // cells. A height of 0 wraps the content.
      cell.setLayoutParams( new AbsListView.LayoutParams( LayoutParams.MATCH_PARENT, itemHeight > 0 ? itemHeight : LayoutParams.WRAP_CONTENT ) );
      // A cell that got no widget on "createitem" is shown empty and is not populated.
      if( cell.getChildCount() > 0 ) {
        Map<String, Object> properties = new HashMap<>();
        properties.put( PROP_ITEM, activity.getRemoteObject( cell.getChildAt( 0 ) ).getId() );
        properties.put( PROP_INDEX, position );
        notifyEvent( EVENT_POPULATE_ITEM, properties );
      }
      return cell;
    }

    private TabrisRelativeLayout createCell() {
      final TabrisRelativeLayout cell = new TabrisRelativeLayout( activity );
      // Widgets the app creates during this notification land in this cell through addChild. The
      // finally block clears cellInCreation even when the notification throws.
      cellInCreation = cell;
      try {
        notifyEvent( EVENT_CREATE_ITEM, null );
      } finally {
        cellInCreation = null;
      }
      final CollectionViewTouchListener tapListener = new CollectionViewTouchListener( CollectionView.this, cell );
      cell.setOnTouchListener( new OnTouchListener() {
        @Override
        public boolean onTouch( View view, MotionEvent event ) {
          tapListener.onTouch( view, event );
          // Taking the gesture lets the tap detector see its end; the list still takes over scrolls.
          return true;
        }
      } );
      return cell;
    }
  }

  private class ScrollListener implements OnScrollListener {

    @Override
    public void onScrollStateChanged( AbsListView view, int scrollState ) {
    }

    @Override
    public void onScroll( AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount ) {
      View firstCell = getChildAt( 0 );
      if( firstCell == null ) {
        return;
      }
      // This assumes every cell is as tall as the first one. At position 3, with 100 px cells and
      // a top of -20, the offset is 320.
      int offset = firstVisibleItem * firstCell.getHeight() - firstCell.getTop();
      if( offset != scrollOffset ) {
        Map<String, Object> properties = new HashMap<>();
        properties.put( PROP_DELTA_X, 0 );
        properties.put( PROP_DELTA_Y, activity.getWidgetToolkit().divideByDensityFactor( offset - scrollOffset ) );
        // The offset is stored before notifying, so a scroll that the listener causes is measured
        // from here.
        scrollOffset = offset;
        notifyEvent( EVENT_SCROLL, properties );
      }
    }
  }
}
