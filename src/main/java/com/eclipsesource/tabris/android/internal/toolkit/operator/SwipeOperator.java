/*
 * Turns protocol calls into changes on a SwipeView, which keeps its own ordered item list in step
 * with its children through onViewAdded and onViewRemoved. The item list and the active index are
 * the shared state. Every change to the list ends in setActive, which clamps the index and shows
 * only the item at it. Fling detection in dispatchTouchEvent moves the index by one and reports
 * it, unless the lock flags written by the operator's calls forbid that step.
 */
package com.eclipsesource.tabris.android.internal.toolkit.operator;

import static com.eclipsesource.tabris.client.core.ProtocolConstants.EVENT_SWIPE;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_ACTIVE;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_ADD;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_INDEX;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_ITEMS;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_LOCK_LEFT;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_LOCK_RIGHT;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_MOVE;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_REMOVE;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_UNLOCK_LEFT;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_UNLOCK_RIGHT;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.property.CompositePropertyHandler;
import com.eclipsesource.tabris.android.internal.toolkit.property.IPropertyHandler;
import com.eclipsesource.tabris.android.internal.toolkit.view.TabrisRelativeLayout;
import com.eclipsesource.tabris.client.core.RemoteObject;
import com.eclipsesource.tabris.client.core.model.Properties;
import com.eclipsesource.tabris.client.core.operation.CallOperation;
import com.eclipsesource.tabris.client.core.operation.CreateOperation;
import com.eclipsesource.tabris.client.core.util.ValidationUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Operator for swipe widgets: a row of item widgets of which one, the "active" one, is shown at a
 * time. Widgets created with the swipe as parent become items in that order; the call "add"
 * {items, index} moves existing widgets in at index (default: the end), "remove" {items} takes
 * them out. A horizontal fling shows the neighbour (finger to the left: the next item) and fires
 * "Swipe" {active}; "move" {index} shows an item without event. "lockLeft" and "lockRight" stop
 * the user from reaching the item on the left (previous) or right (next) until "unlockLeft" or
 * "unlockRight". Get "items" gives the ids of the items.
 */
public class SwipeOperator extends AbstractWidgetOperator {

  public static final String TYPE = "tabris.Swipe";
  private final IPropertyHandler propertyHandler;

  public SwipeOperator( TabrisActivity activity ) {
    super( activity );
    // This anonymous handler answers "active" and "items" itself and passes every other property
    // to the composite handler.
    propertyHandler = new CompositePropertyHandler<SwipeView>( activity ) {
      @Override
      public Object get( SwipeView swipe, String property ) {
        if( PROP_ACTIVE.equals( property ) ) {
          return swipe.getActive();
        } else if( PROP_ITEMS.equals( property ) ) {
          List<String> ids = new ArrayList<>();
          for( View item : swipe.getItems() ) {
            // The ids follow item order, not the order of the layout's children.
            ids.add( getObjectId( item ) );
          }
          return ids;
        }
        return super.get( swipe, property );
      }
    };
  }

  @Override
  public String getType() {
    return TYPE;
  }

  @Override
  protected IPropertyHandler getPropertyHandler( Object view ) {
    return propertyHandler;
  }

  @Override
  public void create( CreateOperation operation ) {
    ValidationUtil.validateCreateOperation( operation );
    initiateNewView( operation, new SwipeView( getActivity() ) );
  }

  @Override
  public Object call( CallOperation operation ) {
    ValidationUtil.validateCallOperation( operation );
    SwipeView swipe = ( SwipeView )findViewByTarget( operation );
    Properties properties = operation.getProperties();
    switch( operation.getMethod() ) {
      case PROP_ADD:
        Integer index = properties.getInteger( PROP_INDEX );
        // Without an index the items are appended. For example, with 3 items, adding [a, b] puts
        // them at positions 3 and 4.
        int position = index == null ? swipe.getItems().size() : index;
        for( String id : properties.getListSafe( PROP_ITEMS, String.class ) ) {
          // position++ keeps the given order: [a, b] at index 1 puts a at 1 and b at 2.
          swipe.addItem( findObjectById( id, View.class ), position++ );
        }
        return null;
      case PROP_REMOVE:
        for( String id : properties.getListSafe( PROP_ITEMS, String.class ) ) {
          // removeView fires onViewRemoved, which drops the item from the list and clamps the
          // active index again.
          swipe.removeView( findObjectById( id, View.class ) );
        }
        return null;
      case PROP_MOVE:
        // setActive clamps the index, so index 10 with 3 items shows item 2. No "Swipe" event is
        // sent here.
        swipe.setActive( properties.getIntegerChecked( PROP_INDEX ) );
        return null;
      case PROP_LOCK_LEFT:
      case PROP_UNLOCK_LEFT:
        // Both methods share one case: "lockLeft" sets the flag to true and "unlockLeft" sets it
        // to false.
        swipe.lockedLeft = PROP_LOCK_LEFT.equals( operation.getMethod() );
        return null;
      case PROP_LOCK_RIGHT:
      case PROP_UNLOCK_RIGHT:
        swipe.lockedRight = PROP_LOCK_RIGHT.equals( operation.getMethod() );
        return null;
      default:
        return super.call( operation );
    }
  }

