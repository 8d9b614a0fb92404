/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.alritra.gamecenter.android.third;

class CustomIntents {
}
