/*
 * Shows one error dialog for a TabrisActivity whose close button passes the shown throwable to the
 * activity's closeActivity. The constructor builds the dialog at once: first the delegate, then a
 * title from the activity label, then a negative button wired to an ActivityFinishListener. show
 * sets the message and throwable on the calling thread and posts this object to the UI thread
 * through the toolkit. run then clears the posted flag and shows the dialog, so showPosted covers
 * the gap between posting and the dialog becoming visible.
 */
package com.eclipsesource.tabris.android.internal.toolkit;

import android.content.DialogInterface;

import com.eclipsesource.tabris.android.R;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.util.ThemeUtil;
import com.eclipsesource.tabris.android.internal.toolkit.view.Dialog;

public class ErrorDialog implements Runnable {

  protected Dialog dialog;
  protected final IAndroidWidgetToolkit awt;
  private ActivityFinishListener activityFinishListener;
  private final TabrisActivity activity;
  /**
   * True from an accepted show call until run executes; together with dialog.isShowing it rejects
   * errors that arrive before the posted run has shown the dialog.
   */
  private boolean showPosted;

  public ErrorDialog( TabrisActivity activity, IAndroidWidgetToolkit awt ) {
    this.activity = activity;
    this.awt = awt;
    createDialog( activity );
  }

  private void createDialog( TabrisActivity activity ) {
    dialog = getDialogDelegate( activity );
    applyTitle();
    createButtons( activity );
  }

  private void applyTitle() {
    int tabrisActivityLabelResId = ThemeUtil.getActivityLabelResId( activity );
    // A resource id of 0 means no label was resolved, so the library name string becomes the title
    // instead.
    if (tabrisActivityLabelResId == 0) {
      dialog.setTitle( R.string.library_name );
    } else {
      dialog.setTitle( tabrisActivityLabelResId );
    }
  }

  /**
   * Called from the constructor, so an override runs before any subclass field initializers have
   * run.
   */
  protected Dialog getDialogDelegate( TabrisActivity activity ) {
    return new Dialog( activity );
  }

  /**
   * Must run after dialog is assigned, because it registers the button on it; it also creates the
   * listener that show later hands the throwable to.
   */
  protected void createButtons( TabrisActivity activity ) {
    activityFinishListener = new ActivityFinishListener( activity );
    dialog.setButton(
        DialogInterface.BUTTON_NEGATIVE,
        activity.getString( R.string.dialog_error_button_close ),
        activityFinishListener );
  }

  /**
   * While the dialog is already visible or its show is posted, later errors are dropped, so the
   * first error's message and throwable stay in place.
   */
  public void show( Throwable t ) {
    if( !dialog.isShowing() && !showPosted ) {
      showPosted = true;
      dialog.setMessage( getMessage( t ) );
      activityFinishListener.setThrowable( t );
      // Message and throwable are set before posting, so they are already in place when run shows
      // the dialog on the UI thread.
      awt.executeInUiThread( this );
    }
  }

  private String getMessage( Throwable t ) {
    String message = t.getMessage();
    if( message == null ) {
      // With no message, the text is the localized prefix followed by the simple class name, e.g.
      // a message-less IllegalStateException gives the prefix plus "IllegalStateException".
      message =
          activity.getString( R.string.dialog_unexpected_error_occurred ) + t.getClass().getSimpleName();
    }
    return message;
  }

  @Override
  public void run() {
    // Cleared before showing; from then on isShowing blocks new errors, and once the dialog is
    // dismissed a new error can be shown again.
    showPosted = false;
    dialog.show();
  }

  @SuppressWarnings("unused")
  Dialog getDialog() {
    return dialog;
  }

  @SuppressWarnings("WeakerAccess")
  protected static class CancelListener implements android.content.DialogInterface.OnClickListener {
    @Override
    public void onClick( DialogInterface dialog, int which ) {
      // Only cancels the clicked dialog and leaves the activity running.
      dialog.cancel();
    }
  }

  @SuppressWarnings( "WeakerAccess" )
  protected static class ActivityRestartListener
    implements android.content.DialogInterface.OnClickListener
  {

    private final TabrisActivity  activity;

    public ActivityRestartListener( TabrisActivity activity ) {
      this.activity = activity;
    }

    @Override
    public void onClick( DialogInterface dialog, int which ) {
      // Finishes the activity, then starts it again with the intent it was created with.
      activity.finish();
      activity.startActivity( activity.getIntentOfCreate() );
    }
  }

  // Closes the activity, handing over the throwable that was shown in the dialog
  @SuppressWarnings("WeakerAccess")
  protected static class ActivityFinishListener
    implements android.content.DialogInterface.OnClickListener
  {

    private final TabrisActivity activity;
    private Throwable throwable;

    public ActivityFinishListener( TabrisActivity activity ) {
      this.activity = activity;
    }

    public void setThrowable( Throwable throwable ) {
      this.throwable = throwable;
    }

    @Override
    public void onClick( DialogInterface dialog, int which ) {
      // Passes whatever throwable the most recent accepted show call stored.
      activity.closeActivity( throwable );
    }
  }

}
