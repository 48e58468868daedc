// Replacement for the support library's MediaRouteSelector: the control categories a route must offer.
package android.support.v7.media;

import java.util.ArrayList;
import java.util.List;

public class MediaRouteSelector
{
    private final List<String> _controlCategories = new ArrayList<>();

    public List<String> getControlCategories()
    {
        return _controlCategories;
    }

    public static final class Builder
    {
        private final MediaRouteSelector _selector = new MediaRouteSelector();

        public Builder addControlCategory(String category)
        {
            // Repeats are kept here; the support library's builder skips them.
            _selector._controlCategories.add(category);
            return this;
        }

        public MediaRouteSelector build()
        {
            return _selector;
        }
    }
}
