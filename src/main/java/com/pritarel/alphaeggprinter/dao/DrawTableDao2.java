/*
 * Static facade over one greenDAO session for the app's tables. getDaoSession opens the database
 * lazily and reopens it whenever AppContext.getInstance returns a different object. Every other
 * method goes through it, either via the generic helpers (queryAll, queryWhere, queryFirst, count)
 * or directly. Entity-specific methods are thin queries on a single property, such as a subject
 * name, an error time or a picture name. All calls except loadPens run on the caller's thread and
 * hit the database synchronously.
 */
package com.pritarel.alphaeggprinter.dao;

import com.alibaba.fastjson.JSON;
import com.pritarel.alphaeggprinter.bean.CustomScheduleTable;
import com.pritarel.alphaeggprinter.bean.DrawTable;
import com.pritarel.alphaeggprinter.bean.ErrorTable;
import com.pritarel.alphaeggprinter.bean.LabelDraftInfoTable;
import com.pritarel.alphaeggprinter.bean.NoteSubjectTable;
import com.pritarel.alphaeggprinter.bean.SubjectTable;
import com.pritarel.alphaeggprinter.ui.AppContext;
import com.pritarel.alphaeggprinter.util.ThreadUtils;
import com.pritarel.alphaeggprinter.widget.drawpadview.DrawPerPen;

