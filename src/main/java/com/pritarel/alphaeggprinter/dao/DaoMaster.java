/*
 * greenDAO entry point for the schema. It registers each DAO class so that its DaoConfig lands in
 * daoConfigMap, and newSession hands that map to a DaoSession. createAllTables issues one CREATE
 * per entity, and OpenHelper calls it when the database file is first created. The same eight DAOs
 * appear in both lists here and in DaoSession, so adding an entity means adding it in all three
 * places.
 */
package com.pritarel.alphaeggprinter.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both the master and the OpenHelper; the helper compares it with the stored version
     * to decide between create and upgrade.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists true, each statement uses IF NOT EXISTS, so calling this on an existing
        // database leaves the tables alone.
        DrawTableDao.createTable(db, ifNotExists);
        CustomScheduleTableDao.createTable(db, ifNotExists);
        SubjectTableDao.createTable(db, ifNotExists);
        NoteSubjectTableDao.createTable(db, ifNotExists);
        ErrorTableDao.createTable(db, ifNotExists);
        LabelDraftInfoTableDao.createTable(db, ifNotExists);
        MaterialClassifyInfoTableDao.createTable(db, ifNotExists);
        MaterialIconsTableDao.createTable(db, ifNotExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps a plain SQLiteDatabase in greenDAO's Database interface.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(DrawTableDao.class);
        registerDaoClass(CustomScheduleTableDao.class);
        registerDaoClass(SubjectTableDao.class);
        registerDaoClass(NoteSubjectTableDao.class);
        registerDaoClass(ErrorTableDao.class);
        registerDaoClass(LabelDraftInfoTableDao.class);
        registerDaoClass(MaterialClassifyInfoTableDao.class);
        registerDaoClass(MaterialIconsTableDao.class);
    }

    public DaoSession newSession() {
        // Session scope: within one session, loading the same key returns the same entity object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /** Creates all tables on first open. */
    public static class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // false is enough here, because onCreate runs only for a new, empty database.
            createAllTables(db, false);
        }
    }
}
