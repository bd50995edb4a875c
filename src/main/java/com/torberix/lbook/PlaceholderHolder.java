/*
 * Empty class with no fields or methods.
 */
package com.torberix.lbook;

class PlaceholderHolder {
}
