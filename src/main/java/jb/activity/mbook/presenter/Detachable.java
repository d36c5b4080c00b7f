/*
 * Presenters implement this to release listeners when their view goes away.
 */
package jb.activity.mbook.presenter;

public interface Detachable {
    void detach();
}
