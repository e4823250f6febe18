/*
 * Shows a toast centered on screen using the custom toast layout, with the message set in its text
 * view and the caller's duration.
 */
package com.solnevel.imagegallery.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevel.imagegallery.R;

public class ToastUtil {
    public static void showToast(Context context, String message, int duration) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, because the toast supplies the window the view is shown in.
        View layout = inflater.inflate(R.layout.nig_layout_toast, null);

        TextView text = (TextView) layout.findViewById(R.id.tv_toast_message);
        text.setText(message);

        Toast toast = new Toast(context);
        // duration is passed straight to the toast, which takes Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG.
        toast.setDuration(duration);
        toast.setView(layout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
