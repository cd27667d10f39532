/*
 * Stand-in for Material Components' SwipeDismissBehavior, which these registries don't serve.
 * It holds only the member the app reads: the drag helper that ActionRunnable kind 3 asks to keep
 * settling. It is compiled with the app, as the library jar would be.
 */
package com.google.android.material.behavior;

import drag.SwipeStateHolder;

public class SwipeDismissBehavior {
    public SwipeStateHolder viewDragHelper;
}
