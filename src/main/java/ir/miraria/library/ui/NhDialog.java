/*
 * Builds a title-less dialog entirely in code: a row holding either a spinning ProgressWheel or
 * the platform alert image, then a column of two text lines that takes the rest of the width.
 * Everything is laid out in the constructor, so the icon kind is fixed for the dialog's life. Only
 * the two texts change afterwards, through setters that return the dialog so calls can be chained
 * before show().
 */
package ir.miraria.library.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;

import ir.miraria.library.util.Helper;

/**
 * A small dialog without a title bar: a spinning wheel (LOADING) or an error sign (ERROR) beside
 * a main title and a sub title.
 */
public class NhDialog extends Dialog {

    public enum DialogIcon {
        LOADING,
        ERROR
    }

    private final TextView uiTxvMainTitle;
    private final TextView uiTxvSubTitle;

    public NhDialog(Context context, DialogIcon icon) {
        super(context);
        // Must come before setContentView, since Android refuses window features once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        int padding = Helper.getDpi(context, 16);
        // Sizes are in pixels from here on; at density 1.5, padding is 24 and iconSize 72.
        int iconSize = Helper.getDpi(context, 48);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        View iconView;
        // Any value other than LOADING, null included, falls to the alert image.
        if (icon == DialogIcon.LOADING) {
            ProgressWheel wheel = new ProgressWheel(context);
            // Integer halving of the pixel size: 72 gives a radius of 36.
            wheel.setCircleRadius(iconSize / 2);
            wheel.setBarWidth(Helper.getDpi(context, 4));
            wheel.spin();
            iconView = wheel;
        } else {
            ImageView image = new ImageView(context);
            image.setImageResource(android.R.drawable.ic_dialog_alert);
            iconView = image;
        }
        root.addView(iconView, new LinearLayout.LayoutParams(iconSize, iconSize));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(padding, 0, padding, 0);

        uiTxvMainTitle = new TextView(context);
        uiTxvMainTitle.setTextSize(18);
        texts.addView(uiTxvMainTitle);

        uiTxvSubTitle = new TextView(context);
        uiTxvSubTitle.setTextSize(14);
        texts.addView(uiTxvSubTitle);

        // Width 0 with weight 1 lets the text column fill whatever width the icon leaves.
        root.addView(texts, new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        setContentView(root);
    }

    public NhDialog setMainTitle(int resId) {
        uiTxvMainTitle.setText(resId);
        return this;
    }

    public NhDialog setSubTitle(int resId) {
        uiTxvSubTitle.setText(resId);
        return this;
    }

    public NhDialog setSubTitle(String subTitle) {
        uiTxvSubTitle.setText(subTitle);
        return this;
    }
}
