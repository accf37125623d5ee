/*
 * Walks a view's ancestor chain, passing each ViewGroup to an overridable visit method; a nested
 * subclass reports only ancestors of one type.
 */
package com.eclipsesource.tabris.android.internal.toolkit.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.eclipsesource.tabris.android.internal.toolkit.view.Display;

/**
 * Visitor that traverses up the widget hierarchy until the {@link Display} is reached
 * or a visit returns true.
 */
public class ViewParentVisitor {

  /**
   * Returning true stops the walk; the default keeps climbing.
   */
  public boolean visit(final ViewGroup viewGroup) {
    return false;
  }

  public static void accept(final ViewParent view, final ViewParentVisitor visitor) {
    // The given parent itself is visited first; the walk ends at the first parent that is not a
    // ViewGroup, and the Display is never visited.
    if (view instanceof ViewGroup && !(view instanceof Display)) {
      ViewGroup viewGroup = (ViewGroup) view;
      if (!visitor.visit(viewGroup)) {
        accept(viewGroup.getParent(), visitor);
      }
    }
  }

  public static abstract class ViewParentTypeVisitor<T extends View> extends ViewParentVisitor {

    private final Class<T> type;

    public ViewParentTypeVisitor(final Class<T> type) {
      this.type = type;
    }

    @Override
    public boolean visit(final ViewGroup viewGroup) {
      if (type.isAssignableFrom(viewGroup.getClass())) {
        doVisit((T) viewGroup);
      }
      // Always continues, so every matching ancestor below the Display is reported, not only the
      // nearest one.
      return false;
    }

    public abstract void doVisit(T view);
  }

}
