package com.pushtorefresh.storio.a;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Util class for working with collections
 */
public final class d {

    public static List<String> a(Object[] array) {
        if (array == null || array.length == 0) {
            // Null and empty input both give the shared immutable empty list.
            return Collections.emptyList();
        }

        final List<String> result = new ArrayList<String>(array.length);

        for (int i = 0; i < array.length; i++) {
            final Object object = array[i];
            // A null element becomes the string "null", so the result has the same size as the
            // input.
            result.add(object != null ? object.toString() : "null");
        }

        return Collections.unmodifiableList(result);
    }

    public static List<String> a(List<?> list) {
        if (list == null || list.isEmpty()) {
            return Collections.emptyList();
        }

        final List<String> result = new ArrayList<String>(list.size());

        for (Object object : list) {
            result.add(object != null ? object.toString() : "null");
        }

        return Collections.unmodifiableList(result);
    }

    /**
     * @param set set to wrap
     * @param <T> class of objects
     * @return {@link Set} that cannot be modified, empty for a null or empty input
     */
    public static <T> Set<T> a(Set<T> set) {
        // A non-empty set is wrapped, not copied, so later changes to it show through.
        return set == null || set.isEmpty()
                ? Collections.<T>emptySet()
                : Collections.unmodifiableSet(set);
    }

    public static String[] b(List<String> list) {
        // Returns null, never an empty array, for empty input.
        return list == null || list.isEmpty() ? null : list.toArray(new String[list.size()]);
    }

    public static String b(String nullableString) {
        // Turns "" into null. a(String) does the opposite, turning null into "".
        return nullableString == null || nullableString.isEmpty() ? null : nullableString;
    }

    public static String a(String nullableString) {
        return nullableString == null ? "" : nullableString;
    }
}
