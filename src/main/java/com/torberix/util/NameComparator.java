/*
 * Orders File objects by lower-cased file name using a Chinese-locale Collator, so Chinese names
 * follow that collator's rules rather than raw code-point order. compare casts both arguments to
 * File, so any other type throws ClassCastException.
 */
package com.torberix.util;

import java.io.File;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class NameComparator implements Comparator
{
    Comparator cmp = null;

    public NameComparator()
    {
        cmp = Collator.getInstance(Locale.CHINA);
    }

    public int compareNames(File name1, File name2)
    {
        String compareNames1 = name1.getName().toLowerCase(
                Locale.getDefault());
        String compareNames2 = name2.getName().toLowerCase(
                Locale.getDefault());

        return cmp.compare(compareNames1, compareNames2);
    }

    @Override
    public int compare(Object o1, Object o2)
    {
        File file1 = (File) o1;
        File file2 = (File) o2;
        return compareNames(file1, file2);
    }
}
