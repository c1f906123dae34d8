/*
 * Holds a view, its position and a tag. The Builder takes the view and position up front, lets the
 * tag be set in a chain of calls before build, and leaves the tag null if it is never set.
 */
package unnamed;

import android.view.View;

public final class ViewInfo {
    public final String tag;
    public final View view;
    public final int position;

    public ViewInfo(View view, int position, String tag) {
        this.view = view;
        this.position = position;
        this.tag = tag;
    }

    public static final class Builder {
        private final View view;
        private final int position;
        private String tag;

        public Builder(final View view, final int position) {
            this.view = view;
            this.position = position;
        }

        public ViewInfo build() {
            return new ViewInfo(this.view, this.position, tag);
        }

        /**
         * Returns this builder so calls can chain; a later call replaces an earlier tag.
         */
        public Builder setTag(final String tag) {
            this.tag = tag;
            return this;
        }
    }
}
