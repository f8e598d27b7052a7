/*
 * Maps CustomScheduleTable entities through greenDAO to the "CustomScheduleTable" table, which has
 * the same two-column layout as CustomSchedule but is a separate table. Rows written through one
 * DAO never appear through the other. Properties, createTable, bindValues and both readers must
 * list id then scheduleName in the same order: id binds at index 1 and is read at offset+0, and
 * scheduleName binds at 2 and is read at offset+1.
 */
package com.pritarel.alphaeggprinter.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.pritarel.alphaeggprinter.bean.CustomScheduleTable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CustomScheduleTable".
 */
public class CustomScheduleTableDao extends AbstractDao<CustomScheduleTable, Long> {

    public static final String TABLENAME = "CustomScheduleTable";

    /**
     * Properties of entity CustomScheduleTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag set; greenDAO builds its key-based queries on the
         * "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ScheduleName = new Property(1, String.class, "scheduleName", false, "schedule_name");
    }


    public CustomScheduleTableDao(DaoConfig config) {
        super(config);
    }
    
    public CustomScheduleTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // An empty constraint makes creation fail if the table already exists, while "IF NOT
        // EXISTS " makes it a no-op.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CustomScheduleTable\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"schedule_name\" TEXT);"); // 1: scheduleName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Dropping removes all stored rows; with ifExists false, a missing table raises an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CustomScheduleTable\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CustomScheduleTable entity) {
        // Clearing first means a null scheduleName binds as NULL instead of reusing the value left
        // from the previous insert on this cached statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Leaving id unbound on a new entity lets AUTOINCREMENT pick a rowid larger than any used
        // before.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String scheduleName = entity.getScheduleName();
        if (scheduleName != null) {
            stmt.bindString(2, scheduleName);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CustomScheduleTable entity) {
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
        // Returns null only when the key column is NULL, which an AUTOINCREMENT primary key does
        // not hold for stored rows.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CustomScheduleTable readEntity(Cursor cursor, int offset) {
        // Argument order must match the CustomScheduleTable constructor: id first, then
        // scheduleName.
        CustomScheduleTable entity = new CustomScheduleTable( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // scheduleName
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CustomScheduleTable entity, int offset) {
        // Overwrites both fields of an existing instance, the id included.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setScheduleName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(CustomScheduleTable entity, long rowId) {
        // The returned rowid becomes the key under which greenDAO tracks the entity after insert.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CustomScheduleTable entity) {
        // Returns null for a null entity; hasKey below calls getId directly instead.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CustomScheduleTable entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // True, so update and refresh operations are allowed on this entity type.
        return true;
    }
    
}
