package x3;

import android.view.View;

import androidx.viewbinding.ViewBinding;

/** The view-binding interface: a() is the binding's root. */
public interface c_2 extends ViewBinding {
  View a();

  @Override
  default View getRoot() {
    return a();
  }
}
