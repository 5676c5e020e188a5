/*
 * Declares the binding of content_main: the alarm, SOS and timer fields, the instrument texts
 * (course, depth, location, temperature, go-to-target) and the map view, plus the NavigatorState
 * they show. Subclasses implement setState; getState only returns the mState field.
 */
package com.galbetro.navigator.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbetro.navigator.NavigatorMapView;
import com.galbetro.navigator.NavigatorState;

/**
 * Holds the views of R.layout.content_main; the view fields are final and set once, in the
 * constructor.
 */
public abstract class ContentMainBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout alarm;
  @NonNull
  public final FrameLayout alarmBlink;
  @NonNull
  public final LinearLayout alarmField;
  @NonNull
  public final TextView alarmText;
  @NonNull
  public final TextView course;
  @NonNull
  public final TextView depth;
  @NonNull
  public final TextView goToTarget;
  @NonNull
  public final TextView location;
  @NonNull
  public final NavigatorMapView mapView;
  @NonNull
  public final LinearLayout sosField;
  @NonNull
  public final TextView temperature;
  @NonNull
  public final TextView timer;
  @NonNull
  public final LinearLayout timerField;
  @Bindable
  protected NavigatorState mState;

  /**
   * The view arguments come in alphabetical order of the field names, and each is stored in the
   * field of the same name; many share a type, so a swapped argument still compiles and callers
   * must keep exactly this order. _localFieldCount goes to ViewDataBinding unchanged.
   */
  protected ContentMainBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      FrameLayout alarm, FrameLayout alarmBlink, LinearLayout alarmField, TextView alarmText,
      TextView course, TextView depth, TextView goToTarget, TextView location,
      NavigatorMapView mapView, LinearLayout sosField, TextView temperature, TextView timer,
      LinearLayout timerField) {
    super(_bindingComponent, _root, _localFieldCount);
    this.alarm = alarm;
    this.alarmBlink = alarmBlink;
    this.alarmField = alarmField;
    this.alarmText = alarmText;
    this.course = course;
    this.depth = depth;
    this.goToTarget = goToTarget;
    this.location = location;
    this.mapView = mapView;
    this.sosField = sosField;
    this.temperature = temperature;
    this.timer = timer;
    this.timerField = timerField;
  }

  public abstract void setState(@Nullable NavigatorState State);

  @Nullable
  public NavigatorState getState() {
    return mState;
  }
}
