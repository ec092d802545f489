package tv.athena.http.api;

import e.a2.s.e0;
import e.t;

import i.b.b.d_2;
import i.b.b.e_2;

import java.io.File;

/**
 * Body part in Multipart.
 */
@t
public final class MultipartBody implements IMultipartBody {

    @d_2
    public final String mContentType;

    @d_2
    public final String mName;

    @e_2
    public final String mFileName;

    @d_2
    public final File mFile;

    /**
     * All fields are final and set only here, so a part never changes after it is built.
     */
    public MultipartBody(@d_2 String mContentType, @d_2 String mName, @e_2 String mFileName, @d_2 File mFile) {
        e0.b(mContentType, "mContentType");
        e0.b(mName, "mName");
        e0.b(mFile, "mFile");
        this.mContentType = mContentType;
        this.mName = mName;
        this.mFileName = mFileName;
        this.mFile = mFile;
    }

    @d_2
    public final String getMContentType() {
        return mContentType;
    }

    @d_2
    public final String getMName() {
        return mName;
    }

    @e_2
    public final String getMFileName() {
        return mFileName;
    }

    @d_2
    public final File getMFile() {
        return mFile;
    }

    /**
     * The interface getters return the same fields as the getM* accessors above; getMimeType is
     * backed by mContentType.
     */
    @Override
    @d_2
    public String getMimeType() {
        return mContentType;
    }

    @Override
    @d_2
    public String getName() {
        return mName;
    }

    @Override
    @e_2
    public String getFileName() {
        return mFileName;
    }

    @Override
    @d_2
    public File getFile() {
        return mFile;
    }
}
