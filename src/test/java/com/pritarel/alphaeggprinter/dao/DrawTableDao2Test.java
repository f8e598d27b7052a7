/*
 * Robolectric tests of DrawTableDao2 and RealmHelper against the app's greenDAO database. Each
 * test saves rows and then calls forget, so the reads that follow must load from the database and
 * cannot return the saved objects. loadPens becomes a blocking call: its callback completes a
 * CompletableFuture, and the test waits up to five seconds.
 */
package com.pritarel.alphaeggprinter.dao;

import static org.junit.Assert.*;

import com.pritarel.alphaeggprinter.bean.*;
import com.pritarel.alphaeggprinter.widget.drawpadview.DrawPerPen;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.greenrobot.greendao.AbstractDao;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawTableDao2Test {

    /** Forgets the cached entities, so the next reads come from the database file. */
    private static void forget() {
        // detachAll clears each DAO's identity scope; without it the reads below would return the
        // very objects that were saved and prove nothing about the stored columns.
        for (AbstractDao<?, ?> dao : DrawTableDao2.getDaoSession().getAllDaos()) dao.detachAll();
    }

    @Test
    public void eachTableRoundTrips() {
        DrawTable draw = new DrawTable(384, 200, 2.5f, "[]", "/pics/a.png", 512);
        DrawTableDao2.save(draw);
        DrawTableDao2.save(new SubjectTable("Math", "icon_math", new byte[]{1, 2}));
        DrawTableDao2.save(new NoteSubjectTable("Notes", "icon_note", null));
        ErrorTable error = new ErrorTable(1000L, "Math", "remark", "pic-1");
        error.setErrorSubjectPicBlob(new byte[]{3});
        DrawTableDao2.save(error);
        // A null id lets the database assign one, which is read back through draft.id after
        // saving.
        LabelDraftInfoTable draft = new LabelDraftInfoTable(null, "label", "P1", 40, 30, 1, 2, 3, 99L, new byte[]{4}, true);
        DrawTableDao2.save(draft);
        MaterialClassifyInfoTable classify = new MaterialClassifyInfoTable();
        classify.setClassifyID(1049);
        classify.setNameSpanish("animales");
        RealmHelper.insert(classify);
        MaterialIconsTable icon = new MaterialIconsTable(1785L, 1049, "猫", "cat", null, null, "cat.png");
        RealmHelper.insert(icon);
        CustomScheduleTable schedule = new CustomScheduleTable();
        schedule.setScheduleName("week");
        DrawTableDao2.save(schedule);
        forget();

        DrawTable d = DrawTableDao2.findByPicName("/pics/a.png");
        // A different object proves the row was reloaded, not served from the cache that forget
        // cleared.
        assertNotSame(draw, d);
        assertEquals(draw.getT(), d.getT());
        // The e column is expected to come back as the text of the t value.
        assertEquals(String.valueOf(draw.getT()), d.getE());
        assertEquals(2.5f, d.getS(), 0f);
        assertEquals(512, d.getPm());
        assertArrayEquals(new byte[]{1, 2}, DrawTableDao2.findSubjectByName("Math").getErrorSubjectPicData());
        assertEquals(1, DrawTableDao2.countNoteSubjects());
        ErrorTable e = DrawTableDao2.getErrorById(1000L);
        assertEquals("remark", e.getErrorSubjectMore());
        assertArrayEquals(new byte[]{3}, e.getErrorSubjectPicBlob());
        LabelDraftInfoTable dr = DrawTableDao2.queryDraft(String.valueOf(draft.id));
        assertTrue(dr.isSNView());
        assertEquals(2, dr.getPaperGapInterval());
        assertEquals("animales", DrawTableDao2.queryAll(MaterialClassifyInfoTable.class).get(0).getNameSpanish());
        assertEquals(1, RealmHelper.getClassifyCount());
        // Properties.Id.eq builds the where condition, and 1785 is the id given to the icon above.
        assertEquals("cat.png", RealmHelper.queryFirst(MaterialIconsTable.class, MaterialIconsTableDao.Properties.Id.eq(1785)).fullName);
        assertEquals("week", DrawTableDao2.queryCustomScheduleTables().get(0).scheduleName);
    }

    @Test
    public void errorsAreCountedPerSubjectAndDeletedByTime() {
        DrawTableDao2.save(new ErrorTable(1L, "Math", "a", null));
        DrawTableDao2.save(new ErrorTable(2L, "Math", "b", null));
        DrawTableDao2.save(new ErrorTable(3L, "English", "c", null));

        // The first constructor value serves both deleteErrorByTime and getErrorById here, so
        // deleting 1 removes Math "a" and leaves "b" and English "c".
        DrawTableDao2.deleteErrorByTime(1L);
        forget();

        assertEquals(1, DrawTableDao2.countErrorsBySubject("Math"));
        assertEquals("b", DrawTableDao2.queryErrorsBySubject("Math").get(0).getErrorSubjectMore());
        assertNull(DrawTableDao2.getErrorById(1L));
        assertNotNull(DrawTableDao2.getErrorById(3L));
    }

    @Test
    public void savingARowWithAKeyReplacesIt() {
        SubjectTable subject = new SubjectTable("Math", "icon", null);
        DrawTableDao2.save(subject);
        // Saving the same object again after a change must update its row, not add a second Math
        // subject.
        subject.setErrorSubjectNum(7);
        DrawTableDao2.save(subject);
        forget();

        assertEquals(1, DrawTableDao2.countSubjects());
        assertEquals(7, DrawTableDao2.getAllSubjects().get(0).getErrorSubjectNum());
    }

    @Test
    public void pensAreReadUnlessTheyWentToASideFile() throws Exception {
        // The pen field holds JSON here: two pens, the first with pm 512.
        DrawTable inTable = new DrawTable(10, 10, 1f, "[{\"t\":1,\"pm\":512},{\"t\":2}]", "/a.png", 512);
        // The pen field holds a file path rather than JSON, which must yield an empty list.
        DrawTable inSideFile = new DrawTable(10, 10, 1f, "/b.png", "/b.png", 512);

        assertEquals(2, loadPens(inTable).size());
        assertEquals(512, loadPens(inTable).get(0).getPm());
        assertTrue(loadPens(inSideFile).isEmpty());
        // A null table also yields an empty list, still through the callback.
        assertTrue(loadPens(null).isEmpty());
    }

    private static List<DrawPerPen> loadPens(DrawTable table) throws Exception {
        // The callback may run on another thread, so the future carries the list back, and get
        // bounds the wait at five seconds.
        CompletableFuture<List<DrawPerPen>> pens = new CompletableFuture<>();
        DrawTableDao2.loadPens(table, (t, list) -> {
            assertSame(table, t);
            pens.complete(list);
        });
        return pens.get(5, TimeUnit.SECONDS);
    }
}
