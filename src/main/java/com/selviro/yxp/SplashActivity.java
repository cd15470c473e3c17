/*
 * Shows the launch screen: it draws the version name and a splash image whose path comes from the
 * server, then after two seconds either opens the main screen or first asks for privacy consent.
 * The image path is kept in SpUtil. A background ImageThread checks Glide's cache for the new and
 * previous images and posts its choice to mHandler on the main thread; when the new image is not
 * cached, it also fetches it so a later launch can show it. The delayed next step is scheduled in
 * onStart and withdrawn in onStop. Agreeing records consent and opens MainActivity; rejecting only
 * closes the screen.
 */
package com.selviro.yxp;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.selviro.yxp.base.BaseActivity;
import com.selviro.yxp.bean.PrivacyModel;
import com.selviro.yxp.bean.SplashImageModel;
import com.selviro.yxp.net.ApiCallback;
import com.selviro.yxp.net.ApiCaller;
import com.selviro.yxp.utils.GlideUtil;
import com.selviro.yxp.utils.NetworkUtil;
import com.selviro.yxp.utils.SpUtil;

import java.util.HashMap;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_splash)
public class SplashActivity extends BaseActivity {
    @ViewInject(R.id.splash_logo)
    ImageView imgLogo;

    @ViewInject(R.id.splash_img)
    ImageView imgSplash;

    @ViewInject(R.id.splash_version)
    TextView txtVer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        x.view().inject(this);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        initView();

