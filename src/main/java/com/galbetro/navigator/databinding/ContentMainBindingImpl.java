/*
 * Keeps the main content layout in step with one NavigatorState: it turns the state's course,
 * depth, temperature, position, SOS, timer, follow and target values into text, visibility, alpha,
 * rotation, drawables and backgrounds on the layout's views. Each observable child of the state is
 * registered under a local id from 0 to 14. A change notification sets a matching bit in the
 * shared dirty mask, and the rebind that follows runs executeBindings, which takes and clears that
 * mask and recomputes only the views whose inputs are flagged. The state arrives through setState
 * or setVariable; until then values are computed from null and fall back to zeros, placeholders or
 * default labels.
 */
package com.galbetro.navigator.databinding;

import android.databinding.ObservableBoolean;
import android.databinding.ObservableDouble;
import android.databinding.ObservableField;
import android.databinding.ObservableFloat;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.galbetro.navigator.Markers;
import com.galbetro.navigator.NavigatorState;
import com.galbetro.navigator.R;
import com.galbetro.navigator.Timer;

import org.mapsforge.core.model.LatLong;

/**
 * The course, depth, goToTarget, location, mapView, temperature and timer views written here are
 * inherited fields filled through the superclass constructor; the fields declared below hold the
 * remaining bound views.
 */
public class ContentMainBindingImpl extends ContentMainBinding  {

