package overlay;

import android.view.View;

import java.util.List;

/**
 * A place on screen where views can be shown. ViewHandlerStack moves views between overlays.
 */
public interface Overlay {
    /**
     * Whether views can be shown here now.
     */
    boolean isAvailable();

    /**
     * Returns false when the view could not be shown here.
     */
    boolean show(View view);

    void hide(View view);

    /**
     * A copy of the views shown here, so callers may hide them while walking the list.
     */
    List<View> getViews();
}
