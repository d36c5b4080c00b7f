/*
 * Receives ad outcomes from AdManager as a numeric code and message.
 */
package jb.activity.mbook.ads;

public interface AdCallback {
    void onResult(int code, String msg);
}
