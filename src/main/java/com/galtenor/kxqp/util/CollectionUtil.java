package com.galtenor.kxqp.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Null-safe list helpers: never-null lists, copies, element-wise comparison and search.
 */
public class CollectionUtil {

    /** Tests one element (a Java 8 Predicate works back to API 21 this way). */
    public interface Predicate<T> {
        boolean test(T t);
    }

    private CollectionUtil() {
    }

    /** {@code list} itself, or a new empty list when it is null. */
    public static <T> List<T> nonNullList(List<T> list) {
        return list != null ? list : new ArrayList<T>();
    }

    /** A new list with the elements of {@code items}; empty when it is null. */
    public static <T> List<T> toList(Collection<T> items) {
        return items != null ? new ArrayList<T>(items) : new ArrayList<T>();
    }

    /**
     * True when the two lists differ in size or in any element at the same position (by equals).
     * Null counts as an empty list.
     */
    public static <T> boolean isNotEqual(List<T> a, List<T> b) {
        List<T> left = nonNullList(a);
        List<T> right = nonNullList(b);
        if (left.size() != right.size()) {
            return true;
        }
        for (int i = 0; i < left.size(); i++) {
            T x = left.get(i);
            T y = right.get(i);
            if (x == null ? y != null : !x.equals(y)) {
                return true;
            }
        }
        return false;
    }

    /** The first element that passes {@code predicate}, or null. */
    public static <T> T find(List<T> list, Predicate<T> predicate) {
        if (list == null || predicate == null) {
            return null;
        }
        for (T t : list) {
            if (predicate.test(t)) {
                return t;
            }
        }
        return null;
    }
}
