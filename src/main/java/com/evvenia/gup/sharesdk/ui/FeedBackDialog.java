/*
 * A full-screen dialog that cannot be cancelled, where the user sends a written comment together
 * with a screenshot. The constructor copies the shared image into the save directory. onCreate
 * shows that copy, counts typed characters, and wires the close and submit buttons. Submit passes
 * the text, the copied file and "1" to NetHelper.feedback. A submit closes the dialog only when
 * the reply has HTTP status 200 and a JSON body whose code is 0. Any other reply leaves it open
 * for another try.
 */
package com.evvenia.gup.sharesdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ztgame.mobileappsdk.common.ResourceUtil;
import com.ztgame.mobileappsdk.http.httpservice.callback.ZTDefaultAsynCallback;
import com.ztgame.mobileappsdk.http.httpservice.response.ZTHttpBaseBean;
import com.ztgame.mobileappsdk.log.GiantSDKLog;
import com.ztgame.mobileappsdk.sharesdk.GAShareParams;
import com.ztgame.mobileappsdk.utils.FileUtils;
import com.ztgame.mobileappsdk.utils.ImageUtils;
import com.ztgame.mobileappsdk.utils.ToastUtils;

import java.io.File;
import java.net.HttpURLConnection;

import org.json.JSONObject;

public class FeedBackDialog extends Dialog {
    public static final String TAG = "FeedBackDialog";
    private ImageView feedImg;
    private EditText et;
    private TextView tv;
    private File file;
    private Context context;

    /**
     * The shared file is copied into the save directory under its own name, replacing an earlier
     * copy of that name, and both the preview and the upload read that copy. The dialog cannot be
     * cancelled by back or outside touch. It closes only through the close button or a successful
     * submit.
     */
    public FeedBackDialog(Context context, GAShareParams shareParams) {
        super(context);
        this.context = context;
        // The copy keeps the source file's name, so shares of two files with the same name use one
        // path.
        file = new File(NetHelper.getSaveDirectory(context) + "/" + shareParams.getFile().getName());
        GiantSDKLog.getInstance().d("GSHARE:" + TAG + "-" + file.getAbsolutePath());
        FileUtils.copyFile(shareParams.getFile(), file, new FileUtils.OnReplaceListener() {
            @Override
            public boolean onReplace() {
                return true;
            }
        });
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reapplied on every start, so returning to the dialog hides the status and navigation
        // bars again. IMMERSIVE lets a swipe bring them back for a while.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(context, "evvenia_shareplugin_socialize_feedback"));
        // A transparent window at MATCH_PARENT size lets the layout's own background fill the
        // screen instead of the default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        feedImg = findViewById(ResourceUtil.getId(context, "evvenia_shareplugin_id_feedback_img"));
        et = findViewById(ResourceUtil.getId(context, "evvenia_shareplugin_id_feedback_et"));
        tv = findViewById(ResourceUtil.getId(context, "evvenia_shareplugin_id_feedback_font_count"));
        et.setHint(ResourceUtil.getStringIdForSDKLanguage(context, "evvenia_shareplugin_string_feedback_hint"));
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length against a fixed 200. For example, 37 characters shows
                // "37/200". Until the first edit, the label keeps the layout's own text.
                int len = s.length();
                tv.setText(len + "/200");
            }
        });
        // The copied file is decoded on the main thread while the dialog is being created.
        feedImg.setImageBitmap(ImageUtils.getBitmap(file));
        findViewById(ResourceUtil.getId(context, "evvenia_shareplugin_id_feedback_iv_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Button button = findViewById(ResourceUtil.getId(context, "evvenia_shareplugin_id_feedback_commit"));
        button.setText(ResourceUtil.getStringIdForSDKLanguage(context, "evvenia_record_commit"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is sent exactly as typed, even when empty.
                NetHelper.feedback(et.getText().toString(), file, "1", new ZTDefaultAsynCallback() {
                    @Override
                    public void onSuccess(ZTHttpBaseBean baseBean) {
                        delUploadFile();
                        // errorCode is compared with HTTP 200. Only that status leads to parsing
                        // rawResponse.
                        int errorCode = baseBean.errorCode;
                        String resp = baseBean.rawResponse;
                        if (HttpURLConnection.HTTP_OK == errorCode) {
                            // A body that is not JSON, has no code, or has a nonzero code leaves
                            // the dialog open with no message, and parse errors are swallowed.
                            try {
                                JSONObject jsonObject = new JSONObject(resp);
                                if (jsonObject.has("code")) {
                                    int code = jsonObject.optInt("code");
                                    if (0 == code) {
                                        ToastUtils.showToast(context, ResourceUtil.getStringIdForSDKLanguage(context, "evvenia_shareplugin_string_feedback_success"), Toast.LENGTH_SHORT);
                                        dismiss();
                                    }
                                }
                            } catch (Throwable t) {
                            }
                        }
                    }

                    // Server and network failures run the default handling first, then the same
                    // hook as success, and leave the dialog open.
                    @Override
                    public void onServerFailure(int i, String s) {
                        super.onServerFailure(i, s);
                        delUploadFile();
                    }

                    @Override
                    public void onNetFailure(Throwable throwable) {
                        super.onNetFailure(throwable);
                        delUploadFile();
                    }

                    private void delUploadFile() {
                    }
                });
            }
        });
    }
}
