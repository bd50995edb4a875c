/*
 * Marker interface with no methods; TapListener takes one in its constructor and stores it.
 */
package com.torberix.vipimage;

public interface BookViewListener {
}
