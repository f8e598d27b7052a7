/*
 * Holds one label draft as a nullable id, name and device text, integer size, paper and rotation
 * values, a long time, a preview picture as raw bytes and a boolean flag, each with a getter and
 * setter. Only the empty and full constructors exist, so a partly filled draft is built empty and
 * completed through the setters.
 */
package com.pritarel.alphaeggprinter.bean;

/** A saved label draft: size, paper, rotation and a preview image. */
public class LabelDraftInfoTable {

    /**
     * A Long that is null until assigned. It is public, so it can be read or written without the
     * accessors.
     */
    public Long id;
    private String name;
    private String device;
    private int width;
    private int height;
    private int paperType;
    private int paperGapInterval;
    private int rotate;
    private long time;
    /**
     * Stored and returned as the same array reference; no copy is made on get or set.
     */
    private byte[] img;
    /**
     * The getter uses the is prefix that bean conventions expect for a boolean and pairs with
     * setSNView.
     */
    private boolean sNView;

    public LabelDraftInfoTable() {
    }

    public LabelDraftInfoTable(Long id, String name, String device, int width, int height, int paperType, int paperGapInterval, int rotate, long time, byte[] img, boolean sNView) {
        this.id = id;
        this.name = name;
        this.device = device;
        this.width = width;
        this.height = height;
        this.paperType = paperType;
        this.paperGapInterval = paperGapInterval;
        this.rotate = rotate;
        this.time = time;
        this.img = img;
        this.sNView = sNView;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getPaperType() {
        return paperType;
    }

    public void setPaperType(int paperType) {
        this.paperType = paperType;
    }

    public int getPaperGapInterval() {
        return paperGapInterval;
    }

    public void setPaperGapInterval(int paperGapInterval) {
        this.paperGapInterval = paperGapInterval;
    }

    public int getRotate() {
        return rotate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public byte[] getImg() {
        return img;
    }

    public void setImg(byte[] img) {
        this.img = img;
    }

    public boolean isSNView() {
        return sNView;
    }

    public void setSNView(boolean sNView) {
        this.sNView = sNView;
    }
}
