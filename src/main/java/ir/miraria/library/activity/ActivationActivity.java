/*
 * Builds the activation form in code, sends the typed credentials and the app's version to the
 * activation service on a worker thread, and handles the reply back on the UI thread. onClick
 * disables the button and starts the thread, and requestActivation turns every failure into a null
 * answer. onAnswer enables the button again and then either stores a new user setting, broadcasts
 * ACTIVATION_SUCCESSFUL within this package and closes, or shows why it failed. The view fields
 * are set in onCreate and touched only on the UI thread.
 */
package ir.miraria.library.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;

import ir.miraria.library.application.AppConfig;
import ir.miraria.library.database.DbBase;
import ir.miraria.library.database.model.UserSettingModel;
import ir.miraria.library.receiver.SamimAction;
import ir.miraria.library.service.NetworkService;
import ir.miraria.library.util.Helper;

import java.util.Date;

/**
 * Asks the activation server to activate this installation with the user's credentials.
 * Int extra "cause": 1 the activation has expired, 2 the app has not been activated yet.
 * Only an answer with isSuccessful true stores a user setting.
 */
public class ActivationActivity extends Activity implements View.OnClickListener {

    private static final String TEXT_TITLE = "فعال‌سازی برنامه";
    private static final String TEXT_CAUSE_EXPIRED = "مدت اعتبار فعال‌سازی برنامه به پایان رسیده است. لطفاً دوباره فعال کنید.";
    private static final String TEXT_CAUSE_NOT_ACTIVATED = "برنامه هنوز فعال نشده است. لطفاً نام کاربری و کلمه عبور خود را وارد کنید.";
    private static final String TEXT_USERNAME = "نام کاربری";
    private static final String TEXT_PASSWORD = "کلمه عبور";
    private static final String TEXT_ACTIVATE = "فعال‌سازی";
    private static final String TEXT_SENDING = "در حال ارسال درخواست...";
    private static final String TEXT_NO_SERVER = "ارتباط با سرور برقرار نشد. لطفاً دوباره تلاش کنید.";
    private static final String TEXT_REFUSED = "فعال‌سازی انجام نشد.";

    private EditText uiEdtUsername;
    private EditText uiEdtPassword;
    private Button uiBtnActivate;
    private TextView uiTxvMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra counts as 2, and any value other than 1 shows the not-activated text, so
        // only 1 picks TEXT_CAUSE_EXPIRED.
        int cause = getIntent().getIntExtra("cause", 2);
        // One padding value, derived from 16 through Helper.getDpi, is used around the form and
        // between its rows.
        int padding = Helper.getDpi(this, 16);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        // Right-to-left direction applies to the whole form, so fields and texts line up on the
        // right edge.
        root.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        TextView uiTxvTitle = new TextView(this);
        uiTxvTitle.setText(TEXT_TITLE);
        uiTxvTitle.setTextSize(20);
        root.addView(uiTxvTitle);

        TextView uiTxvCause = new TextView(this);
        uiTxvCause.setText(cause == 1 ? TEXT_CAUSE_EXPIRED : TEXT_CAUSE_NOT_ACTIVATED);
        uiTxvCause.setPadding(0, padding, 0, padding);
        root.addView(uiTxvCause);

        uiEdtUsername = new EditText(this);
        uiEdtUsername.setHint(TEXT_USERNAME);
        uiEdtUsername.setSingleLine(true);
        uiEdtUsername.setInputType(InputType.TYPE_CLASS_TEXT);
        root.addView(uiEdtUsername);

        uiEdtPassword = new EditText(this);
        uiEdtPassword.setHint(TEXT_PASSWORD);
        uiEdtPassword.setSingleLine(true);
        // The password variation only takes effect together with TYPE_CLASS_TEXT, and it masks the
        // typed characters.
        uiEdtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        root.addView(uiEdtPassword);

        uiBtnActivate = new Button(this);
        uiBtnActivate.setText(TEXT_ACTIVATE);
        uiBtnActivate.setOnClickListener(this);
        root.addView(uiBtnActivate);

        uiTxvMessage = new TextView(this);
        uiTxvMessage.setGravity(Gravity.CENTER_HORIZONTAL);
        uiTxvMessage.setPadding(0, padding, 0, 0);
        root.addView(uiTxvMessage);

        setContentView(root);
    }

    @Override
    public void onClick(View v) {
        // Only the username is trimmed, so spaces typed in a password are sent and stored as they
        // are.
        final String username = uiEdtUsername.getText().toString().trim();
        final String password = uiEdtPassword.getText().toString();
        // Read here on the UI thread. getAppVersion gives "" when the package can't be read, and
        // that empty version is still sent.
        final String appVersion = AppConfig.getAppVersion();

        // Disabling the button keeps a second tap from starting a parallel request; onAnswer
        // enables it again on every outcome.
        uiBtnActivate.setEnabled(false);
        uiTxvMessage.setText(TEXT_SENDING);

        // Networking runs off the main thread, where Android would throw
        // NetworkOnMainThreadException.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Answer answer = requestActivation(username, password, appVersion);
                onAnswer(answer, username, password);
            }
        }).start();
    }

    /**
     * Sends the request and returns the answer, or null when the server can't be reached or gives
     * no answer. Runs on a background thread.
     */
    private static Answer requestActivation(String username, String password, String appVersion) {
        JsonObject body = new JsonObject();
        body.addProperty("username", username);
        body.addProperty("password", password);
        body.addProperty("appVersion", appVersion);
        try {
            // NetworkService.post throws on a connection failure or on any status other than 200,
            // and the reply's expireDate is parsed with the shared GSON date pattern. Any
            // exception, including malformed JSON, becomes a null answer.
            return NetworkService.GSON.fromJson(
                    NetworkService.post(AppConfig.NETWORK_HOST_WS + "/Activation/Activate", body.toString(), null),
                    Answer.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Handles the answer on the UI thread: stores the activation and closes on success, otherwise
     * shows the server's message.
     */
    private void onAnswer(final Answer answer, final String username, final String password) {
        // onAnswer is called from the worker thread, and views may only be changed on the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                uiBtnActivate.setEnabled(true);

                if (answer == null) {
                    uiTxvMessage.setText(TEXT_NO_SERVER);
                } else if (answer.isSuccessful) {
                    // A new model has expired false, so the fresh row counts as valid until its
                    // expireDate passes. A null expireDate still makes App.isExpired true.
                    UserSettingModel userSetting = new UserSettingModel();
                    userSetting.username = username;
                    userSetting.password = password;
                    userSetting.expireDate = answer.expireDate;
                    // save deletes any stored row first, so this replaces the previous activation
                    // rather than adding one.
                    DbBase.UserSetting.save(userSetting);

                    // setPackage limits delivery to receivers in this app's own package.
                    Intent intent = new Intent(SamimAction.ACTIVATION_SUCCESSFUL);
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                    finish();
                } else {
                    // A missing or empty server message falls back to TEXT_REFUSED.
                    uiTxvMessage.setText(answer.message == null || answer.message.length() == 0 ? TEXT_REFUSED : answer.message);
                }
            }
        });
    }

    /**
     * The activation server's answer.
     */
    private static final class Answer {
        /**
         * Filled by Gson from reply fields of the same names; fields absent from the reply keep
         * false or null.
         */
        boolean isSuccessful;
        String message;
        Date expireDate;
    }
}
