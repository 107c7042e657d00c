// Stand-in for the j$ copy of java.util.Objects that Android's core-library desugaring (D8) puts
// into an app. No served artifact holds the relocated j$ classes, so this hands on to java.util.
package j$.util;

public final class Objects {
    private Objects() {
    }

    public static <T> T requireNonNull(T obj) {
        return java.util.Objects.requireNonNull(obj);
    }

    public static int hash(Object... values) {
        return java.util.Objects.hash(values);
    }
}
