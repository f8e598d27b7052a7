// Stand-in for Android-PickerView (com.bigkoo.pickerview, com.contrarywind), which no registry here serves.
package com.bigkoo.pickerview.listener;

import android.view.View;

/** Lets the caller set up the custom header layout of a picker. */
public interface CustomListener {
    void customLayout(View v);
}
