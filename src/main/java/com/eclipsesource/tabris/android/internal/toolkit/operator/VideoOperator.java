/*
 * Creates video widgets and routes their protocol traffic to a VideoController held in each
 * VideoHolder. create builds the holder, attaches a VideoStateListener to its controller and shows
 * the controls before passing the holder to initiateNewView. call turns "play" and "pause" into
 * controller calls and passes any other method to the superclass. Property reads and writes for
 * every video view go through one shared VideoPropertyHandler, which applies the common view
 * properties first and then the video ones.
 */
package com.eclipsesource.tabris.android.internal.toolkit.operator;

import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_AUTO;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_CONTROLS_VISIBLE;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_DURATION;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_PLAYBACK;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_TIME;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_URL;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.property.IPropertyHandler;
import com.eclipsesource.tabris.android.internal.toolkit.property.ViewPropertyHandler;
import com.eclipsesource.tabris.android.internal.toolkit.view.VideoController;
import com.eclipsesource.tabris.android.internal.toolkit.view.VideoHolder;
import com.eclipsesource.tabris.android.internal.toolkit.view.VideoStateListener;
import com.eclipsesource.tabris.client.core.model.Properties;
import com.eclipsesource.tabris.client.core.operation.CallOperation;
import com.eclipsesource.tabris.client.core.operation.CreateOperation;
import com.eclipsesource.tabris.client.core.util.ValidationUtil;

/**
 * Operator for video widgets. Setting "url" loads the video, which plays once ready unless "auto"
 * is false; controls show unless "controls_visible" is false. Calls "play" and "pause". Each state
 * change fires "Playback" {playback}.
 */
public class VideoOperator extends AbstractWidgetOperator {

  public static final String TYPE = "tabris.Video";
  static final String METHOD_PLAY = "play";
  static final String METHOD_PAUSE = "pause";
  /**
   * One handler instance, created with the operator and shared by all video views it creates.
   */
  private final IPropertyHandler propertyHandler;

  public VideoOperator( TabrisActivity activity ) {
    super( activity );
    propertyHandler = new VideoPropertyHandler( activity );
  }

  @Override
  public String getType() {
    return TYPE;
  }

  @Override
  protected IPropertyHandler getPropertyHandler( Object view ) {
    // The view argument is ignored, so every video view gets the same handler.
    return propertyHandler;
  }

  @Override
  public void create( CreateOperation operation ) {
    ValidationUtil.validateCreateOperation( operation );
    VideoHolder holder = new VideoHolder( getActivity() );
    // The listener is attached before initiateNewView, so it is already in place when the holder
    // is handed on.
    holder.getVideoController().setStateListener( new VideoStateListener( getActivity(), holder ) );
    // Controls are visible by default; a set with controls_visible false turns them off later.
    holder.setControlsVisible( true );
    initiateNewView( operation, holder );
  }

  @Override
  public Object call( CallOperation operation ) {
    ValidationUtil.validateCallOperation( operation );
    // The target view is cast to VideoHolder, so a target of another view type throws
    // ClassCastException here before any method is matched.
    VideoController controller = ( ( VideoHolder )findViewByTarget( operation ) ).getVideoController();
    switch( operation.getMethod() ) {
      case METHOD_PLAY:
        controller.start();
        // Play and pause produce no result, so null is returned.
        return null;
      case METHOD_PAUSE:
        controller.pause();
        return null;
      default:
        // Methods this operator does not know are left to the superclass.
        return super.call( operation );
    }
  }

  static class VideoPropertyHandler extends ViewPropertyHandler<VideoHolder> {

    VideoPropertyHandler( TabrisActivity activity ) {
      super( activity );
    }

    @Override
    public void set( VideoHolder holder, Properties properties ) {
      // Common view properties are applied before the video ones.
      super.set( holder, properties );
      if( properties.hasProperty( PROP_CONTROLS_VISIBLE ) ) {
        holder.setControlsVisible( properties.getBooleanSafe( PROP_CONTROLS_VISIBLE ) );
      }
      // The auto-play flag is written before the url, so it already holds when setUrl runs in the
      // same batch.
      if( properties.hasProperty( PROP_AUTO ) ) {
        holder.getVideoController().setAutoPlay( properties.getBooleanSafe( PROP_AUTO ) );
      }
      if( properties.hasProperty( PROP_URL ) ) {
        holder.getVideoController().setUrl( properties.getStringChecked( PROP_URL ) );
      }
    }

    @Override
    public Object get( VideoHolder holder, String property ) {
      VideoController controller = holder.getVideoController();
      switch( property ) {
        case PROP_PLAYBACK:
          // The controller state's enum constant name is reported in lower case, so a constant
          // named PAUSED would be read as "paused".
          return controller.getState().name().toLowerCase();
        case PROP_CONTROLS_VISIBLE:
          return holder.isControlsVisible();
        case PROP_AUTO:
          return controller.isAutoPlay();
        case PROP_TIME:
          return controller.getCurrentPosition();
        case PROP_DURATION:
          return controller.getDuration();
        default:
          // Any other property falls back to the common view properties.
          return super.get( holder, property );
      }
    }
  }
}
