/*
 * Builds a plain-text send intent locked to the Weibo package, with the app's share title as
 * subject and the given content followed by a space and the company website as text. If no
 * activity in that package takes the intent, the start throws and a toast asks the user to install
 * Weibo.
 */
package com.bellator.arlepai.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.bellator.arlepai.R;
import com.bellator.arlepai.login.Util;

/** Shares the text to Weibo through Android's share intent, addressed to the Weibo app. */
public class SinaShare {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    private final Context context;
    private final String content;

    public SinaShare(Context context, String content) {
        this.context = context;
        this.content = content;
    }

    public void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(WEIBO_PACKAGE);
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_app_title));
        intent.putExtra(Intent.EXTRA_TEXT, content + " " + context.getString(R.string.company_website));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Util.toastMessage(context, "请先安装微博");
        }
    }
}
