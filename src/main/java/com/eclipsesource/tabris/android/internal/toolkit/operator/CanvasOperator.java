/*
 * Builds one CanvasView per create, and every canvas shares a single composite property handler.
 * Each view owns a GraphicalContext. On a size change the view resizes that context, then posts a
 * Drawing notification to its remote object. In onDraw it copies the context's bitmap onto the
 * screen.
 */
package com.eclipsesource.tabris.android.internal.toolkit.operator;

import static com.eclipsesource.tabris.client.core.ProtocolConstants.EVENT_DRAWING;

import android.content.Context;
import android.graphics.Canvas;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.property.CompositePropertyHandler;
import com.eclipsesource.tabris.android.internal.toolkit.property.IPropertyHandler;
import com.eclipsesource.tabris.android.internal.toolkit.view.GraphicalContext;
import com.eclipsesource.tabris.android.internal.toolkit.view.TabrisRelativeLayout;
import com.eclipsesource.tabris.client.core.RemoteObject;
import com.eclipsesource.tabris.client.core.operation.CreateOperation;
import com.eclipsesource.tabris.client.core.util.ValidationUtil;

/**
 * Operator for canvas widgets: a container that shows what its graphical context (created by
 * GraphicalContextOperator with the canvas as parent) has drawn, and fires "Drawing" after each
 * size change, which clears the drawing.
 */
public class CanvasOperator extends AbstractWidgetOperator {

  public static final String TYPE = "rwt.widgets.Canvas";
  private final IPropertyHandler propertyHandler;

  public CanvasOperator( TabrisActivity activity ) {
    super( activity );
    propertyHandler = new CompositePropertyHandler<CanvasView>( activity );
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
    initiateNewView( operation, new CanvasView( getActivity() ) );
  }

  public static class CanvasView extends TabrisRelativeLayout {

    private final GraphicalContext gc;

    public CanvasView( Context context ) {
      super( context );
      gc = new GraphicalContext( this );
      // A ViewGroup skips onDraw by default. Clearing the will-not-draw flag makes onDraw run, so
      // the bitmap is shown.
      setWillNotDraw( false );
    }

    public GraphicalContext getGraphicalContext() {
      return gc;
    }

    @Override
    public void onSizeChanged( int width, int height, int oldWidth, int oldHeight ) {
      super.onSizeChanged( width, height, oldWidth, oldHeight );
      // The context is resized before the notification is posted, so the app draws into a context
      // that already has the new width and height.
      gc.resize( width, height );
      // Posted, so the app draws after the layout pass instead of inside it.
      post( new Runnable() {
        @Override
        public void run() {
          RemoteObject remoteObject = ( ( TabrisActivity )getContext() ).getRemoteObject( CanvasView.this );
          // The remote object is looked up only when the runnable runs; if the lookup yields null,
          // no event is sent.
          if( remoteObject != null ) {
            remoteObject.notify( EVENT_DRAWING );
          }
        }
      } );
    }

    @Override
    protected void onDraw( Canvas canvas ) {
      // The bitmap is drawn unscaled at the top-left corner, with no paint.
      canvas.drawBitmap( gc.getBitmap(), 0, 0, null );
    }
  }
}