    /**
     * Null because the layout has no included sub-layouts, so every view is resolved directly from
     * the root.
     */
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps resource ids of views that carry an id but no bound expression to their slots 14 to 19
     * in the bindings array, after the 14 bound slots 0 to 13.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.alarm, 14);
        sViewsWithIds.put(R.id.alarm_blink, 15);
        sViewsWithIds.put(R.id.alarm_text, 16);
        sViewsWithIds.put(R.id.timer_field, 17);
        sViewsWithIds.put(R.id.alarm_field, 18);
        sViewsWithIds.put(R.id.sos_field, 19);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout contentLayout;
    @NonNull
    private final android.widget.TextView sosText;
    @NonNull
    private final android.widget.TextView manualLocationText;
    @NonNull
    private final android.widget.TextView sourceStatusText;
    @NonNull
    private final android.widget.ImageView followIcon;
    @NonNull
    private final android.widget.TextView courseWithTargetText;
    @NonNull
    private final android.widget.TextView timerStateText;

    /**
     * Bits 0x1 to 0x4000 follow local ids 0 to 14 (0x2000 is the state object itself), 0x8000 to
     * 0x20000 are state property ids 2, 4 and 5, and 0x40000 requests a full refresh. It starts
     * with all bits set, but the constructor's invalidateAll replaces that with 0x40000 before the
     * first pass. Bits above 0x40000 are only ever set on executeBindings' local copy.
     */
    private long mDirtyFlags = -1L;

    /**
     * mapBindings walks the root and fills a 20-slot array: 14 bound views plus the 6 id-only
     * views listed in sViewsWithIds.
     */
    public ContentMainBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }
    private ContentMainBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 15 is the number of observable local ids (0 to 14) the base class tracks. The order of
        // these views must match the superclass constructor's parameters, and each index must
        // match the slot mapBindings filled, or the casts fail.
        super(bindingComponent, root, 15
            , (android.widget.FrameLayout) bindings[14]
            , (android.widget.FrameLayout) bindings[15]
            , (android.widget.LinearLayout) bindings[18]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[7]
            , (com.galbetro.navigator.NavigatorMapView) bindings[1]
            , (android.widget.LinearLayout) bindings[19]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[9]
            , (android.widget.LinearLayout) bindings[17]
            );
        // Each bound view's tag is reset to null once its reference has been taken from the array.
        this.course.setTag(null);
        this.depth.setTag(null);
        this.goToTarget.setTag(null);
        this.location.setTag(null);
        this.mapView.setTag(null);
        // Slot 0 is the layout's outer LinearLayout; it is not passed up, so it is kept here.
        this.contentLayout = (android.widget.LinearLayout) bindings[0];
        this.contentLayout.setTag(null);
        this.sosText = (android.widget.TextView) bindings[10];
        this.sosText.setTag(null);
        this.manualLocationText = (android.widget.TextView) bindings[12];
        this.manualLocationText.setTag(null);
        this.sourceStatusText = (android.widget.TextView) bindings[13];
        this.sourceStatusText.setTag(null);
        this.followIcon = (android.widget.ImageView) bindings[3];
        this.followIcon.setTag(null);
        this.courseWithTargetText = (android.widget.TextView) bindings[5];
        this.courseWithTargetText.setTag(null);
        this.timerStateText = (android.widget.TextView) bindings[8];
        this.timerStateText.setTag(null);
        this.temperature.setTag(null);
        this.timer.setTag(null);
        // Associates the root view with this binding before the first rebind is requested.
        setRootTag(root);
        // Must come last: it sets the full-refresh bit and schedules a pass, so the first
        // executeBindings fills every view even when no state has been set yet.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment rather than OR is enough: 0x40000 is part of every mask tested in
                // executeBindings, so this one bit covers whatever was pending.
                mDirtyFlags = 0x40000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from the first notification or setState until executeBindings clears the mask.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 3 is the only variable this layout accepts; any other id returns false and leaves the
        // binding untouched. A non-null object that is not a NavigatorState fails the cast.
        if (3 == variableId) {
            setState((com.galbetro.navigator.NavigatorState) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setState(@Nullable com.galbetro.navigator.NavigatorState State) {
        // Moves the listener under local id 13 to the new state, so that state's own property
        // notifications reach onChangeState.
        updateRegistration(13, State);
        this.mState = State;
        synchronized(this) {
            // 0x2000 is in every mask of executeBindings, so replacing the state recomputes every
            // view.
            mDirtyFlags |= 0x2000L;
        }
        // Tells observers of this binding that variable 3 changed, then schedules the rebind that
        // applies the new flags.
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Dispatches on the local id given to updateRegistration; each cast matches the type
        // registered under that id. A true result means a dirty bit was set and a rebind is due,
        // while false means the notification is ignored.
        switch (localFieldId) {
            case 0 :
                return onChangeStateHasInvalidExternalLocation((android.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeStateTargetCourse((android.databinding.ObservableFloat) object, fieldId);
            case 2 :
                return onChangeStateTargetMarker((android.databinding.ObservableField<com.galbetro.navigator.Markers.MapMarker>) object, fieldId);
            case 3 :
                return onChangeStateSosSent((android.databinding.ObservableBoolean) object, fieldId);
            case 4 :
                return onChangeStateSosConfirmPending((android.databinding.ObservableBoolean) object, fieldId);
            case 5 :
                return onChangeStateDepth((android.databinding.ObservableDouble) object, fieldId);
            case 6 :
                return onChangeStateIsMapRotating((android.databinding.ObservableBoolean) object, fieldId);
            case 7 :
                return onChangeStateCourse((android.databinding.ObservableFloat) object, fieldId);
            case 8 :
                return onChangeStateIsUsingExternalLocation((android.databinding.ObservableBoolean) object, fieldId);
            case 9 :
                return onChangeStateTimer((com.galbetro.navigator.Timer) object, fieldId);
            case 10 :
                return onChangeStateIsFollowingUser((android.databinding.ObservableBoolean) object, fieldId);
            case 11 :
                return onChangeStateTemperature((android.databinding.ObservableDouble) object, fieldId);
            case 12 :
                return onChangeStateManualLocation((android.databinding.ObservableField<org.mapsforge.core.model.LatLong>) object, fieldId);
            case 13 :
                return onChangeState((com.galbetro.navigator.NavigatorState) object, fieldId);
            case 14 :
                return onChangeStateLocation((android.databinding.ObservableField<org.mapsforge.core.model.LatLong>) object, fieldId);
        }
        // An unknown local id never marks anything dirty.
        return false;
    }
    /**
     * Field id 0 is the id that observable wrappers use to report a change of their value, so any
     * other id leaves the mask untouched. The same pattern holds for each handler below.
     */
    private boolean onChangeStateHasInvalidExternalLocation(android.databinding.ObservableBoolean StateHasInvalidExternalLocation, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * 0x2 appears only in mask 0x42002, so a target course change refreshes only
     * courseWithTargetText.
     */
    private boolean onChangeStateTargetCourse(android.databinding.ObservableFloat StateTargetCourse, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * 0x4 appears only in mask 0x42004, which drives goToTarget's visibility.
     */
    private boolean onChangeStateTargetMarker(android.databinding.ObservableField<com.galbetro.navigator.Markers.MapMarker> StateTargetMarker, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * sosSent (0x8) and sosConfirmPending (0x10) share mask 0x42018, so either change rebuilds the
     * SOS label from both.
     */
    private boolean onChangeStateSosSent(android.databinding.ObservableBoolean StateSosSent, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeStateSosConfirmPending(android.databinding.ObservableBoolean StateSosConfirmPending, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * 0x20 feeds only the depth text, mask 0x42020.
     */
    private boolean onChangeStateDepth(android.databinding.ObservableDouble StateDepth, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * 0x40 is part of mask 0x420c0, which recomputes the map rotation.
     */
    private boolean onChangeStateIsMapRotating(android.databinding.ObservableBoolean StateIsMapRotating, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * 0x80 sits in two masks: 0x42080 for the course text and 0x420c0 for the map rotation, so one
     * course change updates both.
     */
    private boolean onChangeStateCourse(android.databinding.ObservableFloat StateCourse, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    /**
     * 0x100 drives both strikethrough backgrounds at once through mask 0x42100.
     */
    private boolean onChangeStateIsUsingExternalLocation(android.databinding.ObservableBoolean StateIsUsingExternalLocation, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    /**
     * The Timer is observed directly; its own change notification with id 0 refreshes both timer
     * views through mask 0x42200.
     */
    private boolean onChangeStateTimer(com.galbetro.navigator.Timer StateTimer, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    /**
     * 0x400 selects the follow icon drawable through mask 0x42400.
     */
    private boolean onChangeStateIsFollowingUser(android.databinding.ObservableBoolean StateIsFollowingUser, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    /**
     * 0x800 feeds only the temperature text, mask 0x42800.
     */
    private boolean onChangeStateTemperature(android.databinding.ObservableDouble StateTemperature, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    /**
     * 0x1000 feeds only the location source label, mask 0x43000.
     */
    private boolean onChangeStateManualLocation(android.databinding.ObservableField<org.mapsforge.core.model.LatLong> StateManualLocation, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Id 0 means the whole state changed and sets 0x2000, which refreshes every view. Ids 2, 4 and
     * 5 set bits found only in mask 0x7a000, so they refresh just the go-to-target text. Any other
     * property id returns false because the other values are observed through their own registered
     * fields.
     */
    private boolean onChangeState(com.galbetro.navigator.NavigatorState State, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        else if (fieldId == 2) {
            synchronized(this) {
                    mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        else if (fieldId == 4) {
            synchronized(this) {
                    mDirtyFlags |= 0x10000L;
            }
            return true;
        }
        else if (fieldId == 5) {
            synchronized(this) {
                    mDirtyFlags |= 0x20000L;
            }
            return true;
        }
        return false;
    }
    /**
     * 0x4000 feeds only the coordinate text through mask 0x46000; the location's alpha depends on
     * hasInvalidExternalLocation instead.
     */
    private boolean onChangeStateLocation(android.databinding.ObservableField<org.mapsforge.core.model.LatLong> StateLocation, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copying and clearing under the lock means a notification arriving while views are being
        // written sets a fresh bit in mDirtyFlags and leads to another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // mState is read once, so every value in this pass comes from the same state object even
        // if setState runs meanwhile.
        NavigatorState state = mState;
        // These defaults are what a view receives when the state or one of its fields is null: 0
        // for numbers, false for flags, null for text and drawables.
        double stateBearingToTarget = 0;
        double stateMagneticBearingToTarget = 0;
        double stateDistanceToTarget = 0;
        String goToTargetText = null;
        ObservableBoolean stateHasInvalidExternalLocation = null;
        boolean stateHasInvalidExternalLocationGet = false;
        float locationAlpha = 0f;
        ObservableFloat stateTargetCourse = null;
        float stateTargetCourseGet = 0f;
        boolean isStateTargetCourseNaN = false;
        String courseWithTargetFormatText = null;
        String courseWithTargetLabel = null;
        ObservableField<Markers.MapMarker> stateTargetMarker = null;
        Markers.MapMarker stateTargetMarkerGet = null;
        int goToTargetVisibility = 0;
        ObservableBoolean stateSosConfirmPending = null;
        boolean stateSosConfirmPendingGet = false;
        ObservableBoolean stateSosSent = null;
        boolean stateSosSentGet = false;
        String sosSentLabel = null;
        String sosLabel = null;
        ObservableDouble stateDepth = null;
        double stateDepthGet = 0;
        boolean isStateDepthNaN = false;
        String depthFormatText = null;
        String depthText = null;
        ObservableBoolean stateIsMapRotating = null;
        boolean stateIsMapRotatingGet = false;
        float negatedStateCourse = 0f;
        float mapRotation = 0f;
        ObservableFloat stateCourse = null;
        float stateCourseGet = 0f;
        String courseText = null;
        ObservableBoolean stateIsUsingExternalLocation = null;
        boolean stateIsUsingExternalLocationGet = false;
        Drawable manualLocationBackground = null;
        Drawable sourceStatusBackground = null;
        Timer stateTimer = null;
        String stateTimerToString = null;
        boolean stateTimerRunning = false;
        String timerStateLabel = null;
        ObservableBoolean stateIsFollowingUser = null;
        boolean stateIsFollowingUserGet = false;
        Drawable followIconDrawable = null;
        ObservableDouble stateTemperature = null;
        double stateTemperatureGet = 0;
        boolean isStateTemperatureNaN = false;
        String temperatureFormatText = null;
        String temperatureText = null;
        ObservableField<LatLong> stateManualLocation = null;
        LatLong stateManualLocationGet = null;
        String locationSourceLabel = null;
        ObservableField<LatLong> stateLocation = null;
        LatLong stateLocationGet = null;
        boolean isStateLocationNull = false;
        double stateLocationLatitude = 0;
        double stateLocationLongitude = 0;
        String locationFormatText = null;
        String locationText = null;

        // 0x7ffff covers every input bit from 0x1 to 0x40000; the first phase below reads values
        // and records branch bits, and the later phases only build strings and write views.
        if ((dirtyFlags & 0x7ffffL) != 0) {


            // The three target values come from plain getters, not observables, so this text is
            // rebuilt only on a full refresh, a new state, or state property ids 2, 4 and 5. With
            // a null state all three stay 0 and the format still runs.
            if (((dirtyFlags & 0x7a000L) != 0)) {
                    if (state != null) {
                        // read state.magneticBearingToTarget
                        stateMagneticBearingToTarget = state.getMagneticBearingToTarget();
                        // read state.distanceToTarget
                        stateDistanceToTarget = state.getDistanceToTarget();
                        // read state.bearingToTarget
                        stateBearingToTarget = state.getBearingToTarget();
                    }
                // Arguments go to R.string.go_to_format in the order bearing, magnetic bearing,
                // distance.
                goToTargetText = goToTarget.getResources().getString(R.string.go_to_format, stateBearingToTarget, stateMagneticBearingToTarget, stateDistanceToTarget);
            }
            // Each block from here reads one observable from the state, re-registers it under its
            // local id and reads its value. Re-registering on every pass keeps the listener
            // attached to whatever object the state currently returns.
            if (((dirtyFlags & 0x42001L) != 0)) {

                    if (state != null) {
                        // read state.hasInvalidExternalLocation
                        stateHasInvalidExternalLocation = state.getHasInvalidExternalLocation();
                    }
                    updateRegistration(0, stateHasInvalidExternalLocation);


                    if (stateHasInvalidExternalLocation != null) {
                        // read state.hasInvalidExternalLocation.get()
                        stateHasInvalidExternalLocationGet = stateHasInvalidExternalLocation.get();
                    }
                    // Records which side of the condition was taken as a bit in the local copy;
                    // later phases test such bits so only the value needed by the chosen side is
                    // computed.
                    if ((dirtyFlags & 0x42001L) != 0) {
                        // For example true gives the location view 0.2f alpha, a faded look, and
                        // false gives 1.0f, fully opaque.
                        if (stateHasInvalidExternalLocationGet) {
                                dirtyFlags |= 0x1000000000L;
                        }
                        else {
                                dirtyFlags |= 0x800000000L;
                        }
                    }


                    // read state.hasInvalidExternalLocation.get() ? 0.2f : 1.0f
                    locationAlpha = ((stateHasInvalidExternalLocationGet) ? (0.2f) : (1.0f));
            }
            if (((dirtyFlags & 0x42002L) != 0)) {

                    if (state != null) {
                        // read state.targetCourse
                        stateTargetCourse = state.getTargetCourse();
                    }
                    updateRegistration(1, stateTargetCourse);


                    // A null targetCourse field leaves 0f, which is not NaN, so the formatted
                    // course with target 0 is shown rather than the plain label.
                    if (stateTargetCourse != null) {
                        // read state.targetCourse.get()
                        stateTargetCourseGet = stateTargetCourse.get();
                    }


                    // read Float.isNaN(state.targetCourse.get())
                    isStateTargetCourseNaN = java.lang.Float.isNaN(stateTargetCourseGet);
                    if ((dirtyFlags & 0x42002L) != 0) {
                        // NaN means no target course and the label falls back to R.string.course;
                        // otherwise 0x200000000 asks the next phase for the formatted string.
                        if (isStateTargetCourseNaN) {
                                dirtyFlags |= 0x400000000L;
                        }
                        else {
                                dirtyFlags |= 0x200000000L;
                        }
                    }
            }
            if (((dirtyFlags & 0x42004L) != 0)) {

                    if (state != null) {
                        // read state.targetMarker
                        stateTargetMarker = state.getTargetMarker();
                    }
                    updateRegistration(2, stateTargetMarker);


                    if (stateTargetMarker != null) {
                        // read state.targetMarker.get()
                        stateTargetMarkerGet = stateTargetMarker.get();
                    }
                    // read (state.targetMarker.get() != null)
                    boolean hasTargetMarker = stateTargetMarkerGet != null;
                    if ((dirtyFlags & 0x42004L) != 0) {
                        // INVISIBLE keeps goToTarget's layout space; for example a null marker
                        // hides the view, though its text is still updated by the 0x7a000 block.
                        if (hasTargetMarker) {
                                dirtyFlags |= 0x40000000L;
                        }
                        else {
                                dirtyFlags |= 0x20000000L;
                        }
                    }


                    // read (state.targetMarker.get() != null) ? View.VISIBLE : View.INVISIBLE
                    goToTargetVisibility = (hasTargetMarker) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE);
            }
            // sosSent's bit 0x8 is in this mask, yet sosSent itself is read in a later phase and
            // only when no confirmation is pending.
            if (((dirtyFlags & 0x42018L) != 0)) {

                    if (state != null) {
                        // read state.sosConfirmPending
                        stateSosConfirmPending = state.getSosConfirmPending();
                    }
                    updateRegistration(4, stateSosConfirmPending);


                    if (stateSosConfirmPending != null) {
                        // read state.sosConfirmPending.get()
                        stateSosConfirmPendingGet = stateSosConfirmPending.get();
                    }
                    if ((dirtyFlags & 0x42018L) != 0) {
                        // A pending confirmation decides the label alone (R.string.confirm_sos);
                        // only the false side sets 0x80000000, which requests the sosSent-based
                        // label.
                        if (stateSosConfirmPendingGet) {
                                dirtyFlags |= 0x100000000L;
                        }
                        else {
                                dirtyFlags |= 0x80000000L;
                        }
                    }
            }
            if (((dirtyFlags & 0x42020L) != 0)) {

                    if (state != null) {
                        // read state.depth
                        stateDepth = state.getDepth();
                    }
                    updateRegistration(5, stateDepth);


                    // A null depth field leaves 0, which is not NaN, so the formatted depth of 0
                    // is shown rather than the placeholder.
                    if (stateDepth != null) {
                        // read state.depth.get()
                        stateDepthGet = stateDepth.get();
                    }


                    // read Double.isNaN(state.depth.get())
                    isStateDepthNaN = java.lang.Double.isNaN(stateDepthGet);
                    if ((dirtyFlags & 0x42020L) != 0) {
                        // NaN shows R.string.placeholder; a number sets 0x8000000 so the next
                        // phase formats it.
                        if (isStateDepthNaN) {
                                dirtyFlags |= 0x10000000L;
                        }
                        else {
                                dirtyFlags |= 0x8000000L;
                        }
                    }
            }
            // The rotation needs both isMapRotating and course, hence bits 0x40 and 0x80 in this
            // mask.
            if (((dirtyFlags & 0x420c0L) != 0)) {

                    if (state != null) {
                        // read state.isMapRotating
                        stateIsMapRotating = state.isMapRotating();
                    }
                    updateRegistration(6, stateIsMapRotating);


                    if (stateIsMapRotating != null) {
                        // read state.isMapRotating.get()
                        stateIsMapRotatingGet = stateIsMapRotating.get();
                    }
                    if ((dirtyFlags & 0x420c0L) != 0) {
                        // The true side sets 0x4000000000, which makes a later phase read and
                        // negate the course; the false side leaves the rotation at 0f without
                        // reading the course.
                        if (stateIsMapRotatingGet) {
                                dirtyFlags |= 0x4000000000L;
                        }
                        else {
                                dirtyFlags |= 0x2000000000L;
                        }
                    }
            }
            // Runs on course changes or a full refresh; when only isMapRotating changed this block
            // is skipped and the course is read again further down.
            if (((dirtyFlags & 0x42080L) != 0)) {

                    if (state != null) {
                        // read state.course
                        stateCourse = state.getCourse();
                    }
                    updateRegistration(7, stateCourse);


                    if (stateCourse != null) {
                        // read state.course.get()
                        stateCourseGet = stateCourse.get();
                    }
                courseText = course.getResources().getString(R.string.course_format, stateCourseGet);
            }
            // The two backgrounds flip together: with external location on, the manual label is
            // struck through and the source status is plain, and with it off the reverse holds.
            if (((dirtyFlags & 0x42100L) != 0)) {

                    if (state != null) {
                        // read state.isUsingExternalLocation
                        stateIsUsingExternalLocation = state.isUsingExternalLocation();
                    }
                    updateRegistration(8, stateIsUsingExternalLocation);


                    if (stateIsUsingExternalLocation != null) {
                        // read state.isUsingExternalLocation.get()
                        stateIsUsingExternalLocationGet = stateIsUsingExternalLocation.get();
                    }
                    if ((dirtyFlags & 0x42100L) != 0) {
                        if (stateIsUsingExternalLocationGet) {
                                dirtyFlags |= 0x400000L;
                        }
                        else {
                                dirtyFlags |= 0x200000L;
                        }
                    }


                    // read state.isUsingExternalLocation.get() ? strikethrough : null
                    manualLocationBackground = ((stateIsUsingExternalLocationGet) ? (getDrawableFromResource(manualLocationText, R.drawable.strikethrough)) : (null));
                    // read !state.isUsingExternalLocation.get()
                    boolean notUsingExternalLocation = !stateIsUsingExternalLocationGet;
                    if ((dirtyFlags & 0x42100L) != 0) {
                        if (notUsingExternalLocation) {
                                dirtyFlags |= 0x100000000000L;
                        }
                        else {
                                dirtyFlags |= 0x80000000000L;
                        }
                    }
                    // read !state.isUsingExternalLocation.get() ? strikethrough : null
                    sourceStatusBackground = ((notUsingExternalLocation) ? (getDrawableFromResource(sourceStatusText, R.drawable.strikethrough)) : (null));
            }
            // A null timer leaves running false, giving R.string.timer_off, and leaves the timer
            // text null.
            if (((dirtyFlags & 0x42200L) != 0)) {

                    if (state != null) {
                        // read state.timer
                        stateTimer = state.getTimer();
                    }
                    updateRegistration(9, stateTimer);


                    if (stateTimer != null) {
                        // read state.timer.toString()
                        stateTimerToString = stateTimer.toString();
                        // read state.timer.isRunning()
                        stateTimerRunning = stateTimer.isRunning();
                    }
                    if ((dirtyFlags & 0x42200L) != 0) {
                        if (stateTimerRunning) {
                                dirtyFlags |= 0x100000L;
                        }
                        else {
                                dirtyFlags |= 0x80000L;
                        }
                    }


                    // read state.timer.isRunning() ? timer_on : timer_off
                    timerStateLabel = ((stateTimerRunning) ? (timerStateText.getResources().getString(R.string.timer_on)) : (timerStateText.getResources().getString(R.string.timer_off)));
            }
            if (((dirtyFlags & 0x42400L) != 0)) {

                    if (state != null) {
                        // read state.isFollowingUser
                        stateIsFollowingUser = state.isFollowingUser();
                    }
                    updateRegistration(10, stateIsFollowingUser);


                    if (stateIsFollowingUser != null) {
                        // read state.isFollowingUser.get()
                        stateIsFollowingUserGet = stateIsFollowingUser.get();
                    }
                    if((dirtyFlags & 0x42400L) != 0) {
                        if(stateIsFollowingUserGet) {
                                dirtyFlags |= 0x40000000000L;
                        }
                        else {
                                dirtyFlags |= 0x20000000000L;
                        }
                    }
                    // Both drawables are loaded through followIcon, so they resolve against that
                    // view's resources.
                    if (stateIsFollowingUserGet) {
                        // read state.isFollowingUser.get() ? getDrawable(R.drawable.ic_action_center) : getDrawable(R.drawable.ic_action_center_not)
                        followIconDrawable = getDrawableFromResource(followIcon, R.drawable.ic_action_center);
                    }
                    else {
                        // read state.isFollowingUser.get() ? getDrawable(R.drawable.ic_action_center) : getDrawable(R.drawable.ic_action_center_not)
                        followIconDrawable = getDrawableFromResource(followIcon, R.drawable.ic_action_center_not);
                    }
            }
            // Same scheme as depth: a null field gives 0 and the formatted text, while NaN gives
            // the placeholder.
            if (((dirtyFlags & 0x42800L) != 0)) {

                    if (state != null) {
                        // read state.temperature
                        stateTemperature = state.getTemperature();
                    }
                    updateRegistration(11, stateTemperature);


                    if (stateTemperature != null) {
                        // read state.temperature.get()
                        stateTemperatureGet = stateTemperature.get();
                    }


                    // read Double.isNaN(state.temperature.get())
                    isStateTemperatureNaN = java.lang.Double.isNaN(stateTemperatureGet);
                    if ((dirtyFlags & 0x42800L) != 0) {
                        if (isStateTemperatureNaN) {
                                dirtyFlags |= 0x4000000L;
                        }
                        else {
                                dirtyFlags |= 0x2000000L;
                        }
                    }
            }
            // A non-null manual location labels the source R.string.manual; a null one or a null
            // field labels it R.string.gps.
            if (((dirtyFlags & 0x43000L) != 0)) {

                    if (state != null) {
                        // read state.manualLocation
                        stateManualLocation = state.getManualLocation();
                    }
                    updateRegistration(12, stateManualLocation);


                    if (stateManualLocation != null) {
                        // read state.manualLocation.get()
                        stateManualLocationGet = stateManualLocation.get();
                    }
                    // read (state.manualLocation.get() != null)
                    boolean hasManualLocation = stateManualLocationGet != null;
                    if ((dirtyFlags & 0x43000L) != 0) {
                        if (hasManualLocation) {
                                dirtyFlags |= 0x10000000000L;
                        }
                        else {
                                dirtyFlags |= 0x8000000000L;
                        }
                    }


                    // read (state.manualLocation.get() != null) ? manual : gps
                    locationSourceLabel = ((hasManualLocation) ? (manualLocationText.getResources().getString(R.string.manual)) : (manualLocationText.getResources().getString(R.string.gps)));
            }
            // A null field or null value leaves isStateLocationNull true and the placeholder is
            // used; a non-null value sets 0x800000 so the coordinates are formatted next.
            if (((dirtyFlags & 0x46000L) != 0)) {

                    if (state != null) {
                        // read state.location
                        stateLocation = state.getLocation();
                    }
                    updateRegistration(14, stateLocation);


                    if (stateLocation != null) {
                        // read state.location.get()
                        stateLocationGet = stateLocation.get();
                    }
                    // read (state.location.get() == null)
                    isStateLocationNull = stateLocationGet == null;
                    if ((dirtyFlags & 0x46000L) != 0) {
                        if (isStateLocationNull) {
                                dirtyFlags |= 0x1000000L;
                        }
                        else {
                                dirtyFlags |= 0x800000L;
                        }
                    }
            }
        }
        // values that are only needed for the branch selected above

        if ((dirtyFlags & 0x2000000L) != 0) {
            // Reached only when the temperature was read in this pass and was not NaN.
            temperatureFormatText = temperature.getResources().getString(R.string.temperature_format, stateTemperatureGet);
        }
        // Reached only when no SOS confirmation is pending, so this is the only place the listener
        // under local id 3 is registered.
        if ((dirtyFlags & 0x80000000L) != 0) {
            if (state != null) {
                // read state.sosSent
                stateSosSent = state.getSosSent();
            }
            updateRegistration(3, stateSosSent);


            if (stateSosSent != null) {
                // read state.sosSent.get()
                stateSosSentGet = stateSosSent.get();
            }
            if ((dirtyFlags & 0x80000000L) != 0) {
                // true gives R.string.sos_sent and false R.string.sos; the value is used only on
                // the no-pending side of the SOS label.
                if (stateSosSentGet) {
                        dirtyFlags |= 0x400000000000L;
                }
                else {
                        dirtyFlags |= 0x200000000000L;
                }
            }
            // read state.sosSent.get() ? sosText.getResources().getString(R.string.sos_sent) : sosText.getResources().getString(R.string.sos)
            sosSentLabel = ((stateSosSentGet) ? (sosText.getResources().getString(R.string.sos_sent)) : (sosText.getResources().getString(R.string.sos)));
        }
        // Set only when a non-null location was read; latitude then longitude feed
        // R.string.split_coordinate_format.
        if ((dirtyFlags & 0x800000L) != 0) {
                    if (stateLocationGet != null) {
                        // read state.location.get().longitude
                        stateLocationLongitude = stateLocationGet.getLongitude();
                        // read state.location.get().latitude
                        stateLocationLatitude = stateLocationGet.getLatitude();
                    }
                locationFormatText = location.getResources().getString(R.string.split_coordinate_format, stateLocationLatitude, stateLocationLongitude);
        }
        // Reached only for a depth that was read this pass and is not NaN.
        if ((dirtyFlags & 0x8000000L) != 0) {
            depthFormatText = depth.getResources().getString(R.string.depth_format, stateDepthGet);
        }
        // Runs when the map is rotating; the course is read again because the earlier course block
        // may have been skipped when only the rotating flag changed. Registering id 7 again keeps
        // the course listener that also drives the course text.
        if ((dirtyFlags & 0x4000000000L) != 0) {
                    if (state != null) {
                        // read state.course
                        stateCourse = state.getCourse();
                    }
                    updateRegistration(7, stateCourse);
                    if (stateCourse != null) {
                        // read state.course.get()
                        stateCourseGet = stateCourse.get();
                    }
                    // read -state.course.get()
                    negatedStateCourse = -stateCourseGet;
        }
        // Reached only for a target course that was read this pass and is not NaN.
        if ((dirtyFlags & 0x200000000L) != 0) {
            courseWithTargetFormatText = courseWithTargetText.getResources().getString(R.string.course_with_target, stateTargetCourseGet);
        }
        // Joins each condition with the value built for its side; for example a null location
        // shows R.string.split_coordinate_placeholder.
        if ((dirtyFlags & 0x46000L) != 0) {
            locationText = ((isStateLocationNull) ? (location.getResources().getString(R.string.split_coordinate_placeholder)) : (locationFormatText));
        }
        if ((dirtyFlags & 0x42800L) != 0) {
            temperatureText = ((isStateTemperatureNaN) ? (temperature.getResources().getString(R.string.placeholder)) : (temperatureFormatText));
        }
        if ((dirtyFlags & 0x42020L) != 0) {
            depthText = ((isStateDepthNaN) ? (depth.getResources().getString(R.string.placeholder)) : (depthFormatText));
        }
        // A pending confirmation shows R.string.confirm_sos; otherwise sosSentLabel, which is
        // sos_sent or sos.
        if ((dirtyFlags & 0x42018L) != 0) {
            sosLabel = ((stateSosConfirmPendingGet) ? (sosText.getResources().getString(R.string.confirm_sos)) : (sosSentLabel));
        }
        if ((dirtyFlags & 0x42002L) != 0) {
            courseWithTargetLabel = ((isStateTargetCourseNaN) ? (courseWithTargetText.getResources().getString(R.string.course)) : (courseWithTargetFormatText));
        }
        if ((dirtyFlags & 0x420c0L) != 0) {
            // For example a rotating map with course 45f gets rotation -45f, and a non-rotating
            // map gets 0f.
            mapRotation = ((stateIsMapRotatingGet) ? (negatedStateCourse) : (0f));
        }
        // Each view is written under the same mask as the step that computed its value, so a view
        // left out of this pass keeps its current content.
        if ((dirtyFlags & 0x42080L) != 0) {
            TextViewBindingAdapter.setText(course, courseText);
        }
        if ((dirtyFlags & 0x42020L) != 0) {
            TextViewBindingAdapter.setText(depth, depthText);
        }
        if ((dirtyFlags & 0x7a000L) != 0) {
            TextViewBindingAdapter.setText(goToTarget, goToTargetText);
        }
        if ((dirtyFlags & 0x42004L) != 0) {
            goToTarget.setVisibility(goToTargetVisibility);
        }
        // setAlpha and setRotation are used only on API 11 and above; on older builds alpha and
        // rotation are left unchanged.
        if ((dirtyFlags & 0x42001L) != 0) {
            // api target 11
            if (getBuildSdkInt() >= 11) {
                location.setAlpha(locationAlpha);
            }
        }
        if ((dirtyFlags & 0x46000L) != 0) {
            TextViewBindingAdapter.setText(location, locationText);
        }
        if ((dirtyFlags & 0x420c0L) != 0) {
            // api target 11
            if (getBuildSdkInt() >= 11) {
                mapView.setRotation(mapRotation);
            }
        }
        if ((dirtyFlags & 0x42018L) != 0) {
            TextViewBindingAdapter.setText(sosText, sosLabel);
        }
        if ((dirtyFlags & 0x43000L) != 0) {
            TextViewBindingAdapter.setText(manualLocationText, locationSourceLabel);
        }
        if ((dirtyFlags & 0x42100L) != 0) {
            // A null drawable clears that view's background, so exactly one of the two labels
            // shows the strikethrough.
            ViewBindingAdapter.setBackground(manualLocationText, manualLocationBackground);
            ViewBindingAdapter.setBackground(sourceStatusText, sourceStatusBackground);
        }
        if ((dirtyFlags & 0x42400L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(followIcon, followIconDrawable);
        }
        if ((dirtyFlags & 0x42002L) != 0) {
            TextViewBindingAdapter.setText(courseWithTargetText, courseWithTargetLabel);
        }
        if ((dirtyFlags & 0x42200L) != 0) {
            TextViewBindingAdapter.setText(timerStateText, timerStateLabel);
            // The timer view shows Timer.toString, or null text when the state has no timer.
            TextViewBindingAdapter.setText(timer, stateTimerToString);
        }
        if ((dirtyFlags & 0x42800L) != 0) {
            TextViewBindingAdapter.setText(temperature, temperatureText);
        }
    }
}
