/*
 * Holds a kind of change with an old value and a new value. toString joins them with tabs, for
 * example CHANGED, a tab, 1, a tab, 2.
 */
package hu.zenveria.commons.diff;

public class Difference {

    public enum Type {
        UNCHANGED,
        CHANGED,
        ADDED,
        DELETED
        ;
    }

    private Type type;
    private Object oldValue;
    private Object newValue;
    @Override
    public String toString() {
        return type + "\t" + oldValue + "\t" + newValue;
    }

}
