/*
 * Binds an item_dress_gategory_icon view tree, rooted in a RelativeLayout, to typed references for
 * its child views. inflate builds the tree and passes it to bind. bind checks each id in order and
 * either constructs the binding or throws with the first missing id. rlItem is never looked up; it
 * is the root itself, so rlItem and getRoot() return the same object.
 */
package id;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import todo.hbtyapp.plan.R;
import todo.hbtyapp.plan.activity.widget.RoundCornerImageView;

public final class ItemDressGategoryIconBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Held as a plain View, so only View methods are available without a cast.
   */
  @NonNull
  public final View isRed;

  /**
   * 是否解锁标签
   */
  @NonNull
  public final ImageView isUnlock;

  @NonNull
  public final ImageView ivBg;

  @NonNull
  public final ImageView ivDressNew;

  @NonNull
  public final ImageView ivRight;

  @NonNull
  public final RelativeLayout rlBg;

  @NonNull
  public final RelativeLayout rlItem;

  /**
   * Typed as the app's RoundCornerImageView; bind throws ClassCastException if the view under
   * tag_img is of another class.
   */
  @NonNull
  public final RoundCornerImageView tagImg;

  @NonNull
  public final TextView title;

  private ItemDressGategoryIconBinding(@NonNull RelativeLayout rootView, @NonNull View isRed,
      @NonNull ImageView isUnlock, @NonNull ImageView ivBg, @NonNull ImageView ivDressNew,
      @NonNull ImageView ivRight, @NonNull RelativeLayout rlBg, @NonNull RelativeLayout rlItem,
      @NonNull RoundCornerImageView tagImg, @NonNull TextView title) {
    this.rootView = rootView;
    this.isRed = isRed;
    this.isUnlock = isUnlock;
    this.ivBg = ivBg;
    this.ivDressNew = ivDressNew;
    this.ivRight = ivRight;
    this.rlBg = rlBg;
    this.rlItem = rlItem;
    this.tagImg = tagImg;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDressGategoryIconBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDressGategoryIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the layout root; parent, when given, only supplies
    // layout params.
    View root = inflater.inflate(R.layout.item_dress_gategory_icon, parent, false);
    // A true attachToParent needs a non-null parent, or parent.addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDressGategoryIconBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // A failed lookup breaks to the throw after this block while id still holds the id that
    // failed.
    missingId: {
      id = R.id.isRed;
      View isRed = ViewBindings.findChildViewById(rootView, id);
      if (isRed == null) {
        break missingId;
      }

      id = R.id.is_unlock;
      ImageView isUnlock = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (isUnlock == null) {
        break missingId;
      }

      id = R.id.iv_bg;
      ImageView ivBg = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivBg == null) {
        break missingId;
      }

      id = R.id.iv_dress_new;
      ImageView ivDressNew = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivDressNew == null) {
        break missingId;
      }

      id = R.id.iv_right;
      ImageView ivRight = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivRight == null) {
        break missingId;
      }

      id = R.id.rl_bg;
      RelativeLayout rlBg = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (rlBg == null) {
        break missingId;
      }

      // No lookup here, because findChildViewById only searches below the root; the root itself is
      // reused and so can never be the missing view.
      RelativeLayout rlItem = (RelativeLayout) rootView;

      id = R.id.tag_img;
      RoundCornerImageView tagImg = (RoundCornerImageView) ViewBindings.findChildViewById(rootView, id);
      if (tagImg == null) {
        break missingId;
      }

      // The id is taken from the com.xgr.easypay R class, not this app's R.
      id = com.xgr.easypay.R.id.title;
      TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ItemDressGategoryIconBinding((RelativeLayout) rootView, isRed, isUnlock, ivBg,
          ivDressNew, ivRight, rlBg, rlItem, tagImg, title);
    }
    // For example, a missing iv_right gives a message ending in :id/iv_right; only the first
    // failing id in the order above is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
