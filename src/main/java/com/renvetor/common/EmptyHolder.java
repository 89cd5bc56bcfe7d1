/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.renvetor.common;

class EmptyHolder {
}
