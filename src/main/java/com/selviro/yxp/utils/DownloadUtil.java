/*
 * Downloads a file from a URL into a "yxp" folder in public external storage, then opens it and
 * registers it with the media store. Nothing happens at all when external storage is not mounted.
 * The transfer is passed to x.http().get, and all work after it happens in the callback: onSuccess
 * opens and registers the file, and onError only shows a toast.
 */
package com.selviro.yxp.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DownloadUtil {
    public static void download(String downloadUrl, final Context context) throws UnsupportedEncodingException {
        //检测是否有SD卡
        final String FolderName = "yxp";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtil.info("开始下载");
            String downloadPicName = FileUriUtil.getName(downloadUrl);
            // A name longer than 30 characters is replaced by the current time in milliseconds,
            // which has no file extension.
            if (downloadPicName.length() > 30) {
                downloadPicName = System.currentTimeMillis() + "";
            }
            // 判断文件夹是否存在
            File dirFile = Environment.getExternalStoragePublicDirectory(FolderName);
            if (!dirFile.exists()) {
                //不存在则创建文件夹
                dirFile.mkdirs();
            }
            //判断文件是否存在
            File file = new File(Environment.getExternalStoragePublicDirectory(FolderName), downloadPicName);
            // An existing file with the same name is deleted first, so the new download does not
            // collide with it.
            if (file.exists()) {
                file.delete();
            }
            // Characters in the allowed set, including '%', ':' and '/', are left as they are, so
            // the URL structure and already escaped sequences survive; a space, for example,
            // becomes %20.
            String encode = Uri.encode(downloadUrl, "-![.:/,%?&=]");
            RequestParams requestParams = new RequestParams(encode);
            requestParams.addHeader("User-Agent", "mozilla");
            requestParams.setAutoRename(true);
            requestParams.setSaveFilePath(file.getPath());
            x.http().get(requestParams, new Callback.ProgressCallback<File>() {
                @Override
                public void onSuccess(File result) {
                    //刷新多媒体文件夹
                    FileOpenUtils.openFile(context, result);
                    try {
                        // Inserting the file as an image and sending the scan broadcast make it
                        // visible to media apps; an exception here is only printed and does not
                        // undo the download.
                        MediaStore.Images.Media.insertImage(context.getContentResolver(), result.getPath(), result.getName(), null);
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri uri = Uri.fromFile(result);
                        intent.setData(uri);
                        context.sendBroadcast(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToastUtil.info("文件下载失败");
                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onWaiting() {

                }

                @Override
                public void onStarted() {

                }

                @Override
                public void onLoading(long total, long current, boolean isDownloading) {

                }
            });
        }
    }
}
