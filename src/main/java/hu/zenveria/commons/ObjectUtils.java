/*
 * Equality that allows null: two nulls are equal, and otherwise a.equals(b) decides.
 */
package hu.zenveria.commons;

public class ObjectUtils {

    public static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

}
