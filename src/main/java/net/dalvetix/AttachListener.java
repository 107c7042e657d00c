/*
 * Relays the player view's window attach and detach callbacks to the stream tester by posting its
 * attach or detach runnable to the tester's main-looper handler.
 */
package net.dalvetix;

import android.view.View;

class AttachListener implements View.OnAttachStateChangeListener {
        final SetupAction setupAction;

        AttachListener(SetupAction setupAction) {
            this.setupAction = setupAction;
        }

        @Override
        public void onViewAttachedToWindow(View view) {
            setupAction.tester.handler.post(setupAction.tester.attachRunnable);
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
            setupAction.tester.handler.post(setupAction.tester.detachRunnable);
        }
    }
