// Stand-in for AppCompat's activity base class, called under its short name by
// FeeActivity_new. AppCompat is not served by Maven Central; this one sits on the
// framework's Activity and gives only the member that the project calls.
package androidx.appcompat.app;

import android.app.Activity;

public class c extends Activity {

  // The action bar (AppCompat's getSupportActionBar)
  public a k() {
    return new a(getActionBar());
  }
}
