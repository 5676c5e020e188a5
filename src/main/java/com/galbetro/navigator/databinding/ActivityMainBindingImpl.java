/*
 * Binds the main layout, whose DrawerLayout root holds two included layouts, content_main and
 * drawer, each with its own child binding. It holds one NavigatorState variable. Setting that
 * variable, or a whole-object change notification on it, sets dirty bit 0x1 and schedules a
 * rebind. executeBindings takes the dirty bits and clears them under the lock. If bit 0x1 or bit
 * 0x2 is set, it passes the current state to both children, then runs their pending bindings in
 * the same pass. invalidateAll sets 0x2 and also invalidates both children, so a full refresh
 * reaches every level.
 */
package com.galbetro.navigator.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.util.SparseIntArray;
import android.view.View;

import com.galbetro.navigator.BR;
import com.galbetro.navigator.NavigatorState;
import com.galbetro.navigator.R;

public class ActivityMainBindingImpl extends ActivityMainBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Three binding slots: slot 0 is the root, and slots 1 and 2 receive the content_main and
    // drawer includes that sit under the view in slot 0.
    sIncludes = new ViewDataBinding.IncludedLayouts(3);
    sIncludes.setIncludes(0, 
            new String[] {"content_main", "drawer"},
            new int[] {1, 2},
            new int[] {R.layout.content_main,
                R.layout.drawer});
    sViewsWithIds = null;
  }

  @Nullable
  private final ContentMainBinding mboundView01;
  @Nullable
  private final DrawerBinding mboundView02;

  /* flag mapping
      flag 0 (0x1L): state
      flag 1 (0x2L): null
    flag mapping end*/
  private long mDirtyFlags = -1L;

  public ActivityMainBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings walks the view tree and fills a 3-entry array, indexed as declared in sIncludes,
    // for the private constructor.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }
  private ActivityMainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // A local field count of 1 matches the single observed object, state, in registration slot 0.
    super(bindingComponent, root, 1
      , (DrawerLayout) bindings[0]
      );
    this.drawerLayout.setTag(null);
    this.mboundView01 = (ContentMainBinding) bindings[1];
    setContainedBinding(this.mboundView01);
    this.mboundView02 = (DrawerBinding) bindings[2];
    setContainedBinding(this.mboundView02);
    setRootTag(root);
    // Marks everything dirty so the first executeBindings pushes the initial state, even if it is
    // null, to both children.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigns instead of ORing; 0x2 alone is enough because executeBindings tests the mask
        // 0x3, which covers both bits.
        mDirtyFlags = 0x2L;
    }
    // The children keep their own dirty bits, so they have to be invalidated separately.
    mboundView01.invalidateAll();
    mboundView02.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    // Reports pending work if this binding or either child still has dirty bits.
    if (mboundView01.hasPendingBindings()) {
        return true;
    }
    if (mboundView02.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
      // Only BR.state (3) is accepted. Any other id returns false, which tells the caller that
      // this layout does not declare that variable.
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
    // Moves the slot-0 observer to the new object, so later notifications from it arrive in
    // onFieldChange as localFieldId 0.
    updateRegistration(0, State);
    this.mState = State;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.state);
    super.requestRebind();
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    mboundView01.setLifecycleOwner(lifecycleOwner);
    mboundView02.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
        case 0 :
            return onChangeState((NavigatorState) object, fieldId);
    }
    return false;
  }
  private boolean onChangeState(NavigatorState State, int fieldId) {
      // Only a whole-object notification (_all) marks the state dirty. Notifications for any other
      // field id return false here.
      if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        // The snapshot is taken and cleared under the lock, so changes that arrive later in this
        // pass set fresh bits and cause another rebind.
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
        NavigatorState state = mState;

        // The mask 0x3 combines the state bit and the invalidate-all bit. Either one forwards the
        // current state, possibly null, to both children.
        if ((dirtyFlags & 0x3L) != 0) {

                mboundView01.setState(state);
                mboundView02.setState(state);
        }
        executeBindingsOn(mboundView01);
        executeBindingsOn(mboundView02);
  }
}
