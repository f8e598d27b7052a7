/*
 * Maps ErrorTable entities to rows of the ERROR_TABLE SQLite table through greenDAO's AbstractDao,
 * keyed by a nullable Long id. createTable and dropTable manage the schema. On writes the base
 * class fills a statement through one of the bindValues overloads. On reads it calls readKey and
 * readEntity with an offset that marks this table's first cursor column, and after an insert
 * updateKeyAfterInsert stores the new row id in the entity. Every method addresses columns by
 * position, so the createTable column order, Property ordinals, bind indices and cursor offsets
 * must stay aligned.
 */
package com.pritarel.alphaeggprinter.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.pritarel.alphaeggprinter.bean.ErrorTable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "ERROR_TABLE".
 */
public class ErrorTableDao extends AbstractDao<ErrorTable, Long> {

    /**
     * Kept equal to the table name quoted in createTable and dropTable, which spell it out instead
     * of reading this constant, so a rename must touch all three.
     */
    public static final String TABLENAME = "ERROR_TABLE";

    /**
     * Properties of entity ErrorTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property carries its ordinal, Java type, field name, primary-key flag and column
         * name; the ordinal is the column's position in createTable and its cursor index relative
         * to offset.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * A primitive long, so its column is NOT NULL and it is bound and read without the null
         * checks the String and byte[] properties get.
         */
        public final static Property ErrorSubjectTime = new Property(1, long.class, "errorSubjectTime", false, "ERROR_SUBJECT_TIME");
        public final static Property ErrorSubjectName = new Property(2, String.class, "errorSubjectName", false, "ERROR_SUBJECT_NAME");
        public final static Property ErrorSubjectMore = new Property(3, String.class, "errorSubjectMore", false, "ERROR_SUBJECT_MORE");
        public final static Property ErrorSubjectPicId = new Property(4, String.class, "errorSubjectPicId", false, "ERROR_SUBJECT_PIC_ID");
        public final static Property ErrorSearchResult = new Property(5, String.class, "errorSearchResult", false, "ERROR_SEARCH_RESULT");
        public final static Property ErrorGeOcrResult = new Property(6, String.class, "errorGeOcrResult", false, "ERROR_GE_OCR_RESULT");
        public final static Property ErrorSubjectPicBlob = new Property(7, byte[].class, "errorSubjectPicBlob", false, "ERROR_SUBJECT_PIC_BLOB");
    }

    public ErrorTableDao(DaoConfig config) {
        super(config);
    }

    public ErrorTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Left empty when ifNotExists is false, so the statement then fails if the table already
        // exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only ERROR_SUBJECT_TIME is NOT NULL; when no id is bound, the AUTOINCREMENT key lets
        // SQLite pick a new id that it never reuses.
        db.execSQL("CREATE TABLE " + constraint + "\"ERROR_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ERROR_SUBJECT_TIME\" INTEGER NOT NULL ," + // 1: errorSubjectTime
                "\"ERROR_SUBJECT_NAME\" TEXT ," + // 2: errorSubjectName
                "\"ERROR_SUBJECT_MORE\" TEXT ," + // 3: errorSubjectMore
                "\"ERROR_SUBJECT_PIC_ID\" TEXT ," + // 4: errorSubjectPicId
                "\"ERROR_SEARCH_RESULT\" TEXT ," + // 5: errorSearchResult
                "\"ERROR_GE_OCR_RESULT\" TEXT ," + // 6: errorGeOcrResult
                "\"ERROR_SUBJECT_PIC_BLOB\" BLOB );"); // 7: errorSubjectPicBlob
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ERROR_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ErrorTable entity) {
        // Null fields below are skipped, not bound, so without clearing, a reused statement would
        // keep the previous entity's values for them instead of NULL.
        stmt.clearBindings();
        // A null id leaves parameter 1 NULL, so SQLite assigns the key on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bind index is ordinal plus one: errorSubjectTime, ordinal 1, binds at 2;
        // errorSubjectPicBlob, ordinal 7, binds at 8.
        stmt.bindLong(2, entity.getErrorSubjectTime());
        String errorSubjectName = entity.getErrorSubjectName();
        if (errorSubjectName != null) {
            stmt.bindString(3, errorSubjectName);
        }
        String errorSubjectMore = entity.getErrorSubjectMore();
        if (errorSubjectMore != null) {
            stmt.bindString(4, errorSubjectMore);
        }
        String errorSubjectPicId = entity.getErrorSubjectPicId();
        if (errorSubjectPicId != null) {
            stmt.bindString(5, errorSubjectPicId);
        }
        String errorSearchResult = entity.getErrorSearchResult();
        if (errorSearchResult != null) {
            stmt.bindString(6, errorSearchResult);
        }
        String errorGeOcrResult = entity.getErrorGeOcrResult();
        if (errorGeOcrResult != null) {
            stmt.bindString(7, errorGeOcrResult);
        }
        byte[] errorSubjectPicBlob = entity.getErrorSubjectPicBlob();
        if (errorSubjectPicBlob != null) {
            stmt.bindBlob(8, errorSubjectPicBlob);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ErrorTable entity) {
        // Mirrors the DatabaseStatement overload for a raw Android SQLiteStatement; both must
        // change together or the two write paths store different rows.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getErrorSubjectTime());
        String errorSubjectName = entity.getErrorSubjectName();
        if (errorSubjectName != null) {
            stmt.bindString(3, errorSubjectName);
        }
        String errorSubjectMore = entity.getErrorSubjectMore();
        if (errorSubjectMore != null) {
            stmt.bindString(4, errorSubjectMore);
        }
        String errorSubjectPicId = entity.getErrorSubjectPicId();
        if (errorSubjectPicId != null) {
            stmt.bindString(5, errorSubjectPicId);
        }
        String errorSearchResult = entity.getErrorSearchResult();
        if (errorSearchResult != null) {
            stmt.bindString(6, errorSearchResult);
        }
        String errorGeOcrResult = entity.getErrorGeOcrResult();
        if (errorGeOcrResult != null) {
            stmt.bindString(7, errorGeOcrResult);
        }
        byte[] errorSubjectPicBlob = entity.getErrorSubjectPicBlob();
        if (errorSubjectPicBlob != null) {
            stmt.bindBlob(8, errorSubjectPicBlob);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // With a plain query offset is 0; when this table's columns follow others in a joined row,
        // offset shifts every index by the same amount.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ErrorTable readEntity(Cursor cursor, int offset) {
        // NULL columns become Java null through isNull; errorSubjectTime skips the check because
        // its column is NOT NULL. Arguments follow ordinal order, which the constructor must
        // match.
        ErrorTable entity = new ErrorTable( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.getLong(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
                cursor.isNull(offset + 7) ? null : cursor.getBlob(offset + 7)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ErrorTable entity, int offset) {
        // Refills an existing instance from the same positions as the constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setErrorSubjectTime(cursor.getLong(offset + 1));
        entity.setErrorSubjectName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setErrorSubjectMore(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setErrorSubjectPicId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setErrorSearchResult(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setErrorGeOcrResult(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setErrorSubjectPicBlob(cursor.isNull(offset + 7) ? null : cursor.getBlob(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(ErrorTable entity, long rowId) {
        // rowId is the value SQLite gave _id, since an INTEGER PRIMARY KEY column holds the rowid.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ErrorTable entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ErrorTable entity) {
        // Dereferences entity, so the argument must be non-null, unlike getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
