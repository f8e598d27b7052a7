// Stand-in for Android-PickerView (com.bigkoo.pickerview, com.contrarywind), which no registry here serves.
package com.bigkoo.pickerview.listener;

/** Told the indexes each time a wheel of the picker moves. */
public interface OnOptionsSelectChangeListener {
    void onOptionsSelectChanged(int options1, int options2, int options3);
}
