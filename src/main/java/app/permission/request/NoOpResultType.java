/*
 * Member-less class that implements the raw ResultType interface.
 */
package app.permission.request;

import app.permission.callback.ResultType;

public final class NoOpResultType implements ResultType {
}
