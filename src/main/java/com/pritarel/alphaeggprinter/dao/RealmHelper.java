/*
 * Static calls that forward material-table counts, lookups and saves to DrawTableDao2, whose code
 * decides the query and the session.
 */
package com.pritarel.alphaeggprinter.dao;

import com.pritarel.alphaeggprinter.bean.MaterialClassifyInfoTable;
import com.pritarel.alphaeggprinter.bean.MaterialIconsTable;

import org.greenrobot.greendao.query.WhereCondition;

/**
 * The material tables' older name for the database; hands on to {@link DrawTableDao2}.
 */
public class RealmHelper {

    public static int getClassifyCount() {
        // The long count from DrawTableDao2 is narrowed to int with a plain cast.
        return (int) DrawTableDao2.count(MaterialClassifyInfoTable.class);
    }

    public static int getIconsCount() {
        return (int) DrawTableDao2.count(MaterialIconsTable.class);
    }

    public static <T> T queryFirst(Class<T> cls, WhereCondition cond) {
        // Passes the condition through unchanged; a null or no-match result is whatever
        // DrawTableDao2 returns.
        return DrawTableDao2.queryFirst(cls, cond);
    }

    public static void insert(Object entity) {
        DrawTableDao2.save(entity);
    }
}
