/*
 * Holds a note-book subject as a nullable id, a name, an integer count, a picture resource string
 * and raw picture bytes, each with a getter and setter. Besides the full and empty constructors, a
 * three-argument one fills only the name and the two picture values, leaving id null and
 * noteSubjectNum at 0.
 */
package com.pritarel.alphaeggprinter.bean;

/** A note-book subject: same shape as SubjectTable. */
public class NoteSubjectTable {

    private Long id;
    private String noteSubjectName;
    private int noteSubjectNum;
    private String noteSubjectPicResStr;
    /**
     * The same array reference is kept and returned; no copy is made.
     */
    private byte[] noteSubjectPicData;

    public NoteSubjectTable() {
    }

    public NoteSubjectTable(Long id, String noteSubjectName, int noteSubjectNum, String noteSubjectPicResStr, byte[] noteSubjectPicData) {
        this.id = id;
        this.noteSubjectName = noteSubjectName;
        this.noteSubjectNum = noteSubjectNum;
        this.noteSubjectPicResStr = noteSubjectPicResStr;
        this.noteSubjectPicData = noteSubjectPicData;
    }

    /**
     * noteSubjectNum starts at 0 here, so any other count has to be set afterwards through
     * setNoteSubjectNum.
     */
    public NoteSubjectTable(String noteSubjectName, String noteSubjectPicResStr, byte[] noteSubjectPicData) {
        this.noteSubjectName = noteSubjectName;
        this.noteSubjectPicResStr = noteSubjectPicResStr;
        this.noteSubjectPicData = noteSubjectPicData;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNoteSubjectName() {
        return noteSubjectName;
    }

    public void setNoteSubjectName(String noteSubjectName) {
        this.noteSubjectName = noteSubjectName;
    }

    public int getNoteSubjectNum() {
        return noteSubjectNum;
    }

    public void setNoteSubjectNum(int noteSubjectNum) {
        this.noteSubjectNum = noteSubjectNum;
    }

    public String getNoteSubjectPicResStr() {
        return noteSubjectPicResStr;
    }

    public void setNoteSubjectPicResStr(String noteSubjectPicResStr) {
        this.noteSubjectPicResStr = noteSubjectPicResStr;
    }

    public byte[] getNoteSubjectPicData() {
        return noteSubjectPicData;
    }

    public void setNoteSubjectPicData(byte[] noteSubjectPicData) {
        this.noteSubjectPicData = noteSubjectPicData;
    }
}
