/*
 * Declares an empty final class with no fields, methods or behaviour.
 */
package com.elvivik.paleochallenge;

public final class Placeholder {}
