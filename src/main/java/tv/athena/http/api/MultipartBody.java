/*
 * Immutable value for one multipart part: content type, part name, optional file name and the
 * file. The constructor rejects null for every argument except the file name. Each IMultipartBody
 * getter returns the same field as its getM counterpart, so getMimeType returns the content type.
 */
package tv.athena.http.api;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;

/**
 * Body part in Multipart.
 */
public final class MultipartBody implements IMultipartBody {

    @NotNull
    public final String mContentType;

    @NotNull
    public final String mName;

    @Nullable
    public final String mFileName;

    @NotNull
    public final File mFile;

    public MultipartBody(@NotNull String mContentType, @NotNull String mName, @Nullable String mFileName, @NotNull File mFile) {
        Intrinsics.checkNotNullParameter(mContentType, "mContentType");
        Intrinsics.checkNotNullParameter(mName, "mName");
        Intrinsics.checkNotNullParameter(mFile, "mFile");
        this.mContentType = mContentType;
        this.mName = mName;
        // The file name is the only field allowed to be null, and getFileName passes it through
        // unchanged.
        this.mFileName = mFileName;
        this.mFile = mFile;
    }

    @NotNull
    public final String getMContentType() {
        return mContentType;
    }

    @NotNull
    public final String getMName() {
        return mName;
    }

    @Nullable
    public final String getMFileName() {
        return mFileName;
    }

    @NotNull
    public final File getMFile() {
        return mFile;
    }

    @Override
    @NotNull
    public String getMimeType() {
        // Returns the stored content type as given; nothing here checks it against the Companion
        // MIME constants.
        return mContentType;
    }

    @Override
    @NotNull
    public String getName() {
        return mName;
    }

    @Override
    @Nullable
    public String getFileName() {
        return mFileName;
    }

    @Override
    @NotNull
    public File getFile() {
        return mFile;
    }
}
