/*
 * Keeps three drawer labels in line with NavigatorState. The set-location item shows set or remove
 * depending on whether manualLocation holds a value, the rotation item shows north-up or
 * rotate-map from isMapRotating, and the track item shows hide or show from showTrack. It observes
 * four objects in slots 0–3: isMapRotating, showTrack, manualLocation and the state itself. A
 * whole-object notification on any of them sets its dirty bit, and executeBindings reads an
 * observable only when a bit that affects it is set. The other eleven action views are mapped by
 * id but receive no bound values in this class.
 */
package com.galbetro.navigator.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galbetro.navigator.BR;
import com.galbetro.navigator.NavigatorState;
import com.galbetro.navigator.R;

import org.mapsforge.core.model.LatLong;

public class DrawerBindingImpl extends DrawerBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Maps the eleven id-only views to binding slots 4–14; slots 0–3 (root, show-track, rotation,
    // set-location) are located another way, and the constructor clears their tags.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.action_edit_markers, 4);
    sViewsWithIds.put(R.id.action_go_to_marker, 5);
    sViewsWithIds.put(R.id.action_import_markers, 6);
    sViewsWithIds.put(R.id.action_export_markers, 7);
    sViewsWithIds.put(R.id.action_clear_track, 8);
    sViewsWithIds.put(R.id.action_select_map, 9);
    sViewsWithIds.put(R.id.action_select_overlay, 10);
    sViewsWithIds.put(R.id.action_annotate_map, 11);
    sViewsWithIds.put(R.id.action_reset_timer, 12);
    sViewsWithIds.put(R.id.action_set_deviation, 13);
    sViewsWithIds.put(R.id.action_get_alarmlist, 14);
  }

  /* flag mapping
      flag 0 (0x1L): state.isMapRotating
      flag 1 (0x2L): state.showTrack
      flag 2 (0x4L): state.manualLocation
      flag 3 (0x8L): state
      flag 4 (0x10L): null
      flag 5 (0x20L): @string/rotate_map
      flag 6 (0x40L): @string/north_up
      flag 7 (0x80L): @string/show_track
      flag 8 (0x100L): @string/hide_track
      flag 9 (0x200L): @string/action_set_location
      flag 10 (0x400L): @string/action_remove_location
    flag mapping end*/
  private long mDirtyFlags = -1L;

  public DrawerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Fifteen slots, 0 through 14, matching the highest index used in sViewsWithIds.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
  }
  private DrawerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Four local fields match the four registration slots. The bindings array is reordered into
    // the superclass's parameter order, so for example bindings[11] becomes actionAnnotateMap.
    super(bindingComponent, root, 4
      , (TextView) bindings[11]
      , (TextView) bindings[8]
      , (TextView) bindings[4]
      , (TextView) bindings[7]
      , (TextView) bindings[14]
      , (TextView) bindings[5]
      , (TextView) bindings[6]
      , (TextView) bindings[12]
      , (TextView) bindings[9]
      , (TextView) bindings[10]
      , (TextView) bindings[13]
      , (TextView) bindings[3]
      , (TextView) bindings[2]
      , (TextView) bindings[1]
      , (ScrollView) bindings[0]
      );
    this.actionSetLocation.setTag(null);
    this.actionToggleMapRotation.setTag(null);
    this.actionToggleShowTrack.setTag(null);
    this.drawerView.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x10 is the invalidate-all bit. It appears in every mask that executeBindings uses
        // (0x1c, 0x19, 0x1a), so all three labels are recomputed.
        mDirtyFlags = 0x10L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
      if (BR.state == variableId) {
            setState((NavigatorState) variable);
        }
        else {
            variableSet = false;
        }
    return variableSet;
  }

  @Override
  public void setState(@Nullable NavigatorState State) {
    // Slot 3 watches the state object itself. The three child observables are registered in
    // executeBindings, once they have been read from the state.
    updateRegistration(3, State);
    this.mState = State;
    synchronized(this) {
      mDirtyFlags |= 0x8L;
    }
    notifyPropertyChanged(BR.state);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // localFieldId is the registration slot, so each case casts the object to the type registered
    // in that slot.
    switch (localFieldId) {
        case 0 :
            return onChangeStateIsMapRotating((ObservableBoolean) object, fieldId);
        case 1 :
            return onChangeStateShowTrack((ObservableBoolean) object, fieldId);
        case 2 :
            return onChangeStateManualLocation((ObservableField<LatLong>) object, fieldId);
        case 3 :
            return onChangeState((NavigatorState) object, fieldId);
    }
    return false;
  }
  private boolean onChangeStateIsMapRotating(ObservableBoolean StateIsMapRotating, int fieldId) {
      // Any field id other than _all is ignored and returns false, so no rebind is requested for
      // it.
      if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
  }
  private boolean onChangeStateShowTrack(ObservableBoolean StateShowTrack, int fieldId) {
      if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
  }
  private boolean onChangeStateManualLocation(ObservableField<LatLong> StateManualLocation, int fieldId) {
      if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
  }
  private boolean onChangeState(NavigatorState State, int fieldId) {
      if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        // As in the parent binding, the bits are snapshotted and cleared under the lock so changes
        // that arrive later trigger a new pass.
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
        String manualLocationActionText = null;
        ObservableBoolean StateIsMapRotating = null;
        boolean StateIsMapRotatingGet = false;
        ObservableBoolean StateShowTrack = null;
        boolean StateShowTrackGet = false;
        ObservableField<LatLong> StateManualLocation = null;
        LatLong StateManualLocationGet = null;
        boolean stateManualLocationGetNull = false;
        NavigatorState state = mState;
        String mapRotationActionText = null;
        String showTrackActionText = null;

        // The outer mask 0x1d also includes the rotation bit, but the inner 0x1c test limits this
        // block to the manualLocation, state and invalidate bits. For example, a lone 0x1 passes
        // the outer test and skips the inner block.
        if ((dirtyFlags & 0x1dL) != 0) {

                if ((dirtyFlags & 0x1cL) != 0) {
                        // read state.manualLocation
                        StateManualLocation = null;
                    // A null state leaves manualLocation unread, so the label falls back to the
                    // set-location text.
                    if (state != null) {
                        // read state.manualLocation
                        StateManualLocation = state.getManualLocation();
                    }
                    // Re-registering slot 2 on every pass moves the observer to whatever
                    // manualLocation object the current state holds; passing null unregisters it.
                    updateRegistration(2, StateManualLocation);


                    // A missing observable and an empty one both count as no location, which
                    // selects action_set_location; any non-null LatLong selects
                    // action_remove_location.
                    if (StateManualLocation != null) {
                        // read state.manualLocation.get()
                        StateManualLocationGet = StateManualLocation.get();
                    }


                    // read state.manualLocation.get() == null
                    stateManualLocationGetNull = (StateManualLocationGet) == (null);
                    if((dirtyFlags & 0x1cL) != 0) {
                        if(stateManualLocationGetNull) {
                                dirtyFlags |= 0x200L;
                        }
                        else {
                                dirtyFlags |= 0x400L;
                        }
                    }



                        // read state.manualLocation.get() == null ? @string/action_set_location : @string/action_remove_location
                        manualLocationActionText = ((stateManualLocationGetNull) ? (actionSetLocation.getResources().getString(R.string.action_set_location)) : (actionSetLocation.getResources().getString(R.string.action_remove_location)));
                }
        }
        if ((dirtyFlags & 0x19L) != 0) {

                // 0x19 covers the isMapRotating bit (0x1), the state bit (0x8) and the
                // invalidate-all bit (0x10). setState sets 0x8, which is in all three masks, so
                // every label is refreshed.
                if ((dirtyFlags & 0x19L) != 0) {
                        // read state.isMapRotating
                        StateIsMapRotating = null;
                    // With a null state or a null observable, StateIsMapRotatingGet keeps its
                    // default false, which selects the rotate_map text.
                    if (state != null) {
                        // read state.isMapRotating
                        StateIsMapRotating = state.isMapRotating();
                    }
                    // Slot 0 follows the current isMapRotating object, so a replaced observable is
                    // watched from the next pass onward.
                    updateRegistration(0, StateIsMapRotating);


                    if (StateIsMapRotating != null) {
                        // read state.isMapRotating.get()
                        StateIsMapRotatingGet = StateIsMapRotating.get();
                    }
                    if((dirtyFlags & 0x19L) != 0) {
                        if(StateIsMapRotatingGet) {
                                dirtyFlags |= 0x40L;
                        }
                        else {
                                dirtyFlags |= 0x20L;
                        }
                    }
                        // read state.isMapRotating.get() ? @string/north_up : @string/rotate_map
                        mapRotationActionText = ((StateIsMapRotatingGet) ? (actionToggleMapRotation.getResources().getString(R.string.north_up)) : (actionToggleMapRotation.getResources().getString(R.string.rotate_map)));
                }
        }
        // 0x1a covers the showTrack bit (0x2), the state bit and the invalidate-all bit.
        if ((dirtyFlags & 0x1aL) != 0) {

                if ((dirtyFlags & 0x1aL) != 0) {
                        // read state.showTrack
                        StateShowTrack = null;
                    // When the state is missing, the showTrack value defaults to false, and the
                    // label reads show_track.
                    if (state != null) {
                        // read state.showTrack
                        StateShowTrack = state.getShowTrack();
                    }
                    // Slot 1 follows the current showTrack observable in the same way slot 2
                    // follows manualLocation.
                    updateRegistration(1, StateShowTrack);


                    if (StateShowTrack != null) {
                        // read state.showTrack.get()
                        StateShowTrackGet = StateShowTrack.get();
                    }
                    if((dirtyFlags & 0x1aL) != 0) {
                        if(StateShowTrackGet) {
                                dirtyFlags |= 0x100L;
                        }
                        else {
                                dirtyFlags |= 0x80L;
                        }
                    }
                        // read state.showTrack.get() ? @string/hide_track : @string/show_track
                        showTrackActionText = ((StateShowTrackGet) ? (actionToggleShowTrack.getResources().getString(R.string.hide_track)) : (actionToggleShowTrack.getResources().getString(R.string.show_track)));
                }
        }
            // Text is written only to labels whose inputs changed. For example, dirty bits of
            // exactly 0x2 update actionToggleShowTrack and leave the other two labels untouched.
            if ((dirtyFlags & 0x1cL) != 0) {

            TextViewBindingAdapter.setText(this.actionSetLocation, manualLocationActionText);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            TextViewBindingAdapter.setText(this.actionToggleMapRotation, mapRotationActionText);
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            TextViewBindingAdapter.setText(this.actionToggleShowTrack, showTrackActionText);
        }
  }
}
