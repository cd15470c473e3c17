/*
 * Runs the settings screen: it shows the installed version name, asks the server on every onStart
 * whether a newer build exists, and wires the version row to either a toast or the download link.
 * Logout, account closing and cache clearing each wait for a confirmation dialog. Account closing
 * first calls the server and then falls through to the same local logout, which wipes stored
 * preferences and WebView data, closes the screen and posts a LoginEvent on EventBus. A second tap
 * on the home button within two seconds closes the screen with result 999.
 */
package com.selviro.yxp;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selviro.yxp.activity.ActivityVersions;
import com.selviro.yxp.base.BaseActivity;
import com.selviro.yxp.bean.AppUpdateModel;
import com.selviro.yxp.event.LoginEvent;
import com.selviro.yxp.net.ApiCallback;
import com.selviro.yxp.net.ApiCaller;
import com.selviro.yxp.ui.CustomDialog;
import com.selviro.yxp.ui.CustomToast;
import com.selviro.yxp.utils.AppUtil;
import com.selviro.yxp.utils.SpUtil;
import com.selviro.yxp.utils.ToastUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_settings)
public class SettingsActivity extends BaseActivity {
    @ViewInject(R.id.title_bar)
    private View viewTitle;
    @ViewInject(R.id.settings_clear)
    private View viewClear;
    @ViewInject(R.id.settings_logout)
    private View viewLogout;

    @ViewInject(R.id.setting_lay_version)
    private View viewVersion;
    @ViewInject(R.id.settings_version)
    private TextView txtVersion;

    @ViewInject(R.id.settings_logoff)
    private View viewLogoff;

    @ViewInject(R.id.act_about_service)
    TextView txtService;

    @ViewInject(R.id.act_about_privacy)
    TextView txtPrivacy;

    @ViewInject(R.id.settings_version_hasnews)
    private TextView txtHasnews;

    /**
     * Time in ms of the last home tap that opened a double-tap window; it starts at 0, so the
     * first tap only records.
     */
    long clickedTime;

    private String passengerId;

