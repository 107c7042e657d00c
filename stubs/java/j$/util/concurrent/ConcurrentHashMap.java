// Stand-in for the j$ copy of java.util.concurrent.ConcurrentHashMap that Android's core-library
// desugaring (D8) puts into an app. No served artifact holds the relocated j$ classes.
package j$.util.concurrent;

public class ConcurrentHashMap<K, V> extends java.util.concurrent.ConcurrentHashMap<K, V> {
}
