/*
 * A horizontal bar built in code around an info icon and one text line, created from XML through
 * the two-argument constructor. It stays GONE until show() sets a message; hide() only changes
 * visibility, so getMessage still returns the last text. The two need-flags are plain state for
 * the caller: show() resets both to false, so a caller must set a flag after showing the message
 * it belongs to, or it is lost.
 */
package ir.miraria.library.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.miraria.library.util.Helper;

/**
 * A message bar (an icon and a text), placed in a layout. It starts hidden. Each message clears
 * the activation and update flags; the caller sets the one that fits the message.
 */
public class NhNotifyIcon extends LinearLayout {

    private TextView uiTxvMessage;
    private boolean mNeedActivation;
    private boolean mNeedUpdateApp;

    public NhNotifyIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        int padding = Helper.getDpi(context, 8);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(padding, padding, padding, padding);
        // Makes the bar consume taps even before any click listener is set.
        setClickable(true);

        ImageView image = new ImageView(context);
        image.setImageResource(android.R.drawable.ic_dialog_info);
        int iconSize = Helper.getDpi(context, 24);
        addView(image, new LayoutParams(iconSize, iconSize));

        uiTxvMessage = new TextView(context);
        uiTxvMessage.setPadding(padding, 0, padding, 0);
        // Width 0 with weight 1 gives the text all the width left after the 24 dp icon.
        addView(uiTxvMessage, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        setVisibility(GONE);
    }

    public void show(int resId) {
        show(getContext().getString(resId));
    }

    public void show(String message) {
        mNeedActivation = false;
        mNeedUpdateApp = false;
        uiTxvMessage.setText(message);
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * The message shown last, "" when none.
     */
    public String getMessage() {
        return uiTxvMessage.getText().toString();
    }

    public boolean isNeedActivation() {
        return mNeedActivation;
    }

    public void setNeedActivation(boolean needActivation) {
        mNeedActivation = needActivation;
    }

    public boolean isNeedUpdateApp() {
        return mNeedUpdateApp;
    }

    public void setNeedUpdateApp(boolean needUpdateApp) {
        mNeedUpdateApp = needUpdateApp;
    }
}
