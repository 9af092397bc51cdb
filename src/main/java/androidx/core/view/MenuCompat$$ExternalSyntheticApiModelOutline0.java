/*
 * Static helpers that wrap a cast, a field write and a setter on framework types, so callers reach
 * these members through plain static calls.
 */
package androidx.core.view;

import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.google.android.material.appbar.AppBarLayout;

/** Outlined calls to newer platform APIs. */
public final class MenuCompat$$ExternalSyntheticApiModelOutline0 {
    public static View.OnUnhandledKeyEventListener toOnUnhandledKeyEventListener(Object listener) {
        // A null listener passes through; any other object not implementing the listener interface
        // throws ClassCastException.
        return (View.OnUnhandledKeyEventListener) listener;
    }

    public static void m() {
    }

    public static void setContentMimeTypes(EditorInfo editorInfo, String[] contentMimeTypes) {
        // Stores the array reference itself, so later changes to the caller's array show through
        // this EditorInfo.
        editorInfo.contentMimeTypes = contentMimeTypes;
    }

    public static void setKeyboardNavigationCluster(AppBarLayout appBarLayout, boolean isCluster) {
        appBarLayout.setKeyboardNavigationCluster(isCluster);
    }
}
