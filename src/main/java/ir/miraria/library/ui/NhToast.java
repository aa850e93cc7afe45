/*
 * Wraps one platform Toast whose custom view, built once in the private constructor, shows an icon
 * and the text on the toast frame background. The two makeText factories differ only in where the
 * text comes from, and show() just forwards to the wrapped Toast.
 */
package ir.miraria.library.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.miraria.library.util.Helper;

/**
 * A toast showing an icon beside its text.
 */
public class NhToast {

    public enum ToastIcon {
        ALERT,
        ERROR
    }

    private final Toast mToast;

    private NhToast(Context context, CharSequence text, ToastIcon icon, int duration) {
        int padding = Helper.getDpi(context, 12);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundResource(android.R.drawable.toast_frame);

        ImageView image = new ImageView(context);
        // ERROR picks the alert drawable; any other value, null included, picks the info drawable.
        image.setImageResource(icon == ToastIcon.ERROR
                ? android.R.drawable.ic_dialog_alert
                : android.R.drawable.ic_dialog_info);
        int iconSize = Helper.getDpi(context, 32);
        root.addView(image, new LinearLayout.LayoutParams(iconSize, iconSize));

        TextView txvText = new TextView(context);
        txvText.setText(text);
        txvText.setPadding(padding, 0, 0, 0);
        root.addView(txvText);

        mToast = new Toast(context);
        // Passed through unchecked, so the value must be one the Toast API accepts.
        mToast.setDuration(duration);
        mToast.setView(root);
    }

    /**
     * @param duration Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1)
     */
    public static NhToast makeText(Context context, int resId, ToastIcon icon, int duration) {
        // getText keeps any styling of the string resource, which the constructor then shows as
        // is.
        return new NhToast(context, context.getText(resId), icon, duration);
    }

    /**
     * @param duration Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1)
     */
    public static NhToast makeText(Context context, String text, ToastIcon icon, int duration) {
        return new NhToast(context, text, icon, duration);
    }

    public void show() {
        mToast.show();
    }
}
