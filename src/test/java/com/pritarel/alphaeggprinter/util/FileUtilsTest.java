/*
 * Checks two FileUtils behaviours against a JUnit temporary folder. listLeImagesSorted must pick
 * out the IMG_LE_ videos and order them by their number in both directions. createFileWithParents
 * must return false within five seconds when a parent folder would have to be made under a plain
 * file.
 */
package com.pritarel.alphaeggprinter.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void recordedVideosAreListedByTheirNumberAndOthersLeftOut() throws Exception {
        // As numbers 9 < 10 < 100, though as text "10" and "100" sort before "9". The .jpg and the
        // name without the prefix must be left out.
        for (String name : new String[]{"IMG_LE_10.mp4", "IMG_LE_9.mp4", "IMG_LE_100.mp4", "IMG_LE_5.jpg", "other.mp4"}) {
            Files.write(new File(dir.getRoot(), name).toPath(), new byte[]{1});
        }
        // An empty IMG_LE_7.mp4, which must not be listed either.
        dir.newFile("IMG_LE_7.mp4");

        assertEquals(List.of("IMG_LE_9.mp4", "IMG_LE_10.mp4", "IMG_LE_100.mp4"), names(FileUtils.listLeImagesSorted(dir.getRoot().getPath(), true)));
        assertEquals(List.of("IMG_LE_100.mp4", "IMG_LE_10.mp4", "IMG_LE_9.mp4"), names(FileUtils.listLeImagesSorted(dir.getRoot().getPath(), false)));
    }

    @Test
    public void aFileUnderAFolderThatCannotBeMadeFailsAtOnce() throws Exception {
        File plain = dir.newFile("plain");
        FileUtils files = FileUtils.getInstance();
        // Runs on a daemon thread with a 5 s timeout, so a call that never returns fails the test
        // instead of hanging the run.
        FutureTask<Boolean> create = new FutureTask<>(() -> files.createFileWithParents(new File(plain, "a/b/c.jpg")));
        Thread worker = new Thread(create);
        worker.setDaemon(true);
        worker.start();
        assertFalse(create.get(5, TimeUnit.SECONDS));
    }

    private static List<String> names(List<String> paths) {
        List<String> names = new ArrayList<>();
        for (String path : paths) names.add(new File(path).getName());
        return names;
    }
}
