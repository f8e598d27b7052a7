// Stand-in for Android-PickerView (com.bigkoo.pickerview, com.contrarywind), which no registry here serves.
package com.contrarywind.listener;

/** Told the index a WheelView settles on. */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
