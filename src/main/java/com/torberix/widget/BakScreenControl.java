/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.torberix.widget;

public class BakScreenControl
{
}
