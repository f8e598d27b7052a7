/*
 * Holds one error-book entry as a nullable id, a long time, several text fields and an optional
 * picture as raw bytes, each with a getter and setter. The full constructor assigns everything.
 * The four-argument one fills only the time, name, more text and picture id.
 */
package com.pritarel.alphaeggprinter.bean;

/** A wrong-question record of the error book. */
public class ErrorTable {

    /**
     * A Long rather than a long, so a record can exist without an id; the no-argument and
     * four-argument constructors both leave it null.
     */
    private Long id;
    /**
     * Primitive long, so an unset time reads as 0 rather than null.
     */
    private long errorSubjectTime;
    private String errorSubjectName;
    private String errorSubjectMore;
    private String errorSubjectPicId;
    /**
     * Both result texts start null under the short constructor and are filled only through their
     * setters or the full constructor.
     */
    private String errorSearchResult;
    private String errorGeOcrResult;
    /**
     * The getter and setter pass the array reference itself, so changes made to the array through
     * either one show up in this record.
     */
    private byte[] errorSubjectPicBlob;

    public ErrorTable() {
    }

    public ErrorTable(Long id, long errorSubjectTime, String errorSubjectName, String errorSubjectMore, String errorSubjectPicId, String errorSearchResult, String errorGeOcrResult, byte[] errorSubjectPicBlob) {
        this.id = id;
        this.errorSubjectTime = errorSubjectTime;
        this.errorSubjectName = errorSubjectName;
        this.errorSubjectMore = errorSubjectMore;
        this.errorSubjectPicId = errorSubjectPicId;
        this.errorSearchResult = errorSearchResult;
        this.errorGeOcrResult = errorGeOcrResult;
        this.errorSubjectPicBlob = errorSubjectPicBlob;
    }

    /** The time is the record's key in every event that names it. */
    public ErrorTable(long errorSubjectTime, String errorSubjectName, String errorSubjectMore, String errorSubjectPicId) {
        this.errorSubjectTime = errorSubjectTime;
        this.errorSubjectName = errorSubjectName;
        this.errorSubjectMore = errorSubjectMore;
        this.errorSubjectPicId = errorSubjectPicId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getErrorSubjectTime() {
        return errorSubjectTime;
    }

    public void setErrorSubjectTime(long errorSubjectTime) {
        this.errorSubjectTime = errorSubjectTime;
    }

    public String getErrorSubjectName() {
        return errorSubjectName;
    }

    public void setErrorSubjectName(String errorSubjectName) {
        this.errorSubjectName = errorSubjectName;
    }

    public String getErrorSubjectMore() {
        return errorSubjectMore;
    }

    public void setErrorSubjectMore(String errorSubjectMore) {
        this.errorSubjectMore = errorSubjectMore;
    }

    public String getErrorSubjectPicId() {
        return errorSubjectPicId;
    }

    public void setErrorSubjectPicId(String errorSubjectPicId) {
        this.errorSubjectPicId = errorSubjectPicId;
    }

    public String getErrorSearchResult() {
        return errorSearchResult;
    }

    public void setErrorSearchResult(String errorSearchResult) {
        this.errorSearchResult = errorSearchResult;
    }

    public String getErrorGeOcrResult() {
        return errorGeOcrResult;
    }

    public void setErrorGeOcrResult(String errorGeOcrResult) {
        this.errorGeOcrResult = errorGeOcrResult;
    }

    public byte[] getErrorSubjectPicBlob() {
        return errorSubjectPicBlob;
    }

    public void setErrorSubjectPicBlob(byte[] errorSubjectPicBlob) {
        this.errorSubjectPicBlob = errorSubjectPicBlob;
    }
}
