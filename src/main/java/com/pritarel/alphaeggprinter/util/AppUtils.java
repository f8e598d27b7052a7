/*
 * Declares an empty final class with no fields or methods, which cannot be subclassed.
 */
package com.pritarel.alphaeggprinter.util;

public final class AppUtils {
}
