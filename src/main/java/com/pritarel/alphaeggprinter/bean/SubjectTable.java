/*
 * Holds one error-question set record: a name, a question count, an image resource string, raw
 * image bytes and a Long id. The three constructors differ only in which fields they set, and any
 * field a constructor skips keeps its Java default, so id stays null and the count stays 0.
 * Getters and setters pass values straight through without checks or copies, so the byte array
 * handed in is the same array later returned.
 */
package com.pritarel.alphaeggprinter.bean;

public class SubjectTable {
    /**
     * A boxed Long, so it stays null until setId or the five-argument constructor sets it.
     */
    private Long id;

    private String errorSubjectName;//错题集名字


    private int errorSubjectNum;//题目数量

    private String errorSubjectPicResStr;//图片资源id


    private byte[] errorSubjectPicData;//图片数据

    public SubjectTable() {
    }

    public String getErrorSubjectName() {
        return this.errorSubjectName;
    }

    public int getErrorSubjectNum() {
        return this.errorSubjectNum;
    }

    public byte[] getErrorSubjectPicData() {
        return this.errorSubjectPicData;
    }

    public String getErrorSubjectPicResStr() {
        return this.errorSubjectPicResStr;
    }

    public Long getId() {
        return this.id;
    }

    public void setErrorSubjectName(String errorSubjectName) {
        this.errorSubjectName = errorSubjectName;
    }

    public void setErrorSubjectNum(int errorSubjectNum) {
        this.errorSubjectNum = errorSubjectNum;
    }

    public void setErrorSubjectPicData(byte[] errorSubjectPicData) {
        this.errorSubjectPicData = errorSubjectPicData;
    }

    public void setErrorSubjectPicResStr(String errorSubjectPicResStr) {
        this.errorSubjectPicResStr = errorSubjectPicResStr;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Leaves id null and errorSubjectNum at 0, so callers needing a count must call
     * setErrorSubjectNum afterwards.
     */
    public SubjectTable(String errorSubjectName, String errorSubjectPicResStr,
            byte[] errorSubjectPicData) {
        this.errorSubjectName = errorSubjectName;
        this.errorSubjectPicResStr = errorSubjectPicResStr;
        this.errorSubjectPicData = errorSubjectPicData;
    }

    /**
     * Sets every field except id.
     */
    public SubjectTable(String errorSubjectName, int errorSubjectNum,
            String errorSubjectPicResStr, byte[] errorSubjectPicData) {
        this.errorSubjectName = errorSubjectName;
        this.errorSubjectNum = errorSubjectNum;
        this.errorSubjectPicResStr = errorSubjectPicResStr;
        this.errorSubjectPicData = errorSubjectPicData;
    }

    public SubjectTable(Long id, String errorSubjectName, int errorSubjectNum,
            String errorSubjectPicResStr, byte[] errorSubjectPicData) {
        this.id = id;
        this.errorSubjectName = errorSubjectName;
        this.errorSubjectNum = errorSubjectNum;
        this.errorSubjectPicResStr = errorSubjectPicResStr;
        this.errorSubjectPicData = errorSubjectPicData;
    }
}
