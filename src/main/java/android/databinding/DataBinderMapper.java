/*
 * Picks the generated binding for an inflated layout root: getDataBinder needs both the layout id
 * and the tag on the root to match, then constructs that layout's Impl with the given component
 * and view.
 */
package android.databinding;

import android.view.View;

import com.galbetro.navigator.R;
import com.galbetro.navigator.databinding.ActivityMainBindingImpl;
import com.galbetro.navigator.databinding.ContentMainBindingImpl;
import com.galbetro.navigator.databinding.DrawerBindingImpl;

/**
 * Maps each data-bound layout to its generated binding, checking the root tag that the layout's
 * root carries.
 */
class DataBinderMapper {
    ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Object tag = view.getTag();
        if (layoutId == R.layout.activity_main && "layout/activity_main_0".equals(tag)) {
            return new ActivityMainBindingImpl(component, view);
        } else if (layoutId == R.layout.content_main && "layout/content_main_0".equals(tag)) {
            return new ContentMainBindingImpl(component, view);
        } else if (layoutId == R.layout.drawer && "layout/drawer_0".equals(tag)) {
            return new DrawerBindingImpl(component, view);
        }
        // Any other id, or a tag that differs or is missing, ends here; a missing tag prints as
        // null.
        throw new IllegalArgumentException("The tag for layout " + layoutId + " is invalid. Received: " + tag);
    }
}
