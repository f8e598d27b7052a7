/*
 * Lets callers take the root view from any binding class that implements it.
 */
package com.pritarel.alphaeggprinter.binding;

import android.view.View;

public interface BindingHolder {
    View getRoot();
}
