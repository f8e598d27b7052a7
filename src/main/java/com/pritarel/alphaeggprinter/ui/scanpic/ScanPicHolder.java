/*
 * Empty final class with no fields, methods or constructors declared.
 */
package com.pritarel.alphaeggprinter.ui.scanpic;

public final class ScanPicHolder {
}
