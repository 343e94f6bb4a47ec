package zerg.ring.ringcut.util;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {
    /**
     * One shared Toast is reused, so a new message replaces the visible text instead of queuing
     * behind it. It keeps the context from its first use.
     */
    public static Toast toast;
    public static void showToast(Context context, String message) {
        if (toast == null) {
            toast = Toast.makeText(context,message, Toast.LENGTH_SHORT);
        } else {     
            toast.setText(message);
        }
        toast.show();
    }
}
