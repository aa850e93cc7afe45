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

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ir.miraria.library.application.AppConfig;
import ir.miraria.library.database.DbBase;
import ir.miraria.library.database.model.UserSettingModel;
import ir.miraria.library.receiver.SamimAction;
import ir.miraria.library.util.Helper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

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

        int cause = getIntent().getIntExtra("cause", 2);
        int padding = Helper.getDpi(this, 16);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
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
        final String username = uiEdtUsername.getText().toString().trim();
        final String password = uiEdtPassword.getText().toString();
        final String appVersion = AppConfig.getAppVersion();

        uiBtnActivate.setEnabled(false);
        uiTxvMessage.setText(TEXT_SENDING);

        new Thread(new Runnable() {
            @Override
            public void run() {
                JsonObject answer = requestActivation(username, password, appVersion);
                onAnswer(answer, username, password);
            }
        }).start();
    }

    /**
     * Leaving this screen without an activation leaves the app, so the check stays in force.
     */
    @Override
    public void onBackPressed() {
        finishAffinity();
    }

    /**
     * Sends the request and returns the answer's JSON, or null when the server can't be reached
     * or gives no JSON. Runs on a background thread.
     */
    private static JsonObject requestActivation(String username, String password, String appVersion) {
        JsonObject body = new JsonObject();
        body.addProperty("username", username);
        body.addProperty("password", password);
        body.addProperty("appVersion", appVersion);

        HttpURLConnection connection = null;
        try {
            URL url = new URL(AppConfig.NETWORK_HOST_WS + "/Activation/Activate");
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");

            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            out.close();

            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null)
                return null;

            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int read;
            while ((read = in.read(chunk)) != -1)
                buffer.write(chunk, 0, read);
            in.close();

            JsonElement answer = JsonParser.parseString(new String(buffer.toByteArray(), StandardCharsets.UTF_8));
            return answer.isJsonObject() ? answer.getAsJsonObject() : null;
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * Handles the answer on the UI thread: stores the activation and closes on success, otherwise
     * shows the server's message.
     */
    private void onAnswer(final JsonObject answer, final String username, final String password) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                uiBtnActivate.setEnabled(true);

                if (answer == null) {
                    uiTxvMessage.setText(TEXT_NO_SERVER);
                    return;
                }

                if (getBoolean(answer, "isSuccessful")) {
                    UserSettingModel userSetting = new UserSettingModel();
                    userSetting.username = username;
                    userSetting.password = password;
                    userSetting.expireDate = parseDate(getString(answer, "expireDate"));
                    userSetting.expired = false;
                    DbBase.UserSetting.save(userSetting);

                    Intent intent = new Intent(SamimAction.ACTIVATION_SUCCESSFUL);
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                    finish();
                } else {
                    String message = getString(answer, "message");
                    uiTxvMessage.setText(message == null || message.length() == 0 ? TEXT_REFUSED : message);
                }
            }
        });
    }

    private static boolean getBoolean(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean()
                && value.getAsBoolean();
    }

    private static String getString(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }

    /**
     * "yyyy-MM-dd'T'HH:mm:ss", or null when missing or malformed (an activation without a date
     * counts as expired).
     */
    private static Date parseDate(String text) {
        if (text == null)
            return null;
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
