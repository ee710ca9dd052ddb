/*
 * Shows a modal alert from a custom layout with an icon, title, optional message and an OK button
 * that dismisses it. Constructors only store values, and onCreate calls init to fill the views, so
 * the layout must provide iv_icon, tv_title, tv_message and btn_ok.
 */
package com.belretia.newreport.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belretia.newreport.R;

public class CustomDialog extends AlertDialog {
    private Context context;
    private String title, msg;
    /**
     * Defaults to the warning icon; only the four-argument constructor replaces it.
     */
    private int icon = R.drawable.ic_warning;

    public CustomDialog(Context context, String title, String msg) {
        super(context, R.style.CustomDialogWhiteBtnTextTheme);
        this.title = title;
        this.msg = msg;
        this.context = context;
    }

    public CustomDialog(Context context, String title, String msg, int icon) {
        super(context, R.style.CustomDialogWhiteBtnTextTheme);
        this.title = title;
        this.msg = msg;
        this.icon = icon;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        // This must come first, because findViewById searches only the inflated dialog layout.
        setContentView(R.layout.dialog_alert);
        ImageView iv_appIcon;
        TextView tv_title, tv_message;
        TextView btn_ok;
        iv_appIcon = findViewById(R.id.iv_icon);
        tv_title = findViewById(R.id.tv_title);
        tv_message = findViewById(R.id.tv_message);
        btn_ok = findViewById(R.id.btn_ok);

        // With the checked icon, back presses and outside touches no longer close the dialog, so
        // the OK button is the only way out.
        if (icon == R.drawable.ic_checked) {
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }

        iv_appIcon.setImageResource(icon);
        tv_title.setText(title);
        // The message view is made visible only for non-empty text; for "" it keeps the visibility
        // the layout gives it.
        if (!msg.equals("")) {
            tv_message.setVisibility(View.VISIBLE);
            tv_message.setText(msg);
        }
        btn_ok.setOnClickListener(v -> dismiss());
    }
}