import org.greenrobot.greendao.query.WhereCondition;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's database, all static. One name per job: writes go through {@link #save(Object)}
 * (insert or replace by key), deletes through {@link #delete(Object)}.
 */
public class DrawTableDao2 {

    public static final String DB_NAME = "alphaegg.db";

    /**
     * The cached session; it is read and replaced only inside the synchronized getDaoSession.
     */
    private static DaoSession daoSession;
    /**
     * The application object the cached session was opened with; a different instance forces a new
     * session.
     */
    private static AppContext sessionOwner;

    public interface PensCallback {
        void onLoaded(DrawTable table, List<DrawPerPen> pens);
    }

    /** The session of the running application's database, opened on first use. */
    public static synchronized DaoSession getDaoSession() {
        // Compared by identity, not by equals. When AppContext.getInstance returns another object,
        // the session is rebuilt against it and the old one is simply replaced.
        if (daoSession == null || sessionOwner != AppContext.getInstance()) {
            sessionOwner = AppContext.getInstance();
            // On the first open, getWritableDb creates the file and the tables through
            // OpenHelper.onCreate.
            daoSession = new DaoMaster(new DaoMaster.OpenHelper(sessionOwner, DB_NAME).getWritableDb()).newSession();
        }
        return daoSession;
    }

    // ---- generic ----

    public static <T> List<T> queryAll(Class<T> cls) {
        return getDaoSession().loadAll(cls);
    }

    public static <T> List<T> queryWhere(Class<T> cls, WhereCondition cond) {
        // Returns an empty list, not null, when nothing matches.
        return getDaoSession().queryBuilder(cls).where(cond).list();
    }

    public static <T> List<T> queryWhereOr(Class<T> cls, WhereCondition cond1, WhereCondition cond2, WhereCondition... more) {
        // The signature requires at least two conditions; rows matching any of them are returned.
        return getDaoSession().queryBuilder(cls).whereOr(cond1, cond2, more).list();
    }

    /** The first row matching the condition, or null. */
    public static <T> T queryFirst(Class<T> cls, WhereCondition cond) {
        // limit(1) fetches at most one row. No order is given, so when several rows match, the
        // database decides which one comes back.
        List<T> list = getDaoSession().queryBuilder(cls).where(cond).limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    public static long count(Class<?> cls) {
        // getDao needs the class to be registered in DaoSession, or it throws.
        return getDaoSession().getDao(cls).count();
    }

    public static void save(Object entity) {
        // insertOrReplace keys on the entity's primary key: an existing row with that key is
        // overwritten, and a null key inserts a new row.
        getDaoSession().insertOrReplace(entity);
    }

    public static void delete(Object entity) {
        getDaoSession().delete(entity);
    }

    // ---- error book: subjects and errors ----

    public static List<SubjectTable> getAllSubjects() {
        return queryAll(SubjectTable.class);
    }

    public static SubjectTable findSubjectByName(String name) {
        // Names are matched exactly; when several subjects share a name, only the first is
        // returned.
        return queryFirst(SubjectTable.class, SubjectTableDao.Properties.ErrorSubjectName.eq(name));
    }

    public static long countSubjects() {
        return count(SubjectTable.class);
    }

    public static long countNoteSubjects() {
        return count(NoteSubjectTable.class);
    }

    public static List<ErrorTable> getAllErrors() {
        return queryAll(ErrorTable.class);
    }

    public static List<ErrorTable> queryErrorsBySubject(String subjectName) {
        return queryWhere(ErrorTable.class, ErrorTableDao.Properties.ErrorSubjectName.eq(subjectName));
    }

    /** The error whose time (its key in events) is given, or null. */
    public static ErrorTable getErrorById(long time) {
        // Looks the error up by ErrorSubjectTime, not by the primary key.
        return queryFirst(ErrorTable.class, ErrorTableDao.Properties.ErrorSubjectTime.eq(time));
    }

    public static int countErrorsBySubject(String subjectName) {
        // Counts in SQL without loading any rows; the long result is narrowed to int.
        return (int) getDaoSession().queryBuilder(ErrorTable.class)
                .where(ErrorTableDao.Properties.ErrorSubjectName.eq(subjectName)).count();
    }

    public static void deleteErrorByTime(long time) {
        // Deletes every error with that time one by one, so all rows sharing the time are removed.
        for (ErrorTable error : queryWhere(ErrorTable.class, ErrorTableDao.Properties.ErrorSubjectTime.eq(time))) {
            delete(error);
        }
    }

    // ---- drawings ----

    public static DrawTable findByPicName(String picName) {
        return queryFirst(DrawTable.class, DrawTableDao.Properties.PicName.eq(picName));
    }

    public static void deleteByPicName(String picName) {
        // Same pattern for drawings: every row with the picture name is removed.
        for (DrawTable table : queryWhere(DrawTable.class, DrawTableDao.Properties.PicName.eq(picName))) {
            delete(table);
        }
    }

    /**
     * Reads the pens of a drawing off the main thread and hands them on with the table; a missing
     * table or unreadable pens give an empty list.
     */
    public static void loadPens(DrawTable table, PensCallback callback) {
        // The callback runs on the ThreadUtils worker, not on the main thread, so UI work inside
        // it must be posted back.
        ThreadUtils.execute(() -> {
            List<DrawPerPen> pens = new ArrayList<>();
            if (table != null && table.getI() != null && !table.getI().equals(table.getPicName())) {
                try {
                    // parseArray may return null; that case and a parse error both end as an empty
                    // list.
                    pens = JSON.parseArray(table.getI(), DrawPerPen.class);
                } catch (RuntimeException e) {
                    pens = new ArrayList<>();
                }
            }
            callback.onLoaded(table, pens == null ? new ArrayList<>() : pens);
        });
    }

    // ---- label drafts ----

    /** The drafts, newest first. */
    public static List<LabelDraftInfoTable> queryDrafts() {
        // Newest first holds only while ids grow with each insert.
        return getDaoSession().queryBuilder(LabelDraftInfoTable.class).orderDesc(LabelDraftInfoTableDao.Properties.Id).list();
    }

    public static LabelDraftInfoTable queryDraft(String id) {
        // Long.valueOf throws NumberFormatException for a non-numeric id; a missing row gives
        // null.
        return getDaoSession().load(LabelDraftInfoTable.class, Long.valueOf(id));
    }

    /**
     * The cast holds because DaoSession registered a LabelDraftInfoTableDao for this class;
     * deleteByKey removes the row with that key.
     */
    public static void deleteById(Long draftId) {
        ((LabelDraftInfoTableDao) getDaoSession().getDao(LabelDraftInfoTable.class)).deleteByKey(draftId);
    }

    // ---- schedules ----

    public static List<CustomScheduleTable> queryCustomScheduleTables() {
        // Loads every schedule row, with no filter or order.
        return queryAll(CustomScheduleTable.class);
    }
}
