/*
 * Declares an empty final class with no members or behavior.
 */
package com.pritarel.alphaeggprinter.util;

public final class PlaceholderHolder {

}
