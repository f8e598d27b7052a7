/*
 * Maps DrawTable entities through greenDAO to table "vson_draw_entity", which has an autoincrement
 * _id key and ten data columns. Primitive fields map to NOT NULL columns and are always bound and
 * read directly. The String fields i, picName and e map to nullable TEXT columns and are bound
 * only when non-null. A property with ordinal n binds at index n+1 and is read at cursor column
 * offset+n. For example, packNum has ordinal 6, so it binds at index 7 and is read with
 * getInt(offset + 6). Any new column must keep that numbering in Properties, createTable, both
 * bindValues overloads and both readers.
 */
package com.pritarel.alphaeggprinter.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.pritarel.alphaeggprinter.bean.DrawTable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "vson_draw_entity".
*/
public class DrawTableDao extends AbstractDao<DrawTable, Long> {

    public static final String TABLENAME = "vson_draw_entity";

    /**
    * Properties of entity DrawTable.<br/>
    * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Only Id is the primary key; every other property's column name carries the table prefix,
         * and Pm maps to the column ending in "pressure_max".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property W = new Property(1, int.class, "w", false, "vson_draw_entity_w");
        public final static Property H = new Property(2, int.class, "h", false, "vson_draw_entity_h");
        /**
         * The long field is stored in an INTEGER column, which holds the full 64-bit range.
         */
        public final static Property T = new Property(3, long.class, "t", false, "vson_draw_entity_t");
        public final static Property I = new Property(4, String.class, "i", false, "vson_draw_entity_i");
        public final static Property PicName = new Property(5, String.class, "picName", false, "vson_draw_entity_pic_name");
        public final static Property PackNum = new Property(6, int.class, "packNum", false, "vson_draw_entity_pack_num");
        public final static Property PackNumLength = new Property(7, int.class, "packNumLength", false, "vson_draw_entity_pack_num_length");
        public final static Property E = new Property(8, String.class, "e", false, "vson_draw_entity_e");
        /**
         * The float field is stored as REAL; it is bound with bindDouble and read with getFloat,
         * and widening a float to double is exact, so a stored value reads back unchanged.
         */
        public final static Property S = new Property(9, float.class, "s", false, "vson_draw_entity_s");
        public final static Property Pm = new Property(10, int.class, "pm", false, "vson_draw_entity_pressure_max");
    }

    public DrawTableDao(DaoConfig config) {
        super(config);
    }

    public DrawTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // NOT NULL appears only on the columns backing primitive fields, so an insert always
        // succeeds for those because bindValues always supplies them.
        db.execSQL("CREATE TABLE " + constraint + "\"vson_draw_entity\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"vson_draw_entity_w\" INTEGER NOT NULL ," + // 1: w
                "\"vson_draw_entity_h\" INTEGER NOT NULL ," + // 2: h
                "\"vson_draw_entity_t\" INTEGER NOT NULL ," + // 3: t
                "\"vson_draw_entity_i\" TEXT," + // 4: i
                "\"vson_draw_entity_pic_name\" TEXT," + // 5: picName
                "\"vson_draw_entity_pack_num\" INTEGER NOT NULL ," + // 6: packNum
                "\"vson_draw_entity_pack_num_length\" INTEGER NOT NULL ," + // 7: packNumLength
                "\"vson_draw_entity_e\" TEXT," + // 8: e
                "\"vson_draw_entity_s\" REAL NOT NULL ," + // 9: s
                "\"vson_draw_entity_pressure_max\" INTEGER NOT NULL );"); // 10: pm
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"vson_draw_entity\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DrawTable entity) {
        // Cleared because the statement is reused; otherwise an entity with null i, picName or e
        // would inherit the previous entity's strings.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The int and long fields are bound unconditionally, with ints widened to long; a
        // primitive 0 is stored as 0, never as NULL.
        stmt.bindLong(2, entity.getW());
        stmt.bindLong(3, entity.getH());
        stmt.bindLong(4, entity.getT());

        // A null string leaves its slot NULL, which these TEXT columns allow.
        String i = entity.getI();
        if (i != null) {
            stmt.bindString(5, i);
        }

        String picName = entity.getPicName();
        if (picName != null) {
            stmt.bindString(6, picName);
        }
        stmt.bindLong(7, entity.getPackNum());
        stmt.bindLong(8, entity.getPackNumLength());

        String e = entity.getE();
        if (e != null) {
            stmt.bindString(9, e);
        }
        // Float widened to double for binding.
        stmt.bindDouble(10, entity.getS());
        stmt.bindLong(11, entity.getPm());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DrawTable entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getW());
        stmt.bindLong(3, entity.getH());
        stmt.bindLong(4, entity.getT());

        String i = entity.getI();
        if (i != null) {
            stmt.bindString(5, i);
        }

        String picName = entity.getPicName();
        if (picName != null) {
            stmt.bindString(6, picName);
        }
        stmt.bindLong(7, entity.getPackNum());
        stmt.bindLong(8, entity.getPackNumLength());

        String e = entity.getE();
        if (e != null) {
            stmt.bindString(9, e);
        }
        stmt.bindDouble(10, entity.getS());
        stmt.bindLong(11, entity.getPm());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset+0, without building the entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public DrawTable readEntity(Cursor cursor, int offset) {
        // The primitive columns are read without isNull because NOT NULL guarantees a value; the
        // argument order must match the DrawTable constructor exactly, since neighbouring int
        // fields would silently swap if it didn't.
        DrawTable entity = new DrawTable( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getInt(offset + 1), // w
                cursor.getInt(offset + 2), // h
                cursor.getLong(offset + 3), // t
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // i
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // picName
                cursor.getInt(offset + 6), // packNum
                cursor.getInt(offset + 7), // packNumLength
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // e
                cursor.getFloat(offset + 9), // s
                cursor.getInt(offset + 10) // pm
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DrawTable entity, int offset) {
        // Overwrites every field of the given instance, the id included, using the same offsets as
        // the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setW(cursor.getInt(offset + 1));
        entity.setH(cursor.getInt(offset + 2));
        entity.setT(cursor.getLong(offset + 3));
        entity.setI(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPicName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPackNum(cursor.getInt(offset + 6));
        entity.setPackNumLength(cursor.getInt(offset + 7));
        entity.setE(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setS(cursor.getFloat(offset + 9));
        entity.setPm(cursor.getInt(offset + 10));
    }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DrawTable entity, long rowId) {
        // Copies the new rowid into the entity so it is treated as persisted from then on.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(DrawTable entity) {
        // A null entity gives a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DrawTable entity) {
        // An entity whose id is null is treated as not yet inserted.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO run update and refresh on DrawTable rows.
        return true;
    }

}