  public static class SwipeView extends TabrisRelativeLayout {

    /**
     * Display order of the items. addItem can reorder this list without changing the layout's
     * child order.
     */
    private final List<View> items = new ArrayList<>();
    private final GestureDetector detector;
    /**
     * Stays 0 when there are no items, because setActive clamps it.
     */
    private int active;
    /**
     * These flags are written by the operator's call and read by the fling handler.
     */
    boolean lockedLeft;
    boolean lockedRight;

    public SwipeView( final TabrisActivity activity ) {
      super( activity );
      detector = new GestureDetector( activity, new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling( MotionEvent start, MotionEvent end, float velocityX, float velocityY ) {
          // Only flings that are mostly horizontal count; for example, velocityX -900 with
          // velocityY 300 counts.
          if( Math.abs( velocityX ) > Math.abs( velocityY ) ) {
            // A negative velocity means the finger moved left, which shows the next item; for
            // example, active 1 becomes 2.
            int next = velocityX < 0 ? active + 1 : active - 1;
            boolean locked = velocityX < 0 ? lockedRight : lockedLeft;
            // The step must stay inside the list, so a left fling on the last item does nothing.
            if( !locked && next >= 0 && next < items.size() ) {
              setActive( next );
              RemoteObject remoteObject = activity.getRemoteObject( SwipeView.this );
              // A view with no remote object yet still moves but sends no event.
              if( remoteObject != null ) {
                remoteObject.notify( EVENT_SWIPE, PROP_ACTIVE, active );
              }
            }
          }
          // dispatchTouchEvent ignores this return value.
          return false;
        }
      } );
    }

    public List<View> getItems() {
      return items;
    }

    public int getActive() {
      return active;
    }

    public void setActive( int active ) {
      // With 3 items, active 5 becomes 2. With no items, min gives -1 and max raises that to 0.
      this.active = Math.max( 0, Math.min( active, items.size() - 1 ) );
      for( int i = 0; i < items.size(); i++ ) {
        items.get( i ).setVisibility( i == this.active ? VISIBLE : GONE );
      }
    }

    void addItem( View item, int index ) {
      // Android refuses to add a view that still has a parent, so the item is detached first. This
      // also covers an item that is already a child of this swipe.
      if( item.getParent() != null ) {
        ( ( ViewGroup )item.getParent() ).removeView( item );
      }
      // addView fires onViewAdded, which appends the item; the two lines below then move it to the
      // requested index.
      addView( item );
      items.remove( item );
      // The index is capped at the list size, so index 7 among 3 other items becomes 3.
      items.add( Math.min( index, items.size() ), item );
      // The active index keeps its number, so after a reorder a different item may be the one
      // shown.
      setActive( active );
    }

    @Override
    public void onViewAdded( View child ) {
      super.onViewAdded( child );
      // Every new child, including widgets created with the swipe as their parent, is appended to
      // the end.
      items.add( child );
      setActive( active );
    }

    @Override
    public void onViewRemoved( View child ) {
      super.onViewRemoved( child );
      items.remove( child );
      setActive( active );
    }

    /**
     * Sees every touch, also those its items take.
     */
    @Override
    public boolean dispatchTouchEvent( MotionEvent event ) {
      // The detector sees each event before the children do, and the event is then dispatched as
      // usual.
      detector.onTouchEvent( event );
      return super.dispatchTouchEvent( event );
    }

    /**
     * Takes touches no item takes, so the rest of the gesture arrives here too.
     */
    @Override
    public boolean onTouchEvent( MotionEvent event ) {
      return true;
    }
  }
}
