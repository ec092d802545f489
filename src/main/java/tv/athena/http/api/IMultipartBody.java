package tv.athena.http.api;

import e.t;

import i.b.b.d_2;
import i.b.b.e_2;

import java.io.File;

/**
 * Body part for form uploading
 */
@t
public interface IMultipartBody {

    /**
     * Holds the multipart MIME subtypes. The same-named interface fields below copy these values,
     * so either name gives the same string.
     */
    @t
    final class Companion {

        /**
         * These are compile-time constants, so using code gets the string inlined. Changing one
         * means recompiling its callers.
         */
        @d_2
        public static final String ALTERNATIVE = "multipart/alternative";

        @d_2
        public static final String DIGEST = "multipart/digest";

        @d_2
        public static final String FORM = "multipart/form-data";

        @d_2
        public static final String MIXED = "multipart/mixed";

        @d_2
        public static final String PARALLEL = "multipart/parallel";

        // Just for object of companion.
        public static final Companion $$INSTANCE = new Companion();
    }

    /**
     * MimeType.
     */
    @d_2
    String getMimeType();

    /**
     * Name of the part.
     */
    @d_2
    String getName();

    /**
     * Name of the file upload this part.
     */
    @e_2
    String getFileName();

    /**
     * File object.
     */
    @d_2
    File getFile();

    /**
     * MimeType Multipart/alternative
     */
    @d_2
    public static final String ALTERNATIVE = Companion.ALTERNATIVE;

    /**
     * MimeType Multipart/digest
     */
    @d_2
    public static final String DIGEST = Companion.DIGEST;

    /**
     * MimeType Multipart/form-data
     */
    @d_2
    public static final String FORM = Companion.FORM;

    /**
     * MimeType Multipart/mixed
     */
    @d_2
    public static final String MIXED = Companion.MIXED;

    /**
     * MimeType Multipart/parallel
     */
    @d_2
    public static final String PARALLEL = Companion.PARALLEL;
}
