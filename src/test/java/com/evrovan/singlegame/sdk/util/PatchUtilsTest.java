/*
 * Checks that PatchUtils.patch applies a binary diff. Its arguments are the old file's path, the
 * output path and the patch path, and it returns 0 on success. The resource patch must turn V1
 * into exactly V2, and a missing patch file must give a nonzero result and leave no output file.
 */
package com.evrovan.singlegame.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Plain JUnit: the native library needs no Android. */
public class PatchUtilsTest {
    /**
     * Gives each test a fresh directory that is deleted afterwards, so outputs never carry over
     * between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // patch/v1-v2.patch was made once with Debian's bsdiff from these two texts.
    private static final String V1 = "version=1\nname=game\nsize=100\n";
    /**
     * Differs from V1 in version and size and adds a line. The patch resource matches these exact
     * texts, so editing either one breaks the test.
     */
    private static final String V2 = "version=2\nname=game\nsize=120\nmd5=ab\n";

    @Test
    public void appliesBsdiffPatchAndFailsWithoutPatchFile() throws Exception {
        File old = tmp.newFile("v1");
        Files.write(old.toPath(), V1.getBytes(StandardCharsets.UTF_8));
        // The resource is resolved to a filesystem path, because patch takes paths rather than
        // streams.
        String patch = Paths.get(getClass().getResource("/patch/v1-v2.patch").toURI()).toString();
        File out = new File(tmp.getRoot(), "v2");

        assertEquals(0, PatchUtils.patch(old.getPath(), out.getPath(), patch));
        assertEquals(V2, new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));

        File none = new File(tmp.getRoot(), "none");
        // The patch path points at a file that does not exist in the fresh folder.
        assertNotEquals(0, PatchUtils.patch(old.getPath(), none.getPath(), tmp.getRoot() + "/missing.patch"));
        assertFalse(none.exists());
    }
}
