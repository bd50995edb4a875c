/*
 * Membership check over varargs using ObjectUtils.equal, so a null element matches a null value,
 * and an empty list returns false.
 */
package hu.zenveria.commons.collect;

import hu.zenveria.commons.ObjectUtils;

public class CollectionUtils {

    public static boolean isAnyOf(Object a, Object... bb) {
        for (Object b : bb) {
            if (ObjectUtils.equal(b, a))
                return true;
        }
        return false;
    }

}
