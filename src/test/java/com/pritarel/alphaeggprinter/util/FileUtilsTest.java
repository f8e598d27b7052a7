package com.pritarel.alphaeggprinter.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilsTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void recordedVideosAreListedByTheirNumberAndOthersLeftOut() throws Exception {
        for (String name : new String[]{"IMG_LE_10.mp4", "IMG_LE_9.mp4", "IMG_LE_100.mp4", "IMG_LE_5.jpg", "other.mp4"}) {
            Files.write(new File(dir.getRoot(), name).toPath(), new byte[]{1});
        }
        dir.newFile("IMG_LE_7.mp4");

        assertEquals(List.of("IMG_LE_9.mp4", "IMG_LE_10.mp4", "IMG_LE_100.mp4"), names(FileUtils.listLeImagesSorted(dir.getRoot().getPath(), true)));
        assertEquals(List.of("IMG_LE_100.mp4", "IMG_LE_10.mp4", "IMG_LE_9.mp4"), names(FileUtils.listLeImagesSorted(dir.getRoot().getPath(), false)));
    }

    private static List<String> names(List<String> paths) {
        List<String> names = new ArrayList<>();
        for (String path : paths) names.add(new File(path).getName());
        return names;
    }
}
