package overlay;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

import app.logging.Log2;

/**
 * Creates the overlays of ViewHandlerStack. Overlays made for the same activity or view group are
 * equal, so one made later can remove one added earlier.
 */
public class OverlayFactory {
    private static final String TAG = "OverlayFactory";

    private final Context context;

    @Inject
    public OverlayFactory(Context context) {
        this.context = context;
    }

    /**
     * A window over other apps; available only with the draw-over-other-apps permission.
     */
    public Overlay createApplicationOverlay() {
        return new WindowOverlay(context);
    }

    /**
     * Views go on top of the activity's content.
     */
    public Overlay createActivityOverlay(Activity activity) {
        return new GroupOverlay(activity.findViewById(android.R.id.content));
    }

    public Overlay createViewGroupOverlay(ViewGroup group) {
        return new GroupOverlay(group);
    }

    /**
     * Keeps the views shown here; a subclass puts each on screen and takes it off.
     */
    private abstract static class ViewListOverlay implements Overlay {
        private final List<View> views = new ArrayList<>();

        /**
         * Returns false when the view could not be put on screen.
         */
        abstract boolean attach(View view);

        abstract void detach(View view);

        @Override
        public boolean show(View view) {
            if (views.contains(view)) {
                return true;
            }
            // A view still shown elsewhere cannot be added here.
            if (!isAvailable() || view.getParent() != null || !attach(view)) {
                return false;
            }
            views.add(view);
            return true;
        }

        @Override
        public void hide(View view) {
            if (views.remove(view)) {
                detach(view);
            }
        }

        @Override
        public List<View> getViews() {
            return new ArrayList<>(views);
        }
    }

    /**
     * Available while the group is attached to a window.
     */
    private static final class GroupOverlay extends ViewListOverlay {
        private final ViewGroup group;

        GroupOverlay(ViewGroup group) {
            this.group = group;
        }

        @Override
        public boolean isAvailable() {
            return group != null && group.isAttachedToWindow();
        }

        @Override
        boolean attach(View view) {
            group.addView(view);
            return true;
        }

        @Override
        void detach(View view) {
            group.removeView(view);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof GroupOverlay && Objects.equals(group, ((GroupOverlay) o).group);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(group);
        }
    }

    private static final class WindowOverlay extends ViewListOverlay {
        private final Context context;
        private final WindowManager windowManager;

        WindowOverlay(Context context) {
            this.context = context;
            this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }

        @Override
        public boolean isAvailable() {
            return windowManager != null && Settings.canDrawOverlays(context);
        }

        @Override
        boolean attach(View view) {
            int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
            // The window takes no input, so the app below stays usable.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);
            try {
                windowManager.addView(view, params);
            } catch (RuntimeException e) {
                Log2.info(TAG, "Cannot show view over other apps", e);
                return false;
            }
            return true;
        }

        @Override
        void detach(View view) {
            windowManager.removeView(view);
        }
    }
}
