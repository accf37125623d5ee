// Stands in for the support library's LocalBroadcastManager: broadcasts inside the app process,
// matched against each receiver's IntentFilter and delivered on the main looper.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class LocalBroadcastManager {

  private static LocalBroadcastManager instance;

  private final Context appContext;
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private final List<BroadcastReceiver> receivers = new ArrayList<>();
  private final List<IntentFilter> filters = new ArrayList<>();

  private LocalBroadcastManager(Context appContext) {
    this.appContext = appContext;
  }

  /**
   * One instance per application; a new application (as in each test) gets a new one.
   */
  public static synchronized LocalBroadcastManager getInstance(Context context) {
    Context appContext = context.getApplicationContext();
    if (instance == null || instance.appContext != appContext) {
      instance = new LocalBroadcastManager(appContext);
    }
    return instance;
  }

  public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
    receivers.add(receiver);
    filters.add(filter);
  }

  public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
    for (int i = receivers.size() - 1; i >= 0; i--) {
      if (receivers.get(i) == receiver) {
        receivers.remove(i);
        filters.remove(i);
      }
    }
  }

  /**
   * Returns whether a receiver matched; matching receivers get the intent later on the main
   * looper unless they unregister first.
   */
  public synchronized boolean sendBroadcast(final Intent intent) {
    final List<BroadcastReceiver> matching = new ArrayList<>();
    for (int i = 0; i < receivers.size(); i++) {
      // Matches on getType() as set; the library resolves the type through the content resolver
      // first.
      if (filters.get(i).match(intent.getAction(), intent.getType(), intent.getScheme(), intent.getData(),
                               intent.getCategories(), "LocalBroadcastManager") >= 0) {
        matching.add(receivers.get(i));
      }
    }
    if (!matching.isEmpty()) {
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          for (BroadcastReceiver receiver : matching) {
            if (isRegistered(receiver)) {
              receiver.onReceive(appContext, intent);
            }
          }
        }
      });
    }
    return !matching.isEmpty();
  }

  private synchronized boolean isRegistered(BroadcastReceiver receiver) {
    return receivers.contains(receiver);
  }
}
