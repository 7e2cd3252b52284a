/*
 * Drives the app under Robolectric against the local SchoolServer. startServer must run before
 * open so the app's requests are answered. Background requests run on real threads counted in
 * pendingTasks, and settle idles the main looper until they end. follow then chases any screen a
 * step started, while tap and screen click views and print what is shown.
 */
package com.pridevio.newbloomhighschool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.newbloomhighschool.FeeModuleNew.FeeActivity_new;

import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.SchoolServer;
import standin.SignIn;

// Runs the app's screens in Robolectric as Android does, for the start and the tests
public class AppDriver {
  /**
   * Raised before each background thread starts and lowered in its finally, so a task is counted
   * until it ends, even if it throws.
   */
  private static final AtomicInteger pendingTasks = new AtomicInteger();
  /**
   * The last intent started for a result. Tests read the payment extras from it, or set it to null
   * to check that no payment screen opens.
   */
  public static Intent lastGatewayIntent;

  public static SchoolServer startServer() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    // Listens on the port written in R.string.Link so the app's own URLs reach it. A link without
    // an explicit port gives -1, which the server cannot bind.
    return new SchoolServer(new URL(app.getString(R.string.Link)).getPort());
  }

  // Signs the student in, then starts the fee screen from the launcher intent
  public static Activity open(String studentId, boolean online) throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    SignIn.signIn(app, studentId);
    // Every AsyncTask body runs on a new thread of its own, so real HTTP calls proceed while the
    // test thread waits in settle.
    ShadowPausedAsyncTask.overrideExecutor(task -> {
      pendingTasks.incrementAndGet();
      new Thread(() -> {
        try {
          task.run();
        } finally {
          pendingTasks.decrementAndGet();
        }
      }).start();
    });
    if (!online) {
      // With no active network, ConnectionChecker reports false and the screens take their offline
      // path.
      shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }
    Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    ActivityController<FeeActivity_new> controller = Robolectric.buildActivity(FeeActivity_new.class, launcher);
    return follow(controller.setup().get());
  }

  // Waits until every request has been answered and the main thread is idle
  public static void settle() throws InterruptedException {
    // Gives up after 30 s without raising an error, so a hung request leaves the screen in its
    // partial state for the assertions.
    long deadline = System.currentTimeMillis() + 30000;
    do {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    } while ((pendingTasks.get() > 0 || !shadowOf(Looper.getMainLooper()).isIdle())
            && System.currentTimeMillis() < deadline);
    shadowOf(Looper.getMainLooper()).idle();
  }

  // Taps a view by its id name ("name" or "name:row" for a row of the visible list,
  // "home" for the action bar's up arrow) and returns the screen then shown
  public static Activity tap(Activity activity, String name) throws Exception {
    String[] parts = name.split(":");
    if (parts[0].equals("home")) {
      shadowOf(activity).clickMenuItem(android.R.id.home);
      return follow(activity);
    }
    int id = activity.getResources().getIdentifier(parts[0], "id", activity.getPackageName());
    View root = activity.getWindow().getDecorView();
    if (parts.length > 1) {
      ListView list = visibleList(root);
      // The row is built fresh by the adapter and the click lands in that detached view. Its
      // listeners are the adapter's, so the effect matches tapping the shown row.
      root = list.getAdapter().getView(Integer.parseInt(parts[1]), null, list);
    }
    root.findViewById(id).performClick();
    return follow(activity);
  }

  private static Activity follow(Activity activity) throws Exception {
    settle();
    ShadowActivity shadow = shadowOf(activity);
    Intent started = shadow.getNextStartedActivity();
    if (started == null) {
      return activity;
    }
    // A null or negative request code is taken as a plain start: the driver moves to the new
    // screen and follows it in turn.
    ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
    Activity next = Robolectric.buildActivity(activityClass(started), started).setup().get();
    if (forResult == null || forResult.requestCode < 0) {
      return follow(next);
    }
    // Otherwise the started screen has already been set up and finished. Its result is delivered
    // back to the caller, and the requests the caller then makes are settled.
    lastGatewayIntent = started;
    shadow.receiveResult(started, shadowOf(next).getResultCode(), shadowOf(next).getResultIntent());
    return follow(activity);
  }

  private static Class<? extends Activity> activityClass(Intent intent) throws Exception {
    return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
  }

  /**
   * Searches depth-first and skips hidden subtrees, so when one list is GONE the visible one is
   * found.
   */
  private static ListView visibleList(View view) {
    if (view.getVisibility() != View.VISIBLE) {
      return null;
    }
    if (view instanceof ListView) {
      return (ListView) view;
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      ListView list = visibleList(((ViewGroup) view).getChildAt(i));
      if (list != null) {
        return list;
      }
    }
    return null;
  }

  // What the screen shows: its visible texts, [buttons], list rows and the latest toast
  public static String screen(Activity activity) {
    StringBuilder out = new StringBuilder(activity.isFinishing() ? "(screen closed)\n" : "");
    describe(activity.getWindow().getDecorView(), "", out);
    if (ShadowToast.getTextOfLatestToast() != null) {
      out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
    }
    // Resetting means each call reports only a toast raised since the previous call.
    ShadowToast.reset();
    return out.toString();
  }

  private static void describe(View view, String indent, StringBuilder out) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    // Rows are built fresh from the adapter and the list's own children are not walked, so each
    // row appears once.
    if (view instanceof ListView) {
      ListView list = (ListView) view;
      for (int row = 0; list.getAdapter() != null && row < list.getAdapter().getCount(); row++) {
        out.append(indent).append("row ").append(row).append(":\n");
        describe(list.getAdapter().getView(row, null, list), indent + "  ", out);
      }
    } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      String text = ((TextView) view).getText().toString();
      out.append(indent).append(view instanceof Button ? "[" + text + "]" : text).append('\n');
    }
    for (int i = 0; view instanceof ViewGroup && !(view instanceof ListView) && i < ((ViewGroup) view).getChildCount(); i++) {
      describe(((ViewGroup) view).getChildAt(i), indent, out);
    }
  }
}
