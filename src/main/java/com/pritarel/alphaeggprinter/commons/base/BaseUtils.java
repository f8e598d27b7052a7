/*
 * Final class with no fields or methods; nothing in it can be called.
 */
package com.pritarel.alphaeggprinter.commons.base;

public final class BaseUtils {

}
