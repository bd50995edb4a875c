/*
 * Marks a public listener method taking a String and a boolean that receives a denied permission
 * for one of the listed request codes.
 */
package com.pelveto.lib.permission.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnResult {
    int[] requestCodes();
}
