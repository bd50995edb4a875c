/*
 * An empty package-private class with no fields or methods.
 */
package com.torberix.download.booksite;

class EmptyHolder {

}
