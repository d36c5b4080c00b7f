/*
 * Callback that receives the stored user info object whenever UserInfoObservable delivers it.
 */
package com.obvino.account;

public interface UserInfoListener {
    void onUserInfoChanged(Object userInfo);
}
