/*
 * Robolectric tests for the profile screen and its edit screens against a stub server. Each test
 * signs in, acts on the profile, and then checks three places: the app's prefs, the stub's users
 * array, and the views. The views are usually checked after waiting for a pref or a toast. The
 * photo test walks the pick, crop and upload results by hand, and the last test shows that phone
 * and email come back from the server once the prefs are cleared.
 */
package com.mp.phone.module.logic.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mp.phone.R;
import com.mp.phone.ServerRule;
import com.mp.phone.Waits;
import com.mp.phone.module.logic.main.MainActivity;
import com.mp.phone.module.logic.userset.UserSetActivity;
import com.mp.sharedandroid.util.PrefsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
    @Rule
    public final ServerRule stub = new ServerRule();

    @Test
    public void profileShowsAndChangesSex() throws Exception {
        stub.signIn("13800000000");
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // The email pref being set is the sign that the profile answer has arrived, because the
        // stub's user carries that address.
        Waits.until("profile", () -> "xiaoming@example.com".equals(PrefsUtil.get("email", "")));
        assertEquals("小明", ((TextView) profile.findViewById(R.id.tv_setNickname)).getText().toString());

        profile.findViewById(R.id.rl_sex).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView options = (ListView) picker.findViewById(R.id.listviewdialog);
        // Picks row 1 of the sex list. The expected value then appears both in the prefs and in
        // the stub's first user.
        options.performItemClick(null, 1, 1);
        Waits.until("saved", () -> "修改性别成功!".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("女", PrefsUtil.get("sex", ""));
        // Index 0 of users is the account that signIn used.
        assertEquals("女", stub.server().state().getAsJsonArray("users").get(0).getAsJsonObject().get("sex").getAsString());
    }

    @Test
    public void gradeListThatCannotBeFetchedSaysSo() throws Exception {
        stub.signIn("13800000000");
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        Waits.until("profile", () -> "xiaoming@example.com".equals(PrefsUtil.get("email", "")));
        // Stops the server only after the profile has loaded, so that the grade request is the one
        // that fails.
        stub.server().stop();
        profile.findViewById(R.id.rl_grade).performClick();
        Waits.until("error", () -> "获取年级列表失败!".equals(ShadowToast.getTextOfLatestToast()));
        // After the error no dialog, neither the picker nor a progress dialog, may remain on
        // screen.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertTrue(!shown.isShowing());
        }
    }

    @Test
    public void nicknameEditedOnItsOwnScreen() throws Exception {
        stub.signIn("13800000000");
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        profile.findViewById(R.id.rl_nickname).performClick();
        UserSetActivity edit = Robolectric.buildActivity(UserSetActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.et_content)).setText("小红");
        edit.findViewById(R.id.btn_save).performClick();
        Waits.until("saved", edit::isFinishing);

        assertEquals("小红", stub.server().state().getAsJsonArray("users").get(0).getAsJsonObject().get("trueName").getAsString());
        // The nickname screen finishing does not update the profile by itself. Running the main
        // looper's pending tasks lets the profile refresh before its text is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("小红", ((TextView) profile.findViewById(R.id.tv_setNickname)).getText().toString());
    }

    @Test
    public void photoFromAlbumIsCroppedAndUploaded() throws Exception {
        stub.signIn("13800000000");
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        Waits.until("profile", () -> "xiaoming@example.com".equals(PrefsUtil.get("email", "")));
        profile.findViewById(R.id.rl_photo).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listviewdialog)).performItemClick(null, 0, 0);
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File picture = new File(UserInfoActivity.HEAD_IMAGE_DIR, "album.jpg");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Writes a 300 x 300 JPEG into HEAD_IMAGE_DIR. The width check below expects the same
            // 300 pixels after upload and decoding.
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // Nothing performs the crop, so the test itself places the cropped file at temp.jpg in the
        // same directory before reporting success.
        Files.copy(picture.toPath(), new File(UserInfoActivity.HEAD_IMAGE_DIR, "temp.jpg").toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent());

        Waits.until("uploaded", () -> "修改成功~".equals(ShadowToast.getTextOfLatestToast()));
        String photo = stub.server().state().getAsJsonArray("users").get(0).getAsJsonObject().get("photo").getAsString();
        assertEquals(photo, PrefsUtil.get("photo", ""));
        // The stub keeps uploaded photos by id. The id stored on the user must exist there with
        // non-empty content.
        assertTrue(stub.server().state().getAsJsonObject("photos").get(photo).getAsString().length() > 0);
        ImageView shown = (ImageView) profile.findViewById(R.id.iv_photo);
        Waits.until("photo shown", () -> shown.getDrawable() instanceof BitmapDrawable);
        assertEquals(300, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        // A fresh MainActivity must also show the new photo in its header, with a drawable of
        // non-zero intrinsic width.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(profile, MainActivity.class).putExtra("isSkip", true)).setup().get();
        ImageView header = (ImageView) main.findViewById(R.id.iv_head);
        Waits.until("photo on the summary", () -> header.getDrawable() != null && header.getDrawable().getIntrinsicWidth() > 0);

        // Clears the toasts so that the wait below can only be met by the second upload.
        ShadowToast.reset();
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent());
        Waits.until("uploaded again", () -> "修改成功~".equals(ShadowToast.getTextOfLatestToast()));
        // Sending the same crop result again uploads a second photo, so the stub holds two entries
        // instead of replacing the first.
        assertEquals(2, stub.server().state().getAsJsonObject("photos").size());
    }

    @Test
    public void phoneAndEmailLastOnTheServer() throws Exception {
        stub.signIn("13800000000");
        // Each pair is a screen title and a new value. The title extra alone tells UserSetActivity
        // which field it edits.
        for (String[] edit : new String[][]{{"修改电话", "13900001111"}, {"修改邮箱", "ming@example.org"}}) {
            UserSetActivity screen = Robolectric.buildActivity(UserSetActivity.class,
                    new Intent().putExtra("title", edit[0])).setup().get();
            ((EditText) screen.findViewById(R.id.et_content)).setText(edit[1]);
            screen.findViewById(R.id.btn_save).performClick();
            Waits.until("saved", screen::isFinishing);
        }
        // Blanking the local copies means the profile can only show the new phone and email if it
        // reads them back from the server.
        PrefsUtil.put("mobile", "");
        PrefsUtil.put("email", "");

        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        TextView phone = (TextView) profile.findViewById(R.id.tv_setPhone);
        Waits.until("profile", () -> "13900001111".equals(phone.getText().toString()));
        assertEquals("ming@example.org", ((TextView) profile.findViewById(R.id.tv_setEmail)).getText().toString());
        // The row label is rl_phone's first child. The parent assertion checks that the phone
        // value sits in that same row.
        assertEquals("电话", ((TextView) ((ViewGroup) profile.findViewById(R.id.rl_phone)).getChildAt(0)).getText().toString());
        assertEquals(phone.getParent(), profile.findViewById(R.id.rl_phone));
    }
}
