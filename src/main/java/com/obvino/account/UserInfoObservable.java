/*
 * Holds one shared user info object and a list of UserInfoListener, delivering the value to
 * listeners on the Android main thread through RxJava Flowables. addListener appends the listener
 * when its Flowable subscribes, then hands it the current value on the main thread if one exists.
 * Both notify methods walk the list and call each listener with the value, skipping every call
 * while it is null. Subclasses set userInfo directly.
 */
package com.obvino.account;

import java.util.ArrayList;
import java.util.Iterator;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import jb.activity.mbook.utils.log.Logger;

public class UserInfoObservable {
    /**
     * Read when each callback runs on the main thread, so a listener gets the value current at
     * delivery, not at the time of the request.
     */
    protected Object userInfo;
    /**
     * Adding the same listener twice leaves two entries, and each entry is called on notify.
     */
    private ArrayList<UserInfoListener> listeners = new ArrayList<UserInfoListener>();

    public void addListener(final UserInfoListener listener) {
        if (listener != null) {
            // With no subscribeOn, the list is changed on the calling thread; only the delivery of
            // the value moves to the main thread.
            Flowable.create(new FlowableOnSubscribe<Object>() {
                @Override
                public void subscribe(FlowableEmitter<Object> emitter) throws Exception {
                    listeners.add(listener);
                    emitter.onNext(0);
                }
            }, BackpressureStrategy.BUFFER)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) throws Exception {
                            if (userInfo != null) {
                                listener.onUserInfoChanged(userInfo);
                            }
                        }
                    });
        }
    }

    public void notifyListeners() {
        // Items come from the live list, and each callback runs on the main thread; any error
        // reaches the second consumer, which logs its message.
        Flowable.fromIterable((Iterable<?>) listeners)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        UserInfoListener listener = (UserInfoListener) o;
                        // While no user info is stored, listeners are skipped rather than called
                        // with null.
                        if (userInfo != null) {
                            listener.onUserInfoChanged(userInfo);
                        }
                    }
                }, new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        Throwable throwable = (Throwable) o;
                        Logger.log(throwable.getMessage());
                    }
                });
    }

    public void notifyListenersDelayed(int showMessageResId) {
        // Delivers exactly as notifyListeners does, listener by listener on the main thread.
        Flowable.fromIterable((Iterable<?>) listeners)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        UserInfoListener listener = (UserInfoListener) o;
                        if (userInfo != null) {
                            listener.onUserInfoChanged(userInfo);
                        }
                    }
                }, new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        Throwable throwable = (Throwable) o;
                        Logger.log(throwable.getMessage());
                    }
                });
    }

    public void removeListener(UserInfoListener listener) {
        // Returns early for a null or unknown listener; otherwise the loop removes every entry
        // identical to it, so duplicates all go.
        if (listener == null || listeners == null || !listeners.contains(listener)) {
            return;
        }

        Iterator<UserInfoListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            UserInfoListener temp = iterator.next();
            if (temp == listener) {
                iterator.remove();
            }
        }
    }
}
