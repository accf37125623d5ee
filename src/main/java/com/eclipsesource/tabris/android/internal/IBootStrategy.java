package com.eclipsesource.tabris.android.internal;

import com.eclipsesource.tabris.android.internal.toolkit.IAndroidWidgetToolkit;
import com.eclipsesource.tabris.client.core.IMessageSender;

/**
 * Builds the parts an app runs on and starts it; the activity calls the create methods before run.
 */
public interface IBootStrategy {

  IMessageSender createMessageSender();

  IAndroidWidgetToolkit createWidgetToolkit();

  /**
   * Starts the app. The activity catches a RuntimeException from here and shows the restart
   * dialog.
   */
  void run();

}
