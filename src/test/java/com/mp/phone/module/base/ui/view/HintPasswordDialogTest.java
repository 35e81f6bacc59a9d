/*
 * Exercises HintPasswordDialog through its builder calls and the views of the shown dialog, always
 * calling create() before the setters and show(). The first test sets a title, a hint and one
 * positive button. It expects a visible password field and a hidden negative button, clear text
 * after the eye icon is clicked, and the typed text delivered by the positive button, which also
 * dismisses. The second shows the dialog with nothing set and expects the default title, a hidden
 * edit area and an OK button that still dismisses.
 */
package com.mp.phone.module.base.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.mp.phone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HintPasswordDialogTest {

    @Test
    public void passwordPromptShowsTogglesAndConfirms() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous listener hand a value back, since it can only
        // capture effectively final locals.
        final String[] confirmed = new String[1];
        final HintPasswordDialog prompt = new HintPasswordDialog(activity).create();
        prompt.setTitle("连接网络").setPasswordHint("请输入密码")
                .setPositiveButton("连接", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmed[0] = prompt.getPassword();
                    }
                }).show();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText password = (EditText) dialog.findViewById(R.id.et_password);
        assertEquals(View.VISIBLE, password.getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_neg).getVisibility());

        dialog.findViewById(R.id.img_pwd).performClick();
        // One click on img_pwd turns the field into plain text with the visible-password
        // variation, so the typed password shows in clear.
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT, password.getInputType());

        password.setText("12345678");
        dialog.findViewById(R.id.btn_pos).performClick();
        assertEquals("12345678", confirmed[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withoutTitleOrButtonsFallsBackToPromptAndOk() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new HintPasswordDialog(activity).create().show();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("提示", ((android.widget.TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
        // With no password hint set, the whole edit area stays GONE.
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_edit).getVisibility());
        dialog.findViewById(R.id.btn_pos).performClick();
        assertFalse(dialog.isShowing());
    }
}
