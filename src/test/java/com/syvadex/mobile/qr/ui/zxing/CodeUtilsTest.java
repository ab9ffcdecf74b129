/*
 * parseCode returns null, not an exception, for a null path, a path with no file behind it, and a
 * file whose bytes are plain text rather than a picture.
 */
package com.syvadex.mobile.qr.ui.zxing;

import static org.junit.Assert.assertNull;

import com.syvadex.mobile.qr.ui.zxing.util.CodeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CodeUtilsTest {
    @Test
    public void noFileAndAFileThatIsNoImageGiveNoResult() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        assertNull(CodeUtils.parseCode(null));
        assertNull(CodeUtils.parseCode(new File(dir, "missing.png").getPath()));
        File text = new File(dir, "note.png");
        Files.write(text.toPath(), "not a picture".getBytes());
        assertNull(CodeUtils.parseCode(text.getPath()));
    }
}
