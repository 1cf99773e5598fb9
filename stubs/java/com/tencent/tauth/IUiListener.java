// Stand-in for the QQ open SDK's IUiListener (not served by any registry): the answer of a QQ call.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
