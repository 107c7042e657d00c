/*
 * Iterator that also has a close method to release whatever backs it.
 */
package cursor;

import java.util.Iterator;

public interface CloseableIterator<T> extends Iterator<T> {
    void close();
}
