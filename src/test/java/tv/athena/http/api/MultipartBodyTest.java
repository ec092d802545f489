/*
 * Checks that the MultipartBody constructor throws NullPointerException when the content type, the
 * part name or the file is null, with the third argument left null each time.
 */
package tv.athena.http.api;

import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.io.File;

public class MultipartBodyTest {

    @Test
    public void nullRequiredPartIsRefused() {
        File file = new File("log.zip");
        assertThrows(NullPointerException.class, () -> new MultipartBody(null, "file", null, file));
        assertThrows(NullPointerException.class, () -> new MultipartBody("application/zip", null, null, file));
        assertThrows(NullPointerException.class, () -> new MultipartBody("application/zip", "file", null, null));
    }
}
