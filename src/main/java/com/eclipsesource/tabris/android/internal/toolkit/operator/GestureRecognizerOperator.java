/*
 * Turns the raw touch events of the activity into protocol gesture notifications for one target
 * widget and one gesture type. create resolves the target and builds a GestureRecognizer, then
 * subscribes it to the toolkit's touch events; destroy unsubscribes it and frees its buffered
 * motion events. On each ACTION_DOWN a recognizer decides whether the sequence starts on its
 * target. It feeds only such sequences to an Android GestureDetector, whose callbacks report taps,
 * long presses and flings, while pan and long-press progress is tracked in onTouchEvent.
 */
package com.eclipsesource.tabris.android.internal.toolkit.operator;

import static com.eclipsesource.tabris.client.core.ProtocolConstants.EVENT_GESTURE;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.EVENT_LONG_PRESS;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_CANCEL;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_CHANGE;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_DIRECTION;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_END;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_RECOGNIZED;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_START;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_STATE;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_TARGET;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_TOUCHES;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_TRANSLATION;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_TYPE;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_VELOCITY;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_X;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_Y;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.IAndroidWidgetToolkit;
import com.eclipsesource.tabris.android.internal.toolkit.view.IMotionBuffer;
import com.eclipsesource.tabris.android.internal.toolkit.view.ITouchEvenListener;
import com.eclipsesource.tabris.client.core.RemoteObject;
import com.eclipsesource.tabris.client.core.model.Properties;
import com.eclipsesource.tabris.client.core.operation.CreateOperation;
import com.eclipsesource.tabris.client.core.operation.DestroyOperation;
import com.eclipsesource.tabris.client.core.util.ValidationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Operator for gesture recognizers. A recognizer watches the touches of the activity that begin on
 * its "target" widget and fires "gesture" {state, touches, translation, velocity} (lengths in dp,
 * velocity in dp per second) for its "type": "tap" and "swipe" (optionally in one "direction":
 * left, right, up or down) are "recognized" once; "pan" and "longpress" go through "start",
 * "change" and "end" (or "cancel").
 */
public class GestureRecognizerOperator extends AbstractAndroidOperator {

  public static final String TYPE = "tabris.GestureRecognizer";
  static final String TYPE_TAP = "tap";
  static final String TYPE_PAN = "pan";
  static final String TYPE_SWIPE = "swipe";

  public GestureRecognizerOperator( TabrisActivity activity ) {
    super( activity );
  }

  @Override
  public String getType() {
    return TYPE;
  }

  @Override
  public void create( CreateOperation operation ) {
    ValidationUtil.validateCreateOperation( operation );
    Properties properties = operation.getProperties();
    String targetId = properties.getStringChecked( PROP_TARGET );
    View target = findObjectById( targetId, View.class );
    // A target id that does not resolve to a View is rejected, so a recognizer never exists
    // without a widget to hit-test against.
    if( target == null ) {
      throw new IllegalArgumentException( "The target of a gesture recognizer must be a widget: " + targetId );
    }
    GestureRecognizer recognizer = new GestureRecognizer( getActivity(),
                                                          target,
                                                          properties.getStringChecked( PROP_TYPE ),
                                                          properties.getString( PROP_DIRECTION ) );
    getObjectRegistry().register( operation.getTarget(), recognizer, TYPE );
    // From here on the recognizer sees every touch of the activity and filters by its target
    // itself, until destroy removes it.
    getWidgetToolkit().addTouchEvenListener( recognizer );
  }

  @Override
  public void destroy( DestroyOperation operation ) {
    GestureRecognizer recognizer = findObjectById( operation.getTarget(), GestureRecognizer.class );
    if( recognizer != null ) {
      getWidgetToolkit().removeTouchEventListener( recognizer );
      recognizer.clear();
    }
    super.destroy( operation );
  }

