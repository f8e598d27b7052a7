/*
 * Maps LabelDraftInfoTable entities to rows of LABEL_DRAFT_INFO_TABLE for greenDAO's AbstractDao,
 * keyed by a nullable Long id. Writes pass through a bindValues overload, reads through readKey
 * and one of the readEntity forms, and updateKeyAfterInsert copies the assigned row id back after
 * an insert. Columns are matched by position only, so any change to the createTable order must be
 * repeated in the Property ordinals, both bindValues methods and both readEntity methods.
 */
package com.pritarel.alphaeggprinter.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.pritarel.alphaeggprinter.bean.LabelDraftInfoTable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "LABEL_DRAFT_INFO_TABLE".
 */
public class LabelDraftInfoTableDao extends AbstractDao<LabelDraftInfoTable, Long> {

    public static final String TABLENAME = "LABEL_DRAFT_INFO_TABLE";

    /**
     * Properties of entity LabelDraftInfoTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Device = new Property(2, String.class, "device", false, "DEVICE");
        /**
         * Width, height, paper type, gap interval and rotate are primitive ints, so their columns
         * are NOT NULL and they are always bound.
         */
        public final static Property Width = new Property(3, int.class, "width", false, "WIDTH");
        public final static Property Height = new Property(4, int.class, "height", false, "HEIGHT");
        public final static Property PaperType = new Property(5, int.class, "paperType", false, "PAPER_TYPE");
        public final static Property PaperGapInterval = new Property(6, int.class, "paperGapInterval", false, "PAPER_GAP_INTERVAL");
        public final static Property Rotate = new Property(7, int.class, "rotate", false, "ROTATE");
        public final static Property Time = new Property(8, long.class, "time", false, "TIME");
        public final static Property Img = new Property(9, byte[].class, "img", false, "IMG");
        /**
         * A boolean kept in an INTEGER column as 1 or 0; the column name S_NVIEW is what queries
         * built from this Property will use.
         */
        public final static Property SNView = new Property(10, boolean.class, "sNView", false, "S_NVIEW");
    }

    public LabelDraftInfoTableDao(DaoConfig config) {
        super(config);
    }

    public LabelDraftInfoTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only NAME, DEVICE and IMG may hold NULL; the int, long and boolean fields map to NOT
        // NULL columns, so a row inserted by other SQL without them is rejected.
        db.execSQL("CREATE TABLE " + constraint + "\"LABEL_DRAFT_INFO_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT ," + // 1: name
                "\"DEVICE\" TEXT ," + // 2: device
                "\"WIDTH\" INTEGER NOT NULL ," + // 3: width
                "\"HEIGHT\" INTEGER NOT NULL ," + // 4: height
                "\"PAPER_TYPE\" INTEGER NOT NULL ," + // 5: paperType
                "\"PAPER_GAP_INTERVAL\" INTEGER NOT NULL ," + // 6: paperGapInterval
                "\"ROTATE\" INTEGER NOT NULL ," + // 7: rotate
                "\"TIME\" INTEGER NOT NULL ," + // 8: time
                "\"IMG\" BLOB ," + // 9: img
                "\"S_NVIEW\" INTEGER NOT NULL );"); // 10: sNView
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LABEL_DRAFT_INFO_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LabelDraftInfoTable entity) {
        // Clearing resets every parameter to NULL, which is how a null name, device or img reaches
        // the database, since those are skipped below.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        String device = entity.getDevice();
        if (device != null) {
            stmt.bindString(3, device);
        }
        // The int values widen to long for bindLong; bind index is ordinal plus one, so width at
        // ordinal 3 goes to parameter 4.
        stmt.bindLong(4, entity.getWidth());
        stmt.bindLong(5, entity.getHeight());
        stmt.bindLong(6, entity.getPaperType());
        stmt.bindLong(7, entity.getPaperGapInterval());
        stmt.bindLong(8, entity.getRotate());
        stmt.bindLong(9, entity.getTime());
        byte[] img = entity.getImg();
        if (img != null) {
            stmt.bindBlob(10, img);
        }
        // true becomes 1 and false 0, matching the check readEntity applies when reading the value
        // back.
        stmt.bindLong(11, entity.isSNView() ? 1L : 0L);
    }

    /**
     * Same bindings as the overload above for a raw SQLiteStatement; keep both in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, LabelDraftInfoTable entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        String device = entity.getDevice();
        if (device != null) {
            stmt.bindString(3, device);
        }
        stmt.bindLong(4, entity.getWidth());
        stmt.bindLong(5, entity.getHeight());
        stmt.bindLong(6, entity.getPaperType());
        stmt.bindLong(7, entity.getPaperGapInterval());
        stmt.bindLong(8, entity.getRotate());
        stmt.bindLong(9, entity.getTime());
        byte[] img = entity.getImg();
        if (img != null) {
            stmt.bindBlob(10, img);
        }
        stmt.bindLong(11, entity.isSNView() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public LabelDraftInfoTable readEntity(Cursor cursor, int offset) {
        // The boolean comes back as any non-zero value, so a stored 2 would also read as true; the
        // NOT NULL columns are read without isNull.
        LabelDraftInfoTable entity = new LabelDraftInfoTable( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.getInt(offset + 3),
                cursor.getInt(offset + 4),
                cursor.getInt(offset + 5),
                cursor.getInt(offset + 6),
                cursor.getInt(offset + 7),
                cursor.getLong(offset + 8),
                cursor.isNull(offset + 9) ? null : cursor.getBlob(offset + 9),
                cursor.getShort(offset + 10) != 0
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LabelDraftInfoTable entity, int offset) {
        // Fills an existing instance from the same column positions the constructor form uses.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDevice(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setWidth(cursor.getInt(offset + 3));
        entity.setHeight(cursor.getInt(offset + 4));
        entity.setPaperType(cursor.getInt(offset + 5));
        entity.setPaperGapInterval(cursor.getInt(offset + 6));
        entity.setRotate(cursor.getInt(offset + 7));
        entity.setTime(cursor.getLong(offset + 8));
        entity.setImg(cursor.isNull(offset + 9) ? null : cursor.getBlob(offset + 9));
        entity.setSNView(cursor.getShort(offset + 10) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(LabelDraftInfoTable entity, long rowId) {
        // Stores the row id SQLite assigned to _id so later updates and deletes can locate this
        // row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LabelDraftInfoTable entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LabelDraftInfoTable entity) {
        // Requires a non-null entity, as it calls getId directly.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
