// Stands in for the support library's ViewPager: shows one page of its PagerAdapter at a time,
// keeps the pages within the offscreen limit alive, reports page selection and pages by
// horizontal swipes (through onInterceptTouchEvent/onTouchEvent, so a subclass can switch them off).
package android.support.v4.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ViewPager extends ViewGroup {

  /**
   * Listeners here only ever get onPageSelected; the support ViewPager also reports onPageScrolled
   * and onPageScrollStateChanged while scrolling, which this stub never calls.
   */
  public interface OnPageChangeListener {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
  }

  public static class SimpleOnPageChangeListener implements OnPageChangeListener {

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
  }

  private static class Page {
    final Object object;
    int position;

    Page(Object object, int position) {
      this.object = object;
      this.position = position;
    }
  }

  private final List<OnPageChangeListener> listeners = new ArrayList<>();
  private final List<Page> pages = new ArrayList<>();
  private final int touchSlop;
  private PagerAdapter adapter;
  private int currentItem;
  private int offscreenPageLimit = 1;
  private ValueAnimator scroller;
  private float downX;
  private float downY;
  private float lastX;
  private boolean dragging;

  public ViewPager(Context context) {
    super(context);
    // The support ViewPager starts drags at the larger paging touch slop from ViewConfiguration,
    // not the plain touch slop used here.
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
  }

  public void setAdapter(PagerAdapter adapter) {
    // A null adapter throws here, whereas the support ViewPager accepts null; pages built by an
    // earlier adapter are neither destroyed nor dropped here, unlike there.
    this.adapter = adapter;
    adapter.setViewPagerObserver(new DataSetObserver() {
      @Override
      public void onChanged() {
        dataSetChanged();
      }
    });
    currentItem = 0;
    populate();
  }

  public PagerAdapter getAdapter() {
    return adapter;
  }

  /**
   * Pages farther than this from the current one are destroyed.
   */
  public void setOffscreenPageLimit(int limit) {
    offscreenPageLimit = Math.max(1, limit);
    populate();
  }

  public void addOnPageChangeListener(OnPageChangeListener listener) {
    listeners.add(listener);
  }

  public int getCurrentItem() {
    return currentItem;
  }

  /**
   * Ignored while the adapter has no pages; otherwise clamped to the pages there are.
   */
  public void setCurrentItem(int item) {
    setCurrentItem(item, isLaidOut());
  }

  private void setCurrentItem(int item, boolean smoothScroll) {
    if (adapter != null && adapter.getCount() > 0) {
      select(item, smoothScroll);
    }
  }

  private void select(int item, boolean smoothScroll) {
    item = Math.max(0, Math.min(item, adapter.getCount() - 1));
    boolean changed = item != currentItem && adapter.getCount() > 0;
    currentItem = item;
    populate();
    scrollToCurrent(smoothScroll);
    if (changed) {
      for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
        listener.onPageSelected(item);
      }
    }
  }

  private void dataSetChanged() {
    int item = currentItem;
    for (Iterator<Page> iterator = pages.iterator(); iterator.hasNext(); ) {
      Page page = iterator.next();
      int position = adapter.getItemPosition(page.object);
      if (position == PagerAdapter.POSITION_NONE) {
        iterator.remove();
        adapter.destroyItem(this, page.position, page.object);
      } else if (position != PagerAdapter.POSITION_UNCHANGED) {
        // the current item follows its page
        if (page.position == currentItem) {
          item = position;
        }
        page.position = position;
      }
    }
    select(item, false);
  }

  /**
   * startUpdate, finishUpdate and setPrimaryItem, which the support ViewPager calls on its adapter
   * around each population, are never called here.
   */
  private void populate() {
    if (adapter == null) {
      return;
    }
    long first = Math.max(0L, (long) currentItem - offscreenPageLimit);
    long last = Math.min(adapter.getCount() - 1L, (long) currentItem + offscreenPageLimit);
    for (Iterator<Page> iterator = pages.iterator(); iterator.hasNext(); ) {
      Page page = iterator.next();
      if (page.position < first || page.position > last) {
        iterator.remove();
        adapter.destroyItem(this, page.position, page.object);
      }
    }
    for (int position = (int) first; position <= last; position++) {
      if (findPage(position) == null) {
        pages.add(new Page(adapter.instantiateItem(this, position), position));
      }
    }
    requestLayout();
  }

  private Page findPage(int position) {
    for (Page page : pages) {
      if (page.position == position) {
        return page;
      }
    }
    return null;
  }

  private int getPageWidth() {
    return getWidth() - getPaddingLeft() - getPaddingRight();
  }

  private void scrollToCurrent(boolean smoothScroll) {
    if (scroller != null) {
      scroller.cancel();
    }
    int target = currentItem * getPageWidth();
    if (smoothScroll) {
      scroller = ValueAnimator.ofInt(getScrollX(), target).setDuration(250);
      scroller.addUpdateListener(animator -> scrollTo((Integer) animator.getAnimatedValue(), 0));
      scroller.start();
    } else {
      scrollTo(target, 0);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
    for (int i = 0; i < getChildCount(); i++) {
      getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
  }

  /**
   * Pages lie side by side in adapter order; scrolling brings the current one into view.
   */
  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    int width = getPageWidth();
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      int position = currentItem;
      for (Page page : pages) {
        if (adapter.isViewFromObject(child, page.object)) {
          position = page.position;
        }
      }
      int left = getPaddingLeft() + position * width;
      child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
    }
    if (!dragging && (scroller == null || !scroller.isRunning())) {
      scrollTo(currentItem * width, 0);
    }
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
      startTouch(event);
    } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
      checkDragStart(event);
    }
    return dragging;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (adapter == null || adapter.getCount() == 0) {
      return false;
    }
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        startTouch(event);
        break;
      case MotionEvent.ACTION_MOVE:
        if (!dragging) {
          checkDragStart(event);
        }
        if (dragging) {
          int max = (adapter.getCount() - 1) * getPageWidth();
          scrollTo(Math.max(0, Math.min(max, getScrollX() + Math.round(lastX - event.getX()))), 0);
          lastX = event.getX();
        }
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        // a drag past a quarter page turns to the neighbour page, a shorter one springs back
        int shift = getScrollX() - currentItem * getPageWidth();
        int quarter = getPageWidth() / 4;
        boolean wasDragging = dragging;
        dragging = false;
        if (wasDragging) {
          setCurrentItem(currentItem + (shift > quarter ? 1 : shift < -quarter ? -1 : 0), true);
        }
        break;
    }
    return true;
  }

  private void startTouch(MotionEvent event) {
    downX = lastX = event.getX();
    downY = event.getY();
    dragging = false;
  }

  private void checkDragStart(MotionEvent event) {
    float dx = Math.abs(event.getX() - downX);
    if (dx > touchSlop && dx > Math.abs(event.getY() - downY)) {
      dragging = true;
      lastX = event.getX();
      if (scroller != null) {
        scroller.cancel();
      }
      getParent().requestDisallowInterceptTouchEvent(true);
    }
  }
}
