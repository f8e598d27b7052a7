/*
 * Pairs a Long id, null until passed in or set, with a schedule name that is also reachable
 * directly as a public field.
 */
package com.pritarel.alphaeggprinter.bean;

/** A user-made schedule name. */
public class CustomScheduleTable {

    private Long id;
    public String scheduleName;

    public CustomScheduleTable() {
    }

    public CustomScheduleTable(Long id, String scheduleName) {
        this.id = id;
        this.scheduleName = scheduleName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getScheduleName() {
        return scheduleName;
    }

    public void setScheduleName(String scheduleName) {
        this.scheduleName = scheduleName;
    }
}
