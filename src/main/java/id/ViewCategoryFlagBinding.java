/*
 * Fills a caller-supplied container with the view_category_flag layout and binds its arrow, icon
 * and text views. inflate adds the inflated views straight into parent and then binds parent, so
 * each lookup in bind searches that container's children.
 */
package id;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import java.util.Objects;

import todo.hbtyapp.plan.R;

/**
 * Unlike a binding that inflates its own root, here the root is the parent passed to inflate. getRoot()
 * returns that container.
 */
public final class ViewCategoryFlagBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView arrow;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView text;

  private ViewCategoryFlagBinding(@NonNull View rootView, @NonNull ImageView arrow,
      @NonNull ImageView icon, @NonNull TextView text) {
    this.rootView = rootView;
    this.arrow = arrow;
    this.icon = icon;
    this.text = text;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewCategoryFlagBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent throws NullPointerException with the message parent here, before anything is
    // inflated.
    Objects.requireNonNull(parent, "parent");
    // The two-argument LayoutInflater.inflate attaches to a non-null root, so the new views become
    // children of parent.
    inflater.inflate(R.layout.view_category_flag, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewCategoryFlagBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // rootView is never cast, so any View is accepted; one with no matching children fails at the
    // first lookup, arrow.
    missingId: {
      id = R.id.arrow;
      ImageView arrow = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (arrow == null) {
        break missingId;
      }

      // The icon and text ids come from the com.xgr.easypay R class, not this app's R.
      id = com.xgr.easypay.R.id.icon;
      ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = com.xgr.easypay.R.id.text;
      TextView text = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      return new ViewCategoryFlagBinding(rootView, arrow, icon, text);
    }
    // The message carries the full resource name of the first id that was not found.
    String missingId2 = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId2));
  }
}
