package com.uk.uhdfastvideo.hdvideoplayer.floating;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.uk.uhdfastvideo.hdvideoplayer.R;

/** The small popup beside the expanded floating window; at most one is shown. */
public class PopupHelper {
    private static PopupWindow popupWindow;

    public static void show(Context context, View anchor) {
        // The earlier popup is dismissed first, so only one is ever shown.
        close();
        TextView label = new TextView(context);
        label.setText(R.string.app_name);
        popupWindow = new PopupWindow(label, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.showAsDropDown(anchor);
    }

    /** Dismisses the popup; does nothing when none is shown. */
    public static void close() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            // Set to null so that a second close does nothing.
            popupWindow = null;
        }
    }
}
