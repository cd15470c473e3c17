/*
 * Checks RuntimeRationale's permission dialog under the "zh" locale. showRationale, hosted by a
 * TopPage, lists readable group names for the requested permissions. The two location permissions
 * collapse into one "位置信息" line, and CALL_PHONE becomes "电话". The positive button closes the
 * dialog and reaches execute, and the negative button on a second dialog reaches cancel, which
 * calls records in order.
 */
package com.selviro.yxp.utils;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.selviro.yxp.module.schedulingLine.TopPage;
import com.yanzhenjie.permission.RequestExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The "zh" qualifier selects the Chinese strings that the message assertion expects.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class RuntimeRationaleTest {
    /**
     * Appends each executor call by name, so the final string shows both which calls happened and
     * in what order.
     */
    private final StringBuilder calls = new StringBuilder();
    private final RequestExecutor executor = new RequestExecutor() {
        @Override
        public void execute() {
            calls.append("execute ");
        }

        @Override
        public void cancel() {
            calls.append("cancel ");
        }
    };

    private AlertDialog show() {
        // Every call builds a fresh TopPage, so each dialog has its own host.
        TopPage host = Robolectric.buildActivity(TopPage.class).setup().get();
        new RuntimeRationale().showRationale(host, Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE), executor);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void listsThePermissionsAndAnswersReachTheExecutor() {
        AlertDialog dialog = show();
        assertEquals("请允许以下权限，以便正常使用：\n\n位置信息\n电话",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The main looper is idled first so the dismissal has taken effect before isShowing is
        // read.
        assertFalse(dialog.isShowing());
        show().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one execute followed by one cancel shows that each button reached the executor
        // once.
        assertEquals("execute cancel ", calls.toString());
    }
}
