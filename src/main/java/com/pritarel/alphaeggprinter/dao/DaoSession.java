/*
 * Builds one DAO per entity from the master's configs and registers it under its entity class, so
 * AbstractDaoSession's generic calls (loadAll, insertOrReplace, queryBuilder, delete) can find the
 * DAO for any entity object. Each config is cloned before its identity scope is set, so sessions
 * opened with different scope types do not share caches. Every DAO also receives this session.
 */
package com.pritarel.alphaeggprinter.dao;

import com.pritarel.alphaeggprinter.bean.CustomScheduleTable;
import com.pritarel.alphaeggprinter.bean.DrawTable;
import com.pritarel.alphaeggprinter.bean.ErrorTable;
import com.pritarel.alphaeggprinter.bean.LabelDraftInfoTable;
import com.pritarel.alphaeggprinter.bean.MaterialClassifyInfoTable;
import com.pritarel.alphaeggprinter.bean.MaterialIconsTable;
import com.pritarel.alphaeggprinter.bean.NoteSubjectTable;
import com.pritarel.alphaeggprinter.bean.SubjectTable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds one DAO per entity of the schema.
 */
public class DaoSession extends AbstractDaoSession {

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning leaves the master's config untouched. DaoMaster must have registered every class
        // used here; otherwise get returns null and clone fails.
        DaoConfig drawTableDaoConfig = daoConfigMap.get(DrawTableDao.class).clone();
        // The scope type decides caching: Session keeps one object per key, while None caches
        // nothing.
        drawTableDaoConfig.initIdentityScope(type);
        // Registering under the entity class lets getDao and the generic session methods look the
        // DAO up from an entity's class.
        registerDao(DrawTable.class, new DrawTableDao(drawTableDaoConfig, this));

        DaoConfig customScheduleTableDaoConfig = daoConfigMap.get(CustomScheduleTableDao.class).clone();
        customScheduleTableDaoConfig.initIdentityScope(type);
        registerDao(CustomScheduleTable.class, new CustomScheduleTableDao(customScheduleTableDaoConfig, this));

        DaoConfig subjectTableDaoConfig = daoConfigMap.get(SubjectTableDao.class).clone();
        subjectTableDaoConfig.initIdentityScope(type);
        registerDao(SubjectTable.class, new SubjectTableDao(subjectTableDaoConfig, this));

        DaoConfig noteSubjectTableDaoConfig = daoConfigMap.get(NoteSubjectTableDao.class).clone();
        noteSubjectTableDaoConfig.initIdentityScope(type);
        registerDao(NoteSubjectTable.class, new NoteSubjectTableDao(noteSubjectTableDaoConfig, this));

        DaoConfig errorTableDaoConfig = daoConfigMap.get(ErrorTableDao.class).clone();
        errorTableDaoConfig.initIdentityScope(type);
        registerDao(ErrorTable.class, new ErrorTableDao(errorTableDaoConfig, this));

        DaoConfig labelDraftInfoTableDaoConfig = daoConfigMap.get(LabelDraftInfoTableDao.class).clone();
        labelDraftInfoTableDaoConfig.initIdentityScope(type);
        registerDao(LabelDraftInfoTable.class, new LabelDraftInfoTableDao(labelDraftInfoTableDaoConfig, this));

        DaoConfig materialClassifyInfoTableDaoConfig = daoConfigMap.get(MaterialClassifyInfoTableDao.class).clone();
        materialClassifyInfoTableDaoConfig.initIdentityScope(type);
        registerDao(MaterialClassifyInfoTable.class, new MaterialClassifyInfoTableDao(materialClassifyInfoTableDaoConfig, this));

        DaoConfig materialIconsTableDaoConfig = daoConfigMap.get(MaterialIconsTableDao.class).clone();
        materialIconsTableDaoConfig.initIdentityScope(type);
        // Each entry is a separate key in the session's map, so the order of registration does not
        // matter.
        registerDao(MaterialIconsTable.class, new MaterialIconsTableDao(materialIconsTableDaoConfig, this));
    }
}
