/*
 * Drives a shell's toolbar and its stack of pages. It shows one active page at a time using the
 * theme's fragment animations and keeps the title, navigation icon, action menu and colors in step
 * with the active page and the enabled state. Navigation clicks and the back key become a remote
 * "ShowPreviousPage" notification when a non-top-level page is active; otherwise a navigation
 * click toggles the drawer. The active page id may arrive before its page; addPage activates the
 * page once it is added. An R.id.animating tag on each page view coordinates showPage, hidePage
 * and HideAnimationEndListener, so a page shown again during its exit animation is not hidden when
 * that animation ends.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.eclipsesource.tabris.android.R;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.IKeyEventListener;
import com.eclipsesource.tabris.android.internal.toolkit.util.ThemeUtil;
import com.eclipsesource.tabris.client.core.IOperationOperator;
import com.eclipsesource.tabris.client.core.IOperator;
import com.eclipsesource.tabris.client.core.ObjectRegistry;
import com.eclipsesource.tabris.client.core.RemoteObject;
import com.eclipsesource.tabris.client.core.operation.DestroyOperation;
import com.eclipsesource.tabris.client.core.util.ParamCheck;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UI implements IKeyEventListener, Toolbar.OnMenuItemClickListener, View.OnClickListener {

  private final TabrisActivity activity;
  private final String parentShellId;
  private final DrawerLayout drawerLayout;
  private final List<UIAction> actions;
  private final List<UIPage> pages;
  private Toolbar toolbar;
  private UIPage activePage;
  /**
   * Null until the first updateActions, and replaced on every rebuild because menu.clear() drops
   * the old items used as keys.
   */
  private Map<MenuItem, UIAction> menuItems;
  /**
   * Null means default colors: white tint for icons and the theme's textColorPrimary for the
   * title.
   */
  private Integer foregroundColor;
  private Integer backgroundColor;
  /**
   * Kept even when no added page has this id yet, so a later addPage can activate that page.
   */
  private String activePageId;
  private boolean enabled;
  /**
   * The visibility the toolbar was asked for; a FULLSCREEN page may hide the toolbar without
   * changing this value.
   */
  private int visibility;

  public UI(TabrisActivity activity, String parentShellId, Toolbar toolbar, DrawerLayout drawerLayout) {
    this.activity = ParamCheck.notNull(activity, TabrisActivity.class);
    this.parentShellId = ParamCheck.notNull(parentShellId, "parent shell id");
    this.toolbar = ParamCheck.notNull(toolbar, Toolbar.class);
    this.drawerLayout = ParamCheck.notNull(drawerLayout, DrawerLayout.class);
    actions = new ArrayList<>();
    pages = new ArrayList<>();
    enabled = true;
    visibility = View.VISIBLE;
    initToolbar();
  }

  private void initToolbar() {
    toolbar.setOnMenuItemClickListener(this);
    toolbar.setNavigationOnClickListener(this);
  }

  public void addPage(UIPage page) {
    pages.add(page);
    View view = page.getView();
    // Only pages without their own background get the theme's window background.
    if (view.getBackground() == null) {
      view.setBackgroundColor(ThemeUtil.getColorValue(activity, android.R.attr.windowBackground));
    }
    // Every page starts hidden; ensureActivation shows it only if its id was already requested as
    // active.
    view.setVisibility(View.GONE);
    ensureActivation(page);
    updateNavigationIcon();
  }

  private void ensureActivation(UIPage page) {
    if (activity.getRemoteObject(page).getId().equals(activePageId)) {
      activatePage(page);
    }
  }

  public void removePage(UIPage page) {
    pages.remove(page);
    updateNavigationIcon();
  }

  public void activatePage(String activePageId) {
    this.activePageId = activePageId;
    UIPage page = findPage(activePageId);
    // Activating the page that is already active is skipped, so no animation replays. The
    // navigation icon is still refreshed.
    if (page != null && page != activePage) {
      activatePage(page);
    }
    updateNavigationIcon();
  }

  public String getActivePageId() {
    return activePageId;
  }

  private UIPage findPage(String pageId) {
    UIPage result = null;
    for (int i = 0; i < pages.size(); i++) {
      UIPage page = pages.get(i);
      if (activity.getRemoteObject(page).getId().equals(pageId)) {
        result = page;
        break;
      }
    }
    return result;
  }

  private void activatePage(UIPage page) {
    // The order matters: action views are collapsed first, the new page enters before the old one
    // exits, and title and fullscreen follow the new page.
    UIPage previousPage = activePage;
    activePage = page;
    collapseActionViews();
    enterPageAnimated(page, previousPage);
    exitPageAnimated(previousPage);
    updateTitle();
    applyFullscreen(page);
  }

  private void collapseActionViews() {
    if (menuItems != null) {
      for (MenuItem menuItem : menuItems.keySet()) {
        if (menuItem.isActionViewExpanded()) {
          MenuItemCompat.collapseActionView(menuItem);
        }
      }
    }
  }

  private void enterPageAnimated(UIPage page, UIPage previousPage) {
    page.getView().bringToFront();
    // If the previous page is still in the list, this counts as forward navigation and uses the
    // open-enter animation. If it was removed, or there was none, the close-enter animation is
    // used.
    if (pages.contains(previousPage)) {
      showPage(page, android.R.attr.fragmentOpenEnterAnimation);
    } else {
      showPage(page, android.R.attr.fragmentCloseEnterAnimation);
    }
  }

  private void exitPageAnimated(UIPage previousPage) {
    if (previousPage != null) {
      // Top-level pages are hidden but kept. A non-top-level page is destroyed only while it is
      // still the last entry. Example: with [A, B], leaving B destroys its view; with [A, B, C],
      // leaving B only hides it with the open-exit animation.
      if (previousPage.isTopLevel()) {
        hidePage(previousPage, android.R.attr.fragmentCloseExitAnimation, false);
      } else {
        if (pages.indexOf(previousPage) == pages.size() - 1) {
          hidePage(previousPage, android.R.attr.fragmentCloseExitAnimation, true);
        } else {
          hidePage(previousPage, android.R.attr.fragmentOpenExitAnimation, false);
        }
      }
    }
  }

  private void showPage(UIPage page, int animation) {
    // Clearing the tag stops a pending hide listener from an earlier exit from setting this page
    // GONE.
    page.getView().setTag(R.id.animating, null);
    page.getView().setVisibility(View.VISIBLE);
    int animId = getAnimationId(animation);
    if (animId != 0) {
      Animator animator = loadAnimator(animId);
      animator.setTarget(page.getView());
      animator.start();
    }
  }

  private void hidePage(UIPage page, int animation, boolean destroyPageView) {
    View pageView = page.getView();
    // Stays visible while animating out; it is set GONE in HideAnimationEndListener. With no
    // animation id that listener runs at once.
    pageView.setVisibility(View.VISIBLE);
    int animId = getAnimationId(animation);
    if (animId != 0) {
      pageView.setTag(R.id.animating, true);
      Animator animator = loadAnimator(animId);
      animator.addListener(new HideAnimationEndListener(activity, page, destroyPageView));
      animator.setTarget(pageView);
      animator.start();
    } else {
      pageView.setTag(R.id.animating, true);
      // With no theme animation, the end listener runs at once without an Animator.
      new HideAnimationEndListener(activity, page, destroyPageView).onAnimationEnd(null);
    }
  }

  /**
   * Protected so a subclass can supply a different Animator for an animation id.
   */
  protected Animator loadAnimator(int animId) {
    return AnimatorInflater.loadAnimator(activity, animId);
  }

  private int getAnimationId(int animation) {
    // Resolves the animation resource from the theme's windowAnimationStyle; 0 means the theme
    // defines none, and callers then skip animating.
    return ThemeUtil.getResIdFromStyle(activity, android.R.attr.windowAnimationStyle, animation);
  }

  public void updateTitle() {
    if (activePage != null) {
      toolbar.setTitle(activePage.getTitle());
    }
  }

  private void applyFullscreen(UIPage page) {
    // While the UI is set to hidden, page fullscreen styles leave the toolbar untouched.
    if (visibility == View.VISIBLE) {
      toolbar.setVisibility(page.hasStyle("FULLSCREEN") ? View.GONE : View.VISIBLE);
    }
  }

  public void setVisibility(int visibility) {
    this.visibility = visibility;
    toolbar.setVisibility(visibility);
  }

  public int getVisibility() {
    // Reports the toolbar's actual state, which may be GONE for a fullscreen page even when the
    // visibility field is VISIBLE.
    return toolbar.getVisibility();
  }

  public void updateNavigationIcon() {
    // Example: with no drawer and a top-level active page there is no icon. With no active page,
    // isOnTopLevel is false, so an enabled UI shows the back icon.
    if (enabled && (hasDrawer() || !isOnTopLevel())) {
      toolbar.setNavigationIcon(getNavigationIcon());
    } else {
      toolbar.setNavigationIcon(null);
    }
  }

  private Drawable getNavigationIcon() {
    int attrResId;
    // Top-level pages get the menu icon that opens the drawer, other pages the back icon; both are
    // tinted with the foreground color.
    if (isOnTopLevel()) {
      attrResId = ThemeUtil.getAttrResId(activity, R.attr.mainToolbarMenuNavigationIcon);
    } else {
      attrResId = ThemeUtil.getAttrResId(activity, R.attr.mainToolbarBackNavigationIcon);
    }
    Drawable navigationIcon = activity.getResources().getDrawable(attrResId);
    return tintDrawable(navigationIcon, foregroundColor);
  }

  private Drawable tintDrawable(Drawable drawable, Integer color) {
    Drawable result = null;
    if (drawable != null) {
      int tintColor = color != null ? color : Color.WHITE;
      // mutate() keeps the tint from changing other users of the same drawable's shared state. A
      // null drawable returns null.
      result = DrawableCompat.wrap(drawable.mutate());
      DrawableCompat.setTint(result, tintColor);
    }
    return result;
  }

  private boolean hasDrawer() {
    // Checks the registry on every call, so a drawer created or removed later is picked up.
    return activity.getWidgetToolkit().getObjectRegistry().getObjectByType(UIDrawer.class) != null;
  }

  private boolean isOnTopLevel() {
    return activePage != null && activePage.isTopLevel();
  }

  public void addAction(UIAction action) {
    actions.add(action);
    updateActions();
  }

  public void removeAction(UIAction action) {
    actions.remove(action);
    updateActions();
  }

  public void updateActions() {
    // Rebuilds the whole menu in list order. Each item is enabled only when both the UI and its
    // action are enabled, and its icon is tinted.
    menuItems = new HashMap<>();
    Menu menu = toolbar.getMenu();
    menu.clear();
    for (int i = 0; i < actions.size(); i++) {
      UIAction action = actions.get(i);
      MenuItem menuItem = action.createMenuItem(menu);
      menuItem.setEnabled(enabled && action.isEnabled());
      menuItem.setIcon(tintDrawable(menuItem.getIcon(), foregroundColor));
      menuItems.put(menuItem, action);
    }
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    boolean result = false;
    UIAction action = menuItems.get(item);
    // Items not created by updateActions are reported as not handled.
    if (action != null) {
      activity.getRemoteObject(action).notify("Selection");
      result = true;
    }
    return result;
  }

  @Override
  public void onClick(View v) {
    // Back navigation takes precedence; only when it does not apply, as on a top-level page, does
    // the click toggle the drawer.
    if (!performBackNavigation()) {
      toggleDrawer();
    }
  }

  private void toggleDrawer() {
    if (drawerLayout.isDrawerOpen(Gravity.START)) {
      drawerLayout.closeDrawer(Gravity.START);
    } else {
      drawerLayout.openDrawer(Gravity.START);
    }
  }

  @Override
  public boolean onKeyEvent(KeyEvent keyEvent) {
    return keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && performBackNavigation();
  }

  private boolean performBackNavigation() {
    boolean result = false;
    // Requires a non-top-level active page and this UI's shell being the topmost visible one, so a
    // back press while another shell is on top is left to others.
    if (!isOnTopLevel() && getTopMostShellId().equals(parentShellId) && activePage != null) {
      activity.getRemoteObject(this).notify("ShowPreviousPage");
      result = true;
    }
    return result;
  }

  private String getTopMostShellId() {
    return activity.getRemoteObject(activity.findTopMostVisibleShell()).getId();
  }

  public void setForeground(Integer foregroundColor) {
    this.foregroundColor = foregroundColor;
    // Null restores the theme title color; the icon and menu are rebuilt so their tints match.
    if (foregroundColor != null) {
      toolbar.setTitleTextColor(foregroundColor);
    } else {
      toolbar.setTitleTextColor(ThemeUtil.getColorValue(activity, android.R.attr.textColorPrimary));
    }
    updateNavigationIcon();
    updateActions();
  }

  public Integer getForegroundColor() {
    return foregroundColor;
  }

  public void setBackground(Integer backgroundColor) {
    this.backgroundColor = backgroundColor;
    toolbar.setBackgroundColor(backgroundColor);
    setStatusBarColor(backgroundColor);
  }

  public Integer getBackgroundColor() {
    return backgroundColor;
  }

  private void setStatusBarColor(int backgroundColor) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      float[] hsv = new float[3];
      Color.colorToHSV(backgroundColor, hsv);
      // The status bar takes a darker shade of the toolbar color, for example HSV value 1.0
      // becomes 0.8; this is done only on Lollipop and later.
      hsv[2] *= 0.8f;
      activity.getWindow().setStatusBarColor(Color.HSVToColor(hsv));
    }
  }

  public void setEnabled(boolean enabled) {
    // Repeated calls with the same value do nothing. Disabling greys out actions, drops the
    // navigation icon and locks the drawer closed.
    if (enabled != this.enabled) {
      this.enabled = enabled;
      updateActions();
      updateNavigationIcon();
      if (enabled) {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
      } else {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
      }
    }
  }

  public boolean isEnabled() {
    return enabled;
  }

  @Override
  public int getKeyEventPriority() {
    return 5000;
  }

  /**
   * Returns the live list, not a copy.
   */
  List<UIPage> getPages() {
    return pages;
  }

  List<UIAction> getActions() {
    return actions;
  }

  /**
   * Ends a page exit. It sets the view GONE only if the animating tag is still true, clears the
   * tag in every case, and, when asked, destroys the page's view.
   */
  protected static class HideAnimationEndListener extends AnimatorListenerAdapter {

    private final TabrisActivity activity;
    private final boolean destroyPageView;
    private final UIPage page;

    public HideAnimationEndListener(TabrisActivity activity, UIPage page, boolean destroyPageView) {
      this.activity = activity;
      this.destroyPageView = destroyPageView;
      this.page = page;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
      View pageView = page.getView();
      Object animating = pageView.getTag(R.id.animating);
      if (animating instanceof Boolean && (boolean) animating) {
        pageView.setVisibility(View.GONE);
      }
      pageView.setTag(R.id.animating, null);
      if (destroyPageView) {
        destroyPageView();
      }
    }

    private void destroyPageView() {
      // The remote object is fetched before the view is detached from the page, then destroyed
      // through the operator registered for its type; other operator kinds are skipped.
      View pageView = page.getView();
      ObjectRegistry objectRegistry = activity.getWidgetToolkit().getObjectRegistry();
      RemoteObject remoteObject = objectRegistry.getRemoteObjectForObject(pageView);
      page.setView(null);
      String objectType = objectRegistry.getObjectType(remoteObject.getId());
      IOperator operator = activity.getWidgetToolkit().getOperatorRegistry().get(objectType);
      if (operator instanceof IOperationOperator) {
        ((IOperationOperator) operator).destroy(new DestroyOperation(remoteObject.getId()));
      }
    }

    protected boolean isDestroyPageView() {
      return destroyPageView;
    }

  }
}
