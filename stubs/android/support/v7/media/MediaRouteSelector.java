// Stand-in for the support library's MediaRouteSelector (mediarouter-v7 is not served here):
// the control categories that a route must offer one of.
package android.support.v7.media;

import java.util.ArrayList;
import java.util.List;

public final class MediaRouteSelector {
    final List<String> mCategories;

    MediaRouteSelector(List<String> categories) {
        mCategories = categories;
    }

    public static final class Builder {
        private final List<String> mCategories = new ArrayList<String>();

        /**
         * Accepts null, unlike the support library's builder, which throws on it.
         */
        public Builder addControlCategory(String category) {
            mCategories.add(category);
            return this;
        }

        public MediaRouteSelector build() {
            return new MediaRouteSelector(new ArrayList<String>(mCategories));
        }
    }
}