  static class GestureRecognizer extends GestureDetector.SimpleOnGestureListener
    implements ITouchEvenListener, IMotionBuffer
  {

    private final TabrisActivity activity;
    private final IAndroidWidgetToolkit toolkit;
    private final View target;
    private final String type;
    private final String direction;
    private final GestureDetector detector;
    /**
     * This is the distance in px a pan must move from the down point before it starts, taken from
     * the platform's scaled touch slop.
     */
    private final int touchSlop;
    private final int[] targetLocation = new int[ 2 ];
    /**
     * These are copies made with MotionEvent.obtain, since the framework may reuse the events it
     * passes in. downMotion is the sequence's first touch and lastMotion is the previous event.
     */
    private MotionEvent downMotion;
    private MotionEvent lastMotion;
    /**
     * tracking means the current sequence began on the target. active means a pan or long press
     * has sent start and has not yet sent end or cancel.
     */
    private boolean tracking;
    private boolean active;

    GestureRecognizer( TabrisActivity activity, View target, String type, String direction ) {
      this.activity = activity;
      this.toolkit = activity.getWidgetToolkit();
      this.target = target;
      this.type = type;
      this.direction = direction;
      detector = new GestureDetector( activity, this );
      touchSlop = ViewConfiguration.get( activity ).getScaledTouchSlop();
    }

    /**
     * Gets the touch events of the whole activity, in window coordinates.
     */
    @Override
    public void onTouchEvent( MotionEvent event ) {
      int action = event.getActionMasked();
      if( action == MotionEvent.ACTION_DOWN ) {
        // A new sequence drops the previous one's buffered events and state, then decides from the
        // first touch alone whether to follow it.
        clear();
        tracking = isOnTarget( event );
        active = false;
        downMotion = MotionEvent.obtain( event );
      }
      // Sequences that began off the target are ignored entirely, by the detector as well, so taps
      // and flings elsewhere never fire.
      if( !tracking ) {
        return;
      }
      detector.onTouchEvent( event );
      boolean continuous = TYPE_PAN.equals( type ) || EVENT_LONG_PRESS.equals( type );
      // Only pan and longpress report progress. A long press becomes active in onLongPress, so
      // moves before that send nothing.
      if( continuous && action == MotionEvent.ACTION_MOVE ) {
        if( active ) {
          notifyGesture( PROP_CHANGE, event, null );
        } else if( TYPE_PAN.equals( type ) && isBeyondSlop( event ) ) {
          active = true;
          notifyGesture( PROP_START, event, null );
        }
      } else if( continuous && active && ( action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL ) ) {
        // Only an active gesture is ended, so a pan that never passed the slop sends no end.
        notifyGesture( action == MotionEvent.ACTION_UP ? PROP_END : PROP_CANCEL, event, null );
      }
      if( action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL ) {
        tracking = false;
        active = false;
      }
      if( lastMotion != null ) {
        lastMotion.recycle();
      }
      // lastMotion is replaced only after the notifications above, so during them it still holds
      // the previous event, which notifyGesture uses for velocity.
      lastMotion = MotionEvent.obtain( event );
    }

    @Override
    public boolean onSingleTapUp( MotionEvent event ) {
      if( TYPE_TAP.equals( type ) ) {
        notifyGesture( PROP_RECOGNIZED, event, null );
      }
      // onTouchEvent ignores the detector's result, so returning false has no effect here.
      return false;
    }

    @Override
    public void onLongPress( MotionEvent event ) {
      if( EVENT_LONG_PRESS.equals( type ) ) {
        // Marking the gesture active lets the following moves send change and the final up send
        // end.
        active = true;
        notifyGesture( PROP_START, event, null );
      }
    }

    @Override
    public boolean onFling( MotionEvent start, MotionEvent end, float velocityX, float velocityY ) {
      if( TYPE_SWIPE.equals( type ) ) {
        // The dominant axis decides the direction, and a tie counts as vertical. Example:
        // velocities (-1200, 300) give |x| > |y| with x < 0, so the direction is left.
        String flingDirection = Math.abs( velocityX ) > Math.abs( velocityY )
                              ? ( velocityX < 0 ? "left" : "right" )
                              : ( velocityY < 0 ? "up" : "down" );
        if( direction == null || direction.equals( flingDirection ) ) {
          // The fling's own velocity is passed on, so notifyGesture does not derive one from the
          // buffered motions.
          notifyGesture( PROP_RECOGNIZED, end, new float[]{ velocityX, velocityY } );
        }
      }
      return false;
    }

    @Override
    public MotionEvent getLastMotion() {
      return lastMotion;
    }

    @Override
    public void clear() {
      if( lastMotion != null ) {
        lastMotion.recycle();
        lastMotion = null;
      }
      if( downMotion != null ) {
        downMotion.recycle();
        downMotion = null;
      }
    }

    private boolean isOnTarget( MotionEvent event ) {
      // Event coordinates are in window space, so the target's window position is subtracted.
      // Example: a 100 x 40 target at (50, 200) hits a touch at (149, 239) but not one at (150,
      // 239), because the right and bottom edges are exclusive; a hidden target never hits.
      target.getLocationInWindow( targetLocation );
      float x = event.getX() - targetLocation[ 0 ];
      float y = event.getY() - targetLocation[ 1 ];
      return target.isShown() && x >= 0 && y >= 0 && x < target.getWidth() && y < target.getHeight();
    }

    private boolean isBeyondSlop( MotionEvent event ) {
      return Math.hypot( event.getX() - downMotion.getX(), event.getY() - downMotion.getY() ) > touchSlop;
    }

    /**
     * Without a given velocity (px per second) it is taken from the last motion to this one.
     */
    private void notifyGesture( String state, MotionEvent event, float[] velocity ) {
      RemoteObject remoteObject = activity.getRemoteObject( this );
      if( remoteObject == null ) {
        return;
      }
      if( velocity == null ) {
        // Falls back to the down event when no previous event is buffered. Example: previous x 100
        // at 1000 ms and current x 130 at 1020 ms give 30 * 1000 / 20 = 1500 px per second.
        MotionEvent previous = getLastMotion() == null ? downMotion : getLastMotion();
        long time = event.getEventTime() - previous.getEventTime();
        // A zero or negative time gap yields zero velocity instead of a division by zero.
        velocity = time <= 0 ? new float[ 2 ] : new float[]{
          ( event.getX() - previous.getX() ) * 1000 / time, ( event.getY() - previous.getY() ) * 1000 / time
        };
      }
      target.getLocationInWindow( targetLocation );
      List<Map<String, Object>> touches = new ArrayList<>();
      for( int i = 0; i < event.getPointerCount(); i++ ) {
        touches.add( point( event.getX( i ) - targetLocation[ 0 ], event.getY( i ) - targetLocation[ 1 ] ) );
      }
      Map<String, Object> properties = new HashMap<>();
      properties.put( PROP_STATE, state );
      properties.put( PROP_TOUCHES, touches );
      // Translation is measured from the down point. Both positions are in window pixels, so no
      // target offset is needed.
      properties.put( PROP_TRANSLATION, point( event.getX() - downMotion.getX(), event.getY() - downMotion.getY() ) );
      properties.put( PROP_VELOCITY, point( velocity[ 0 ], velocity[ 1 ] ) );
      remoteObject.notify( EVENT_GESTURE, properties );
    }

    private Map<String, Object> point( float x, float y ) {
      Map<String, Object> result = new HashMap<>();
      // Every length and velocity passes through the toolkit's density conversion from pixels to
      // dp.
      result.put( PROP_X, toolkit.divideByDensityFactor( x ) );
      result.put( PROP_Y, toolkit.divideByDensityFactor( y ) );
      return result;
    }
  }
}
