// Stand-in for PlaceholderView (not served): no app code shows swipe cards; these are the types the
// generated *$SwipeViewBinder / *$DirectionalViewBinder classes extend and name.
package com.mindorks.placeholderview;

public enum SwipeDirection {
    LEFT, RIGHT, TOP, BOTTOM
}
