/*
 * Carries one drawing record as plain fields with matching accessors, which AppUtils serialises to
 * JSON for pen files and for the draw cache. The full constructor stores every value as given. The
 * short one delegates to it with a null id, the current time for t and zero for packNum and
 * packNumLength, and then derives e from t.
 */
package com.pritarel.alphaeggprinter.bean;

/** A saved drawing: canvas size, pens (JSON, or the picture name when kept in a side file), picture. */
public class DrawTable {

    private Long id;
    private int w;
    private int h;
    private long t;
    private String i;
    private String picName;
    private int packNum;
    private int packNumLength;
    private String e;
    private float s;
    private int pm;

    public DrawTable() {
    }

    public DrawTable(Long id, int w, int h, long t, String i, String picName, int packNum, int packNumLength, String e, float s, int pm) {
        this.id = id;
        this.w = w;
        this.h = h;
        this.t = t;
        this.i = i;
        this.picName = picName;
        this.packNum = packNum;
        this.packNumLength = packNumLength;
        this.e = e;
        this.s = s;
        this.pm = pm;
    }

    /** A new drawing: stamped now, and named after that time for its pen and cache files. */
    public DrawTable(int w, int h, float s, String i, String picName, int pm) {
        // e is passed as null and derived from t afterwards, so both come from a single clock
        // read; two separate calls could differ by a millisecond.
        this(null, w, h, System.currentTimeMillis(), i, picName, 0, 0, null, s, pm);
        // For example t = 123456 gives e = "123456". AppUtils replaces this e with its own
        // argument right after calling this constructor.
        this.e = String.valueOf(t);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    public long getT() {
        return t;
    }

    public void setT(long t) {
        this.t = t;
    }

    public String getI() {
        return i;
    }

    public void setI(String i) {
        this.i = i;
    }

    public String getPicName() {
        return picName;
    }

    public void setPicName(String picName) {
        this.picName = picName;
    }

    public int getPackNum() {
        return packNum;
    }

    public void setPackNum(int packNum) {
        this.packNum = packNum;
    }

    public int getPackNumLength() {
        return packNumLength;
    }

    public void setPackNumLength(int packNumLength) {
        this.packNumLength = packNumLength;
    }

    public String getE() {
        return e;
    }

    public void setE(String e) {
        this.e = e;
    }

    public float getS() {
        return s;
    }

    public void setS(float s) {
        this.s = s;
    }

    public int getPm() {
        return pm;
    }

    public void setPm(int pm) {
        this.pm = pm;
    }
}
