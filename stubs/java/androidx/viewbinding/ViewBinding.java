/*
 * Stand-in for androidx.viewbinding:viewbinding (not served by any registry reached here): the
 * interface that generated binding classes implement. Only what this app calls.
 */
package androidx.viewbinding;

import android.view.View;

/** A binding of one layout: its root view. */
public interface ViewBinding {
    /** @return the outermost view of the bound layout */
    View getRoot();
}
