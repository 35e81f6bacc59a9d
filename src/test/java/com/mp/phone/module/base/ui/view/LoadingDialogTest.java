/*
 * Checks that two LoadingDialogs made from one activity each keep their own tv_loading view.
 * Changing the text of one leaves the other's text as it was created.
 */
package com.mp.phone.module.base.ui.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.mp.phone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {
    @Test
    public void eachDialogKeepsItsOwnText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingDialog first = LoadingDialog.createLoadingDialog(activity, "加载中", R.drawable.uc_progressdialog_anim);
        LoadingDialog second = LoadingDialog.createLoadingDialog(activity, "上传中", R.drawable.uc_progressdialog_anim);
        // first is changed only after second exists, so a text view shared between the two would
        // show up as second reading the new text.
        first.setLoadingText("保存中");
        assertEquals("保存中", ((TextView) first.findViewById(R.id.tv_loading)).getText().toString());
        assertEquals("上传中", ((TextView) second.findViewById(R.id.tv_loading)).getText().toString());
    }
}
