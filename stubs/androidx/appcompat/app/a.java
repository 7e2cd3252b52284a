// Stand-in for AppCompat's action bar, called under its short name by
// FeeActivity_new: each member hands on to the framework's ActionBar call that its
// arguments and place fit.
package androidx.appcompat.app;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;

public class a {
  private final ActionBar bar;

  a(ActionBar bar) {
    this.bar = bar;
  }

  public void a(Drawable background) {
    bar.setBackgroundDrawable(background);
  }

  public void a(CharSequence title) {
    bar.setTitle(title);
  }

  public void b(Drawable stackedBackground) {
    bar.setStackedBackgroundDrawable(stackedBackground);
  }

  public void c(int upIndicator) {
    bar.setHomeAsUpIndicator(upIndicator);
  }

  public void d(boolean homeAsUp) {
    bar.setDisplayHomeAsUpEnabled(homeAsUp);
  }

  public void e(boolean showHome) {
    bar.setDisplayShowHomeEnabled(showHome);
  }

  public void f(boolean showTitle) {
    bar.setDisplayShowTitleEnabled(showTitle);
  }

  public void g(boolean homeButton) {
    bar.setHomeButtonEnabled(homeButton);
  }
}
