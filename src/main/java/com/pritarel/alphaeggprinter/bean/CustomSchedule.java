package com.pritarel.alphaeggprinter.bean;

/** Row of table "CustomSchedule" (see CustomScheduleDao). */
public class CustomSchedule {

    private Long id;
    private String scheduleName;

    public CustomSchedule() {
    }

    public CustomSchedule(Long id, String scheduleName) {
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
