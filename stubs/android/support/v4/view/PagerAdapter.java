// Stands in for the support library's PagerAdapter: supplies the pages of a ViewPager and tells
// it and other observers (TabLayout) about changes.
package android.support.v4.view;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {

  public static final int POSITION_UNCHANGED = -1;
  public static final int POSITION_NONE = -2;

  private final DataSetObservable observable = new DataSetObservable();
  private DataSetObserver pagerObserver;

  public abstract int getCount();

  public abstract boolean isViewFromObject(View view, Object object);

  public Object instantiateItem(ViewGroup container, int position) {
    throw new UnsupportedOperationException("instantiateItem was not overridden");
  }

  public void destroyItem(ViewGroup container, int position, Object object) {
    throw new UnsupportedOperationException("destroyItem was not overridden");
  }

  /**
   * The new position of a page object, POSITION_UNCHANGED or POSITION_NONE (page removed).
   */
  public int getItemPosition(Object object) {
    return POSITION_UNCHANGED;
  }

  public CharSequence getPageTitle(int position) {
    return null;
  }

  /**
   * The pager hears of the change first, so other observers see its updated pages and current item.
   */
  public void notifyDataSetChanged() {
    if (pagerObserver != null) {
      pagerObserver.onChanged();
    }
    observable.notifyChanged();
  }

  public void registerDataSetObserver(DataSetObserver observer) {
    observable.registerObserver(observer);
  }

  void setViewPagerObserver(DataSetObserver observer) {
    pagerObserver = observer;
  }
}
