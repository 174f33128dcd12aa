/*
 * Binds the layout_fragment_report1_month tree, rooted in a ConstraintLayout, to typed references
 * for its pie chart, score view, images and text views. inflate creates the tree and passes it to
 * bind. bind looks up each child id in turn and either builds the binding or throws with the
 * resource name of the first id not found. clDataSta1 is not looked up but taken from the root, so
 * it is the same object that getRoot() returns.
 */
package id;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import todo.hbtyapp.plan.R;
import todo.hbtyapp.plan.activity.widget.statistics.ScoreAnimationView;
import todo.hbtyapp.plan.activity.widget.statistics.mpandroidchart.mikephil.charting.charts.PieChart;

public final class LayoutFragmentReport1MonthBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The PieChart type is the one under the app's own widget.statistics package; bind casts to that
   * class, so a view of any other class under chart1 throws ClassCastException.
   */
  @NonNull
  public final PieChart chart1;

  @NonNull
  public final ConstraintLayout clDataSta1;

  @NonNull
  public final ConstraintLayout clPlan;

  /**
   * dnv is the app's ScoreAnimationView while dnv2 is a plain TextView, so the two need different
   * calls despite the shared name.
   */
  @NonNull
  public final ScoreAnimationView dnv;

  @NonNull
  public final TextView dnv2;

  @NonNull
  public final ImageView ivComplete;

  @NonNull
  public final ImageView ivPlan;

  @NonNull
  public final ConstraintLayout rlContent01;

  @NonNull
  public final TextView tvComplete;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvPlan;

  @NonNull
  public final TextView tvPlanMunber;

  @NonNull
  public final TextView tvPlanMunberNo;

  @NonNull
  public final TextView tvWcl;

  /**
   * Private, so only bind creates instances, and it passes the root twice: once as rootView and
   * once as clDataSta1.
   */
  private LayoutFragmentReport1MonthBinding(@NonNull ConstraintLayout rootView,
      @NonNull PieChart chart1, @NonNull ConstraintLayout clDataSta1,
      @NonNull ConstraintLayout clPlan, @NonNull ScoreAnimationView dnv, @NonNull TextView dnv2,
      @NonNull ImageView ivComplete, @NonNull ImageView ivPlan, @NonNull ConstraintLayout rlContent01,
      @NonNull TextView tvComplete, @NonNull TextView tvDate, @NonNull TextView tvPlan,
      @NonNull TextView tvPlanMunber, @NonNull TextView tvPlanMunberNo, @NonNull TextView tvWcl) {
    this.rootView = rootView;
    this.chart1 = chart1;
    this.clDataSta1 = clDataSta1;
    this.clPlan = clPlan;
    this.dnv = dnv;
    this.dnv2 = dnv2;
    this.ivComplete = ivComplete;
    this.ivPlan = ivPlan;
    this.rlContent01 = rlContent01;
    this.tvComplete = tvComplete;
    this.tvDate = tvDate;
    this.tvPlan = tvPlan;
    this.tvPlanMunber = tvPlanMunber;
    this.tvPlanMunberNo = tvPlanMunberNo;
    this.tvWcl = tvWcl;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFragmentReport1MonthBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFragmentReport1MonthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the layout's own root as the return value; parent, when non-null, only provides
    // its layout params.
    View root = inflater.inflate(R.layout.layout_fragment_report1_month, parent, false);
    if (attachToParent) {
      // Only runs for attachToParent true, where a null parent would throw NullPointerException
      // before binding.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFragmentReport1MonthBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Every lookup below breaks out of this block on null, leaving id set to the constant that
    // failed for the throw after it.
    missingId: {
      id = R.id.chart1;
      // findChildViewById searches the children of rootView, not rootView itself.
      PieChart chart1 = (PieChart) ViewBindings.findChildViewById(rootView, id);
      if (chart1 == null) {
        break missingId;
      }

      // Taken straight from the root with no null check because the root cannot be absent. It
      // comes after the chart1 lookup, so a missing chart1 stops bind before this line.
      ConstraintLayout clDataSta1 = (ConstraintLayout) rootView;

      id = R.id.cl_plan;
      ConstraintLayout clPlan = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (clPlan == null) {
        break missingId;
      }

      id = R.id.dnv;
      // A view with this id that is not a ScoreAnimationView or a subclass throws
      // ClassCastException here, not the missing-view exception.
      ScoreAnimationView dnv = (ScoreAnimationView) ViewBindings.findChildViewById(rootView, id);
      if (dnv == null) {
        break missingId;
      }

      id = R.id.dnv2;
      TextView dnv2 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (dnv2 == null) {
        break missingId;
      }

      id = R.id.iv_complete;
      ImageView ivComplete = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivComplete == null) {
        break missingId;
      }

      id = R.id.iv_plan;
      ImageView ivPlan = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivPlan == null) {
        break missingId;
      }

      id = R.id.rl_content_01;
      ConstraintLayout rlContent01 = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (rlContent01 == null) {
        break missingId;
      }

      id = R.id.tv_complete;
      TextView tvComplete = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvComplete == null) {
        break missingId;
      }

      id = R.id.tv_date;
      TextView tvDate = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tv_plan;
      TextView tvPlan = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvPlan == null) {
        break missingId;
      }

      id = R.id.tv_plan_munber;
      TextView tvPlanMunber = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvPlanMunber == null) {
        break missingId;
      }

      id = R.id.tv_plan_munber_no;
      TextView tvPlanMunberNo = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvPlanMunberNo == null) {
        break missingId;
      }

      id = R.id.tv_wcl;
      TextView tvWcl = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvWcl == null) {
        break missingId;
      }

      // Reached only once all twelve child lookups succeed; the cast to ConstraintLayout fails
      // with ClassCastException if the root is some other type.
      return new LayoutFragmentReport1MonthBinding((ConstraintLayout) rootView, chart1, clDataSta1,
          clPlan, dnv, dnv2, ivComplete, ivPlan, rlContent01, tvComplete, tvDate, tvPlan,
          tvPlanMunber, tvPlanMunberNo, tvWcl);
    }
    // For a missing tv_wcl, for example, getResourceName yields a name of the form
    // package:id/tv_wcl, which is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
