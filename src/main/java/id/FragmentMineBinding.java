/*
 * Turns an inflated fragment_mine view tree into one object holding typed references to thirty of
 * its child views plus the ConstraintLayout root. Both inflate overloads create the tree and hand
 * it to bind. bind looks up each id in a fixed order and either builds the binding through the
 * private constructor or throws, naming the first id it could not find. Because only bind calls
 * the constructor, every instance has all fields non-null, and being final they never change
 * afterwards.
 */
package id;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.makeramen.roundedimageview.RoundedImageView;

import todo.hbtyapp.plan.R;

public final class FragmentMineBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; it is the same view object that was passed to
   * bind, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * aaa, bbb, ccc, ddd and loginInfo are held as plain View, so a caller needs its own cast to use
   * anything beyond View methods on them.
   */
  @NonNull
  public final View aaa;

  @NonNull
  public final View bbb;

  @NonNull
  public final ImageView bottomBackground;

  /**
   * 开会员
   */
  @NonNull
  public final TextView btnOpenVip;

  @NonNull
  public final View ccc;

  @NonNull
  public final View ddd;

  @NonNull
  public final TextView doPlan;

  @NonNull
  public final ImageView head;

  @NonNull
  public final RelativeLayout homeShow;

  /**
   * Held as a LottieAnimationView despite the name line, so the Lottie animation methods can be
   * called on it directly.
   */
  @NonNull
  public final LottieAnimationView line;

  @NonNull
  public final LinearLayout llContent;

  @NonNull
  public final LinearLayout login;

  @NonNull
  public final View loginInfo;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView notDay;

  /**
   * 加入会员
   */
  @NonNull
  public final RelativeLayout rlAddVip;

  @NonNull
  public final RelativeLayout rlFreeVip;

  @NonNull
  public final RelativeLayout rlWidget;

  /**
   * The binding only locates this RecyclerView; nothing here sets an adapter or layout manager on
   * it.
   */
  @NonNull
  public final RecyclerView rvMine;

  @NonNull
  public final TextView subtitle;

  /**
   * The cast in bind requires the view under tag_img to be an AppCompatImageView or a subclass;
   * any other class makes bind throw ClassCastException rather than the missing-view exception.
   * The same holds for tagImg2 to tagImg4.
   */
  @NonNull
  public final AppCompatImageView tagImg;

  @NonNull
  public final AppCompatImageView tagImg2;

  @NonNull
  public final AppCompatImageView tagImg3;

  @NonNull
  public final AppCompatImageView tagImg4;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView title2;

  @NonNull
  public final TextView title3;

  @NonNull
  public final TextView title4;

  @NonNull
  public final FrameLayout touxiang;

  /**
   * 头像图片
   */
  @NonNull
  public final RoundedImageView touxiangImage;

  /**
   * Private, so bind is the only way to create an instance. It stores each argument without checks
   * because bind has already rejected every null.
   */
  private FragmentMineBinding(@NonNull ConstraintLayout rootView, @NonNull View aaa, @NonNull View bbb,
      @NonNull ImageView bottomBackground, @NonNull TextView btnOpenVip, @NonNull View ccc, @NonNull View ddd,
      @NonNull TextView doPlan, @NonNull ImageView head, @NonNull RelativeLayout homeShow,
      @NonNull LottieAnimationView line, @NonNull LinearLayout llContent, @NonNull LinearLayout login,
      @NonNull View loginInfo, @NonNull TextView name, @NonNull TextView notDay,
      @NonNull RelativeLayout rlAddVip, @NonNull RelativeLayout rlFreeVip,
      @NonNull RelativeLayout rlWidget, @NonNull RecyclerView rvMine, @NonNull TextView subtitle,
      @NonNull AppCompatImageView tagImg, @NonNull AppCompatImageView tagImg2,
      @NonNull AppCompatImageView tagImg3, @NonNull AppCompatImageView tagImg4, @NonNull TextView title,
      @NonNull TextView title2, @NonNull TextView title3, @NonNull TextView title4,
      @NonNull FrameLayout touxiang, @NonNull RoundedImageView touxiangImage) {
    this.rootView = rootView;
    this.aaa = aaa;
    this.bbb = bbb;
    this.bottomBackground = bottomBackground;
    this.btnOpenVip = btnOpenVip;
    this.ccc = ccc;
    this.ddd = ddd;
    this.doPlan = doPlan;
    this.head = head;
    this.homeShow = homeShow;
    this.line = line;
    this.llContent = llContent;
    this.login = login;
    this.loginInfo = loginInfo;
    this.name = name;
    this.notDay = notDay;
    this.rlAddVip = rlAddVip;
    this.rlFreeVip = rlFreeVip;
    this.rlWidget = rlWidget;
    this.rvMine = rvMine;
    this.subtitle = subtitle;
    this.tagImg = tagImg;
    this.tagImg2 = tagImg2;
    this.tagImg3 = tagImg3;
    this.tagImg4 = tagImg4;
    this.title = title;
    this.title2 = title2;
    this.title3 = title3;
    this.title4 = title4;
    this.touxiang = touxiang;
    this.touxiangImage = touxiangImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the root given to bind; after inflate with attachToParent true, this root is already
    // a child of that parent.
    return rootView;
  }

  @NonNull
  public static FragmentMineBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and stays
    // detached until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false so the inflater returns the layout's own root rather than the parent; a
    // non-null parent is still used to build the root's layout params.
    View root = inflater.inflate(R.layout.fragment_mine, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, and parent must then be non-null, because a null
      // parent throws NullPointerException here before bind runs.
      parent.addView(root);
    }
    // Binding happens after attaching, so if bind throws, the root has already been added to
    // parent.
    return bind(root);
  }

  @NonNull
  public static FragmentMineBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // The labeled block lets every failed lookup jump to the shared throw below while id still
    // holds the failing constant. A full pass returns from inside the block and never reaches the
    // throw.
    missingId: {
      id = R.id.aaa;
      // ViewBindings.findChildViewById searches the root's children rather than the root itself,
      // and yields null when no view carries the id.
      View aaa = ViewBindings.findChildViewById(rootView, id);
      if (aaa == null) {
        break missingId;
      }

      id = R.id.bbb;
      // Lookups stop at the first miss, so if both bbb and head are absent, the exception names
      // only bbb.
      View bbb = ViewBindings.findChildViewById(rootView, id);
      if (bbb == null) {
        break missingId;
      }

      id = R.id.bottomBackground;
      // The cast runs on whatever the lookup returns; a view with this id but of another class
      // throws ClassCastException here instead of taking the missing-view path.
      ImageView bottomBackground = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (bottomBackground == null) {
        break missingId;
      }

      id = R.id.btn_open_vip;
      TextView btnOpenVip = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (btnOpenVip == null) {
        break missingId;
      }

      id = R.id.ccc;
      View ccc = ViewBindings.findChildViewById(rootView, id);
      if (ccc == null) {
        break missingId;
      }

      id = R.id.ddd;
      View ddd = ViewBindings.findChildViewById(rootView, id);
      if (ddd == null) {
        break missingId;
      }

      id = R.id.do_plan;
      TextView doPlan = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (doPlan == null) {
        break missingId;
      }

      id = R.id.head;
      ImageView head = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (head == null) {
        break missingId;
      }

      id = R.id.home_show;
      RelativeLayout homeShow = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (homeShow == null) {
        break missingId;
      }

      id = R.id.line;
      LottieAnimationView line = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.ll_content;
      LinearLayout llContent = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llContent == null) {
        break missingId;
      }

      id = R.id.login;
      LinearLayout login = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (login == null) {
        break missingId;
      }

      id = R.id.login_info;
      View loginInfo = ViewBindings.findChildViewById(rootView, id);
      if (loginInfo == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.not_day;
      TextView notDay = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (notDay == null) {
        break missingId;
      }

      id = R.id.rl_add_vip;
      RelativeLayout rlAddVip = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (rlAddVip == null) {
        break missingId;
      }

      id = R.id.rl_free_vip;
      RelativeLayout rlFreeVip = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (rlFreeVip == null) {
        break missingId;
      }

      id = R.id.rl_widget;
      RelativeLayout rlWidget = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (rlWidget == null) {
        break missingId;
      }

      id = R.id.rv_mine;
      RecyclerView rvMine = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (rvMine == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.tag_img;
      AppCompatImageView tagImg = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (tagImg == null) {
        break missingId;
      }

      id = R.id.tag_img2;
      AppCompatImageView tagImg2 = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (tagImg2 == null) {
        break missingId;
      }

      id = R.id.tag_img3;
      AppCompatImageView tagImg3 = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (tagImg3 == null) {
        break missingId;
      }

      id = R.id.tag_img4;
      AppCompatImageView tagImg4 = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (tagImg4 == null) {
        break missingId;
      }

      // This id constant comes from the com.xgr.easypay R class rather than this app's R, so the
      // lookup matches whichever view carries that value.
      id = com.xgr.easypay.R.id.title;
      TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title2;
      TextView title2 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (title2 == null) {
        break missingId;
      }

      id = R.id.title3;
      TextView title3 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (title3 == null) {
        break missingId;
      }

      id = R.id.title4;
      TextView title4 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (title4 == null) {
        break missingId;
      }

      id = R.id.touxiang;
      FrameLayout touxiang = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (touxiang == null) {
        break missingId;
      }

      id = R.id.touxiang_image;
      RoundedImageView touxiangImage = (RoundedImageView) ViewBindings.findChildViewById(rootView, id);
      if (touxiangImage == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. rootView is cast to ConstraintLayout here, so a
      // root of another type throws ClassCastException even though all children were found.
      return new FragmentMineBinding((ConstraintLayout) rootView, aaa, bbb, bottomBackground,
          btnOpenVip, ccc, ddd, doPlan, head, homeShow, line, llContent, login, loginInfo, name,
          notDay, rlAddVip, rlFreeVip, rlWidget, rvMine, subtitle, tagImg, tagImg2, tagImg3,
          tagImg4, title, title2, title3, title4, touxiang, touxiangImage);
    }
    // getResourceName turns the failing id into its full name in the form package:id/entry; for
    // example, a missing head yields a message ending in :id/head.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so callers of bind and inflate are not forced to catch
    // it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
