package com.wellevik.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that provides utility methods for Collections.
 */
public class CollectionUtils {

    /**
     * Static helpers only; the class is never instantiated.
     */
    private CollectionUtils() {
    }

    /**
     * Converts an array to a list, skipping NULL items.
     */
    public static <T> List<T> arrayToList(T... args) {
        // Always returns a new list, never null, keeping the order of the non-null items; e.g.
        // ("a", null, "b") gives [a, b].
        List<T> result = new ArrayList<>();

        if (args == null || args.length == 0) {
            return result;
        }

        for (T arg : args) {
            if (arg != null) {
                result.add(arg);
            }
        }

        return result;
    }

    /**
     * This method checks if an array is null, is empty or contains only NULL items.
     *
     * @param array Array to be checked.
     * @return TRUE if Array is null, empty or contains only NULL items or FALSE otherwise.
     */
    public static <T> boolean isArrayEmpty(T... array) {
        if (array == null || array.length == 0) {
            return true;
        }

        // Example: (null, null) returns true and (null, "x") returns false.
        int notNullItems = 0;
        for (T arrayItem : array) {
            if (arrayItem != null) {
                notNullItems++;
            }
        }

        return notNullItems == 0;
    }
}
