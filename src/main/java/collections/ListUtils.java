/*
 * Null-tolerant list helpers. Null or empty input yields an immutable empty list; otherwise
 * copyOrEmpty returns a new ArrayList copy and nullToEmpty returns the same instance.
 */
package collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Utility methods for List.
 */
public class ListUtils {
    public static <T> List<T> copyOrEmpty(List<T> list) {
        return isNullOrEmpty(list) ? Collections.<T>emptyList() : new ArrayList<>(list);
    }

    public static <T> List<T> nullToEmpty(List<T> list) {
        return list == null ? Collections.<T>emptyList() : list;
    }
    
    public static boolean isNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