    /**
     * Holds the dialog built by logout or clearCache; their button listeners dismiss through this
     * field when clicked, so each opening replaces the one stored before it.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields and @Event handlers; every view field is null until this
        // runs.
        x.view().inject(this);

        // The stored passenger id decides whether account actions are offered: with none stored,
        // the logout and account-closing rows are hidden.
        passengerId = SpUtil.getInstance().getString("passenger_id");
        if (!TextUtils.isEmpty(passengerId)) {
            viewLogout.setVisibility(View.VISIBLE);
            viewLogoff.setVisibility(View.VISIBLE);
        } else {
            viewLogout.setVisibility(View.GONE);
            viewLogoff.setVisibility(View.GONE);
        }

        // Lets link spans inside the service and privacy texts respond to taps.
        txtService.setMovementMethod(LinkMovementMethod.getInstance());
        txtPrivacy.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    protected void onStart() {
        // Runs on every return to the screen, so the version text and the server check refresh
        // each time, not only on creation.
        super.onStart();
        txtVersion.setText(getVersionName());
        checkVersion();
    }

    @Event(R.id.settings_history_version)
    private void history(View view) {
        startActivity(new Intent(getApplicationContext(), ActivityVersions.class));
    }

    @Event(R.id.settings_back)
    private void back(View view) {
        finish();
    }

    /**
     * 退出登录
     */
    @Event(R.id.settings_logout)
    private void logout(View view) {
        // Confirming clears local login state only; no server call is made for logout.
        dialog = new CustomDialog.Builder(this).cancelTouchout(false)
                .view(R.layout.dialog_logout)
                .style(R.style.DialogTheme)
                .addViewOnclick(R.id.dialog_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                })
                .addViewOnclick(R.id.dialog_confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        doLogout();
                        dialog.dismiss();
                    }
                })
                .build();
        dialog.show();
    }

    /**
     * 注销
     */
    @Event(R.id.settings_logoff)
    private void logoff(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this, R.style.MyCommonDialog);
        View alertView = LayoutInflater.from(SettingsActivity.this).inflate(R.layout.dialog_logoff, null);
        final TextView txtConfirm = alertView.findViewById(R.id.dialog_confirm);
        builder.setView(alertView);
        // A local dialog, so the shared dialog field is left untouched here.
        final AlertDialog dialog = builder.create();
        alertView.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        alertView.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogoff();
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        // Counts five seconds down on the confirm label: onTick gets the remaining ms, so at 4990
        // ms left it shows 4+1 = 5 and at 990 ms it shows 1. When the timer ends, the label loses
        // its number, turns white and is enabled.
        new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long l) {
                long time = (l / 1000) + 1;
                txtConfirm.setText("确定(" + time + ")");
            }

            @Override
            public void onFinish() {
                txtConfirm.setText("确定");
                txtConfirm.setEnabled(true);
                txtConfirm.setTextColor(getResources().getColor(R.color.white));
            }
        }.start();

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void doLogoff() {
        Map<String, String> params = new HashMap<>();
        // The stored id goes through encry before it is sent.
        params.put("passengerId", encry(SpUtil.getInstance().getString("passenger_id")));

        // Local logout runs only after the server accepts the account closing; on failure the
        // screen stays open and the error message is shown as a toast.
        new ApiCaller().call("passengerAuth.logOffAuth", params, String.class, new ApiCallback<String>() {
            @Override
            protected void onSuccess(String success) {
                doLogout();
            }

            @Override
            protected void onFailure(Throwable ex, String errMsg) {
                super.onFailure(ex, errMsg);

                ToastUtil.info(errMsg);
            }
        });
    }

    /**
     * 清除缓存
     */
    @Event(R.id.settings_clear)
    private void clearCache(View view) {
        dialog = new CustomDialog.Builder(this).cancelTouchout(false)
                .view(R.layout.dialog_clearcache)
                .style(R.style.DialogTheme)
                .addViewOnclick(R.id.dialog_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                })
                .addViewOnclick(R.id.dialog_confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        doClearCache();
                        dialog.dismiss();
                    }
                })
                .build();
        dialog.show();
    }

    /**
     * 注销登录
     */
    private void doLogout() {
        // Local state is wiped first; then the screen closes and a LoginEvent with code 2 is
        // posted for subscribers.
        SpUtil.getInstance().clearCache();
        clearWebviewCache();
        finish();
        EventBus.getDefault().post(new LoginEvent(2));
    }

    /**
     * Removes only WebView data; stored preferences and the login stay, unlike doLogout.
     */
    public void doClearCache() {
        clearWebviewCache();
        CustomToast.getToast().show(getApplicationContext(), null, "清理成功");

        finish();
    }

    private void clearWebviewCache() {
        // Errors from deleting the databases are caught, so the file cleanup below still runs.
        try {
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }

        File webViewCacheDir = new File(this.getCacheDir().getAbsolutePath() + "/webviewCache");
        if (webViewCacheDir.exists()) {
            // Context.deleteFile() rejects paths with separators, so delete directly
            File[] cacheFiles = webViewCacheDir.listFiles();
            if (cacheFiles != null) {
                // Only direct children are deleted. File.delete removes a directory only when it
                // is empty, so a child folder that still holds files stays, and then webviewCache
                // stays as well.
                for (File cacheFile : cacheFiles) {
                    cacheFile.delete();
                }
            }
            webViewCacheDir.delete();
        }
    }

    @Event(R.id.settings_home)
    private void toHomePage(View view) {
        long currTime = System.currentTimeMillis();
        // Example: clickedTime is 0 and a tap at T records T. A tap at T+1500 falls within 2000 ms
        // and closes the screen with result 999, while a tap at T+2500 opens a new window instead.
        if (currTime - clickedTime > 2000) {
            clickedTime = currTime;
        } else {
            setResult(999);
            finish();
        }
    }

    private void checkVersion() {
        Map<String, String> params = new HashMap<>();
        // appType is sent through encry. Failures fall to ApiCallback's own handling, so the
        // version row keeps whatever listener it had.
        params.put("appType", encry("1"));

        new ApiCaller().call("appversion.appVersionPassenger", params, AppUpdateModel.class, new ApiCallback<AppUpdateModel>() {
            @Override
            protected void onSuccess(AppUpdateModel appUpdateModel) {
                showVersion(appUpdateModel);
            }
        });
    }

    private void showVersion(final AppUpdateModel appUpdateModel) {
        // AppUtil compares the server VERSION_CODE; the news badge shows only when the check says
        // this is not the latest build.
        boolean isLastestVersion = AppUtil.isLastestVersion(appUpdateModel.getVERSION_CODE());

        txtHasnews.setVisibility(isLastestVersion ? View.GONE : View.VISIBLE);

        if (isLastestVersion) {
            viewVersion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getApplication(), "当前已经是最新版本", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            viewVersion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands APP_URL from the server response to whichever app can view it.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(appUpdateModel.getAPP_URL());
                    intent.setData(uri);
                    startActivity(intent);
                }
            });
        }
    }

    private String getVersionName() {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo = null;
        // Falls back to an empty string when the package lookup fails.
        String version = "";
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }
}
