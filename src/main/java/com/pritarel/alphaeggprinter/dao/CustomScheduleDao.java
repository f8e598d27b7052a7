/*
 * Maps CustomSchedule entities through greenDAO to the "CustomSchedule" table, which has an
 * autoincrement _id key and a nullable schedule_name text column. The column order must agree
 * across Properties, createTable, bindValues and the cursor readers. A property with ordinal n
 * binds at index n+1 and is read at cursor column offset+n, so id is bound at 1 and read at
 * offset+0.
 */
package com.pritarel.alphaeggprinter.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.pritarel.alphaeggprinter.bean.CustomSchedule;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CustomSchedule".
 */
public class CustomScheduleDao extends AbstractDao<CustomSchedule, Long> {

    public static final String TABLENAME = "CustomSchedule";

    /**
     * Properties of entity CustomSchedule.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks this property as the primary key, stored in column "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ScheduleName = new Property(1, String.class, "scheduleName", false, "schedule_name");
    }


    public CustomScheduleDao(DaoConfig config) {
        super(config);
    }
    
    public CustomScheduleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, running the statement again on an existing table does nothing
        // instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CustomSchedule\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"schedule_name\" TEXT);"); // 1: scheduleName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CustomSchedule\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CustomSchedule entity) {
        // The statement is reused across inserts, so bindings are cleared first; a null field then
        // binds as SQL NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves _id NULL, so SQLite assigns the next rowid and updateKeyAfterInsert
            // stores it back.
            stmt.bindLong(1, id);
        }
 
        String scheduleName = entity.getScheduleName();
        if (scheduleName != null) {
            stmt.bindString(2, scheduleName);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CustomSchedule entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String scheduleName = entity.getScheduleName();
        if (scheduleName != null) {
            stmt.bindString(2, scheduleName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets the entity's columns start anywhere in a wider cursor, for example after a
        // join.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CustomSchedule readEntity(Cursor cursor, int offset) {
        // The isNull checks keep SQL NULL as Java null rather than depending on what getLong or
        // getString return for NULL, which the Cursor contract leaves to the implementation.
        CustomSchedule entity = new CustomSchedule( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // scheduleName
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CustomSchedule entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setScheduleName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(CustomSchedule entity, long rowId) {
        // Writing the generated rowid back lets later update or delete calls find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CustomSchedule entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CustomSchedule entity) {
        // An entity with no id counts as not yet inserted.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Allows greenDAO to update and refresh existing rows.
        return true;
    }
    
}
