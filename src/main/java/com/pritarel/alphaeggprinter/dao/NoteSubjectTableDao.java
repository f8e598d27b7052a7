/*
 * Maps NoteSubjectTable entities to rows of the NOTE_SUBJECT_TABLE SQLite table for greenDAO's
 * AbstractDao, which calls these methods when it inserts, updates, loads and deletes rows. The
 * Properties ordinals, the column order in createTable, the 1-based statement bind indexes and the
 * cursor offsets all describe the same five columns in the same order. Writing goes through
 * bindValues, and reading goes through readKey and readEntity. After an insert,
 * updateKeyAfterInsert copies the new row id into the entity. createTable must have run on a
 * database before any of the instance methods can work.
 */
package com.pritarel.alphaeggprinter.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.pritarel.alphaeggprinter.bean.NoteSubjectTable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "NOTE_SUBJECT_TABLE".
 */
public class NoteSubjectTableDao extends AbstractDao<NoteSubjectTable, Long> {

    /**
     * Table name as written in the SQL below; the SQL quotes it instead of reading this field, so
     * both must change together.
     */
    public static final String TABLENAME = "NOTE_SUBJECT_TABLE";

    /**
     * Properties of entity NoteSubjectTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal (0) is the cursor column offset and the bind index minus one; the true flag
         * marks the primary key stored in "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property NoteSubjectName = new Property(1, String.class, "noteSubjectName", false, "NOTE_SUBJECT_NAME");
        /**
         * Declared with the primitive int class, so the column is INTEGER NOT NULL and is always
         * bound and read, never null.
         */
        public final static Property NoteSubjectNum = new Property(2, int.class, "noteSubjectNum", false, "NOTE_SUBJECT_NUM");
        public final static Property NoteSubjectPicResStr = new Property(3, String.class, "noteSubjectPicResStr", false, "NOTE_SUBJECT_PIC_RES_STR");
        /**
         * Picture bytes go into a BLOB column and are read back with Cursor.getBlob.
         */
        public final static Property NoteSubjectPicData = new Property(4, byte[].class, "noteSubjectPicData", false, "NOTE_SUBJECT_PIC_DATA");
    }

    public NoteSubjectTableDao(DaoConfig config) {
        super(config);
    }

    public NoteSubjectTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" INTEGER PRIMARY KEY makes the id the SQLite rowid alias, so a null id on insert
        // gets a fresh value. AUTOINCREMENT keeps ids of deleted rows from being handed out again.
        db.execSQL("CREATE TABLE " + constraint + "\"NOTE_SUBJECT_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NOTE_SUBJECT_NAME\" TEXT ," + // 1: noteSubjectName
                "\"NOTE_SUBJECT_NUM\" INTEGER NOT NULL ," + // 2: noteSubjectNum
                "\"NOTE_SUBJECT_PIC_RES_STR\" TEXT ," + // 3: noteSubjectPicResStr
                "\"NOTE_SUBJECT_PIC_DATA\" BLOB );"); // 4: noteSubjectPicData
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTE_SUBJECT_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NoteSubjectTable entity) {
        // The compiled statement is reused for many entities, so old bindings are cleared first;
        // any parameter skipped below for a null field then goes in as SQL NULL and not as the
        // previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id is left unbound, so SQLite picks the row id. Bind index = ordinal + 1, e.g.
        // the name at ordinal 1 binds at 2.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String noteSubjectName = entity.getNoteSubjectName();
        if (noteSubjectName != null) {
            stmt.bindString(2, noteSubjectName);
        }
        stmt.bindLong(3, entity.getNoteSubjectNum());
        String noteSubjectPicResStr = entity.getNoteSubjectPicResStr();
        if (noteSubjectPicResStr != null) {
            stmt.bindString(4, noteSubjectPicResStr);
        }
        byte[] noteSubjectPicData = entity.getNoteSubjectPicData();
        if (noteSubjectPicData != null) {
            stmt.bindBlob(5, noteSubjectPicData);
        }
    }

    /**
     * Same binding as the DatabaseStatement version above, for the plain Android statement type;
     * the two must stay in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, NoteSubjectTable entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String noteSubjectName = entity.getNoteSubjectName();
        if (noteSubjectName != null) {
            stmt.bindString(2, noteSubjectName);
        }
        stmt.bindLong(3, entity.getNoteSubjectNum());
        String noteSubjectPicResStr = entity.getNoteSubjectPicResStr();
        if (noteSubjectPicResStr != null) {
            stmt.bindString(4, noteSubjectPicResStr);
        }
        byte[] noteSubjectPicData = entity.getNoteSubjectPicData();
        if (noteSubjectPicData != null) {
            stmt.bindBlob(5, noteSubjectPicData);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the column where this entity's columns start in the cursor, so the key is read
        // at offset + 0; a NULL key gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public NoteSubjectTable readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order; column 2 uses getInt directly because the
        // schema never stores NULL there.
        NoteSubjectTable entity = new NoteSubjectTable( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.getInt(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getBlob(offset + 4)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, NoteSubjectTable entity, int offset) {
        // Refills an existing entity in place instead of creating one, reading the same offsets as
        // the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNoteSubjectName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNoteSubjectNum(cursor.getInt(offset + 2));
        entity.setNoteSubjectPicResStr(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNoteSubjectPicData(cursor.isNull(offset + 4) ? null : cursor.getBlob(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(NoteSubjectTable entity, long rowId) {
        // rowId comes from the insert; since "_id" aliases the rowid, it equals the stored key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(NoteSubjectTable entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(NoteSubjectTable entity) {
        // Dereferences entity directly, so the caller must pass a non-null entity, unlike getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets AbstractDao write loaded values back into existing entity objects through
        // readEntity(cursor, entity, offset).
        return true;
    }

}
