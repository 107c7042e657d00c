/*
 * Static one-line wrappers that each forward to a single platform or Material library member. Each
 * wrapper either calls a method on the view passed in or invokes an exception constructor. None of
 * them adds checks or logic of its own.
 */
package app.slot;

import android.view.ViewStructure;
import android.view.autofill.AutofillId;

import com.google.android.material.navigation.NavigationBarItemView;
import com.google.android.material.textfield.TextInputLayout;

import java.nio.file.FileSystemException;
import java.nio.file.FileSystemLoopException;
import java.nio.file.NoSuchFileException;

public final class ApiCompat {
    // TextInputLayout.getAutofillId
    public static AutofillId getAutofillId(TextInputLayout layout) {
        // Returns whatever the layout reports. A null layout throws NullPointerException here,
        // inside the wrapper.
        return layout.getAutofillId();
    }

    // FileSystemException
    public static FileSystemException createFileSystemException(String message) {
        return new FileSystemException(message);
    }

    public static FileSystemException createFileSystemException(String file,
                                                                String other,
                                                                String reason) {
        // Builds the exception without throwing it, so the caller decides whether to throw. file,
        // other and reason are passed through unchanged.
        return new FileSystemException(file, other, reason);
    }

    // FileSystemLoopException
    public static FileSystemLoopException createFileSystemLoopException(String file) {
        return new FileSystemLoopException(file);
    }

    // NoSuchFileException
    public static NoSuchFileException createNoSuchFileException(String file, String other,
                                                                String reason) {
        return new NoSuchFileException(file, other, reason);
    }

    // NavigationBarItemView.setDefaultFocusHighlightEnabled
    public static void setFocusHighlightEnabled(NavigationBarItemView view, boolean isEnabled) {
        view.setDefaultFocusHighlightEnabled(isEnabled);
    }

    // TextInputLayout.onProvideAutofillStructure
    public static void provideAutofillStructure(TextInputLayout layout,
                                                ViewStructure structure,
                                                int flags) {
        // Flags are forwarded untouched, so callers should pass the same flags the framework
        // handed them.
        layout.onProvideAutofillStructure(structure, flags);
    }

    // TextInputLayout.onProvideAutofillVirtualStructure
    public static void provideAutofillVirtualStructure(TextInputLayout layout,
                                                       ViewStructure structure,
                                                       int flags) {
        layout.onProvideAutofillVirtualStructure(structure, flags);
    }
}
