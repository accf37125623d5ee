package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;

import com.eclipsesource.tabris.android.R;
import com.eclipsesource.tabris.android.TabrisActivity;

/**
 * Seek bar with an adjustable minimum: the native range starts at 0, so progress and max are
 * stored shifted down by min.
 */
@SuppressLint("ViewConstructor")
public class Scale extends AppCompatSeekBar {
  
  private int min = 0;

  public Scale( TabrisActivity activity ) {
    this( activity, R.attr.seekBarStyle);
  }
  
  protected Scale( Context context, int defStyle ) {
    super( context, null, defStyle );
    setMax(100);
  }

  @Override
  public void setProgress( int progress ) {
    // Shifts into the zero-based native range, e.g. min 10 and progress 30 stores 20.
    super.setProgress(progress - min);
  }

  @Override
  public synchronized void setMax( int max ) {
    super.setMax(max - min);
  }
  
  @Override
  public void setMin(int min) {
   // Re-applies max and progress in the original range so they are shifted by the new min; max
   // goes first so the progress is not clamped to the old range.
   int max = getOriginalMax();
   int progress = getOriginalProgress();
   this.min = min;
   setMax(max);
   setProgress(progress);
  }
  
  public int getOriginalMin() {
   return min;
  }
  
  public int getOriginalMax() {
   // Undoes the shift, e.g. native max 90 with min 10 gives 100.
   return getMax() + min;
  }

  public int getOriginalProgress() {
    return getProgress() +min;
  }
}
