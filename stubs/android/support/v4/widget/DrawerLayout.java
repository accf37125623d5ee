// Stands in for the support library's DrawerLayout: the child with layout_gravity start/left or
// end/right is a drawer that slides in over the content; the others are content. Drawers open and
// close by call or by a swipe from the edge (unless locked), listeners hear of settled changes.
package android.support.v4.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class DrawerLayout extends FrameLayout {

  public static final int LOCK_MODE_UNLOCKED = 0;
  public static final int LOCK_MODE_LOCKED_CLOSED = 1;

  /**
   * Only opened and closed are reported here; the support DrawerListener also has onDrawerSlide
   * and onDrawerStateChanged, which this stub neither declares nor calls.
   */
  public interface DrawerListener {

    void onDrawerOpened(View drawerView);

    void onDrawerClosed(View drawerView);
  }

  public abstract static class SimpleDrawerListener implements DrawerListener {

    @Override
    public void onDrawerOpened(View drawerView) {
    }

    @Override
    public void onDrawerClosed(View drawerView) {
    }
  }

  public static class LayoutParams extends FrameLayout.LayoutParams {
    float offset;
    boolean open;
    ValueAnimator animator;

    public LayoutParams(Context context, AttributeSet attrs) {
      super(context, attrs);
    }

    public LayoutParams(int width, int height) {
      super(width, height);
    }

    public LayoutParams(ViewGroup.LayoutParams source) {
      super(source);
      if (source instanceof FrameLayout.LayoutParams) {
        gravity = ((FrameLayout.LayoutParams) source).gravity;
      }
    }
  }

  private static final int SCRIM_ALPHA = 0x99;

  private final List<DrawerListener> listeners = new ArrayList<>();
  private final int touchSlop;
  private final int edgeSize;
  private int lockMode = LOCK_MODE_UNLOCKED;
  private Drawable shadow;
  private int shadowSide;
  private View touchedDrawer;
  private float downX;
  private float downY;
  private float downOffset;
  private boolean dragging;

  public DrawerLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    edgeSize = Math.round(20 * context.getResources().getDisplayMetrics().density);
  }

  public void addDrawerListener(DrawerListener listener) {
    listeners.add(listener);
  }

  public void removeDrawerListener(DrawerListener listener) {
    listeners.remove(listener);
  }

  /**
   * Locked closed closes the drawers and stops the user from moving them.
   */
  public void setDrawerLockMode(int lockMode) {
    this.lockMode = lockMode;
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      // Any mode other than unlocked closes the drawers here; the support DrawerLayout also has
      // LOCK_MODE_LOCKED_OPEN, which opens them instead.
      if (lockMode != LOCK_MODE_UNLOCKED && isDrawer(child)) {
        moveDrawer(child, false);
      }
    }
  }

  public void setDrawerShadow(int resId, int gravity) {
    shadow = getContext().getDrawable(resId);
    shadowSide = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    invalidate();
  }

  /**
   * True from the call that opens it until the call that closes it, while it slides as well.
   */
  public boolean isDrawerOpen(int drawerGravity) {
    View drawer = findDrawer(drawerGravity);
    // In the support DrawerLayout a drawer counts as open only once it has settled fully visible,
    // not from the moment openDrawer is called as here.
    return drawer != null && params(drawer).open;
  }

  public void openDrawer(int gravity) {
    moveDrawer(getDrawer(gravity), true);
  }

  public void closeDrawer(int gravity) {
    moveDrawer(getDrawer(gravity), false);
  }

  private View getDrawer(int gravity) {
    View drawer = findDrawer(gravity);
    if (drawer == null) {
      throw new IllegalArgumentException("No drawer view found with gravity " + Gravity.toString(gravity));
    }
    return drawer;
  }

  private View findDrawer(int gravity) {
    int side = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      if (isDrawer(child) && side == drawerSide(child)) {
        return child;
      }
    }
    return null;
  }

  private int drawerSide(View child) {
    int gravity = Gravity.getAbsoluteGravity(params(child).gravity, getLayoutDirection());
    return gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
  }

  private boolean isDrawer(View child) {
    int side = drawerSide(child);
    return params(child).gravity != LayoutParams.UNSPECIFIED_GRAVITY && (side == Gravity.LEFT || side == Gravity.RIGHT);
  }

  private static LayoutParams params(View child) {
    return (LayoutParams) child.getLayoutParams();
  }

  /**
   * Slides the drawer to open or closed; listeners hear of the new state once the call is done.
   */
  private void moveDrawer(final View drawer, final boolean open) {
    final LayoutParams params = params(drawer);
    if (params.animator != null) {
      params.animator.cancel();
    }
    params.animator = ValueAnimator.ofFloat(params.offset, open ? 1 : 0).setDuration(250);
    params.animator.addUpdateListener(animator -> setOffset(drawer, (Float) animator.getAnimatedValue()));
    params.animator.start();
    if (params.open != open) {
      params.open = open;
      // Listeners are posted right after the slide starts, so they hear of the change before the
      // 250 ms animation ends; the support DrawerLayout reports only once the drawer settles.
      post(() -> {
        for (DrawerListener listener : new ArrayList<>(listeners)) {
          if (open) {
            listener.onDrawerOpened(drawer);
          } else {
            listener.onDrawerClosed(drawer);
          }
        }
      });
    }
  }

  private void setOffset(View drawer, float offset) {
    params(drawer).offset = offset;
    applyOffset(drawer);
    invalidate();
  }

  private void applyOffset(View drawer) {
    float hidden = (1 - params(drawer).offset) * drawer.getWidth();
    drawer.setTranslationX(drawerSide(drawer) == Gravity.LEFT ? -hidden : hidden);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    for (int i = 0; i < getChildCount(); i++) {
      if (isDrawer(getChildAt(i))) {
        applyOffset(getChildAt(i));
      }
    }
  }

  /**
   * Dims the content under an open drawer and draws the shadow at the drawer's inner edge.
   */
  @Override
  protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
    boolean result = super.drawChild(canvas, child, drawingTime);
    float offset = 0;
    for (int i = 0; i < getChildCount(); i++) {
      View view = getChildAt(i);
      if (isDrawer(view)) {
        offset = Math.max(offset, params(view).offset);
      }
    }
    if (!isDrawer(child) && offset > 0) {
      canvas.drawColor(Math.round(SCRIM_ALPHA * offset) << 24);
    } else if (isDrawer(child) && shadow != null && params(child).offset > 0 && drawerSide(child) == shadowSide) {
      boolean left = shadowSide == Gravity.LEFT;
      int edge = Math.round((left ? child.getRight() : child.getLeft()) + child.getTranslationX());
      int width = left ? shadow.getIntrinsicWidth() : -shadow.getIntrinsicWidth();
      shadow.setBounds(Math.min(edge, edge + width), child.getTop(), Math.max(edge, edge + width), child.getBottom());
      shadow.setAlpha(Math.round(255 * params(child).offset));
      shadow.draw(canvas);
    }
    return result;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    return trackTouch(event);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    trackTouch(event);
    return touchedDrawer != null;
  }

  /**
   * A touch beside an open drawer is taken (a tap there closes it); a horizontal drag that starts
   * at the edge of a closed drawer or on an open one moves the drawer, which then settles open or
   * closed. Returns whether this layout takes the touch.
   */
  private boolean trackTouch(MotionEvent event) {
    float x = event.getX();
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        touchedDrawer = null;
        dragging = false;
        downX = x;
        downY = event.getY();
        for (int i = 0; i < getChildCount(); i++) {
          View child = getChildAt(i);
          if (isDrawer(child) && params(child).offset > 0) {
            touchedDrawer = child;
            downOffset = params(child).offset;
            return !isInside(child, x);
          } else if (isDrawer(child) && lockMode == LOCK_MODE_UNLOCKED && isAtEdge(child, x)) {
            touchedDrawer = child;
            downOffset = 0;
          }
        }
        return false;
      case MotionEvent.ACTION_MOVE:
        if (touchedDrawer != null && lockMode == LOCK_MODE_UNLOCKED) {
          float dx = x - downX;
          if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
            dragging = true;
            if (params(touchedDrawer).animator != null) {
              params(touchedDrawer).animator.cancel();
            }
          }
          if (dragging) {
            float delta = (drawerSide(touchedDrawer) == Gravity.LEFT ? dx : -dx) / touchedDrawer.getWidth();
            setOffset(touchedDrawer, Math.max(0, Math.min(1, downOffset + delta)));
          }
        }
        return dragging;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        if (dragging) {
          // Only the position past half decides here; the support DrawerLayout also settles by the
          // release velocity.
          moveDrawer(touchedDrawer, params(touchedDrawer).offset > 0.5f);
        } else if (touchedDrawer != null && downOffset > 0 && !isInside(touchedDrawer, x)) {
          moveDrawer(touchedDrawer, false);
        }
        touchedDrawer = null;
        dragging = false;
        return false;
    }
    return false;
  }

  private boolean isInside(View drawer, float x) {
    float left = drawer.getLeft() + drawer.getTranslationX();
    return x >= left && x < left + drawer.getWidth();
  }

  private boolean isAtEdge(View drawer, float x) {
    return drawerSide(drawer) == Gravity.LEFT ? x < edgeSize : x > getWidth() - edgeSize;
  }

  @Override
  protected LayoutParams generateDefaultLayoutParams() {
    return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
  }

  @Override
  public LayoutParams generateLayoutParams(AttributeSet attrs) {
    return new LayoutParams(getContext(), attrs);
  }

  @Override
  protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
    return params instanceof LayoutParams ? params : new LayoutParams(params);
  }

  @Override
  protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
    return params instanceof LayoutParams;
  }
}
