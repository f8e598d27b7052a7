/*
 * Adds no fields or behaviour; both constructors forward straight to CustomScheduleTable's.
 */
package com.pritarel.alphaeggprinter.bean;

/** Row of table "CustomSchedule" (see CustomScheduleDao): the same record as CustomScheduleTable. */
public class CustomSchedule extends CustomScheduleTable {

    public CustomSchedule() {
    }

    public CustomSchedule(Long id, String scheduleName) {
        super(id, scheduleName);
    }
}
