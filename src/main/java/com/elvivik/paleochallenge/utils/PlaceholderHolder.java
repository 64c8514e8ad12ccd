/*
 * Declares an empty package-private class with no members.
 */
package com.elvivik.paleochallenge.utils;

class PlaceholderHolder {

}
