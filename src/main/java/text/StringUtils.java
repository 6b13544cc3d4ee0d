/*
 * Joins strings either by plain concatenation or through a StringBuilder, and fills a HashMap with
 * two int entries. The concat, concat3, concat5 and format variants return new strings, while
 * appendAll changes the builder passed in and returns all of its text. j, appendAndBuild, finish,
 * putBoth and putTimeParts only forward to another method here, so changing that target changes
 * them too.
 */
package text;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shared string building steps: concat/format join their parts in order, the builder methods return
 * a StringBuilder holding the given parts, and appendAll/appendAndBuild/finish append two parts to
 * a builder and return its text.
 */
public final class StringUtils {

    public static String concat(String a, String b, String c) {
        // A null part is written as "null" by string concatenation, so concat(null, "a", "b")
        // gives "nullab".
        return a + b + c;
    }

    public static String concat(String a, String b, String c, String d, String e) {
        return a + b + c + d + e;
    }

    public static String concat3(String a, String b, String c) {
        return a + b + c;
    }

    public static String concat5(String a, String b, String c, String d, String e) {
        return a + b + c + d + e;
    }

    public static String format(String a, String b, String c) {
        return a + b + c;
    }

    public static StringBuilder newBuilder(String s) {
        // new StringBuilder(null) throws NullPointerException, unlike the concat methods.
        return new StringBuilder(s);
    }

    public static StringBuilder builderOf(String s) {
        return new StringBuilder(s);
    }

    public static StringBuilder toBuilder(String s) {
        return new StringBuilder(s);
    }

    public static StringBuilder builder(String s) {
        return new StringBuilder(s);
    }

    public static StringBuilder builder(String a, String b, String c, String d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e);
    }

    public static StringBuilder j(String a, String b, String c, String d, String e) {
        return builder(a, b, c, d, e);
    }

    public static String appendAll(StringBuilder builder, String a, String b) {
        // The builder is changed in place and the result includes what it already held: a builder
        // holding "ab", given "c" and "d", returns "abcd" and keeps holding it.
        return builder.append(a).append(b).toString();
    }

    public static String appendAndBuild(StringBuilder builder, String a, String b) {
        return appendAll(builder, a, b);
    }

    public static String finish(StringBuilder builder, String a, String b) {
        return appendAll(builder, a, b);
    }

    public static Object getItem(ArrayList list, int index) {
        // Throws IndexOutOfBoundsException for an index below 0 or not below the size.
        return list.get(index);
    }

    /**
     * Puts value1 under key1 and value2 under key2.
     */
    public static void putEntries(int value1, HashMap map, String key1, int value2, String key2) {
        // The int values are boxed to Integer; if key1 equals key2, value2 replaces value1.
        map.put(key1, value1);
        map.put(key2, value2);
    }

    public static void putBoth(int value1, HashMap map, String key1, int value2, String key2) {
        putEntries(value1, map, key1, value2, key2);
    }

    public static void putTimeParts(int value1, HashMap map, String key1, int value2, String key2) {
        putEntries(value1, map, key1, value2, key2);
    }
}
