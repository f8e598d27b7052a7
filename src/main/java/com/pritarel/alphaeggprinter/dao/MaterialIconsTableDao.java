/*
 * Maps MaterialIconsTable entities to rows of MATERIAL_ICONS_TABLE for greenDAO's AbstractDao,
 * keyed by a nullable Long id. The base class uses bindValues to fill write statements and readKey
 * and readEntity to turn cursor rows back into entities, from the offset it supplies.
 * updateKeyAfterInsert copies the SQLite-assigned id into a newly inserted entity. All columns are
 * addressed by position, so their order must agree across createTable, Properties, binding and
 * reading.
 */
package com.pritarel.alphaeggprinter.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.pritarel.alphaeggprinter.bean.MaterialIconsTable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MATERIAL_ICONS_TABLE".
 */
public class MaterialIconsTableDao extends AbstractDao<MaterialIconsTable, Long> {

    public static final String TABLENAME = "MATERIAL_ICONS_TABLE";

    /**
     * Properties of entity MaterialIconsTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * A primitive int, so its column is NOT NULL and it is bound and read without a null
         * check.
         */
        public final static Property ClassifyID = new Property(1, int.class, "classifyID", false, "CLASSIFY_ID");
        public final static Property DesCn = new Property(2, String.class, "desCn", false, "DES_CN");
        public final static Property DesEn = new Property(3, String.class, "desEn", false, "DES_EN");
        public final static Property DesJa = new Property(4, String.class, "desJa", false, "DES_JA");
        public final static Property DesKo = new Property(5, String.class, "desKo", false, "DES_KO");
        public final static Property FullName = new Property(6, String.class, "fullName", false, "FULL_NAME");
    }

    public MaterialIconsTableDao(DaoConfig config) {
        super(config);
    }

    public MaterialIconsTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only CLASSIFY_ID is NOT NULL; the four DES_ columns and FULL_NAME may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"MATERIAL_ICONS_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CLASSIFY_ID\" INTEGER NOT NULL ," + // 1: classifyID
                "\"DES_CN\" TEXT ," + // 2: desCn
                "\"DES_EN\" TEXT ," + // 3: desEn
                "\"DES_JA\" TEXT ," + // 4: desJa
                "\"DES_KO\" TEXT ," + // 5: desKo
                "\"FULL_NAME\" TEXT );"); // 6: fullName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MATERIAL_ICONS_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MaterialIconsTable entity) {
        // Null Strings below are left unbound, so clearing is what makes them NULL instead of an
        // earlier row's value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bind index equals ordinal plus one: classifyID, ordinal 1, binds at 2.
        stmt.bindLong(2, entity.getClassifyID());
        String desCn = entity.getDesCn();
        if (desCn != null) {
            stmt.bindString(3, desCn);
        }
        String desEn = entity.getDesEn();
        if (desEn != null) {
            stmt.bindString(4, desEn);
        }
        String desJa = entity.getDesJa();
        if (desJa != null) {
            stmt.bindString(5, desJa);
        }
        String desKo = entity.getDesKo();
        if (desKo != null) {
            stmt.bindString(6, desKo);
        }
        // fullName is the last column, ordinal 6, so it binds at 7.
        String fullName = entity.getFullName();
        if (fullName != null) {
            stmt.bindString(7, fullName);
        }
    }

    /**
     * Duplicates the DatabaseStatement bindings for a raw SQLiteStatement; keep both identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MaterialIconsTable entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getClassifyID());
        String desCn = entity.getDesCn();
        if (desCn != null) {
            stmt.bindString(3, desCn);
        }
        String desEn = entity.getDesEn();
        if (desEn != null) {
            stmt.bindString(4, desEn);
        }
        String desJa = entity.getDesJa();
        if (desJa != null) {
            stmt.bindString(5, desJa);
        }
        String desKo = entity.getDesKo();
        if (desKo != null) {
            stmt.bindString(6, desKo);
        }
        String fullName = entity.getFullName();
        if (fullName != null) {
            stmt.bindString(7, fullName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MaterialIconsTable readEntity(Cursor cursor, int offset) {
        // Seven values in ordinal order; classifyID is read without isNull because its column
        // cannot hold NULL.
        MaterialIconsTable entity = new MaterialIconsTable( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.getInt(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MaterialIconsTable entity, int offset) {
        // Refills an existing instance from the same positions as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setClassifyID(cursor.getInt(offset + 1));
        entity.setDesCn(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDesEn(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDesJa(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDesKo(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFullName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    protected final Long updateKeyAfterInsert(MaterialIconsTable entity, long rowId) {
        // Saves the SQLite row id in the entity so later updates target the inserted row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MaterialIconsTable entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MaterialIconsTable entity) {
        // The entity must be non-null here, since getId is called on it directly.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
