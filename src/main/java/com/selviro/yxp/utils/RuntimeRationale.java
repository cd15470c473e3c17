/*
 * Explains to the user why permissions are needed before the request goes on. showRationale turns
 * the permission names into readable text, one per line, and puts them into the rationale message.
 * The dialog cannot be cancelled by the back key or an outside touch, so the request only
 * continues or stops through one of its two buttons, and each button calls the executor.
 */
package com.selviro.yxp.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.selviro.yxp.R;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

public final class RuntimeRationale implements Rationale<List<String>> {
    @Override
    public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
        // The joined names fill the format argument of message_permission_rationale, so two
        // permissions appear as two lines in the message.
        String message = context.getString(R.string.message_permission_rationale,
                TextUtils.join("\n", Permission.transformText(context, permissions)));
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(R.string.title_dialog)
                .setMessage(message)
                .setPositiveButton(R.string.resume, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Continue to apply for permission.
                        executor.execute();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Users deny the permission, the method of canceling the authorization callback is actively called.
                        executor.cancel();
                    }
                })
                .show();
    }
}
