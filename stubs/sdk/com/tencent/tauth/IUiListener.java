// Stand-in for the QQ connect SDK (not served here; no QQ app on this machine): the outcome of a
// QQ call.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
