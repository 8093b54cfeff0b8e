/*
 * Drives an email sign-up or email-binding screen: it checks the email, code, password and
 * agreement box, optionally sends the user through RealNameActivity first, then calls
 * AccountManager.register with a LoginInfo, and onRegisterSuccess returns the account and password
 * to the caller. The agreement line is rebuilt on worker threads from two localized forms of one
 * string, one carrying <a> markup that is parsed only for link positions and text, and the result
 * is posted back to the UI thread. Identity details arrive through onActivityResult and feed the
 * next register call. Click handlers share the static lastClickTime guard and reset it whenever
 * they finish or reject input.
 */
package com.privirix.qcsdk.abroad.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.secure.AccountManager;
import com.privirix.qcsdk.secure.Callback;
import com.privirix.qcsdk.secure.DebugPreferences;
import com.privirix.qcsdk.secure.EncryptedPreferences;
import com.privirix.qcsdk.secure.HttpWrapper;
import com.privirix.qcsdk.secure.LoginInfo;
import com.privirix.qcsdk.secure.ResendCountdown;
import com.privirix.qcsdk.secure.SdkConfig;
import com.privirix.qcsdk.secure.VerifyChannel;
import com.privirix.qcsdk.secure.VerifyScene;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.AppLanguageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class RegisterActivity extends QCBaseActivity {
    /**
     * Log tag used by every log call here, including those inside the anonymous spans and worker
     * threads.
     */
    public static final String TAG = RegisterActivity.class.getSimpleName();
    /**
     * View references below are first looked up in onCreate and looked up again in
     * onConfigurationChanged after the layout is re-inflated, so references taken before a
     * configuration change point at views that are no longer shown.
     */
    public CheckBox protocolCheckBox = null;
    /**
     * Attached to the shared ResendCountdown on every onResume, and used as the trigger for
     * sending a verification code.
     */
    public Button captchaButton = null;
    public TextView titleText;
    public Button submitButton;
    public Button nextStepButton;
    public EditText emailInput;
    public EditText codeInput;
    public EditText passwordInput;
    public TextView protocolText;
    /**
     * Language code captured when the activity is constructed; the agreement builder and each link
     * click overwrite it with the current value, and onClickProtocol and onClickProtocol2 read it
     * when formatting default URLs, so they use whatever value was stored last.
     */
    public String appLanguage = AppLanguageUtils.getCurAppLanguage();

    /**
     * Identity details returned by RealNameActivity in onActivityResult; they stay null until
     * then. onClickRegisterBtn forwards them to register only in mode 0, and onClickNextStepBtn
     * sends the non-empty ones back when it opens the real-name screen again. The email field here
     * is separate from the address typed into emailInput.
     */
    public String birthday = null;
    public String address = null;
    public String phone = null;
    public String email = null;
    public String idCardDate = null;
    public String idCardOrgan = null;
    public String realName = null;
    public String idCardNo = null;

    /**
     * Debounce shared by the click handlers: returns true when this call comes less than 500 ms
     * after the previous one, and always records the current time. Example: calls at 1000 ms and
     * 1300 ms give 300 < 500, so the second is ignored; a third at 1900 ms gives 600 and passes.
     * Handlers set lastClickTime to 0 when done, so the next click after that is never treated as
     * rapid.
     */
    public static boolean isRapidClick() {
        long time = System.currentTimeMillis();
        boolean r = time - lastClickTime < 500L;
        lastClickTime = time;
        return r;
    }

    // 注册成功
    public void onRegisterSuccess(String account, String password) {
        // Clears the static click guard before finishing so it does not carry a recent timestamp
        // forward.
        lastClickTime = 0;
        progressLayout.setVisibility(View.GONE);
        ActivityUtil.showToast(ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_register_success, "qc_sdk_msg_register_success"));
        // Hands the registered credentials to the launching activity as the extras account and
        // password with RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("account", account);
        intent.putExtra("password", password);
        setResult(RESULT_OK, intent);
        ActivityUtil.finish(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Inflates the layout and registers the activity with ActivityUtil before any lookup;
        // findViewById returns null for these ids until setContentView has run.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qc_activity_register);
        ActivityUtil.addActivity(this);
        initActivity();

        // Each view is looked up and given its localized label or hint through
        // ActivityUtil.getLocalizedString, which receives both the resource id and the resource
        // name.
        titleText = findViewById(R.id.title);//标题
        submitButton = findViewById(R.id.btn_submit); // 注册账号
        nextStepButton = findViewById(R.id.btn_next_step); // 下一步
        nextStepButton.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_next_step, "qc_sdk_next_step")); // 下一步

        emailInput = findViewById(R.id.input_account2); // 邮箱
        emailInput.setHint(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_email, "qc_sdk_input_email")); // 请输入邮箱

        codeInput = findViewById(R.id.input_security_code2); // 验证码
        codeInput.setHint(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_validation_code, "qc_sdk_input_validation_code")); // 请输入验证码

        captchaButton = findViewById(R.id.btn_CAPTCHA_via_email0); // 获取验证码
        captchaButton.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_code_get, "qc_sdk_code_get")); // 获取验证码

        protocolText = findViewById(R.id.user_protocol); // 已阅读并同意......
        protocolText.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_protocol_accept_protocol, "qc_sdk_protocol_accept_protocol")); // 已阅读并同意......

        passwordInput = findViewById(R.id.input_password2); // 密码
        passwordInput.setHint(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_password, "qc_sdk_input_password")); // 请输入密码

        protocolCheckBox = findViewById(R.id.check_box_protocol);
        Button haveAccountButton = findViewById(R.id.btn_exist_account); // 已有账号
        haveAccountButton.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_account_have, "qc_sdk_account_have")); // 已有账号

        // progressLayout and contentView are not declared here, so they belong to the base class;
        // like the views above, they must be looked up again after every setContentView.
        progressLayout = findViewById(R.id.progress_rLayout); // 注册加载view
        contentView = findViewById(android.R.id.content);

        // The password toggle and the agreement builder both read the fields assigned above, so
        // they must run after the lookups.
        setupPasswordToggle();

        // Starts the background agreement build; onResume starts it again, so on first launch the
        // text is built more than once and the last build to post wins.
        loadAgreementText();

        Intent intent = getIntent();
        // Real-name flow: only when the app language is vi-vn and SdkConfig.realNameSwitch is 1
        // does the next-step button replace submit, sending the user through RealNameActivity
        // before registration. Any other language or switch value keeps the one-step submit
        // button.
        if ("vi-vn".equals(AppLanguageUtils.getCurAppLanguage()) && SdkConfig.realNameSwitch == 1) {
            submitButton.setVisibility(View.GONE);
            nextStepButton.setVisibility(View.VISIBLE);
        } else {
            submitButton.setVisibility(View.VISIBLE);
            nextStepButton.setVisibility(View.GONE);
        }

        // With no intent the title and submit label keep whatever the layout defines, and the
        // visibility choice above stands.
        if (intent != null) {
            // Mode defaults to 0 when the extra is absent. Mode 3 is the email-binding variant and
            // always shows submit, overriding the real-name choice above; every other mode keeps
            // that choice and gets the register title and label.
            int mode = intent.getIntExtra("mode", 0);
            // 绑定邮箱
            if (mode == 3) {
                submitButton.setVisibility(View.VISIBLE);
                nextStepButton.setVisibility(View.GONE);
                titleText.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_email2, "qc_sdk_bind_email2")); // 绑定邮箱
                submitButton.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind, "qc_sdk_bind")); // 绑定
            } else {
                // 注册
                titleText.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_register_title, "qc_sdk_register_title")); // 注册账号
                submitButton.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_register, "qc_sdk_register")); // 注册
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Re-inflates the layout on each configuration change delivered here and repeats the
        // onCreate wiring, because every view reference must point at the new hierarchy; text
        // typed into the old fields and the checkbox state are not copied to the new views.
        // ActivityUtil.addActivity is not repeated, since registration was done once in onCreate.
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.qc_activity_register);
        titleText = findViewById(R.id.title);//标题
        submitButton = findViewById(R.id.btn_submit); // 注册账号
        nextStepButton = findViewById(R.id.btn_next_step); // 下一步
        nextStepButton.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_next_step, "qc_sdk_next_step")); // 下一步

        emailInput = findViewById(R.id.input_account2); // 邮箱
        emailInput.setHint(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_email, "qc_sdk_input_email")); // 请输入邮箱

        codeInput = findViewById(R.id.input_security_code2); // 验证码
        codeInput.setHint(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_validation_code, "qc_sdk_input_validation_code")); // 请输入验证码

        captchaButton = findViewById(R.id.btn_CAPTCHA_via_email0); // 获取验证码
        captchaButton.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_code_get, "qc_sdk_code_get")); // 获取验证码

        protocolText = findViewById(R.id.user_protocol); // 已阅读并同意......
        protocolText.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_protocol_accept_protocol, "qc_sdk_protocol_accept_protocol")); // 已阅读并同意......

        passwordInput = findViewById(R.id.input_password2); // 密码
        passwordInput.setHint(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_password, "qc_sdk_input_password")); // 请输入密码

        protocolCheckBox = findViewById(R.id.check_box_protocol);
        Button haveAccountButton = findViewById(R.id.btn_exist_account); // 已有账号
        haveAccountButton.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_account_have, "qc_sdk_account_have")); // 已有账号

        progressLayout = findViewById(R.id.progress_rLayout); // 注册加载view
        contentView = findViewById(android.R.id.content);

        // The toggle listener is attached to the new icon and captures the new passwordInput, so
        // it has to be set up again here.
        setupPasswordToggle();

        loadAgreementText();

        Intent intent = getIntent();
        if ("vi-vn".equals(AppLanguageUtils.getCurAppLanguage()) && SdkConfig.realNameSwitch == 1) {
            submitButton.setVisibility(View.GONE);
            nextStepButton.setVisibility(View.VISIBLE);
        } else {
            submitButton.setVisibility(View.VISIBLE);
            nextStepButton.setVisibility(View.GONE);
        }

        if (intent != null) {
            int mode = intent.getIntExtra("mode", 0);
            // 绑定邮箱
            if (mode == 3) {
                submitButton.setVisibility(View.VISIBLE);
                nextStepButton.setVisibility(View.GONE);
                titleText.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind_email2, "qc_sdk_bind_email2")); // 绑定邮箱
                submitButton.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_bind, "qc_sdk_bind")); // 绑定
            } else {
                // 注册
                titleText.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_register_title, "qc_sdk_register_title")); // 注册账号
                submitButton.setText(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_register, "qc_sdk_register")); // 注册
            }
        }
    }

    @Override
    public void onResume() {
        // Each resume reattaches the shared ResendCountdown to the current captchaButton with its
        // idle label, then rebuilds the agreement text from the cache again.
        super.onResume();
        ResendCountdown.INSTANCE.bindButton(captchaButton, ActivityUtil.getLocalizedString(this, R.string.qc_sdk_code_get, "qc_sdk_code_get")); // 获取验证码
        loadAgreementText();
    }

    /**
     * Builds the clickable agreement line twice: a worker thread builds it at once from cached
     * settings, and SdkConfig.requestAgreementConfig triggers a second identical build when its
     * callback gets a non-null result and the activity is not finishing. Each build ends by
     * posting the text to protocolText on the UI thread, so whichever build posts last is what the
     * user sees. Any exception inside a build is printed and leaves the current text unchanged.
     */
    public final void loadAgreementText() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Of these cached entries only the service name and the privacy name are used
                    // later in this build, as replacement link text.
                    EncryptedPreferences.getString(SdkConfig.AGREEMENT_CACHE, "agreement_service_url");
                    String serviceName = EncryptedPreferences.getString(SdkConfig.AGREEMENT_CACHE, "agreement_service_name");
                    EncryptedPreferences.getString(SdkConfig.AGREEMENT_CACHE, "agreement_privacy_url");
                    String privacyName = EncryptedPreferences.getString(SdkConfig.AGREEMENT_CACHE, "agreement_privacy_name");
                    EncryptedPreferences.getString(SdkConfig.AGREEMENT_CACHE, "agreement_commercial_law");
                    EncryptedPreferences.getString(SdkConfig.AGREEMENT_CACHE, "agreement_commercial_name");
                    EncryptedPreferences.getString(SdkConfig.AGREEMENT_CACHE, "agreement_economic_law");
                    EncryptedPreferences.getString(SdkConfig.AGREEMENT_CACHE, "agreement_economic_name");

                    // Refreshes the shared field with the current language before the defaults
                    // below are formatted with it.
                    appLanguage = AppLanguageUtils.getCurAppLanguage();

                    // 定义默认值
                    String urlCurrent1Default = String.format(Locale.getDefault(), "https://law.gamestudio.example/%s/service_agreement.html", appLanguage);
                    String twSpecialEdition = ActivityUtil.getString(ActivityUtil.getAppContext(), "qc_is_tw_special_edition");
                    if ("3".equals(twSpecialEdition)) {
                        urlCurrent1Default = SdkConfig.TAIWAN_SERVICE_URL;
                    }
                    String urlCurrent2Default = String.format(Locale.getDefault(), "https://law.gamestudio.example/%s/privacy_policy.html", appLanguage);
                    if ("3".equals(twSpecialEdition)) {
                        urlCurrent2Default = SdkConfig.TAIWAN_PRIVACY_URL;
                    }
                    // This default has no %s, so the language argument is ignored and the URL is
                    // the same for every language.
                    String urlCurrent3Default = String.format(Locale.getDefault(), "https://pay.gamestudio-jp.example/serviceaccount", appLanguage);

                    // str1 is the text that gets displayed and the spans are placed on it; str2 is
                    // only searched for <a href="...">...</a> markup, so each link's text must
                    // also appear word for word in str1.
                    CharSequence str1 = ActivityUtil.getLocalizedText(RegisterActivity.this, R.string.qc_sdk_protocol_accept_protocol, "qc_sdk_protocol_accept_protocol");
                    CharSequence str2 = ActivityUtil.getLocalizedText2(RegisterActivity.this, R.string.qc_sdk_protocol_accept_protocol, "qc_sdk_protocol_accept_protocol");
                    Log.e(TAG, "str1: " + str1);
                    Log.e(TAG, "str2: " + str2);

                    SpannableString spannableString = new SpannableString(str1);
                    List<int[]> ranges = new ArrayList<>(); // 用于记录所有链接文本的起始和结束索引

                    // 重新计算索引时，始终基于原始的 str2 字符串
                    int searchStartIndex = 0; // 从 str2 字符串的开头开始搜索
                    // Collects the start and end of every <a ...</a> element in str2, in order.
                    // Example: for str2 equal to x <a href="u">T</a>, the <a starts at 2 and </a>
                    // at 15, so the stored range is 2 to 19. With no </a> nothing is added; the
                    // loop also stops once no further <a follows.
                    int startRange = str2.toString().indexOf("<a", searchStartIndex); // 查找第一个 <a> 标签
                    while (true) {
                        int nextEnd = str2.toString().indexOf("</a>", startRange); // 查找下一个 </a> 标签
                        if (nextEnd == -1) {
                            break; // 如果没有找到下一个 </a> 标签，则退出循环
                        }
                        // Adding 4, the length of </a>, makes the end point just past the closing
                        // tag.
                        int endRange = nextEnd + 4; // 包括 </a> 标签的长度，以准确描述链接文本的结束位置
                        ranges.add(new int[]{startRange, endRange});
                        Log.e(TAG, "startRange: " + startRange);
                        Log.e(TAG, "endRange: " + endRange);

                        // The next search starts after the closing tag, so elements are never
                        // counted twice and the loop always moves forward.
                        startRange = str2.toString().indexOf("<a", endRange); // 开始搜索下一个 <a> 标签
                        if (startRange == -1) {
                            break; // 如果没有找到下一个 <a> 标签，则退出循环
                        }
                    }

                    for (int i = 0; i < ranges.size(); i++) {
                        int[] range = ranges.get(i);
                        // Removing 4 characters from the end strips </a>, leaving <a href="u">T in
                        // the example. The URL runs from 9 characters past <a href=" (that prefix
                        // is 9 characters long) up to the first ">, giving u, and the link text is
                        // everything after ">, giving T. Only that exact opening-tag form is
                        // recognized.
                        String urlCurrent1 = str2.toString().substring(range[0], range[1] - 4);
                        Log.e(TAG, "urlCurrent1: " + urlCurrent1);
                        String urlCurrent = urlCurrent1.substring(urlCurrent1.indexOf("<a href=\"") + 9, urlCurrent1.indexOf("\">"));
                        Log.e(TAG, "urlCurrent: " + urlCurrent);
                        String textCurrent = urlCurrent1.substring(urlCurrent1.indexOf("\">") + 2);
                        Log.e(TAG, "textCurrent: " + textCurrent);

                        // Finds the link text in the displayed string by its first occurrence; if
                        // the text is absent, startIndex is -1, setSpan throws, and this build
                        // ends in the catch without changing the view.
                        int startIndex = str1.toString().indexOf(textCurrent); // 找到要设置点击事件的文本在str1中的起始索引

                        // 根据索引确定使用哪个URL
                        String targetUrl = i == 0 ? urlCurrent1Default : (i == 1 ? urlCurrent2Default : (i == 2 ? urlCurrent3Default : urlCurrent));

                        // Copy of the loop index for the anonymous span, which needs an
                        // effectively final value.
                        final int index = i;
                        spannableString.setSpan(new URLSpan(targetUrl) {
                            @Override
                            public void onClick(View widget) {
                                // Dispatch by link position: each branch first re-reads the
                                // language and does nothing for vi-vn with realNameSwitch 1. Link
                                // 0 opens the service agreement; link 1 opens the fixed account
                                // terms for ja-jp and the privacy policy otherwise; link 2 opens
                                // the privacy policy; any later link does nothing.
                                Log.i(TAG, " URLSpan onClick" + index);
                                if (index == 0) {
                                    appLanguage = AppLanguageUtils.getCurAppLanguage();
                                    if ("vi-vn".equals(appLanguage) && SdkConfig.realNameSwitch == 1) {
                                        return;
                                    }
                                    onClickProtocol(widget); // 已阅读并同意《用户协议》与《隐私政策》
                                } else if (index == 1) {
                                    appLanguage = AppLanguageUtils.getCurAppLanguage();
                                    if ("vi-vn".equals(appLanguage) && SdkConfig.realNameSwitch == 1) {
                                        return;
                                    }
                                    // 日语时打开固定的账号利用规约
                                    if ("ja-jp".equals(appLanguage)) {
                                        onClickProtocol3(widget);
                                    } else {
                                        onClickProtocol2(widget); // 已阅读并同意《用户协议》与《隐私政策》
                                    }
                                } else if (index == 2) {
                                    appLanguage = AppLanguageUtils.getCurAppLanguage();
                                    if ("vi-vn".equals(appLanguage) && SdkConfig.realNameSwitch == 1) {
                                        return;
                                    }
                                    onClickProtocol2(widget); // 已阅读并同意《用户协议》与《隐私政策》
                                }
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                // super is called first so the colour and underline it applies are
                                // then replaced by the theme green and no underline.
                                ds.setColor(getResources().getColor(R.color.qc_theme_green));
                                // 去除下划线
                                ds.setUnderlineText(false);
                            }
                        }, startIndex, startIndex + textCurrent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // Copied into a builder because link text is replaced in place below, which a
                    // SpannableString does not support.
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spannableString);
                    // 确保在处理Spannable内容之前所有更改都已完成
                    URLSpan[] spans = spannableStringBuilder.getSpans(0, spannableStringBuilder.length(), URLSpan.class);
                    for (URLSpan span : spans) {
                        int start = spannableStringBuilder.getSpanStart(span);
                        int end = spannableStringBuilder.getSpanEnd(span);

                        // 提取span覆盖的实际文本
                        CharSequence text = spannableStringBuilder.subSequence(start, end);
                        String urlText = text.toString(); // 将CharSequence转换为String

                        // 检查文本是否为指定的链接文本
                        if (!TextUtils.isEmpty(SdkConfig.AGREEMENT_SERVICE_URL_TEXT_B) && SdkConfig.AGREEMENT_SERVICE_URL_TEXT_B.equals(urlText)) {
                            if (!TextUtils.isEmpty(serviceName)) {
                                // 用缓存的协议名称替换链接文本
                                Log.i(TAG, "URLSpan text1：" + urlText);
                                // replace returns the same builder, so the reassignment keeps the
                                // variable pointing at the edited text.
                                spannableStringBuilder = spannableStringBuilder.replace(start, end, serviceName);
                            }
                            break;
                        }
                    }

                    // Spans are fetched again because the first replacement can change the text
                    // length and shift the offsets of later spans. The same match-then-stop rule
                    // applies here with the privacy text and the cached privacy name.
                    URLSpan[] spans2 = spannableStringBuilder.getSpans(0, spannableStringBuilder.length(), URLSpan.class);
                    for (URLSpan span : spans2) {
                        int start = spannableStringBuilder.getSpanStart(span);
                        int end = spannableStringBuilder.getSpanEnd(span);

                        // 提取span覆盖的实际文本
                        CharSequence text = spannableStringBuilder.subSequence(start, end);
                        String urlText = text.toString(); // 将CharSequence转换为String

                        // 检查文本是否为指定的链接文本
                        if (!TextUtils.isEmpty(SdkConfig.AGREEMENT_PRIVACY_URL_TEXT_B) && SdkConfig.AGREEMENT_PRIVACY_URL_TEXT_B.equals(urlText)) {
                            if (!TextUtils.isEmpty(privacyName)) {
                                // 用缓存的隐私政策名称替换链接文本
                                Log.i(TAG, "URLSpan text2：" + urlText);
                                spannableStringBuilder = spannableStringBuilder.replace(start, end, privacyName);
                            }
                            break; // 处理完后退出循环
                        }
                    }

                    // 创建一个final局部变量来存储spannableStringBuilder的最终状态
                    final SpannableStringBuilder finalSpannableStringBuilder = spannableStringBuilder;

                    // TextViews may only be changed on the UI thread; LinkMovementMethod is what
                    // turns taps on the URLSpans into their onClick calls.
                    ActivityUtil.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            protocolText.setText(finalSpannableStringBuilder);
                            protocolText.setMovementMethod(LinkMovementMethod.getInstance());
                        }
                    });
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        // Runs when SdkConfig.requestAgreementConfig finishes; a null result skips the second
        // build. It moves to the UI thread to check isFinishing, then starts a new worker because
        // the build reads preferences and must not run on the UI thread.
        Callback callback = new Callback() {
            @Override
            public void onResult(Object obj) {
                if (obj != null) {
                    ActivityUtil.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Same build as the first worker, repeated so the
                                            // cached names and the language are read again after
                                            // the request has completed.
                                            EncryptedPreferences.getString(SdkConfig.AGREEMENT_CACHE, "agreement_service_url");
                                            String serviceName = EncryptedPreferences.getString(SdkConfig.AGREEMENT_CACHE, "agreement_service_name");
                                            EncryptedPreferences.getString(SdkConfig.AGREEMENT_CACHE, "agreement_privacy_url");
                                            String privacyName = EncryptedPreferences.getString(SdkConfig.AGREEMENT_CACHE, "agreement_privacy_name");
                                            EncryptedPreferences.getString(SdkConfig.AGREEMENT_CACHE, "agreement_commercial_law");
                                            EncryptedPreferences.getString(SdkConfig.AGREEMENT_CACHE, "agreement_commercial_name");
                                            EncryptedPreferences.getString(SdkConfig.AGREEMENT_CACHE, "agreement_economic_law");
                                            EncryptedPreferences.getString(SdkConfig.AGREEMENT_CACHE, "agreement_economic_name");

                                            // The shared field is refreshed again here, so a
                                            // language change since the first build is picked up
                                            // before the defaults are formatted.
                                            appLanguage = AppLanguageUtils.getCurAppLanguage();

                                            // 定义默认值
                                            String urlCurrent1Default = String.format(Locale.getDefault(), "https://law.gamestudio.example/%s/service_agreement.html", appLanguage);
                                            String twSpecialEdition = ActivityUtil.getString(ActivityUtil.getAppContext(), "qc_is_tw_special_edition");
                                            if ("3".equals(twSpecialEdition)) {
                                                urlCurrent1Default = SdkConfig.TAIWAN_SERVICE_URL;
                                            }
                                            String urlCurrent2Default = String.format(Locale.getDefault(), "https://law.gamestudio.example/%s/privacy_policy.html", appLanguage);
                                            if ("3".equals(twSpecialEdition)) {
                                                urlCurrent2Default = SdkConfig.TAIWAN_PRIVACY_URL;
                                            }
                                            String urlCurrent3Default = String.format(Locale.getDefault(), "https://pay.gamestudio-jp.example/serviceaccount", appLanguage);

                                            CharSequence str1 = ActivityUtil.getLocalizedText(RegisterActivity.this, R.string.qc_sdk_protocol_accept_protocol, "qc_sdk_protocol_accept_protocol");
                                            CharSequence str2 = ActivityUtil.getLocalizedText2(RegisterActivity.this, R.string.qc_sdk_protocol_accept_protocol, "qc_sdk_protocol_accept_protocol");
                                            Log.e(TAG, "str1: " + str1);
                                            Log.e(TAG, "str2: " + str2);

                                            SpannableString spannableString = new SpannableString(str1);
                                            List<int[]> ranges = new ArrayList<>(); // 用于记录所有链接文本的起始和结束索引

                                            // 重新计算索引时，始终基于原始的 str2 字符串
                                            int searchStartIndex = 0; // 从 str2 字符串的开头开始搜索
                                            // Same markup scan as the first build; the worker
                                            // threads keep their own local lists, so the two
                                            // builds do not share state apart from appLanguage and
                                            // protocolText.
                                            int startRange = str2.toString().indexOf("<a", searchStartIndex); // 查找第一个 <a> 标签
                                            while (true) {
                                                int nextEnd = str2.toString().indexOf("</a>", startRange); // 查找下一个 </a> 标签
                                                if (nextEnd == -1) {
                                                    break; // 如果没有找到下一个 </a> 标签，则退出循环
                                                }
                                                int endRange = nextEnd + 4; // 包括 </a> 标签的长度，以准确描述链接文本的结束位置
                                                ranges.add(new int[]{startRange, endRange});
                                                Log.e(TAG, "startRange: " + startRange);
                                                Log.e(TAG, "endRange: " + endRange);

                                                startRange = str2.toString().indexOf("<a", endRange); // 开始搜索下一个 <a> 标签
                                                if (startRange == -1) {
                                                    break; // 如果没有找到下一个 <a> 标签，则退出循环
                                                }
                                            }

                                            for (int i = 0; i < ranges.size(); i++) {
                                                int[] range = ranges.get(i);
                                                String urlCurrent1 = str2.toString().substring(range[0], range[1] - 4);
                                                Log.e(TAG, "urlCurrent1: " + urlCurrent1);
                                                String urlCurrent = urlCurrent1.substring(urlCurrent1.indexOf("<a href=\"") + 9, urlCurrent1.indexOf("\">"));
                                                Log.e(TAG, "urlCurrent: " + urlCurrent);
                                                String textCurrent = urlCurrent1.substring(urlCurrent1.indexOf("\">") + 2);
                                                Log.e(TAG, "textCurrent: " + textCurrent);

                                                int startIndex = str1.toString().indexOf(textCurrent); // 找到要设置点击事件的文本在str1中的起始索引

                                                // 根据索引确定使用哪个URL
                                                String targetUrl = i == 0 ? urlCurrent1Default : (i == 1 ? urlCurrent2Default : (i == 2 ? urlCurrent3Default : urlCurrent));

                                                final int index = i;
                                                spannableString.setSpan(new URLSpan(targetUrl) {
                                                    @Override
                                                    public void onClick(View widget) {
                                                        Log.i(TAG, " URLSpan onClick" + index);
                                                        if (index == 0) {
                                                            appLanguage = AppLanguageUtils.getCurAppLanguage();
                                                            if ("vi-vn".equals(appLanguage) && SdkConfig.realNameSwitch == 1) {
                                                                return;
                                                            }
                                                            onClickProtocol(widget); // 已阅读并同意《用户协议》与《隐私政策》
                                                        } else if (index == 1) {
                                                            appLanguage = AppLanguageUtils.getCurAppLanguage();
                                                            if ("vi-vn".equals(appLanguage) && SdkConfig.realNameSwitch == 1) {
                                                                return;
                                                            }
                                                            // 日语时打开固定的账号利用规约
                                                            if ("ja-jp".equals(appLanguage)) {
                                                                onClickProtocol3(widget);
                                                            } else {
                                                                onClickProtocol2(widget); // 已阅读并同意《用户协议》与《隐私政策》
                                                            }
                                                        } else if (index == 2) {
                                                            appLanguage = AppLanguageUtils.getCurAppLanguage();
                                                            if ("vi-vn".equals(appLanguage) && SdkConfig.realNameSwitch == 1) {
                                                                return;
                                                            }
                                                            onClickProtocol2(widget); // 已阅读并同意《用户协议》与《隐私政策》
                                                        }
                                                    }

                                                    @Override
                                                    public void updateDrawState(TextPaint ds) {
                                                        super.updateDrawState(ds);
                                                        ds.setColor(getResources().getColor(R.color.qc_theme_green));
                                                        // 去除下划线
                                                        ds.setUnderlineText(false);
                                                    }
                                                }, startIndex, startIndex + textCurrent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            }
                                            // From here the service and privacy text swaps and the
                                            // UI post match the first build; offsets are re-read
                                            // between the two swaps for the same reason.
                                            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spannableString);
                                            // 确保在处理Spannable内容之前所有更改都已完成
                                            URLSpan[] spans = spannableStringBuilder.getSpans(0, spannableStringBuilder.length(), URLSpan.class);
                                            for (URLSpan span : spans) {
                                                int start = spannableStringBuilder.getSpanStart(span);
                                                int end = spannableStringBuilder.getSpanEnd(span);

                                                // 提取span覆盖的实际文本
                                                CharSequence text = spannableStringBuilder.subSequence(start, end);
                                                String urlText = text.toString(); // 将CharSequence转换为String

                                                // 检查文本是否为指定的链接文本
                                                if (!TextUtils.isEmpty(SdkConfig.AGREEMENT_SERVICE_URL_TEXT_B) && SdkConfig.AGREEMENT_SERVICE_URL_TEXT_B.equals(urlText)) {
                                                    if (!TextUtils.isEmpty(serviceName)) {
                                                        // 用缓存的协议名称替换链接文本
                                                        Log.i(TAG, "URLSpan text1：" + urlText);
                                                        spannableStringBuilder = spannableStringBuilder.replace(start, end, serviceName);
                                                    }
                                                    break;
                                                }
                                            }

                                            URLSpan[] spans2 = spannableStringBuilder.getSpans(0, spannableStringBuilder.length(), URLSpan.class);
                                            for (URLSpan span : spans2) {
                                                int start = spannableStringBuilder.getSpanStart(span);
                                                int end = spannableStringBuilder.getSpanEnd(span);

                                                // 提取span覆盖的实际文本
                                                CharSequence text = spannableStringBuilder.subSequence(start, end);
                                                String urlText = text.toString(); // 将CharSequence转换为String

                                                // 检查文本是否为指定的链接文本
                                                if (!TextUtils.isEmpty(SdkConfig.AGREEMENT_PRIVACY_URL_TEXT_B) && SdkConfig.AGREEMENT_PRIVACY_URL_TEXT_B.equals(urlText)) {
                                                    if (!TextUtils.isEmpty(privacyName)) {
                                                        // 用缓存的隐私政策名称替换链接文本
                                                        Log.i(TAG, "URLSpan text2：" + urlText);
                                                        spannableStringBuilder = spannableStringBuilder.replace(start, end, privacyName);
                                                    }
                                                    break; // 处理完后退出循环
                                                }
                                            }

                                            // 创建一个final局部变量来存储spannableStringBuilder的最终状态
                                            final SpannableStringBuilder finalSpannableStringBuilder = spannableStringBuilder;

                                            // This post can land after the first build's post,
                                            // replacing its text with the one built from the
                                            // values read now.
                                            ActivityUtil.runOnUIThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    protocolText.setText(finalSpannableStringBuilder);
                                                    protocolText.setMovementMethod(LinkMovementMethod.getInstance());
                                                }
                                            });
                                        } catch (ArrayIndexOutOfBoundsException e) {
                                            e.printStackTrace();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            }
                        }
                    });
                }
            }
        };
        // Issued on the calling thread right after the first worker starts, so the two builds may
        // run at the same time; each posts its own result.
        SdkConfig.requestAgreementConfig(callback);
    }

    // 密码可见设置
    public final void setupPasswordToggle() {
        // The icon's selected state means the password is currently shown in plain text. Example:
        // a first tap sees isSelected false, switches to HideReturnsTransformationMethod and marks
        // the icon selected; a second tap restores PasswordTransformationMethod and clears the
        // mark.
        ImageView iv_pwd1 = findViewById(R.id.iv_qc_show_pwd1); // 密码可见图标

        iv_pwd1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isSelected = iv_pwd1.isSelected();// 获取是否被选中
                if (!isSelected) {
                    //大睁眼，密码输入框显示明文
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    //小闭眼，密码输入框显示密文
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Puts the cursor back at the end, since swapping the transformation method resets
                // the selection.
                passwordInput.setSelection(passwordInput.getText().toString().length());
                iv_pwd1.setSelected(!isSelected);//反选
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 0x64 is 100, the request code onClickNextStepBtn uses when it opens RealNameActivity;
        // only a RESULT_OK reply to that launch is handled.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 0x64) {
            // Stores the returned identity fields, replacing earlier ones; any extra that is
            // missing becomes null.
            this.realName = data.getStringExtra("name");
            this.idCardNo = data.getStringExtra("id_card_no");
            this.birthday = data.getStringExtra("birthday");
            this.address = data.getStringExtra("address");
            this.phone = data.getStringExtra("phone");
            this.email = data.getStringExtra("email");
            this.idCardDate = data.getStringExtra("idcard_date");
            this.idCardOrgan = data.getStringExtra("idcard_organ");

            // Continues straight into registration with the submit button as the view, so the
            // typed email, code and password are checked again and the stored identity fields go
            // into the mode 0 register call.
            onClickRegisterBtn(findViewById(R.id.btn_submit));
        }
    }

    // 注册按钮
    public void onClickRegisterBtn(View view) {
        // Checks run in a fixed order and stop at the first failure with a toast and a reset click
        // guard, so the user can retry at once: empty email, email pattern, empty code, empty
        // password, password length, then the unchecked agreement box.
        if (isRapidClick()) {
            return;
        }

        //获取注册页面邮箱输入框文本
        String email = emailInput.getText().toString();
        //获取注册页面验证码输入框文本
        String code = codeInput.getText().toString();
        //获取注册页面密码输入框文本
        String password = passwordInput.getText().toString();

        if (TextUtils.isEmpty(email)) {
            // 输入邮箱
            ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_email, "qc_sdk_input_email"));
            lastClickTime = 0;
            return;
        }

        //检查邮箱格式
        if (!TextUtils.isEmpty(email) && !Pattern.matches("^[_A-Za-z0-9\\+-]+(\\.[_A-Za-z0-9-]+)*@[a-zA-Z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$", email)) {
            // 邮箱格式不对
            ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_email_format_illegal, "qc_sdk_email_format_illegal"));
            lastClickTime = 0;
            // The selected state marks the field as in error; it is cleared once the email passes.
            emailInput.setSelected(true);
            // The rejected address is passed to HttpWrapper.reportSdkLog with an acct: prefix and
            // an :end suffix.
            if (!TextUtils.isEmpty(email) && !Pattern.matches("^[_A-Za-z0-9\\+-]+(\\.[_A-Za-z0-9-]+)*@[a-zA-Z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$", email)) {
                // 邮箱格式不对进行上报
                HttpWrapper.reportSdkLog("acct:" + email + ":end");
            }
            return;
        }
        emailInput.setSelected(false);

        if (TextUtils.isEmpty(code)) {
            // 验证码不能为空
            ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_validation_code, "qc_sdk_input_validation_code"));
            lastClickTime = 0;
            return;
        }
        if (TextUtils.isEmpty(password)) {
            // 密码不能为空
            ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_password, "qc_sdk_input_password"));
            passwordInput.setSelected(true);
            lastClickTime = 0;
            return;
        }
        // Length counts Java chars: 5 is rejected, 6 and 32 pass, and 33 is rejected.
        if (password.length() < 6 || password.length() > 32) {
            // 密码长度在6~32位之间
            ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_msg_password_number, "qc_sdk_msg_password_number"));
            lastClickTime = 0;
            return;
        }
        passwordInput.setSelected(false);

        if (!protocolCheckBox.isChecked()) {
            // 请先点击同意用户协议
            ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_msg_please_agree_user_protocol, "qc_sdk_msg_please_agree_user_protocol"));
            lastClickTime = 0;
            return;
        }

        // The mode from the launching intent selects the call; with no intent nothing is sent and
        // only the click guard is reset.
        Intent intent = getIntent();
        if (intent != null) {
            int mode = intent.getIntExtra("mode", 0);
            // The typed email becomes the account, and the password is sent as typed.
            LoginInfo user = new LoginInfo();
            user.account = email;
            user.password = password;

            // The progress overlay is shown before the request; onRegisterSuccess hides it.
            progressLayout.setVisibility(View.VISIBLE);

            // 清除输入框焦点
            onClickBlank(view);
            // Mode 0 registers with the identity fields from the real-name step; modes 2 and 3
            // mark the LoginInfo as a bind and pass no identity data. Other modes send nothing.
            if (mode == 0) {
                AccountManager.instance.register(this, mode, code, realName, idCardNo, birthday, address, phone, this.email, idCardDate, idCardOrgan, user);
            } else if (mode == 2) {
                user.isBind = true;
                AccountManager.instance.register(this, mode, code, null, null, null, null, null, null, null, null, user);
            } else if (mode == 3) {
                // 绑定邮箱
                user.isBind = true;
                AccountManager.instance.register(this, mode, code, null, null, null, null, null, null, null, null, user);
            }
        }
        lastClickTime = 0;
    }

    // 下一步
    public void onClickNextStepBtn(View view) {
        if (isRapidClick()) {
            return;
        }

        //获取注册页面邮箱输入框文本
        String email = emailInput.getText().toString();
        //获取注册页面验证码输入框文本
        String code = codeInput.getText().toString();
        //获取注册页面密码输入框文本
        String password = passwordInput.getText().toString();

        if (TextUtils.isEmpty(email)) {
            // 输入邮箱
            ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_email, "qc_sdk_input_email"));
            lastClickTime = 0;
            return;
        }

        //检查邮箱格式
        if (!TextUtils.isEmpty(email) && !Pattern.matches("^[_A-Za-z0-9\\+-]+(\\.[_A-Za-z0-9-]+)*@[a-zA-Z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$", email)) {
            // 邮箱格式不对
            ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_email_format_illegal, "qc_sdk_email_format_illegal"));
            lastClickTime = 0;
            emailInput.setSelected(true);
            return;
        }
        emailInput.setSelected(false);

        if (TextUtils.isEmpty(code)) {
            // 验证码不能为空
            ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_validation_code, "qc_sdk_input_validation_code"));
            lastClickTime = 0;
            return;
        }
        if (TextUtils.isEmpty(password)) {
            // 密码不能为空
            ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_password, "qc_sdk_input_password"));
            passwordInput.setSelected(true);
            lastClickTime = 0;
            return;
        }
        if (password.length() < 6 || password.length() > 32) {
            // 密码长度在6~32位之间
            ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_msg_password_number, "qc_sdk_msg_password_number"));
            lastClickTime = 0;
            return;
        }
        passwordInput.setSelected(false);

        if (!protocolCheckBox.isChecked()) {
            // 请先点击同意用户协议
            ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_msg_please_agree_user_protocol, "qc_sdk_msg_please_agree_user_protocol"));
            lastClickTime = 0;
            return;
        }

        // Only non-empty identity values from an earlier result are added, so a first visit opens
        // the real-name screen with no extras.
        Intent intent = new Intent(this, RealNameActivity.class);

        if (!TextUtils.isEmpty(realName))
            intent.putExtra("name", realName);
        if (!TextUtils.isEmpty(idCardNo))
            intent.putExtra("id_card", idCardNo);
        if (!TextUtils.isEmpty(birthday))
            intent.putExtra("birthday", birthday);
        if (!TextUtils.isEmpty(address))
            intent.putExtra("address", address);
        if (!TextUtils.isEmpty(phone))
            intent.putExtra("phone", phone);
        if (!TextUtils.isEmpty(this.email))
            intent.putExtra("email", this.email);
        if (!TextUtils.isEmpty(idCardDate))
            intent.putExtra("id_card_date", idCardDate);
        if (!TextUtils.isEmpty(idCardOrgan))
            intent.putExtra("id_card_authority", idCardOrgan);

        // Request code 100 is the value onActivityResult checks as 0x64.
        ActivityUtil.start(this, intent, 100);
        lastClickTime = 0;
    }

    // 点击获取验证码
    public void onClickCAPTCHAViaEmail2(View view) {
        //获取注册页面邮箱输入框文本
        String email = emailInput.getText().toString();
        emailInput.setSelected(TextUtils.isEmpty(email));

        if (TextUtils.isEmpty(email)) {
            // 输入邮箱
            ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_email, "qc_sdk_input_email"));
            return;
        }

        //检查邮箱格式
        if (!TextUtils.isEmpty(email) && !Pattern.matches("^[_A-Za-z0-9\\+-]+(\\.[_A-Za-z0-9-]+)*@[a-zA-Z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$", email)) {
            // 邮箱格式不对
            ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_email_format_illegal, "qc_sdk_email_format_illegal"));
            if (!TextUtils.isEmpty(email) && !Pattern.matches("^[_A-Za-z0-9\\+-]+(\\.[_A-Za-z0-9-]+)*@[a-zA-Z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$", email)) {
                // 邮箱格式不对进行上报
                HttpWrapper.reportSdkLog("Email:" + email + ":end");
            }
            return;
        }

        // Request parameters are the typed email and the current JWT from AccountManager;
        // sendVerifyCode is asked for the Register scene over the Email channel and is given the
        // idle button label.
        HashMap<String, String> p = new HashMap<>();
        p.put("email", email);
        p.put("jwt", AccountManager.instance.getJwt());
        DebugPreferences.sendVerifyCode(VerifyScene.Register, VerifyChannel.Email, p, ActivityUtil.getLocalizedString(this, R.string.qc_sdk_code_get, "qc_sdk_code_get"), null);
    }

    // 点击空白处
    @Override
    public void onClickBlank(View view) {
        // Extends the base handler by also clearing focus from the email and password fields; the
        // code field is left as it is.
        super.onClickBlank(view);
        emailInput.clearFocus();
        passwordInput.clearFocus();
    }

    // 点击已有账号
    public void onClickHaveAccount(View view) {
        // Modes 2 and 3 open BindAccountActivity with the same mode while this screen stays open;
        // any other mode just finishes this screen.
        if (isRapidClick()) {
            return;
        }
        int to = getIntent().getIntExtra("mode", 0);
        if (to == 2) {
            Intent intent = new Intent(this, BindAccountActivity.class);
            intent.putExtra("mode", 2);
            ActivityUtil.start(this, intent);
        } else if (to == 3) {
            Intent intent = new Intent(this, BindAccountActivity.class);
            intent.putExtra("mode", 3);
            ActivityUtil.start(this, intent);
        } else {
            ActivityUtil.finish(this);
        }

        lastClickTime = 0;
    }

    // 点击同意协议按钮
    public void onClickCheckBox(View view) {
        // Flips the box, which onClickRegisterBtn and onClickNextStepBtn both require to be
        // checked.
        protocolCheckBox.setChecked(!protocolCheckBox.isChecked());
    }

    /**
     * Opens the service agreement in ActivityUtil's web view. A non-empty cached URL wins;
     * otherwise the language default is used, or the Taiwan URL when qc_is_tw_special_edition is
     * 3. The title is the cached name or, if that is empty, the localized service label.
     */
    public void onClickProtocol(View view) {
        if (isRapidClick()) {
            return;
        }
        String serviceUrl = EncryptedPreferences.getString(SdkConfig.AGREEMENT_CACHE, "agreement_service_url");
        String serviceName = EncryptedPreferences.getString(SdkConfig.AGREEMENT_CACHE, "agreement_service_name");
        String urlCurrent1Default = String.format(Locale.getDefault(), "https://law.gamestudio.example/%s/service_agreement.html", appLanguage);
        String twSpecialEdition = ActivityUtil.getString(ActivityUtil.getAppContext(), "qc_is_tw_special_edition");
        if ("3".equals(twSpecialEdition)) {
            urlCurrent1Default = SdkConfig.TAIWAN_SERVICE_URL;
        }
        String urlCurrent1 = TextUtils.isEmpty(serviceUrl) ? urlCurrent1Default : serviceUrl;
        String titleCurrent1 = ActivityUtil.getLocalizedString(this, R.string.qc_sdk_protocol_service, "qc_sdk_protocol_service");
        titleCurrent1 = TextUtils.isEmpty(serviceName) ? titleCurrent1 : serviceName;
        ActivityUtil.openWebView(urlCurrent1, titleCurrent1, this);
        lastClickTime = 0;
    }

    /**
     * Privacy counterpart of onClickProtocol, with the same cache-first rule for the URL and the
     * title and the same Taiwan override for the default.
     */
    public void onClickProtocol2(View view) {
        if (isRapidClick()) {
            return;
        }

        String privacyUrl = EncryptedPreferences.getString(SdkConfig.AGREEMENT_CACHE, "agreement_privacy_url");
        String privacyName = EncryptedPreferences.getString(SdkConfig.AGREEMENT_CACHE, "agreement_privacy_name");
        String urlCurrent2Default = String.format(Locale.getDefault(), "https://law.gamestudio.example/%s/privacy_policy.html", appLanguage);
        String twSpecialEdition = ActivityUtil.getString(ActivityUtil.getAppContext(), "qc_is_tw_special_edition");
        if ("3".equals(twSpecialEdition)) {
            urlCurrent2Default = SdkConfig.TAIWAN_PRIVACY_URL;
        }
        String urlCurrent2 = TextUtils.isEmpty(privacyUrl) ? urlCurrent2Default : privacyUrl;
        String titleCurrent2 = ActivityUtil.getLocalizedString(this, R.string.qc_sdk_protocol_privacy, "qc_sdk_protocol_privacy");
        titleCurrent2 = TextUtils.isEmpty(privacyName) ? titleCurrent2 : privacyName;
        ActivityUtil.openWebView(urlCurrent2, titleCurrent2, this);
        lastClickTime = 0;
    }

    /**
     * Reached from the second link when the language is ja-jp; opens the fixed third URL under a
     * fixed Japanese title and reads nothing from the cache.
     */
    public void onClickProtocol3(View view) {
        if (isRapidClick()) {
            return;
        }

        String urlCurrent3Default = String.format(Locale.getDefault(), "https://pay.gamestudio-jp.example/serviceaccount", appLanguage);
        String titleCurrent3Default = "「Nimbusアカウント利用規約」";
        ActivityUtil.openWebView(urlCurrent3Default, titleCurrent3Default, this);
        lastClickTime = 0;
    }

    // 越南语且开关开启时拦截链接点击
    public class URLSpanNoUnderline extends URLSpan {
        /**
         * Built with a null URL, so it carries no target of its own.
         */
        protected URLSpanNoUnderline() {
            super((String) null);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            throw null;
        }

        @Override
        public void onClick(View widget) {
            // Applies the rule the agreement links also use: clicks are dropped for vi-vn with
            // realNameSwitch 1; otherwise the default URLSpan click runs.
            Log.i(TAG, "URLSpanNoUnderline onClick");
            if ("vi-vn".equals(AppLanguageUtils.getCurAppLanguage()) && SdkConfig.realNameSwitch == 1) {
                return;
            }
            super.onClick(widget);
        }
    }
}
