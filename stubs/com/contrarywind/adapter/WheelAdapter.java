// Stand-in for Android-PickerView (com.bigkoo.pickerview, com.contrarywind), which no registry here serves.
package com.contrarywind.adapter;

/** The items a WheelView shows. */
public interface WheelAdapter<T> {
    int getItemsCount();

    T getItem(int index);

    int indexOf(T o);
}
