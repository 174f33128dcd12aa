package x3;

import android.view.View;

import androidx.viewbinding.ViewBindings;

/** ViewBindings.findChildViewById. */
public final class d_2 {
  private d_2() {}

  public static <T extends View> T a(View rootView, int id) {
    return ViewBindings.findChildViewById(rootView, id);
  }
}
