/*
 * Shows the update message passed in the intent, or TEXT_DEFAULT when none is given, above a
 * single button. The click opens AppConfig.NETWORK_HOST_WEB through an ACTION_VIEW intent and
 * closes this screen.
 */
package ir.miraria.library.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.miraria.library.application.AppConfig;
import ir.miraria.library.util.Helper;

/**
 * Tells the user a new version is needed and opens the web site it is downloaded from.
 * String extra "download.data": the message to show.
 */
public class DownloadActivity extends Activity implements View.OnClickListener {

    private static final String TEXT_DEFAULT = "نسخه جدید برنامه منتشر شده است. برای دریافت آن دکمه دریافت را بزنید.";
    private static final String TEXT_DOWNLOAD = "دریافت";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both a missing extra and an empty string fall back to TEXT_DEFAULT.
        String message = getIntent().getStringExtra("download.data");
        if (message == null || message.length() == 0)
            message = TEXT_DEFAULT;

        int padding = Helper.getDpi(this, 16);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        // Uses the same right-to-left layout and 16-based padding as the activation form.
        root.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        TextView uiTxvMessage = new TextView(this);
        uiTxvMessage.setText(message);
        uiTxvMessage.setPadding(0, 0, 0, padding);
        root.addView(uiTxvMessage);

        Button uiBtnDownload = new Button(this);
        uiBtnDownload.setText(TEXT_DOWNLOAD);
        uiBtnDownload.setOnClickListener(this);
        root.addView(uiBtnDownload);

        setContentView(root);
    }

    @Override
    public void onClick(View v) {
        // ACTION_VIEW on the web address lets the system choose the app that opens it.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.NETWORK_HOST_WEB)));
        // Because this screen finishes here, going back from the opened app skips it.
        finish();
    }
}
