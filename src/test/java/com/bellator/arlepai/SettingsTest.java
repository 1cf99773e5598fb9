/*
 * Checks the settings screen set. Its list rows open agreement, about and photo screens or clear
 * the cache in place, and its logout button resets the stored user. open clicks a row, takes the
 * intent Robolectric recorded and builds the activity named in it, so each check runs against the
 * screen the row really starts.
 */
package com.bellator.arlepai;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellator.arlepai.Common.AppConstant;
import com.bellator.arlepai.UserInfo.SaveInstance;
import com.bellator.arlepai.UserInfo.StreamUtil;
import com.bellator.arlepai.UserInfo.UserInfoBean;
import com.bellator.arlepai.set.set;
import com.bellator.arlepai.set.show_download_Image;
import com.bellator.arlepai.set.showImage;
import com.bellator.arlepai.set.showfile;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks a settings row and starts the screen it asks for. */
    private static android.app.Activity open(set screen, int position) {
        ListView rows = screen.findViewById(R.id.lv_notice);
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        // performItemClick only records the start, so the target activity is built here from the
        // intent.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        try {
            // Loading the class by name lets any screen type be returned; asSubclass throws if the
            // named class is not an Activity.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            // An unknown class name fails the test.
            throw new AssertionError(e);
        }
    }

    @Test
    public void agreementsAboutAndPhotosOpen() throws Exception {
        set screen = Robolectric.buildActivity(set.class).setup().get();
        android.app.Activity wallet = open(screen, 0);
        assertTrue(wallet instanceof showfile);
        assertEquals("充值协议", text(wallet, R.id.txt_title));
        android.app.Activity photo = open(screen, 1);
        assertEquals("拍照服务协议", text(photo, R.id.txt_title));
        // The photo agreement's text must contain the per-photo fee clause.
        assertTrue(text(photo, R.id.tv).contains("每次与模型拍照扣除0.1元"));
        android.app.Activity about = open(screen, 2);
        assertTrue(about instanceof showImage);
        assertEquals("关于我们", text(about, R.id.txt_title));

        new File(AppConstant.photopath).mkdirs();
        // One empty .jpg in AppConstant.photopath gives a grid of one, so the photos screen lists
        // that folder when it opens.
        new FileOutputStream(AppConstant.photopath + "20260101_120000_000.jpg").close();
        android.app.Activity photos = open(screen, 3);
        assertTrue(photos instanceof show_download_Image);
        assertEquals(1, ((GridView) photos.findViewById(R.id.grid)).getAdapter().getCount());
    }

    @Test
    public void clearCacheShowsTheSizeThenEmptiesIt() throws Exception {
        File cached = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "tile.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // A 3 × 1024 byte file in the cache dir makes row 4 report 3.00KB, shown with two
            // decimals.
            out.write(new byte[3 * 1024]);
        }
        set screen = Robolectric.buildActivity(set.class).setup().get();
        ListView rows = screen.findViewById(R.id.lv_notice);
        android.view.View row = rows.getAdapter().getView(4, null, rows);
        assertEquals("3.00KB", ((TextView) row.findViewById(R.id.blank)).getText().toString());
        // The same row view is clicked and read again, because the click updates the view it was
        // given. Afterwards it reads 0K and the file is gone.
        rows.performItemClick(row, 4, 4);
        assertEquals("0K", ((TextView) row.findViewById(R.id.blank)).getText().toString());
        assertEquals("缓存已清理", toast());
        assertFalse(cached.exists());
    }

    @Test
    public void logoutClearsTheSavedUser() {
        login("wx-openid-alice");
        set screen = Robolectric.buildActivity(set.class).setup().get();
        screen.findViewById(R.id.btn_logout).performClick();
        assertTrue(screen.isFinishing());
        // SaveInstance still holds a user object, but with a null openId.
        assertNull(SaveInstance.getInstance().getUserInfo().openId);
        // The saved file is rewritten too, so a restart restores userId 0. AppConstant.mTencent is
        // also set to null.
        UserInfoBean saved = (UserInfoBean) StreamUtil.restoreObject(XApp.getCacheFile() + UserInfoBean.TAG);
        assertEquals(0, saved.userId);
        assertNull(AppConstant.mTencent);
    }
}
