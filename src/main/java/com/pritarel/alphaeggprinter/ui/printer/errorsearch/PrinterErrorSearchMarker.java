/*
 * Declares an empty final class with no fields or methods.
 */
package com.pritarel.alphaeggprinter.ui.printer.errorsearch;

public final class PrinterErrorSearchMarker {
}
