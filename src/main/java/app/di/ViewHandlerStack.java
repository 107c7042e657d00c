/*
 * Singleton stack of Overlays that decides where views are shown, starting with the application
 * overlay added in the constructor. The active overlay is the most recently added one whose
 * isAvailable() is true. Adding or removing an overlay recomputes the active one, and when it
 * changes, every view of the old overlay is hidden there and shown on the new one. dispatchTouch
 * shows a view on the active overlay and detachView hides it.
 */
package app.di;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import overlay.Overlay;
import overlay.OverlayFactory;

@Singleton
public class ViewHandlerStack {
    private final List<Overlay> handlers = new ArrayList<>();
    private Overlay activeHandler;

    @Inject
    public ViewHandlerStack(OverlayFactory overlayFactory) {
        addHandler(overlayFactory.createApplicationOverlay());
    }

    private Overlay findActiveHandler() {
        // Scans from the end, so later-added overlays win. Returns null when no overlay is
        // available.
        for (int i = handlers.size(); i > 0; i--) {
            Overlay handler = handlers.get(i - 1);
            if (handler.isAvailable()) {
                return handler;
            }
        }
        return null;
    }

    public boolean hasActiveHandler() {
        if (handlers.size() == 0){
            return false;
        }
        for (Overlay handler : handlers) {
            if (handler.isAvailable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The lookup happens only while activeHandler is null. Once set, it is kept without
     * re-checking isAvailable until an add or remove recomputes it.
     */
    public boolean dispatchTouch(View view){
        if (activeHandler == null){
            activeHandler = findActiveHandler();
        }

        if (activeHandler == null){
            return false;
        }

        return activeHandler.show(view);
    }

    public void removeHandler(Overlay handler) {
        stripHandler(handler);
        updateActiveHandler();
    }

    public void detachView(View view){
        if (activeHandler == null){
            return;
        }

        activeHandler.hide(view);
    }

    private void updateActiveHandler() {
        Overlay previousHandler = activeHandler;
        Overlay activeHandler = findActiveHandler();
        this.activeHandler = activeHandler;

        if (previousHandler == activeHandler) {
            return;
        }
        switchHandler(previousHandler, activeHandler);
    }

    public void addHandler(Overlay handler) {
        // Re-adding the current active overlay returns early and is not moved to the top. Any
        // other overlay is first stripped from every position, so it ends up in the list once, on
        // top.
        if (handler == activeHandler) {
            return;
        }
        stripHandler(handler);

        handlers.add(handler);

        // Views are moved only when the active handler changes.
        updateActiveHandler();
    }

    private void stripHandler(Overlay handler) {
        while (handlers.remove(handler))
            ;
    }

    /**
     * With no previous overlay there are no views to move. With no new overlay, the views are
     * hidden and shown nowhere.
     */
    private void switchHandler(Overlay first, Overlay second) {
        if (first == null) {
            return;
        }
        List<View> previousViews = first.getViews();
        for (View view : previousViews) {
            first.hide(view);
            if (second != null) {
                second.show(view);
            }
        }
    }
}
