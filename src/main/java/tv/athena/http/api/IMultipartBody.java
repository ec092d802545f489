package tv.athena.http.api;


import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;

/**
 * Body part for form uploading
 */
public interface IMultipartBody {

    /**
     * Holds the multipart MIME subtypes. The same-named interface fields below copy these values,
     * so either name gives the same string.
     */
    final class Companion {

        /**
         * These are compile-time constants, so using code gets the string inlined. Changing one
         * means recompiling its callers.
         */
        @NotNull
        public static final String ALTERNATIVE = "multipart/alternative";

        @NotNull
        public static final String DIGEST = "multipart/digest";

        @NotNull
        public static final String FORM = "multipart/form-data";

        @NotNull
        public static final String MIXED = "multipart/mixed";

        @NotNull
        public static final String PARALLEL = "multipart/parallel";

        // Just for object of companion.
        public static final Companion $$INSTANCE = new Companion();
    }

    /**
     * MimeType.
     */
    @NotNull
    String getMimeType();

    /**
     * Name of the part.
     */
    @NotNull
    String getName();

    /**
     * Name of the file upload this part.
     */
    @Nullable
    String getFileName();

    /**
     * File object.
     */
    @NotNull
    File getFile();

    /**
     * MimeType Multipart/alternative
     */
    @NotNull
    public static final String ALTERNATIVE = Companion.ALTERNATIVE;

    /**
     * MimeType Multipart/digest
     */
    @NotNull
    public static final String DIGEST = Companion.DIGEST;

    /**
     * MimeType Multipart/form-data
     */
    @NotNull
    public static final String FORM = Companion.FORM;

    /**
     * MimeType Multipart/mixed
     */
    @NotNull
    public static final String MIXED = Companion.MIXED;

    /**
     * MimeType Multipart/parallel
     */
    @NotNull
    public static final String PARALLEL = Companion.PARALLEL;
}
