package com.kr.police.util;

import android.app.Activity;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

/**
 * Short tips shown over a screen.
 */
public class TipDialogUtil {
    private static final long SHOW_MILLIS = 1500;

    /** Shows the tip for a moment; the screen stays open. */
    public static void showTipNotCloseActivity(Activity activity, String tip) {
        final QMUITipDialog dialog = new QMUITipDialog.Builder(activity)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO)
                .setTipWord(tip)
                .create();
        dialog.show();
        dialog.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, SHOW_MILLIS);
    }
}
