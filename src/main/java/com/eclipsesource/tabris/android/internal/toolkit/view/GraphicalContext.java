package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Drawing state of a canvas widget, like an HTML canvas 2D context: the gc operations draw into a
 * bitmap that keeps its content until the next resize, which clears it and resets the state.
 */
public class GraphicalContext {

  private final Deque<State> savedStates = new ArrayDeque<>();
  private final View view;
  private final Path currentPath = new Path();
  private Paint paint;
  private Bitmap bitmap;
  private Canvas canvas;
  private int strokeColor;
  private String verticalAlignment;

  /**
   * The view shows the bitmap and is invalidated after each batch of operations.
   */
  public GraphicalContext( View view ) {
    this.view = view;
    resize( 1, 1 );
  }

  public void invalidate() {
    view.invalidate();
  }

  public void resize( int width, int height ) {
    // The size is at least 1x1, because Bitmap.createBitmap rejects a width or height of 0.
    bitmap = Bitmap.createBitmap( Math.max( width, 1 ), Math.max( height, 1 ), Bitmap.Config.ARGB_8888 );
    canvas = new Canvas( bitmap );
    // The new canvas has no saved layers, so the saved states go with the old one.
    savedStates.clear();
    currentPath.reset();
    // This is a new anti-aliased paint, so fill and stroke settings start from their defaults.
    paint = new Paint( Paint.ANTI_ALIAS_FLAG );
    strokeColor = Color.BLACK;
    verticalAlignment = null;
  }

  public Bitmap getBitmap() {
    return bitmap;
  }

  public Canvas getCanvas() {
    return canvas;
  }

  public Paint getPaint() {
    return paint;
  }

  public void setStrokeColor( int strokeColor ) {
    this.strokeColor = strokeColor;
  }

  /**
   * No operation sets a global alpha yet, so it stays 1 and the stroke color is returned as is.
   */
  public int getStrokeColorWithGlobalAlpha() {
    return strokeColor;
  }

  public String getVerticalAlignment() {
    return verticalAlignment;
  }

  public void setVerticalAlignment( String verticalAlignment ) {
    this.verticalAlignment = verticalAlignment;
  }

  /**
   * The path that beginPath empties, moveTo and lineTo extend and stroke draws.
   */
  public Path getCurrentPath() {
    return currentPath;
  }

  public void drawCurrentPath() {
    // This fills or strokes according to the paint's current style.
    canvas.drawPath( currentPath, paint );
  }

  public void save() {
    canvas.save();
    // The paint is copied, so later changes do not reach the saved state. The canvas keeps its own
    // matrix and clip.
    savedStates.push( new State( new Paint( paint ), strokeColor, verticalAlignment ) );
  }

  /**
   * Like the HTML canvas, a restore without a matching save does nothing.
   */
  public void restore() {
    // poll gives null when nothing is saved, so canvas.restore is only called after a matching
    // save.
    State state = savedStates.poll();
    if( state != null ) {
      canvas.restore();
      paint = state.paint;
      strokeColor = state.strokeColor;
      verticalAlignment = state.verticalAlignment;
    }
  }

  private static class State {

    final Paint paint;
    final int strokeColor;
    final String verticalAlignment;

    State( Paint paint, int strokeColor, String verticalAlignment ) {
      this.paint = paint;
      this.strokeColor = strokeColor;
      this.verticalAlignment = verticalAlignment;
    }
  }
}
