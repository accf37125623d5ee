/*
 * Walks a view tree depth-first and visits each group before its children. Groups and leaf views
 * go to separate overridable visit methods; a nested subclass filters both by type into one
 * doVisit callback.
 */
package com.eclipsesource.tabris.android.internal.toolkit.util;

import android.view.View;
import android.view.ViewGroup;

public class ViewTreeVisitor {

  public void visit(final ViewGroup view) {
  }

  public void visit(final View view) {
  }

  public static void accept(final View view, final ViewTreeVisitor visitor) {
    // A null view is skipped, and a group goes only to visit(ViewGroup), never to visit(View).
    if (view instanceof ViewGroup) {
      ViewGroup viewGroup = (ViewGroup) view;
      visitor.visit(viewGroup);
      handleChildren(viewGroup, visitor);
    } else if (view != null) {
      visitor.visit(view);
    }
  }

  private static void handleChildren(final ViewGroup viewGroup, final ViewTreeVisitor visitor) {
    int childCount = viewGroup.getChildCount();
    for (int i = 0; i < childCount; i++) {
      // Each child goes back through accept, so nested groups are walked recursively in child
      // index order.
      accept(viewGroup.getChildAt(i), visitor);
    }
  }

  public static abstract class ViewTypeVisitor<T extends View> extends ViewTreeVisitor {

    private final Class<T> type;

    public ViewTypeVisitor(final Class<T> type) {
      this.type = type;
    }

    @Override
    public void visit(final View view) {
      // isAssignableFrom also matches subclasses, e.g. a visitor for TextView also receives a
      // Button.
      if (type.isAssignableFrom(view.getClass())) {
        doVisit((T) view);
      }
    }

    @Override
    public void visit(final ViewGroup viewGroup) {
      if (type.isAssignableFrom(viewGroup.getClass())) {
        doVisit((T) viewGroup);
      }
    }

    public abstract void doVisit(T view);
  }
}
