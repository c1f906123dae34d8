// Stand-in for PlaceholderView (not served): no app code shows swipe cards; these are the types the
// generated *$SwipeViewBinder / *$DirectionalViewBinder classes extend and name.
package com.mindorks.placeholderview;

/** The look of a swipe card stack. */
public class SwipeDecor {
}
