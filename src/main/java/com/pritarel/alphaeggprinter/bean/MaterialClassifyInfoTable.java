/*
 * Maps one material category to an integer classifyID and a name in each of eleven languages, plus
 * a nullable Long id. Every value has a getter and setter, and most name fields are also public
 * for direct access. The full constructor takes the names in a fixed order: Cn, En, Ja, Ko,
 * French, Russian, Portugal, Thai, German, Italian, Spanish. All of them are plain Strings, so
 * swapping two arguments compiles and silently puts names under the wrong language.
 */
package com.pritarel.alphaeggprinter.bean;

/** A material category with its name in each language; seeded from assets/material/classifyInfo.json. */
public class MaterialClassifyInfoTable {

    /**
     * Long rather than long, so it is null in a record made with the no-argument constructor until
     * it is set.
     */
    private Long id;
    /**
     * Separate from id and read as 0 when unset. MaterialIconsTable carries a classifyID of the
     * same int type, which lets an icon be matched to its category.
     */
    private int classifyID;
    public String nameCn;
    public String nameEn;
    public String nameJa;
    public String nameKo;
    public String nameFrench;
    public String nameRussian;
    public String namePortugal;
    public String nameThai;
    public String nameGerman;
    public String nameItalian;
    /**
     * Unlike the other names, nameSpanish is private, so it is reachable only through
     * getNameSpanish and setNameSpanish.
     */
    private String nameSpanish;

    public MaterialClassifyInfoTable() {
    }

    public MaterialClassifyInfoTable(Long id, int classifyID, String nameCn, String nameEn, String nameJa, String nameKo, String nameFrench, String nameRussian, String namePortugal, String nameThai, String nameGerman, String nameItalian, String nameSpanish) {
        this.id = id;
        this.classifyID = classifyID;
        this.nameCn = nameCn;
        this.nameEn = nameEn;
        this.nameJa = nameJa;
        this.nameKo = nameKo;
        this.nameFrench = nameFrench;
        this.nameRussian = nameRussian;
        this.namePortugal = namePortugal;
        this.nameThai = nameThai;
        this.nameGerman = nameGerman;
        this.nameItalian = nameItalian;
        this.nameSpanish = nameSpanish;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getClassifyID() {
        return classifyID;
    }

    public void setClassifyID(int classifyID) {
        this.classifyID = classifyID;
    }

    public String getNameCn() {
        return nameCn;
    }

    public void setNameCn(String nameCn) {
        this.nameCn = nameCn;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public String getNameJa() {
        return nameJa;
    }

    public void setNameJa(String nameJa) {
        this.nameJa = nameJa;
    }

    public String getNameKo() {
        return nameKo;
    }

    public void setNameKo(String nameKo) {
        this.nameKo = nameKo;
    }

    public String getNameFrench() {
        return nameFrench;
    }

    public void setNameFrench(String nameFrench) {
        this.nameFrench = nameFrench;
    }

    public String getNameRussian() {
        return nameRussian;
    }

    public void setNameRussian(String nameRussian) {
        this.nameRussian = nameRussian;
    }

    public String getNamePortugal() {
        return namePortugal;
    }

    public void setNamePortugal(String namePortugal) {
        this.namePortugal = namePortugal;
    }

    public String getNameThai() {
        return nameThai;
    }

    public void setNameThai(String nameThai) {
        this.nameThai = nameThai;
    }

    public String getNameGerman() {
        return nameGerman;
    }

    public void setNameGerman(String nameGerman) {
        this.nameGerman = nameGerman;
    }

    public String getNameItalian() {
        return nameItalian;
    }

    public void setNameItalian(String nameItalian) {
        this.nameItalian = nameItalian;
    }

    public String getNameSpanish() {
        return nameSpanish;
    }

    public void setNameSpanish(String nameSpanish) {
        this.nameSpanish = nameSpanish;
    }
}
