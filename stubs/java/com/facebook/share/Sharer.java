// Stand-in for the Facebook SDK's com.facebook.share.Sharer.
package com.facebook.share;

public interface Sharer {
    /** A finished share; sharing through the app's send screen gives no post id. */
    final class Result {
    }
}