        getSplashImg();
    }

    private void initView() {
        String version = getVersionName();
        if (!TextUtils.isEmpty(version)) {
            txtVer.setText(version);
        }

        // Shows the image saved on an earlier launch right away. The same path is passed as both
        // new and old, so it is drawn only if Glide has it cached; otherwise it is downloaded for
        // the next launch. The logo is made visible in both branches.
        String imgOld = SpUtil.getInstance().getString("splash_img");
        if (!TextUtils.isEmpty(imgOld)) {
            loadImg(imgOld, imgOld);

            imgLogo.setVisibility(View.VISIBLE);
        } else {
            imgLogo.setVisibility(View.VISIBLE);
        }
    }

    private String getVersionName() {
        PackageManager packageManager = getPackageManager();
        // getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo = null;
        String version = "";
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            version = packInfo.versionName;
        } catch (Exception e) {
        }
        return version;
    }

    private void getSplashImg() {
        HashMap<String, String> params = new HashMap<>();

        // Sent with empty params; the server answers with the current splash image path.
        new ApiCaller().call("authentication.passengerStartImg", params, SplashImageModel.class, new ApiCallback<SplashImageModel>() {
            @Override
            protected void onSuccess(SplashImageModel data) {
                String imgOld = SpUtil.getInstance().getString("splash_img");
                String imgNew = data.getImgPath();

                // Only a changed path is saved and loaded, with the previous path as the fallback;
                // an unchanged path was already handled by initView.
                if (!TextUtils.equals(imgOld, imgNew)) {
                    SpUtil.getInstance().savaString("splash_img", imgNew);
                    loadImg(imgNew, imgOld);

                }
            }

            @Override
            protected void onFailure(Throwable ex, String errMsg) {
                super.onFailure(ex, errMsg);
            }
        });
    }

    private void loadImg(String imgNew, String imgOld) {
        new ImageThread(imgNew, imgOld).start();
    }

    /**
     * Runs on the main thread and takes ImageThread's result. For what 1 and 2, obj carries the
     * URL to draw into imgSplash; what 3 means neither image was cached, so only the logo shows.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                case 2:
                    imgLogo.setVisibility(View.VISIBLE);
                    Glide.with(getApplicationContext()).load(GlideUtil.addHeader(msg.obj.toString())).into(imgSplash);
                    break;
                case 3:
                default:
                    imgLogo.setVisibility(View.VISIBLE);

                    break;
            }
        }
    };

    /**
     * Kept as a single instance so onStop can remove exactly the callback that sleepFor posted.
     */
    private final Runnable nextTask = new Runnable() {
        @Override
        public void run() {
            next();
        }
    };

    /**
     * Set once the consent dialog shows; it stays until agree or reject closes the screen.
     */
    private AlertDialog privacyDialog;

    @Override
    protected void onStart() {
        super.onStart();
        if (privacyDialog == null) {
            sleepFor();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A call to next still waiting is taken back; the next onStart schedules it again.
        mHandler.removeCallbacks(nextTask);
    }

    private void sleepFor() {
        // Each onStart before the consent dialog schedules its own call to next after 2000 ms.
        mHandler.postDelayed(nextTask, 2000);
    }

    /**
     * Compares the server's linkId with the stored privacy_version. A match skips the dialog and
     * goes straight to MainActivity; any other value shows the agreement in a WebView dialog. A
     * null response or a failure leaves the screen as it is.
     */
    protected void checkPrivacy() {
        HashMap<String, String> map = new HashMap<>();
        new ApiCaller().call("authentication.agreement", map, PrivacyModel.class, new ApiCallback<PrivacyModel>() {
            @Override
            protected void onSuccess(PrivacyModel data) {
                if (data != null) {
                    if (data.getLinkId().equals(SpUtil.getInstance().getString("privacy_version"))) {
                        agree(data);
                    } else {
                        showPrivacy(data);
                    }
                }
            }

            @Override
            protected void onFailure(Throwable ex, String errMsg) {
                super.onFailure(ex, errMsg);
            }
        });
    }

    private void showPrivacy(final PrivacyModel data) {
        AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this, R.style.MyCommonDialog);
        View alertView = LayoutInflater.from(SplashActivity.this).inflate(R.layout.popup_privacy, null);
        WebView webView = alertView.findViewById(R.id.pop_privacy_webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);

        webView.setWebContentsDebuggingEnabled(false);

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());

        webView.loadUrl(data.getLink());

        builder.setView(alertView);
        final AlertDialog dialog = builder.create();
        alertView.findViewById(R.id.pop_privacy_reject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                reject();
            }
        });
        alertView.findViewById(R.id.pop_privacy_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                agree(data);
            }
        });
        // Back presses don't close it, so only agree or reject leave the dialog.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void next() {
        // The agree_privacy flag is set by agree(), so later launches skip the consent dialog.
        if (SpUtil.getInstance().getBoolean("agree_privacy")) {
            agree();
        } else {
            showPrivacy();
        }
    }

    private void showPrivacy() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
        View alertView = LayoutInflater.from(SplashActivity.this).inflate(R.layout.popup_privacy_new, null);
        builder.setView(alertView);
        final AlertDialog dialog = builder.create();
        // Storing the dialog stops onStart from posting another call to next while it is open.
        privacyDialog = dialog;

        TextView txtPrivacy = alertView.findViewById(R.id.pop_privacy_content);
        txtPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        stripUnderlines(txtPrivacy);

        alertView.findViewById(R.id.pop_privacy_reject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                reject();
            }
        });
        alertView.findViewById(R.id.pop_privacy_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                agree();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    private void reject() {
        // Nothing is stored, so the consent dialog returns on the next launch.
        finish();
    }

    private void agree() {
        // Consent is stored before the proxy check; a Wi-Fi proxy only adds a warning toast and
        // does not stop the main screen from opening.
        SpUtil.getInstance().savaBoolean("agree_privacy", true);

        if (NetworkUtil.isWifiProxy(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), "当前网络环境不安全，请谨慎使用。", Toast.LENGTH_SHORT).show();
        }
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }

    private void agree(PrivacyModel data) {
        // Stores which agreement version was accepted, so checkPrivacy skips the dialog until the
        // server's linkId changes.
        SpUtil.getInstance().savaString("privacy_version", data.getLinkId());


        if (NetworkUtil.isWifiProxy(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), "当前网络环境不安全，请谨慎使用。", Toast.LENGTH_SHORT).show();
        }
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }

    /**
     * Runs off the main thread because submit().get() blocks until Glide answers.
     */
    class ImageThread extends Thread {
        private String newUrl;
        private String oldUrl;

        ImageThread(String newUrl, String oldUrl) {
            this.newUrl = newUrl;
            this.oldUrl = oldUrl;
        }

        @Override
        public void run() {
            Message msg = new Message();
            Drawable newImg = null;
            Drawable oldImg = null;
            try {
                // onlyRetrieveFromCache makes a cache miss fail instead of downloading; the empty
                // catch turns any failure into null.
                newImg = Glide.with(getApplicationContext()).load(GlideUtil.addHeader(newUrl)).apply(new RequestOptions().onlyRetrieveFromCache(true)).submit().get();
            } catch (Exception e) {

            }

            try {
                oldImg = Glide.with(getApplicationContext()).load(GlideUtil.addHeader(oldUrl)).apply(new RequestOptions().onlyRetrieveFromCache(true)).submit().get();
            } catch (Exception e) {

            }

            // New image cached gives what 1 with newUrl. Only the old one cached gives what 2 with
            // oldUrl, and neither gives what 3. In both cases where the new image misses,
            // downloadOnly puts it in the cache for a later launch.
            if (newImg == null) {
                if (oldImg == null) {
                    msg.what = 3;
                    msg.obj = "";
                    Glide.with(getApplicationContext()).load(GlideUtil.addHeader(newUrl)).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                } else {
                    msg.what = 2;
                    msg.obj = oldUrl;
                    Glide.with(getApplicationContext()).load(GlideUtil.addHeader(newUrl)).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                }
            } else {
                msg.what = 1;
                msg.obj = newUrl;
            }

            // Handing the result to mHandler moves the view work back to the main thread.
            mHandler.sendMessage(msg);
        }
    }

    private void stripUnderlines(TextView textView) {
        // Changes only text that already holds spans; plain strings are left as they are.
        if (textView == null || !(textView.getText() instanceof Spannable)) return;
        Spannable s = (Spannable) textView.getText();
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
            // Each link span is swapped in place for an underline-free one with the same URL and
            // range, so tapping still opens the link.
            span = new URLSpanNoUnderline(span.getURL());
            s.setSpan(span, start, end, 0);
        }
        // With autoLink off, setText does not rescan the text and replace the new spans.
        textView.setAutoLinkMask(0);
        textView.setText(s);
    }

    private class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Keeps the link styling set by URLSpan, then turns off only the underline.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }
}
