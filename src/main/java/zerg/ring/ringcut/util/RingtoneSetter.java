/*
 * Lets the user make one audio file the phone's default ringtone, notification sound or alarm
 * sound. showSettingDialog shows three check boxes. On confirm it calls the matching setter for
 * each checked box, in that order. Each setter registers the file in MediaStore with the flag for
 * its one role and makes the new entry the system default for that role. If any step throws, the
 * user is sent to the system screen for allowing this app to change settings.
 */
package zerg.ring.ringcut.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import java.io.File;

import zerg.audiocutter.R;

public class RingtoneSetter {

    /**
     * 设置铃声
     *
     * @param activity Activity
     * @param path     String
     */
    public static void showSettingDialog(final Activity activity, final String path) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.setting);
        View v = LayoutInflater.from(activity).inflate(R.layout.setting, null);
        builder.setView(v);
        final AppCompatCheckBox phoneRing = (AppCompatCheckBox) v.findViewById(R.id.phonering);
        final AppCompatCheckBox notifRing = (AppCompatCheckBox) v.findViewById(R.id.notifiring);
        final AppCompatCheckBox clockRing = (AppCompatCheckBox) v.findViewById(R.id.clockring);
        // The boxes are read when OK is pressed, not when the dialog is built.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Roles are applied one after another, so a failure on a later role leaves the
                // earlier ones already set, and the success toast appears only if none threw.
                try {
                    if (phoneRing.isChecked()) {
                        setAsRingtone(activity, path);
                    }
                    if (notifRing.isChecked()) {
                        setAsNotification(activity, path);
                    }
                    if (clockRing.isChecked()) {
                        setAsAlarm(activity, path);
                    }
                    // With no box checked nothing is changed and no toast appears.
                    if (phoneRing.isChecked() || notifRing.isChecked()
                            || clockRing.isChecked()) {
                        Toast.makeText(activity,
                                activity.getString(R.string.settingringsuccess),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any exception, not only a missing permission, leads to the write-settings
                    // screen.
                    openWriteSettings(activity);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.show();
    }

    /**
     * 设置手机铃声
     */
    public static void setAsRingtone(Context context, String path) {
        File file = new File(path);
        // Each call inserts a new MediaStore row for the path rather than looking up an existing
        // one, so choosing several roles adds one row per role.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        // Exactly one role flag is true and the music flag is false, so the row is listed as a
        // ringtone only.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        // getContentUriForPath picks the internal or the external audio table depending on where
        // the path lives.
        Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(file
                .getAbsolutePath());
        Uri newUri =
                context.getContentResolver().insert(contentUri, values);
        // The inserted row's URI becomes the system default; if writing system settings is
        // refused, the exception reaches the caller, which the dialog handler catches.
        RingtoneManager.setActualDefaultRingtoneUri(
                context,
                RingtoneManager.TYPE_RINGTONE,
                newUri);
    }


    /**
     * 设置通知铃声
     */
    public static void setAsNotification(Context context, String path) {
        File file = new File(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
        // The steps match setAsRingtone, except that only the notification flag is set and the
        // notification default is changed.
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(file
                .getAbsolutePath());
        Uri newUri =
                context.getContentResolver().insert(contentUri, values);
        RingtoneManager.setActualDefaultRingtoneUri(
                context, RingtoneManager.TYPE_NOTIFICATION,
                newUri);
    }

    /**
     * 设置闹钟铃声
     */
    public static void setAsAlarm(Context context, String path) {
        File file = new File(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        // The steps match setAsRingtone, except that only the alarm flag is set and the alarm
        // default is changed.
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(file
                .getAbsolutePath());
        Uri newUri =
                context.getContentResolver().insert(contentUri, values);
        RingtoneManager
                .setActualDefaultRingtoneUri(context,
                        RingtoneManager.TYPE_ALARM, newUri);
    }


    public static void openWriteSettings(Activity activity) {
        // Opens the system page for allowing this app to modify system settings, and the package
        // URI selects this app's entry there. Request code 3 is what the activity's result
        // callback receives when the user returns.
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, 3);
    }
}
