/*
 * Lays out child widgets of a RelativeLayout using per-side pixel and percentage margins and named
 * neighbor widgets, and shrinks composites to fit their content. On each uncached measure pass it
 * first turns the nested LayoutParams fields into RelativeLayout rules and resolved margins, then
 * measures through the superclass. Then, for a non-Shell Composite that does not match its parent,
 * it computes a minimum width and height from the children and measures again with those exact
 * sizes. Results are cached per measure spec, so a repeated spec skips all of this until
 * requestLayout or a size change clears both caches.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.javascript.Console;

import java.util.HashMap;
import java.util.Map;

/**
 * RelativeLayout for the Tabris Client. Allows relative position and size for every widget.
 */
public class TabrisRelativeLayout extends RelativeLayout {

  /**
   * Minimum sizes are keyed by the raw measure spec int, so the same size with a different mode is
   * a separate entry. containsMinimum*Cache and calculateMinimum* also read these maps from other
   * TabrisRelativeLayout instances, not only this one.
   */
  private Map<Integer, Integer> minimumWidthCache = new HashMap<Integer, Integer>( 1 );
  private Map<Integer, Integer> minimumHeightCache = new HashMap<Integer, Integer>( 1 );
  private Console console;
  /**
   * WRAP_CONTENT params with zero margins. getNeighborLayoutParams returns them when a rule has no
   * anchor among the children, so no anchor margin is subtracted.
   */
  private final TabrisRelativeLayout.LayoutParams defaultLayoutParams;

  public TabrisRelativeLayout( Context context ) {
    this( context, null );
  }

  public TabrisRelativeLayout( Context context, AttributeSet attrs ) {
    super( context, attrs );
    defaultLayoutParams = generateDefaultLayoutParams();
  }

  /**
   * Replaces both maps rather than emptying them. It runs from requestLayout and onSizeChanged, so
   * cached minimums never outlive a change in content or size.
   */
  protected void clearCache() {
    minimumWidthCache = new HashMap<Integer, Integer>( 1 );
    minimumHeightCache = new HashMap<Integer, Integer>( 1 );
  }

  /**
   * A hit needs both specs; a width entry alone still falls through to the full measure path.
   */
  private boolean containsCache( int widthMeasureSpec, int heightMeasureSpec ) {
    return minimumWidthCache.containsKey( widthMeasureSpec ) && minimumHeightCache.containsKey( heightMeasureSpec );
  }

  @Override
  public void requestLayout() {
    // Cleared before the superclass call so the following onMeasure recomputes instead of reusing
    // old minimums.
    clearCache();
    super.requestLayout();
  }

  @Override
  public void onSizeChanged( int width, int height, int oldWidth, int oldHeight ) {
    clearCache();
    super.onSizeChanged( width, height, oldWidth, oldHeight );
  }

