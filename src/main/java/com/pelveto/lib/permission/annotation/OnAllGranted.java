/*
 * Marks a public listener method to be called with no arguments when every permission is granted
 * for one of the listed request codes.
 */
package com.pelveto.lib.permission.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnAllGranted {
    int[] requestCodes();
}
