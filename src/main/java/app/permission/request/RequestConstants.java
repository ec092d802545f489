/*
 * Empty final class in the request package; it declares no constants.
 */
package app.permission.request;

public final class RequestConstants {

}
