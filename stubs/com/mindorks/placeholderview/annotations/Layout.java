// Stand-in for PlaceholderView (not served): binds the generated *$ExpandableViewBinder classes into a
// RecyclerView list of expandable parents and their children.
package com.mindorks.placeholderview.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The layout a resolver class is shown with. */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Layout {
    int value();
}
