/*
 * Describes one material icon by a nullable id, the classifyID of its category, descriptions in
 * four languages and fullName, each with a getter and setter. The full constructor takes the
 * descriptions in the order Cn, En, Ja, Ko.
 */
package com.pritarel.alphaeggprinter.bean;

/** A material icon (file under assets/material/icon/); seeded from assets/material/iconsTable.json. */
public class MaterialIconsTable {

    private Long id;
    /**
     * Same int type as MaterialClassifyInfoTable.classifyID; it reads 0 when unset.
     */
    private int classifyID;
    private String desCn;
    private String desEn;
    private String desJa;
    private String desKo;
    /**
     * The only public field here; the descriptions and ids are reachable only through their
     * accessors.
     */
    public String fullName;

    public MaterialIconsTable() {
    }

    public MaterialIconsTable(Long id, int classifyID, String desCn, String desEn, String desJa, String desKo, String fullName) {
        this.id = id;
        this.classifyID = classifyID;
        this.desCn = desCn;
        this.desEn = desEn;
        this.desJa = desJa;
        this.desKo = desKo;
        this.fullName = fullName;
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

    public String getDesCn() {
        return desCn;
    }

    public void setDesCn(String desCn) {
        this.desCn = desCn;
    }

    public String getDesEn() {
        return desEn;
    }

    public void setDesEn(String desEn) {
        this.desEn = desEn;
    }

    public String getDesJa() {
        return desJa;
    }

    public void setDesJa(String desJa) {
        this.desJa = desJa;
    }

    public String getDesKo() {
        return desKo;
    }

    public void setDesKo(String desKo) {
        this.desKo = desKo;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }
}
