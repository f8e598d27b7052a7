/*
 * Maps MaterialClassifyInfoTable entities to rows of MATERIAL_CLASSIFY_INFO_TABLE for greenDAO's
 * AbstractDao, keyed by a nullable Long id, with one int classifyID and eleven nullable name
 * columns. The base class binds entity fields through bindValues when writing and rebuilds or
 * refills entities through readEntity when reading, starting at the cursor offset it passes in.
 * After an insert, updateKeyAfterInsert writes the new row id into the entity. Each column is
 * located purely by position, so the createTable order, Property ordinals, bind indices and cursor
 * offsets must be edited together.
 */
package com.pritarel.alphaeggprinter.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.pritarel.alphaeggprinter.bean.MaterialClassifyInfoTable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MATERIAL_CLASSIFY_INFO_TABLE".
 */
public class MaterialClassifyInfoTableDao extends AbstractDao<MaterialClassifyInfoTable, Long> {

    /**
     * The create and drop statements quote this name literally rather than reading the constant,
     * so all three must stay equal.
     */
    public static final String TABLENAME = "MATERIAL_CLASSIFY_INFO_TABLE";

    /**
     * Properties of entity MaterialClassifyInfoTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * A primitive int, so its column is NOT NULL and is always bound; it is a separate column
         * from the _id key.
         */
        public final static Property ClassifyID = new Property(1, int.class, "classifyID", false, "CLASSIFY_ID");
        /**
         * The eleven name columns from ordinal 2 to 12 are all nullable Strings, handled the same
         * way in binding and reading.
         */
        public final static Property NameCn = new Property(2, String.class, "nameCn", false, "NAME_CN");
        public final static Property NameEn = new Property(3, String.class, "nameEn", false, "NAME_EN");
        public final static Property NameJa = new Property(4, String.class, "nameJa", false, "NAME_JA");
        public final static Property NameKo = new Property(5, String.class, "nameKo", false, "NAME_KO");
        public final static Property NameFrench = new Property(6, String.class, "nameFrench", false, "NAME_FRENCH");
        public final static Property NameRussian = new Property(7, String.class, "nameRussian", false, "NAME_RUSSIAN");
        public final static Property NamePortugal = new Property(8, String.class, "namePortugal", false, "NAME_PORTUGAL");
        public final static Property NameThai = new Property(9, String.class, "nameThai", false, "NAME_THAI");
        public final static Property NameGerman = new Property(10, String.class, "nameGerman", false, "NAME_GERMAN");
        public final static Property NameItalian = new Property(11, String.class, "nameItalian", false, "NAME_ITALIAN");
        public final static Property NameSpanish = new Property(12, String.class, "nameSpanish", false, "NAME_SPANISH");
    }

    public MaterialClassifyInfoTableDao(DaoConfig config) {
        super(config);
    }

    public MaterialClassifyInfoTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Empty when ifNotExists is false, in which case creating an existing table fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only _id and CLASSIFY_ID carry constraints; every NAME_ column accepts NULL, so a row
        // may have names for some languages and not others.
        db.execSQL("CREATE TABLE " + constraint + "\"MATERIAL_CLASSIFY_INFO_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CLASSIFY_ID\" INTEGER NOT NULL ," + // 1: classifyID
                "\"NAME_CN\" TEXT ," + // 2: nameCn
                "\"NAME_EN\" TEXT ," + // 3: nameEn
                "\"NAME_JA\" TEXT ," + // 4: nameJa
                "\"NAME_KO\" TEXT ," + // 5: nameKo
                "\"NAME_FRENCH\" TEXT ," + // 6: nameFrench
                "\"NAME_RUSSIAN\" TEXT ," + // 7: nameRussian
                "\"NAME_PORTUGAL\" TEXT ," + // 8: namePortugal
                "\"NAME_THAI\" TEXT ," + // 9: nameThai
                "\"NAME_GERMAN\" TEXT ," + // 10: nameGerman
                "\"NAME_ITALIAN\" TEXT ," + // 11: nameItalian
                "\"NAME_SPANISH\" TEXT );"); // 12: nameSpanish
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // The IF EXISTS clause is added only when ifExists is true; otherwise a missing table
        // makes the statement fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MATERIAL_CLASSIFY_INFO_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MaterialClassifyInfoTable entity) {
        // Clearing is needed because null names are skipped rather than bound; after clearing they
        // stay NULL instead of keeping a value from an earlier use of the statement.
        stmt.clearBindings();
        // An unbound id lets the AUTOINCREMENT key supply a fresh id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Parameters are numbered ordinal plus one, so classifyID, ordinal 1, binds at 2.
        stmt.bindLong(2, entity.getClassifyID());
        // The same rule runs through the names: nameCn, ordinal 2, binds at 3, and nameSpanish,
        // ordinal 12, binds at 13.
        String nameCn = entity.getNameCn();
        if (nameCn != null) {
            stmt.bindString(3, nameCn);
        }
        String nameEn = entity.getNameEn();
        if (nameEn != null) {
            stmt.bindString(4, nameEn);
        }
        String nameJa = entity.getNameJa();
        if (nameJa != null) {
            stmt.bindString(5, nameJa);
        }
        String nameKo = entity.getNameKo();
        if (nameKo != null) {
            stmt.bindString(6, nameKo);
        }
        String nameFrench = entity.getNameFrench();
        if (nameFrench != null) {
            stmt.bindString(7, nameFrench);
        }
        String nameRussian = entity.getNameRussian();
        if (nameRussian != null) {
            stmt.bindString(8, nameRussian);
        }
        String namePortugal = entity.getNamePortugal();
        if (namePortugal != null) {
            stmt.bindString(9, namePortugal);
        }
        String nameThai = entity.getNameThai();
        if (nameThai != null) {
            stmt.bindString(10, nameThai);
        }
        String nameGerman = entity.getNameGerman();
        if (nameGerman != null) {
            stmt.bindString(11, nameGerman);
        }
        String nameItalian = entity.getNameItalian();
        if (nameItalian != null) {
            stmt.bindString(12, nameItalian);
        }
        String nameSpanish = entity.getNameSpanish();
        if (nameSpanish != null) {
            stmt.bindString(13, nameSpanish);
        }
    }

    /**
     * The raw SQLiteStatement overload binds the same indices as the DatabaseStatement one; a
     * column change must reach both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MaterialClassifyInfoTable entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getClassifyID());
        String nameCn = entity.getNameCn();
        if (nameCn != null) {
            stmt.bindString(3, nameCn);
        }
        String nameEn = entity.getNameEn();
        if (nameEn != null) {
            stmt.bindString(4, nameEn);
        }
        String nameJa = entity.getNameJa();
        if (nameJa != null) {
            stmt.bindString(5, nameJa);
        }
        String nameKo = entity.getNameKo();
        if (nameKo != null) {
            stmt.bindString(6, nameKo);
        }
        String nameFrench = entity.getNameFrench();
        if (nameFrench != null) {
            stmt.bindString(7, nameFrench);
        }
        String nameRussian = entity.getNameRussian();
        if (nameRussian != null) {
            stmt.bindString(8, nameRussian);
        }
        String namePortugal = entity.getNamePortugal();
        if (namePortugal != null) {
            stmt.bindString(9, namePortugal);
        }
        String nameThai = entity.getNameThai();
        if (nameThai != null) {
            stmt.bindString(10, nameThai);
        }
        String nameGerman = entity.getNameGerman();
        if (nameGerman != null) {
            stmt.bindString(11, nameGerman);
        }
        String nameItalian = entity.getNameItalian();
        if (nameItalian != null) {
            stmt.bindString(12, nameItalian);
        }
        String nameSpanish = entity.getNameSpanish();
        if (nameSpanish != null) {
            stmt.bindString(13, nameSpanish);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads _id at the first column of this table's block, which begins at offset in the
        // cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MaterialClassifyInfoTable readEntity(Cursor cursor, int offset) {
        // Thirteen values in ordinal order: the key, classifyID read directly because its column
        // is NOT NULL, then eleven names turned into null where the column is NULL.
        MaterialClassifyInfoTable entity = new MaterialClassifyInfoTable( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.getInt(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9),
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10),
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11),
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MaterialClassifyInfoTable entity, int offset) {
        // Sets the same thirteen fields on an existing instance, in the same positions as the
        // constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setClassifyID(cursor.getInt(offset + 1));
        entity.setNameCn(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNameEn(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNameJa(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setNameKo(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setNameFrench(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setNameRussian(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setNamePortugal(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setNameThai(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setNameGerman(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setNameItalian(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setNameSpanish(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
    }

    @Override
    protected final Long updateKeyAfterInsert(MaterialClassifyInfoTable entity, long rowId) {
        // rowId equals the _id value SQLite chose, since an INTEGER PRIMARY KEY column holds the
        // rowid.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MaterialClassifyInfoTable entity) {
        // Returns null for a null entity instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MaterialClassifyInfoTable entity) {
        // Needs a non-null entity, because it calls getId directly.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // The entity exposes setters for every column, which updateKeyAfterInsert and the
        // refilling readEntity rely on.
        return true;
    }

}
