/*
 * Declares the binding of activity_main: the drawer layout, fixed at construction, and the
 * NavigatorState bound to the screen, which subclasses set through setState while getState only
 * returns the mState field.
 */
package com.galbetro.navigator.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.galbetro.navigator.NavigatorState;

/**
 * Holds the views of R.layout.activity_main; the included layouts are bound by the Impl class.
 */
public abstract class ActivityMainBinding extends ViewDataBinding {
  @NonNull
  public final DrawerLayout drawerLayout;
  @Bindable
  protected NavigatorState mState;

  protected ActivityMainBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      DrawerLayout drawerLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.drawerLayout = drawerLayout;
  }

  public abstract void setState(@Nullable NavigatorState State);

  @Nullable
  public NavigatorState getState() {
    return mState;
  }
}
