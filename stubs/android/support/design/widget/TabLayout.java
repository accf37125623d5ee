// Stands in for the design library's TabLayout: a row of tabs (icon and title) for the pages of a
// ViewPager, following its current page, with a line under the selected tab.
package android.support.design.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends LinearLayout here, so the tabs share the width equally and never scroll; the design
 * library's TabLayout is a HorizontalScrollView.
 */
public class TabLayout extends LinearLayout {

  public static final class Tab {
    private final TextView view;

    private Tab(Context context, CharSequence text, ColorStateList textColors) {
      view = new TextView(context);
      view.setText(text);
      view.setGravity(Gravity.CENTER);
      int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
      view.setPadding(padding, padding / 2, padding, padding / 2);
      view.setMinHeight(4 * padding);
      if (textColors != null) {
        view.setTextColor(textColors);
      }
    }

    /**
     * The icon shows above the title and follows the tab's selected state.
     */
    public Tab setIcon(Drawable drawable) {
      view.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
      return this;
    }
  }

  private final List<Tab> tabs = new ArrayList<>();
  private final Paint indicatorPaint = new Paint();
  private final int indicatorHeight;
  private ViewPager viewPager;
  private ColorStateList textColors;
  private int selectedPosition = -1;

  public TabLayout(Context context) {
    super(context);
    TypedValue accent = new TypedValue();
    context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true);
    indicatorPaint.setColor(accent.data);
    indicatorHeight = Math.round(2 * context.getResources().getDisplayMetrics().density);
  }

  /**
   * Builds one tab per page, rebuilt whenever the adapter changes, and keeps the selection in step
   * with the pager both ways.
   */
  public void setupWithViewPager(ViewPager viewPager) {
    this.viewPager = viewPager;
    // A null pager or a pager without an adapter throws here, while the design library's TabLayout
    // accepts both and just clears its tabs.
    viewPager.getAdapter().registerDataSetObserver(new DataSetObserver() {
      @Override
      public void onChanged() {
        populate();
      }
    });
    viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        select(position);
      }
    });
    populate();
  }

  private void populate() {
    removeAllViews();
    tabs.clear();
    PagerAdapter adapter = viewPager.getAdapter();
    for (int i = 0; i < adapter.getCount(); i++) {
      Tab tab = new Tab(getContext(), adapter.getPageTitle(i), textColors);
      final int position = i;
      tab.view.setOnClickListener(view -> viewPager.setCurrentItem(position));
      tabs.add(tab);
      addView(tab.view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }
    select(viewPager.getCurrentItem());
  }

  private void select(int position) {
    selectedPosition = position < tabs.size() ? position : -1;
    for (int i = 0; i < tabs.size(); i++) {
      tabs.get(i).view.setSelected(i == selectedPosition);
    }
    invalidate();
  }

  public int getSelectedTabPosition() {
    return selectedPosition;
  }

  public int getTabCount() {
    return tabs.size();
  }

  public Tab getTabAt(int index) {
    return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
  }

  public void setTabTextColors(int normalColor, int selectedColor) {
    textColors = new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                                    new int[]{selectedColor, normalColor});
    for (Tab tab : tabs) {
      tab.view.setTextColor(textColors);
    }
  }

  public void setSelectedTabIndicatorColor(int color) {
    indicatorPaint.setColor(color);
    invalidate();
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);
    if (selectedPosition >= 0) {
      View tab = getChildAt(selectedPosition);
      canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(), indicatorPaint);
    }
  }
}
