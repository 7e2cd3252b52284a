// Stand-in for the support library's ContextCompat, called under its short name by
// FeeActivity_new: a(Context, int) reads a colour resource.
package b.f.e;

import android.content.Context;

public class a {

  public static int a(Context context, int colorId) {
    return context.getColor(colorId);
  }
}
