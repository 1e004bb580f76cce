/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.quadanex.cleanrobot.util;

class EmptyStub {
}
