package tv.athena.filetransfer.api;

import org.jetbrains.annotations.NotNull;

/**
 * One file part of an upload: mFile is the local path, mName the form field name.
 */
public final class Multipart {
    @NotNull
    public final String mFile;
    @NotNull
    public final String mFileName;
    @NotNull
    public final String mContentType;
    @NotNull
    public final String mName;

    public Multipart(@NotNull String mFile, @NotNull String mFileName, @NotNull String mContentType, @NotNull String mName) {
        this.mFile = mFile;
        this.mFileName = mFileName;
        this.mContentType = mContentType;
        this.mName = mName;
    }
}
