/*
 * Fetches and installs an app update described by an AppUpdateModel. downloadApk looks for the APK
 * in a public external folder. A missing file goes to startDownload, which queues it with the
 * system DownloadManager and records the task in SpUtil. An existing file that parses as a package
 * is checked against a server MD5 by checkMd5, then either opened by openFile or deleted and
 * downloaded again. Each path is built from the model's version code plus a UUID picked once per
 * instance, so the methods agree on the file only within one helper.
 */
package com.selviro.yxp.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.selviro.yxp.bean.AppUpdateModel;
import com.selviro.yxp.bean.FileMd5Bean;
import com.selviro.yxp.net.ApiCallback;
import com.selviro.yxp.net.ApiCaller;
import com.selviro.yxp.provider.MyFileProvider;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UpdateHelper {
    private DownloadManager downloadManager;
    private Context context;
    private AppUpdateModel model;
    /**
     * Id returned by enqueue, also saved under "update_download_id".
     */
    private long taskId;
    /**
     * Set only in the constructor, so every path built by one instance uses the same file name.
     */
    private String randomFileName;

    public UpdateHelper(Context context, AppUpdateModel model) {
        this.context = context;
        this.model = model;
        randomFileName= UUID.randomUUID().toString();
    }

    public void downloadApk() {
        // Created first so the existence check and any later download have a folder to use.
        File parent = Environment.getExternalStoragePublicDirectory("youxiangyueche");
        if (!parent.exists()) {
            parent.mkdirs();
        }

        // For version code "12" the name is "12" followed by the UUID and ".apk".
        File file = new File(Environment.getExternalStoragePublicDirectory("youxiangyueche"),model.getVERSION_CODE() + randomFileName + ".apk");

        if (file.exists()) {
            PackageInfo packageInfo = getApkInfo(context, file.getAbsolutePath());
            // A null result means the archive could not be parsed, such as a partial download, so
            // the file is discarded.
            if (packageInfo == null) {
                file.delete();
            } else {
                checkMd5(file);
            }
        } else {
            startDownload(file);
        }
    }

    private void checkMd5(final File file) {
        Map<String, String> params = new HashMap<String, String>();
        // Request parameters are AES-encrypted with the stored key
        params.put("versionCode", StringUtil.toUtf8(AESUtil.encryption(model.getVERSION_CODE(), SpUtil.getInstance().getString("aeskey"))));
        // Sends "1" as the type, encrypted the same way as the version code.
        params.put("type", StringUtil.toUtf8(AESUtil.encryption("1", SpUtil.getInstance().getString("aeskey"))));
        new ApiCaller().call("authentication.selectFileMD", params, FileMd5Bean.class, new ApiCallback<FileMd5Bean>() {
            @Override
            protected void onSuccess( FileMd5Bean fileMd5Bean) {
                String md5 =fileMd5Bean.getMd5();
                String fileMD5 = MD5Util.getFileMD5(file);
                // Compares the server hash with the local one; any mismatch, including a null
                // server value, deletes the file and queues a fresh download to the same name.
                if (fileMD5.equals(md5)) {
                    openFile(file, context);
                } else {
                    file.delete();
                    startDownload(file);
                }
            }
        });

    }
    public void openFile(File file, Context context) {

        Intent intent = new Intent();
        // Required because the given context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Set intent's file and MimeType
        intent.setAction(Intent.ACTION_VIEW);
        // Android 7.0 and above use a content URI from the file provider
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match the provider declared for this package; from Android 7.0 a
            // plain file URI in an intent throws, hence the content URI and the read grant.
            String authority = context.getApplicationContext().getPackageName() + ".myprovider";
            Uri uriForFile =MyFileProvider.getUriForFile(context,authority, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uriForFile, context.getContentResolver().getType(uriForFile));
        } else {
            intent.setDataAndType(Uri.fromFile(file), getMIMEType(file));
        }
        try {
            // If no app can handle the intent, the exception is caught and a short toast is shown
            // instead.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "没有找到打开此类文件的程序", Toast.LENGTH_SHORT).show();
        }
    }

    public String getMIMEType(File file) {
        String type = "";
        String name = file.getName();
        // Take files suffix name
        String end = name.substring(name.lastIndexOf(".") + 1, name.length()).toLowerCase();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        type = mime.getMimeTypeFromExtension(end);
        return type;
    }

    private void startDownload(File file) {
        // The destination below rebuilds the same name, so the file argument only supplies the
        // path saved to SpUtil.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(model.getAPP_URL()));
        request.setAllowedOverRoaming(true);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setVisibleInDownloadsUi(true);
        //如果我们希望下载的文件可以被系统的Downloads应用扫描到并管理，
        //我们需要调用Request对象的setVisibleInDownloadsUi方法，传递参数true.
        // 设置downLoad路径 和名称
        request.setDestinationInExternalPublicDir("youxiangyueche", model.getVERSION_CODE() + randomFileName + ".apk");
        //downloadManager为系统服务
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        //将下载请求加入下载队列，加入下载队列后会给该任务返回一个long型的id，
        //通过该id可以取消任务，重启任务、获取下载的文件等等
        taskId = downloadManager.enqueue(request);
        // 保存下载状态、任务id和文件路径
        SpUtil.getInstance().savaBoolean("update_download",true);
        // Flag, task id and path are persisted so they outlive this helper.
        SpUtil.getInstance().savaLong("update_download_id",taskId);
        SpUtil.getInstance().savaString("update_download_path",file.getAbsolutePath());
    }

    /**
     * 根据路径获取apk文件的信息
     * @param context
     * @param apkPath apk文件的路径
     * @return  返回获取到的apk的信息
     */
    private PackageInfo getApkInfo(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        // Returns the parsed info or null; the check below changes nothing.
        PackageInfo info = pm.getPackageArchiveInfo(apkPath,PackageManager.GET_ACTIVITIES);
        if (info != null) {
            return info;
        }

        return null;
    }
}
