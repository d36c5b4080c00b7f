package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK's sign-in callback (the SDK is served by no registry): the three
 * outcomes the app's listeners handle.
 */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
