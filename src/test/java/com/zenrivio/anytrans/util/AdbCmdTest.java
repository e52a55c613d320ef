package com.zenrivio.anytrans.util;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class AdbCmdTest {
    /** Writes far more to standard error than a pipe holds, then one line to standard output. */
    private static final String NOISY = "yes | head -c 200000 >&2; echo done";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test(timeout = 30000)
    public void commandArrayWithMuchStandardErrorReturnsItsOutput() {
        assertEquals(List.of("done"), new AdbCmd().excute(new String[]{"sh", "-c", NOISY}));
    }

    @Test(timeout = 30000)
    public void commandLineWithMuchStandardErrorReturnsItsOutput() throws Exception {
        File script = folder.newFile("noisy.sh");
        Files.write(script.toPath(), (NOISY + "\n").getBytes(StandardCharsets.UTF_8));
        assertEquals(List.of("done"), new AdbCmd().excute("sh " + script.getPath()));
    }
}
