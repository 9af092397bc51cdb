/*
 * Stand-in for androidx.viewbinding:viewbinding (not served by any registry reached here): the
 * lookup helper that generated binding classes call. Only what this app calls.
 */
package androidx.viewbinding;

import android.view.View;
import android.view.ViewGroup;

/** Lookups for generated bindings. */
public final class ViewBindings {
    private ViewBindings() {
    }

    /**
     * Finds a view with the given id among the descendants of rootView, not rootView itself.
     *
     * @return the view, or null when no child holds that id
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findChildViewById(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        final ViewGroup group = (ViewGroup) rootView;
        for (int i = 0; i < group.getChildCount(); i++) {
            final View view = group.getChildAt(i).findViewById(id);
            if (view != null) {
                return (T) view;
            }
        }
        return null;
    }
}
