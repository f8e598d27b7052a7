/*
 * Immutable holder of one int resource id, set once in the constructor.
 */
package com.pritarel.alphaeggprinter.bean;

/** A to-do template picture. */
public class TodoTemplateBean {
    private int resId;

    public TodoTemplateBean(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
