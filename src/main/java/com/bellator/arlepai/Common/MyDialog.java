/*
 * A titleless login prompt whose two buttons either open the login screen and close, or hand
 * control to an OnCallResult listener set before the buttons are tapped.
 */
package com.bellator.arlepai.Common;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;

import com.bellator.arlepai.R;
import com.bellator.arlepai.login.login;

/** The first-start prompt to log in: 去登录 opens the login screen, 以后再说 goes to the listener. */
public class MyDialog extends Dialog {
    private OnCallResult callResult;

    public interface OnCallResult {
        void onCancel();
    }

    public MyDialog(Context context) {
        super(context, R.style.edit_AlertDialog_style);
    }

    public void setCallBackListen(OnCallResult callResult) {
        this.callResult = callResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_login);
        Button btn_login = findViewById(R.id.btn_login);
        btn_login.setOnClickListener(v -> {
            getContext().startActivity(new Intent(getContext(), login.class));
            dismiss();
        });
        Button btn_cancel = findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(v -> {
            // With a listener set, the dialog is not cancelled here, so the listener must close it
            // itself. Without one, the dialog just cancels.
            if (callResult != null) callResult.onCancel();
            else cancel();
        });
    }
}
