package zerg.ring.ringcut.util;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {
    /**
     * One shared Toast is reused, so a new message replaces the visible text instead of queuing
     * behind it. It holds the application context, so no screen is kept alive by it.
     */
    public static Toast toast;
    public static void showToast(Context context, String message) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(),message, Toast.LENGTH_SHORT);
        } else {     
            toast.setText(message);
        }
        toast.show();
    }
}
