/*
 * Empty interface with no methods, so implementers take on no obligations.
 */
package com.torberix.vipimage;

public interface Callback
{
}
