/*
 * Asks Android for a set of runtime permissions and runs one callback once all of them are
 * granted. checkAndRequest calls back at once when every permission is already held. Otherwise it
 * starts a system request, and handleResult checks the results of that request.
 */
package zerg.ring.ringcut.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionHelper {

    /**
     * 申请权限
     */
    public  void checkAndRequest(Activity mActivity,int  requestCode,Callback callback, String... permissions) {
        int permis = 0;
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(mActivity, permissions[i]) == PackageManager.PERMISSION_GRANTED) {
                permis++;
            }
        }
        // An empty permission list counts as fully granted, since 0 equals 0, so the callback runs
        // at once.
        if (permis == permissions.length) {
            callback.onGranted();
        } else {
            // The whole list is requested again, including permissions already held, and the
            // answer comes later through the activity's permission result with this request code.
            ActivityCompat.requestPermissions(mActivity, permissions, requestCode);
        }
    }

    /**
     * 做权限处理
     *
     * @param grantResults 返回码
     */
    public void handleResult(int[] grantResults,Callback callback) {
        // Every result must be granted. An empty array, as from a cancelled request, never calls
        // back.
        int granted = 0;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted++;
            }
        }
        if (grantResults.length > 0 && granted == grantResults.length) {
            callback.onGranted();
        }
    }

    public interface Callback {
        void onGranted();
    }

}
