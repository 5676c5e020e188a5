/*
 * Base type for the drawer layout binding. It exposes the drawer's ScrollView and fourteen action
 * TextViews as final fields and holds the bindable NavigatorState, while subclasses supply
 * setState and the actual rebinding. The static inflate overloads inflate R.layout.drawer through
 * DataBindingUtil and fall back to the default DataBindingComponent when none is given. The bind
 * overloads attach a binding to a drawer view that is already inflated.
 */
package com.galbetro.navigator.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galbetro.navigator.NavigatorState;
import com.galbetro.navigator.R;

public abstract class DrawerBinding extends ViewDataBinding {
  @NonNull
  public final TextView actionAnnotateMap;
  @NonNull
  public final TextView actionClearTrack;
  @NonNull
  public final TextView actionEditMarkers;
  @NonNull
  public final TextView actionExportMarkers;
  @NonNull
  public final TextView actionGetAlarmlist;
  @NonNull
  public final TextView actionGoToMarker;
  @NonNull
  public final TextView actionImportMarkers;
  @NonNull
  public final TextView actionResetTimer;
  @NonNull
  public final TextView actionSelectMap;
  @NonNull
  public final TextView actionSelectOverlay;
  @NonNull
  public final TextView actionSetDeviation;
  @NonNull
  public final TextView actionSetLocation;
  @NonNull
  public final TextView actionToggleMapRotation;
  @NonNull
  public final TextView actionToggleShowTrack;
  @NonNull
  public final ScrollView drawerView;
  /**
   * Written by the subclass's setState and returned by getState; it stays null until a state is
   * set.
   */
  @Bindable
  protected NavigatorState mState;

  /**
   * The view parameters follow the field order rather than the layout order, so a subclass must
   * pass each view in the matching position. _localFieldCount is the number of observed-object
   * slots the subclass will register.
   */
  protected DrawerBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      TextView actionAnnotateMap, TextView actionClearTrack, TextView actionEditMarkers,
      TextView actionExportMarkers, TextView actionGetAlarmlist, TextView actionGoToMarker,
      TextView actionImportMarkers, TextView actionResetTimer, TextView actionSelectMap,
      TextView actionSelectOverlay, TextView actionSetDeviation, TextView actionSetLocation,
      TextView actionToggleMapRotation, TextView actionToggleShowTrack, ScrollView drawerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionAnnotateMap = actionAnnotateMap;
    this.actionClearTrack = actionClearTrack;
    this.actionEditMarkers = actionEditMarkers;
    this.actionExportMarkers = actionExportMarkers;
    this.actionGetAlarmlist = actionGetAlarmlist;
    this.actionGoToMarker = actionGoToMarker;
    this.actionImportMarkers = actionImportMarkers;
    this.actionResetTimer = actionResetTimer;
    this.actionSelectMap = actionSelectMap;
    this.actionSelectOverlay = actionSelectOverlay;
    this.actionSetDeviation = actionSetDeviation;
    this.actionSetLocation = actionSetLocation;
    this.actionToggleMapRotation = actionToggleMapRotation;
    this.actionToggleShowTrack = actionToggleShowTrack;
    this.drawerView = drawerView;
  }

  /**
   * Implementations must record the state in mState and request a rebind so the views pick up its
   * values.
   */
  public abstract void setState(@Nullable NavigatorState State);

  @Nullable
  public NavigatorState getState() {
    return mState;
  }

  @NonNull
  public static DrawerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Uses the default DataBindingComponent when the caller supplies none.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static DrawerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable DataBindingComponent component) {
    // The cast relies on R.layout.drawer producing a DrawerBinding.
    return (DrawerBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.drawer, root, attachToRoot, component);
  }

  @NonNull
  public static DrawerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static DrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent component) {
    // With a null root and attachToRoot false, the inflated drawer stays detached, and the caller
    // must add binding.getRoot() to a parent.
    return (DrawerBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.drawer, null, false, component);
  }

  public static DrawerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static DrawerBinding bind(@NonNull View view, @Nullable DataBindingComponent component) {
    // Binds a view that is already inflated; the layout id lets DataBindingUtil choose the binding
    // class for that view.
    return (DrawerBinding)bind(component, view, R.layout.drawer);
  }
}
