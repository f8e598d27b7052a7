/*
 * Maps SubjectTable entities to the SUBJECT_TABLE SQLite table and back for greenDAO's
 * AbstractDao, which calls these overrides during inserts, updates, loads and deletes. Each column
 * appears with the same index in four places: the Properties ordinal, the column list in
 * createTable, the statement bind index minus one, and the cursor offset. bindValues writes an
 * entity into a compiled statement, and readKey and the readEntity methods read it back from a
 * cursor positioned at a row. After an insert, updateKeyAfterInsert stores the generated id in the
 * entity. The table has to exist, via createTable, before the DAO is used.
 */
package com.pritarel.alphaeggprinter.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.pritarel.alphaeggprinter.bean.SubjectTable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SUBJECT_TABLE".
 */
public class SubjectTableDao extends AbstractDao<SubjectTable, Long> {

    /**
     * The SQL strings below spell the table name out themselves, so renaming requires changing
     * them and this constant together.
     */
    public static final String TABLENAME = "SUBJECT_TABLE";

    /**
     * Properties of entity SubjectTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag set; column "_id" is also where readKey looks.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ErrorSubjectName = new Property(1, String.class, "errorSubjectName", false, "ERROR_SUBJECT_NAME");
        /**
         * Uses the int primitive class, matching the NOT NULL column, so no null check exists for
         * it anywhere below.
         */
        public final static Property ErrorSubjectNum = new Property(2, int.class, "errorSubjectNum", false, "ERROR_SUBJECT_NUM");
        public final static Property ErrorSubjectPicResStr = new Property(3, String.class, "errorSubjectPicResStr", false, "ERROR_SUBJECT_PIC_RES_STR");
        /**
         * byte[] values are stored in the BLOB column at ordinal 4 (bind index 5).
         */
        public final static Property ErrorSubjectPicData = new Property(4, byte[].class, "errorSubjectPicData", false, "ERROR_SUBJECT_PIC_DATA");
    }

    public SubjectTableDao(DaoConfig config) {
        super(config);
    }

    public SubjectTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes "_id" the rowid, so inserting with a null id lets SQLite
        // assign one; AUTOINCREMENT stops ids of deleted rows from coming back.
        db.execSQL("CREATE TABLE " + constraint + "\"SUBJECT_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ERROR_SUBJECT_NAME\" TEXT ," + // 1: errorSubjectName
                "\"ERROR_SUBJECT_NUM\" INTEGER NOT NULL ," + // 2: errorSubjectNum
                "\"ERROR_SUBJECT_PIC_RES_STR\" TEXT ," + // 3: errorSubjectPicResStr
                "\"ERROR_SUBJECT_PIC_DATA\" BLOB );"); // 4: errorSubjectPicData
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists false makes dropping a missing table an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SUBJECT_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SubjectTable entity) {
        // Bindings persist across executions of a reused statement; clearing them means each field
        // skipped for null is written as NULL instead of keeping the earlier entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // Bind positions are 1-based: ordinal 0 binds at 1, ordinal 4 (picture data) at 5.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String errorSubjectName = entity.getErrorSubjectName();
        if (errorSubjectName != null) {
            stmt.bindString(2, errorSubjectName);
        }
        // Always bound because the int field cannot be null.
        stmt.bindLong(3, entity.getErrorSubjectNum());
        String errorSubjectPicResStr = entity.getErrorSubjectPicResStr();
        if (errorSubjectPicResStr != null) {
            stmt.bindString(4, errorSubjectPicResStr);
        }
        byte[] errorSubjectPicData = entity.getErrorSubjectPicData();
        if (errorSubjectPicData != null) {
            stmt.bindBlob(5, errorSubjectPicData);
        }
    }

    /**
     * Mirrors the DatabaseStatement overload for android.database.sqlite.SQLiteStatement; any
     * change to one must be made to the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SubjectTable entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String errorSubjectName = entity.getErrorSubjectName();
        if (errorSubjectName != null) {
            stmt.bindString(2, errorSubjectName);
        }
        stmt.bindLong(3, entity.getErrorSubjectNum());
        String errorSubjectPicResStr = entity.getErrorSubjectPicResStr();
        if (errorSubjectPicResStr != null) {
            stmt.bindString(4, errorSubjectPicResStr);
        }
        byte[] errorSubjectPicData = entity.getErrorSubjectPicData();
        if (errorSubjectPicData != null) {
            stmt.bindBlob(5, errorSubjectPicData);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads column offset + 0, where offset is the first column of this entity in the cursor,
        // and returns null when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SubjectTable readEntity(Cursor cursor, int offset) {
        // Arguments are passed in column order; only column 2 skips the NULL check, matching its
        // NOT NULL declaration.
        SubjectTable entity = new SubjectTable( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.getInt(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getBlob(offset + 4)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SubjectTable entity, int offset) {
        // Overwrites every field of the given entity from the same cursor offsets, so AbstractDao
        // can reuse an existing object.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setErrorSubjectName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setErrorSubjectNum(cursor.getInt(offset + 2));
        entity.setErrorSubjectPicResStr(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setErrorSubjectPicData(cursor.isNull(offset + 4) ? null : cursor.getBlob(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(SubjectTable entity, long rowId) {
        // Copies the rowid returned by the insert into the entity; with "_id" aliasing the rowid
        // this is the stored key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SubjectTable entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SubjectTable entity) {
        // Calls entity.getId() without a null check, so entity must not be null here.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true means AbstractDao may refresh existing instances from the database.
        return true;
    }

}
