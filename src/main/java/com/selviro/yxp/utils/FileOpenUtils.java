/*
 * One static helper that hands a local file to another app through a content URI.
 */
package com.selviro.yxp.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.selviro.yxp.provider.MyFileProvider;

import java.io.File;

public class FileOpenUtils {

    /**
     * Opens the file with whatever app views its MIME type, through the app's file provider.
     */
    public static void openFile(Context context, File file) {
        String name = file.getName();
        // The text after the last dot, lower-cased, so "Report.PDF" looks up "pdf"; a name with no
        // dot uses the whole name as the extension.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
        // The authority must match the provider's manifest entry; getUriForFile throws for a file
        // outside its configured paths, and that call sits outside the try.
        Uri uri = MyFileProvider.getUriForFile(context, context.getPackageName() + ".myprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-Activity context start the viewer, and the read grant lets that app
        // open the URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, type);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.info("没有找到打开此类文件的程序");
        }
    }
}