  @Override
  protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
    // Cached path: it re-measures with EXACTLY specs built from the stored minimums and skips the
    // rule and margin updates. For example, a width spec cached as 120 becomes an EXACTLY 120
    // spec.
    if( containsCache( widthMeasureSpec, heightMeasureSpec ) ) {

      int newWidthSpec = MeasureSpec.makeMeasureSpec( minimumWidthCache.get( widthMeasureSpec ), MeasureSpec.EXACTLY );
      int newHeightSpec = MeasureSpec.makeMeasureSpec( minimumHeightCache.get( heightMeasureSpec ), MeasureSpec.EXACTLY );
      onMeasureTemplate( newWidthSpec, newHeightSpec );

    } else {

      // Rules and margins must be written before the superclass measure reads them. Compacting
      // comes last because it uses the sizes measured there.
      updateChildLayoutParams( widthMeasureSpec, heightMeasureSpec );
      onMeasureTemplate( widthMeasureSpec, heightMeasureSpec );
      compactComposite( widthMeasureSpec, heightMeasureSpec );
    }
  }

  /**
   * Measures through RelativeLayout. If that throws IllegalStateException or NullPointerException,
   * the error is logged through the activity and this view gets a 0 by 0 size, so the pass does
   * not abort. The context must be a TabrisActivity for the cast to work.
   */
  protected void onMeasureTemplate( int widthMeasureSpec, int heightMeasureSpec ) {
    try {
      super.onMeasure( widthMeasureSpec, heightMeasureSpec );
    } catch( IllegalStateException e ) {
      ( ( TabrisActivity )getContext() ).logError( "Inconsistent layout", e );
      setMeasuredDimension( 0, 0 );
    } catch( NullPointerException e ) {
      ( ( TabrisActivity )getContext() ).logError( "Inconsistent layout", e );
      setMeasuredDimension( 0, 0 );
    }
  }

  /**
   * True only for a Composite that is not a Shell and whose layout params are absent or use
   * MATCH_PARENT for neither width nor height. A view that fills its parent in either direction is
   * never shrunk.
   */
  private boolean shouldCompactView() {
    return !( this instanceof Shell ) &&
           ( getLayoutParams() == null || ( getLayoutParams().width != LayoutParams.MATCH_PARENT && getLayoutParams().height != LayoutParams.MATCH_PARENT ) ) &&
           ( this instanceof Composite );
  }

  /**
   * Stores width first, then height, both under the specs given to onMeasure, so the next pass
   * with the same specs takes the cached branch. The second measure then fixes this view to those
   * minimums with EXACTLY specs.
   */
  protected void compactComposite( int widthMeasureSpec, int heightMeasureSpec ) {
    if( shouldCompactView() ) {
      minimumWidthCache.put( widthMeasureSpec, calculateMinimumWidth( this, widthMeasureSpec ) );
      minimumHeightCache.put( heightMeasureSpec, calculateMinimumHeight( this, widthMeasureSpec, heightMeasureSpec ) );

      int newWidthSpec = MeasureSpec.makeMeasureSpec( minimumWidthCache.get( widthMeasureSpec ), MeasureSpec.EXACTLY );
      int newHeightSpec = MeasureSpec.makeMeasureSpec( minimumHeightCache.get( heightMeasureSpec ), MeasureSpec.EXACTLY );
      onMeasureTemplate( newWidthSpec, newHeightSpec );
    }
  }

  /**
   * A side counts as bound when either its pixel or its percent value is set. Both opposite sides
   * must be bound, which makes the size follow the parent rather than the content.
   */
  private boolean hasTopBottomBinding( TabrisRelativeLayout.LayoutParams layoutParams ) {
    return ( layoutParams.bottomMarginPercent != null || layoutParams.bottomMarginPixel != null )
           && ( layoutParams.topMarginPercent != null || layoutParams.topMarginPixel != null );
  }

  private boolean hasLeftRightBinding( TabrisRelativeLayout.LayoutParams layoutParams ) {
    return ( layoutParams.rightMarginPercent != null || layoutParams.rightMarginPixel != null )
           && ( layoutParams.leftMarginPercent != null || layoutParams.leftMarginPixel != null );
  }

  /**
   * False for any RelativeLayout that is not a TabrisRelativeLayout, since only this class holds
   * the caches.
   */
  protected boolean containsMinimumHeightCache( RelativeLayout view, int heightMeasureSpec ) {
    return view instanceof TabrisRelativeLayout && ( ( TabrisRelativeLayout )view ).minimumHeightCache.containsKey( heightMeasureSpec );
  }

  /**
   * Takes the first source that applies: the view's cached minimum for this spec, then a fixed
   * non-negative height, then the current measured height when bound top and bottom, and otherwise
   * the largest bottom edge among its children. Children are resolved with this layout as their
   * parent.
   */
  private int calculateMinimumHeight( RelativeLayout view, int widthMeasureSpec, int heightMeasureSpec ) {
    int maxBottomValue;
    if( containsMinimumHeightCache( view, heightMeasureSpec ) ) {
      maxBottomValue = ( ( TabrisRelativeLayout )view ).minimumHeightCache.get( heightMeasureSpec );
    } else if( view.getLayoutParams() instanceof TabrisRelativeLayout.LayoutParams && ( ( TabrisRelativeLayout.LayoutParams )view.getLayoutParams() ).height >= 0 ) {
      maxBottomValue = ( ( TabrisRelativeLayout.LayoutParams )view.getLayoutParams() ).height;
    } else if( view.getLayoutParams() instanceof TabrisRelativeLayout.LayoutParams && hasTopBottomBinding( ( TabrisRelativeLayout.LayoutParams )view.getLayoutParams() ) ) {
      // Bound on both vertical sides, the size is set by the parent, so the last measured height
      // is used as is.
      maxBottomValue = view.getMeasuredHeight();
    } else {
      // With no children this stays 0. Example: children whose bottoms come out as 40 and 95 give
      // a minimum of 95.
      maxBottomValue = 0;
      for( int i = 0; i < view.getChildCount(); i++ ) {
        View child = view.getChildAt( i );
        // Each bottom is the child's top offset plus its height, resolved recursively through
        // neighbors and nested layouts.
        int bottom = getBottom( child, this, widthMeasureSpec, heightMeasureSpec );
        maxBottomValue = Math.max( maxBottomValue, bottom );
      }
    }
    return maxBottomValue;
  }

  protected boolean containsMinimumWidthCache( RelativeLayout view, int widthMeasureSpec ) {
    return view instanceof TabrisRelativeLayout && ( ( TabrisRelativeLayout )view ).minimumWidthCache.containsKey( widthMeasureSpec );
  }

  /**
   * Horizontal counterpart of calculateMinimumHeight, in the same order: cache, fixed width,
   * measured width when bound left and right, then the largest right edge of the children.
   */
  private int calculateMinimumWidth( RelativeLayout view, int widthMeasureSpec ) {
    int maxRightValue;
    if( containsMinimumWidthCache( view, widthMeasureSpec ) ) {
      maxRightValue = ( ( TabrisRelativeLayout )view ).minimumWidthCache.get( widthMeasureSpec );
    } else if( view.getLayoutParams() instanceof TabrisRelativeLayout.LayoutParams && ( ( TabrisRelativeLayout.LayoutParams )view.getLayoutParams() ).width >= 0 ) {
      maxRightValue = ( ( TabrisRelativeLayout.LayoutParams )view.getLayoutParams() ).width;
    } else if( view.getLayoutParams() instanceof TabrisRelativeLayout.LayoutParams && hasLeftRightBinding( ( TabrisRelativeLayout.LayoutParams )view.getLayoutParams() ) ) {
      // Bound left and right, the width is set by the parent, so the last measured width is kept.
      maxRightValue = view.getMeasuredWidth();
    } else {
      maxRightValue = 0;
      for( int i = 0; i < view.getChildCount(); i++ ) {
        View child = view.getChildAt( i );
        int right = getRight( child, this, widthMeasureSpec );
        maxRightValue = Math.max( maxRightValue, right );
      }
    }
    return maxRightValue;
  }

  /**
   * A fixed non-negative width wins. Otherwise the view is measured AT_MOST maxWidth with an
   * effectively open height, and that changes its measured size as a side effect.
   */
  private int getWidth( View view, int maxWidth ) {
    int width;
    if( view.getLayoutParams() instanceof TabrisRelativeLayout.LayoutParams && ( ( TabrisRelativeLayout.LayoutParams )view.getLayoutParams() ).width >= 0 ) {
      width = ( ( TabrisRelativeLayout.LayoutParams )view.getLayoutParams() ).width;
    } else {
      view.measure( MeasureSpec.makeMeasureSpec( maxWidth, MeasureSpec.AT_MOST ), MeasureSpec.makeMeasureSpec( Integer.MAX_VALUE, MeasureSpec.AT_MOST ) );
      width = view.getMeasuredWidth();
    }
    return width;
  }

  /**
   * Like getWidth but for height, with the measurement capped in both directions by the given
   * hints.
   */
  private int getHeight( View view, int maxWidth, int maxHeight ) {
    int height;
    if( view.getLayoutParams() instanceof TabrisRelativeLayout.LayoutParams && ( ( TabrisRelativeLayout.LayoutParams )view.getLayoutParams() ).height >= 0 ) {
      height = ( ( TabrisRelativeLayout.LayoutParams )view.getLayoutParams() ).height;
    } else {
      view.measure( MeasureSpec.makeMeasureSpec( maxWidth, MeasureSpec.AT_MOST ), MeasureSpec.makeMeasureSpec( maxHeight, MeasureSpec.AT_MOST ) );
      height = view.getMeasuredHeight();
    }
    return height;
  }

  /**
   * Builds the top offset from pixel values only. A top neighbor adds its bottom edge unless it
   * has a bottom pixel margin, and a bottom neighbor adds its bottom edge unless it has a top
   * pixel margin. Both pixel margins are then added. Example: a top neighbor ending at 50 plus
   * topMarginPixel 8 gives 58.
   */
  private int getTop( View view, View parent, int widthMeasureSpec, int heightMeasureSpec ) {
    int top = 0;
    if( view.getLayoutParams() instanceof TabrisRelativeLayout.LayoutParams ) {
      final TabrisRelativeLayout.LayoutParams layoutParams = ( TabrisRelativeLayout.LayoutParams )view.getLayoutParams();
      if( layoutParams.topNeighborWidgetId != null ) {
        View widgetFromID = getWidgetFromID( layoutParams.topNeighborWidgetId );
        if( widgetFromID != null && !hasBottom( widgetFromID ) ) {
          top += getBottom( widgetFromID, parent, widthMeasureSpec, heightMeasureSpec );
        }
      }
      if( layoutParams.bottomNeighborWidgetId != null ) {
        View widgetFromID = getWidgetFromID( layoutParams.bottomNeighborWidgetId );
        if( widgetFromID != null && !hasTop( widgetFromID ) ) {
          top += getBottom( widgetFromID, parent, widthMeasureSpec, heightMeasureSpec );
        }
      }
      if( layoutParams.topMarginPixel != null ) {
        top += layoutParams.topMarginPixel;
      }
      if( layoutParams.bottomMarginPixel != null ) {
        top += layoutParams.bottomMarginPixel;
      }
    }
    return top;
  }

  /**
   * Horizontal counterpart of getTop, using neighbor right edges and the left and right pixel
   * margins. Example: a left neighbor ending at 100 plus leftMarginPixel 10 gives 110.
   */
  private int getLeft( View view, View parent, int widthMeasureSpec ) {
    int left = 0;
    if( view.getLayoutParams() instanceof TabrisRelativeLayout.LayoutParams ) {
      final TabrisRelativeLayout.LayoutParams layoutParams = ( TabrisRelativeLayout.LayoutParams )view.getLayoutParams();
      if( layoutParams.leftNeighborWidgetId != null ) {
        View widgetFromID = getWidgetFromID( layoutParams.leftNeighborWidgetId );
        if( widgetFromID != null && !hasRight( widgetFromID ) ) {
          left += getRight( widgetFromID, parent, widthMeasureSpec );
        }
      }
      if( layoutParams.rightNeighborWidgetId != null ) {
        View widgetFromID = getWidgetFromID( layoutParams.rightNeighborWidgetId );
        if( widgetFromID != null && !hasLeft( widgetFromID ) ) {
          left += getRight( widgetFromID, parent, widthMeasureSpec );
        }
      }
      if( layoutParams.leftMarginPixel != null ) {
        left += layoutParams.leftMarginPixel;
      }
      if( layoutParams.rightMarginPixel != null ) {
        left += layoutParams.rightMarginPixel;
      }
    }
    return left;
  }

  /**
   * Right edge is the left offset plus a width taken from, in order: a fixed width, the minimum
   * width of a nested RelativeLayout, a measurement limited by the binding, or the current
   * measured width for views without Tabris params.
   */
  private int getRight( View view, View parent, int widthMeasureSpec ) {
    int left = getLeft( view, parent, widthMeasureSpec );
    int right;
    if( view.getLayoutParams() instanceof TabrisRelativeLayout.LayoutParams
        && ( ( TabrisRelativeLayout.LayoutParams )view.getLayoutParams() ).width >= 0 ) {
      // fixed width
      right = ( ( TabrisRelativeLayout.LayoutParams )view.getLayoutParams() ).width + left;
    } else if( view instanceof RelativeLayout ) {
      // binding to children
      right = calculateMinimumWidth( ( RelativeLayout )view, widthMeasureSpec ) + left;
    } else if( view.getLayoutParams() instanceof TabrisRelativeLayout.LayoutParams ) {
      // left/right binding or parent
      right = getRight( view, parent, left, widthMeasureSpec );
    } else {
      // no binding automatic size
      right = view.getMeasuredWidth() + left;
    }
    return right;
  }

  /**
   * The width hint is the fixed width, else the parent's measured width minus left when bound on
   * both sides, else Integer.MAX_VALUE. Example: in a parent 300 wide with left 40, a child bound
   * on both sides is measured AT_MOST 260.
   */
  private int getRight( View view, View parent, int left, int widthMeasureSpec ) {
    TabrisRelativeLayout.LayoutParams layoutParams = ( TabrisRelativeLayout.LayoutParams )view.getLayoutParams();
    int wHint;
    if( layoutParams.width >= 0 ) {
      wHint = layoutParams.width;
    } else if( hasLeftRightBinding( layoutParams ) ) {
      wHint = parent.getMeasuredWidth() - left;
    } else {
      wHint = Integer.MAX_VALUE;
    }
    return getWidth( view, wHint ) + left;
  }

  /**
   * Vertical counterpart of getRight. Left is computed here only because the width hint for
   * measuring a bound child depends on it.
   */
  private int getBottom( View view, View parent, int widthMeasureSpec, int heightMeasureSpec ) {
    int top = getTop( view, parent, widthMeasureSpec, heightMeasureSpec );
    int bottom;
    if( view.getLayoutParams() instanceof TabrisRelativeLayout.LayoutParams
        && ( ( TabrisRelativeLayout.LayoutParams )view.getLayoutParams() ).height >= 0 ) {
      bottom = ( ( TabrisRelativeLayout.LayoutParams )view.getLayoutParams() ).height + top;
    } else {
      int left = getLeft( view, parent, widthMeasureSpec );
      if( view instanceof RelativeLayout ) {
        bottom = calculateMinimumHeight( ( RelativeLayout )view, widthMeasureSpec, heightMeasureSpec ) + top;
      } else if( view.getLayoutParams() instanceof TabrisRelativeLayout.LayoutParams ) {
        // top/bottom binding or parent
        bottom = getBottom( view, parent, top, left, widthMeasureSpec, heightMeasureSpec );
      } else {
        // no binding automatic size
        bottom = view.getMeasuredHeight() + top;
      }
    }
    return bottom;
  }

  /**
   * Builds the width hint as in the four-argument getRight and the height hint the same way from
   * top and the parent's measured height. This keeps a child bound on two sides within the
   * parent's remaining space.
   */
  private int getBottom( View view, View parent, int top, int left, int widthMeasureSpec, int heightMeasureSpec ) {
    TabrisRelativeLayout.LayoutParams layoutParams = ( TabrisRelativeLayout.LayoutParams )view.getLayoutParams();
    int wHint;
    if( layoutParams.width >= 0 ) {
      wHint = layoutParams.width;
    } else if( hasLeftRightBinding( layoutParams ) ) {
      wHint = parent.getMeasuredWidth() - left;
    } else {
      wHint = Integer.MAX_VALUE;
    }
    int hHint;
    if( layoutParams.height >= 0 ) {
      hHint = layoutParams.height;
    } else if( hasTopBottomBinding( layoutParams ) ) {
      hHint = parent.getMeasuredHeight() - top;
    } else {
      hHint = Integer.MAX_VALUE;
    }
    return getHeight( view, wHint, hHint ) + top;
  }

  /**
   * This and hasRight, hasBottom and hasTop check only the pixel margin, so a side set only by a
   * percentage counts as unset.
   */
  private boolean hasLeft( View view ) {
    boolean result = false;
    if( view.getLayoutParams() instanceof TabrisRelativeLayout.LayoutParams ) {
      final TabrisRelativeLayout.LayoutParams layoutParams = ( TabrisRelativeLayout.LayoutParams )view.getLayoutParams();
      result = layoutParams.leftMarginPixel != null;
    }
    return result;
  }

  private boolean hasRight( View view ) {
    boolean result = false;
    if( view.getLayoutParams() instanceof TabrisRelativeLayout.LayoutParams ) {
      final TabrisRelativeLayout.LayoutParams layoutParams = ( TabrisRelativeLayout.LayoutParams )view.getLayoutParams();
      result = layoutParams.rightMarginPixel != null;
    }
    return result;
  }

  private boolean hasBottom( View view ) {
    boolean result = false;
    if( view.getLayoutParams() instanceof TabrisRelativeLayout.LayoutParams ) {
      final TabrisRelativeLayout.LayoutParams layoutParams = ( TabrisRelativeLayout.LayoutParams )view.getLayoutParams();
      result = layoutParams.bottomMarginPixel != null;
    }
    return result;
  }

  private boolean hasTop( View view ) {
    boolean result = false;
    if( view.getLayoutParams() instanceof TabrisRelativeLayout.LayoutParams ) {
      final TabrisRelativeLayout.LayoutParams layoutParams = ( TabrisRelativeLayout.LayoutParams )view.getLayoutParams();
      result = layoutParams.topMarginPixel != null;
    }
    return result;
  }

  /**
   * Runs on every uncached measure with the incoming spec sizes, so percentages resolve against
   * the size the parent offers. Children without Tabris params are left untouched.
   */
  private void updateChildLayoutParams( int widthMeasureSpec, int heightMeasureSpec ) {
    final int width = MeasureSpec.getSize( widthMeasureSpec );
    final int height = MeasureSpec.getSize( heightMeasureSpec );
    for( int i = 0, childCount = getChildCount(); i < childCount; i++ ) {
      ViewGroup.LayoutParams layoutParamsWrapper = getChildAt( i ).getLayoutParams();
      if( layoutParamsWrapper instanceof TabrisRelativeLayout.LayoutParams ) {
        TabrisRelativeLayout.LayoutParams params = ( TabrisRelativeLayout.LayoutParams )layoutParamsWrapper;
        // left/right/top/bottom id neighbors
        int leftId = getNeighborLayoutId( params.leftNeighborWidgetId );
        // Rules are set before margins because the margin methods find their anchor through these
        // rules. An unresolved neighbor gives id 0, which leaves the rule with no anchor.
        params.addRule( RIGHT_OF, leftId );
        int rightId = getNeighborLayoutId( params.rightNeighborWidgetId );
        params.addRule( LEFT_OF, rightId );
        int aboveId = getNeighborLayoutId( params.topNeighborWidgetId );
        params.addRule( BELOW, aboveId );
        int belowId = getNeighborLayoutId( params.bottomNeighborWidgetId );
        params.addRule( ABOVE, belowId );

        // left/right/top/bottom margins in pixel and percent
        params.leftMargin = getLeftMargin( width, params );
        params.topMargin = getTopMargin( height, params );
        params.rightMargin = getRightMargin( width, params );
        params.bottomMargin = getBottomMargin( height, params );

        // baseline
        applyBaseline( params );
      }
    }
  }

  /**
   * Resolves a widget id through the activity's object lookup. A null id returns null without any
   * lookup.
   */
  protected View getWidgetFromID( String neighborWidgetId ) {
    View neighbor;
    if( neighborWidgetId != null ) {
      neighbor = ( ( TabrisActivity )getContext() ).getObject( neighborWidgetId, View.class );
    } else {
      neighbor = null;
    }
    return neighbor;
  }

  /**
   * Returns the Android view id of the named widget. It returns 0 when the name is null or no view
   * is found.
   */
  private int getNeighborLayoutId( String neighborWidgetId ) {
    int id = 0;
    if( neighborWidgetId != null ) {
      View neighbor = ( ( TabrisActivity )getContext() ).getObject( neighborWidgetId, View.class );
      if( neighbor != null ) {
        id = neighbor.getId();
      }
    }
    return id;
  }

  /**
   * The margin is the pixel value plus a percentage of the spec size, rounded, minus the anchor's
   * opposite margin. RelativeLayout adds the anchor's rightMargin when placing a RIGHT_OF child,
   * so subtracting it keeps the gap at the computed value. Example: 10 px plus 25% of 400 is 110,
   * and with an anchor rightMargin of 20 the stored leftMargin is 90.
   */
  private int getLeftMargin( final int width, TabrisRelativeLayout.LayoutParams params ) {
    int newMargin = Math.round( toPrimitive( params.leftMarginPixel ) + toPrimitive( params.leftMarginPercent ) / 100f * width );
    TabrisRelativeLayout.LayoutParams neighbor = getNeighborLayoutParams( params, RIGHT_OF );
    return newMargin - neighbor.rightMargin;
  }

  /**
   * Same as getLeftMargin but against the height, cancelling the BELOW anchor's bottomMargin.
   */
  private int getTopMargin( final int height, TabrisRelativeLayout.LayoutParams params ) {
    int newMargin = Math.round( toPrimitive( params.topMarginPixel ) + toPrimitive( params.topMarginPercent ) / 100f * height );
    TabrisRelativeLayout.LayoutParams neighbor = getNeighborLayoutParams( params, BELOW );
    return newMargin - neighbor.bottomMargin;
  }

  /**
   * Cancels the LEFT_OF anchor's leftMargin, which RelativeLayout adds on that side.
   */
  private int getRightMargin( final int width, TabrisRelativeLayout.LayoutParams params ) {
    int newMargin = Math.round( toPrimitive( params.rightMarginPixel ) + toPrimitive( params.rightMarginPercent ) / 100f * width );
    TabrisRelativeLayout.LayoutParams neighbor = getNeighborLayoutParams( params, LEFT_OF );
    return newMargin - neighbor.leftMargin;
  }

  /**
   * Cancels the ABOVE anchor's topMargin.
   */
  private int getBottomMargin( final int height, TabrisRelativeLayout.LayoutParams params ) {
    int newMargin = Math.round( toPrimitive( params.bottomMarginPixel ) + toPrimitive( params.bottomMarginPercent ) / 100f * height );
    TabrisRelativeLayout.LayoutParams neighbor = getNeighborLayoutParams( params, ABOVE );
    return newMargin - neighbor.topMargin;
  }

  /**
   * Rule verbs index the rules array directly. Without an anchor, or when the anchor is not a
   * direct child, the zero-margin defaults are returned so nothing is subtracted. A found anchor's
   * params are cast to this class's LayoutParams.
   */
  private TabrisRelativeLayout.LayoutParams getNeighborLayoutParams( TabrisRelativeLayout.LayoutParams params, int rule ) {
    TabrisRelativeLayout.LayoutParams result = defaultLayoutParams;
    final int[] rules = params.getRules();
    final int anchorId = rules[rule];
    if( anchorId > 0 ) {
      final View child = findChildViewById( anchorId );
      if( child != null ) {
        result = ( LayoutParams )child.getLayoutParams();
      }
    }
    return result;
  }

  /**
   * Linear scan of direct children only; returns the first match, or null if none.
   */
  private View findChildViewById( int id ) {
    View result = null;
    for( int i = 0; i < getChildCount(); i++ ) {
      final View childAt = getChildAt( i );
      if( childAt.getId() == id ) {
        result = childAt;
        break;
      }
    }
    return result;
  }

  /**
   * Unset pixel or percent values count as 0, so a side with neither gets no margin.
   */
  private float toPrimitive( Float number ) {
    return number != null
        ? number.floatValue()
        : 0;
  }

  private int toPrimitive( Integer number ) {
    return number != null
        ? number.intValue()
        : 0;
  }

  /**
   * The rule is added only when a baseline neighbor is named. An unresolvable name adds it with id
   * 0.
   */
  private void applyBaseline( TabrisRelativeLayout.LayoutParams params ) {
    if( params.baselineNeighborWidgetId != null ) {
      int baselineLayoutId = getNeighborLayoutId( params.baselineNeighborWidgetId );
      params.addRule( ALIGN_BASELINE, baselineLayoutId );
    }
  }

  /**
   * Also called by the constructor to build defaultLayoutParams, whose margins therefore stay 0.
   */
  @Override
  protected TabrisRelativeLayout.LayoutParams generateDefaultLayoutParams() {
    return new TabrisRelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
  }

  /**
   * Wraps params of another type. The Tabris fields start null, so such a child has no extra
   * margins or neighbors.
   */
  @Override
  protected ViewGroup.LayoutParams generateLayoutParams( ViewGroup.LayoutParams p ) {
    return new TabrisRelativeLayout.LayoutParams( p );
  }

  /**
   * Per-side settings, where null means unset. Pixel and percent values for one side are added
   * together. Neighbor ids are widget ids looked up through the activity, not Android view ids.
   */
  public static class LayoutParams extends RelativeLayout.LayoutParams {

    public Float leftMarginPercent;
    public Float rightMarginPercent;
    public Float topMarginPercent;
    public Float bottomMarginPercent;
    public String leftNeighborWidgetId;
    public String rightNeighborWidgetId;
    public String topNeighborWidgetId;
    public String bottomNeighborWidgetId;
    public String baselineNeighborWidgetId;
    public Integer leftMarginPixel;
    public Integer rightMarginPixel;
    public Integer topMarginPixel;
    public Integer bottomMarginPixel;

    public LayoutParams( int w, int h ) {
      super( w, h );
    }

    public LayoutParams( ViewGroup.LayoutParams source ) {
      super( source );
    }

    /**
     * The constructor used here takes a plain ViewGroup.LayoutParams, so margins, Tabris fields
     * and rules are copied one by one, with rules re-added by index.
     */
    @Override
    public TabrisRelativeLayout.LayoutParams clone() {
      TabrisRelativeLayout.LayoutParams newParams = new LayoutParams( this );
      newParams.width = width;
      newParams.height = height;
      newParams.leftMargin = leftMargin;
      newParams.leftMarginPixel = leftMarginPixel;
      newParams.leftMarginPercent = leftMarginPercent;
      newParams.leftNeighborWidgetId = leftNeighborWidgetId;
      newParams.rightMargin = rightMargin;
      newParams.rightMarginPixel = rightMarginPixel;
      newParams.rightMarginPercent = rightMarginPercent;
      newParams.rightNeighborWidgetId = rightNeighborWidgetId;
      newParams.topMargin = topMargin;
      newParams.topMarginPixel = topMarginPixel;
      newParams.topMarginPercent = topMarginPercent;
      newParams.topNeighborWidgetId = topNeighborWidgetId;
      newParams.bottomMargin = bottomMargin;
      newParams.bottomMarginPixel = bottomMarginPixel;
      newParams.bottomMarginPercent = bottomMarginPercent;
      newParams.bottomNeighborWidgetId = bottomNeighborWidgetId;
      newParams.baselineNeighborWidgetId = baselineNeighborWidgetId;
      int[] rules = getRules();
      for( int i = 0; i < rules.length; i++ ) {
        newParams.addRule( i, rules[i] );
      }
      return newParams;
    }

    /**
     * Restores the state of a new WRAP_CONTENT instance. Setting every rule to 0 removes all
     * anchors and alignments.
     */
    public void reset() {
      width = WRAP_CONTENT;
      height = WRAP_CONTENT;
      leftMargin = 0;
      leftMarginPixel = null;
      leftMarginPercent = null;
      leftNeighborWidgetId = null;
      rightMargin = 0;
      rightMarginPixel = null;
      rightMarginPercent = null;
      rightNeighborWidgetId = null;
      topMargin = 0;
      topMarginPixel = null;
      topMarginPercent = null;
      topNeighborWidgetId = null;
      bottomMargin = 0;
      bottomMarginPixel = null;
      bottomMarginPercent = null;
      bottomNeighborWidgetId = null;
      baselineNeighborWidgetId = null;
      int[] rules = getRules();
      for( int i = 0; i < rules.length; i++ ) {
        addRule( i, 0 );
      }
    }
  }
}
