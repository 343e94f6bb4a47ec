/*
 * Shows the app's start screen: buttons that open the music list, the list of saved cuts or the
 * system sound recorder, plus a side drawer with a length-limit switch and rate, share and
 * other-app links. Each feature button first asks for storage permissions through PermissionHelper
 * and records which feature was tapped in pendingAction. That way a grant arriving later in
 * onRequestPermissionsResult can replay the same action. A recording returned by the recorder is
 * resolved to a file path in onActivityResult, queued for a media scan and opened in the editor.
 * Pressing back twice within two seconds exits the whole app through MyApplication.
 */
package zerg.ring.ringcut.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import zerg.audiocutter.R;
import zerg.ring.ringcut.MyApplication;
import zerg.ring.ringcut.util.AppLinks;
import zerg.ring.ringcut.util.LengthLimitPrefs;
import zerg.ring.ringcut.util.PermissionHelper;

public class HomeActivity extends AppCompatActivity {
    private FrameLayout cutMusicButton,myCutButton,recordButton,otherAppButton;
    private LinearLayout limitMusicLayout;
    private SwitchCompat limitSwitch;
    private TextView rateButton,shareButton;
    private DrawerLayout drawerLayout;
    MyApplication app = MyApplication.getInstance();
    /**
     * Set in onCreate to the most recently created instance, so it can be reached statically;
     * onDestroy clears it only while it still points at this instance.
     */
    public static HomeActivity instance;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; starting at 0 makes
     * the first press always fall outside the exit window.
     */
    private long lastBackTime = 0;
    private final int exitInterval = 2000;
    private ImageView showMenuButton;
    /**
     * The three feature buttons request with pendingPermissionCode, and only results carrying that
     * code replay pendingAction. The startup request in onCreate uses permissionRequestCode, so
     * its grant starts nothing.
     */
    private int pendingPermissionCode = 1, permissionRequestCode = 2;

    PermissionHelper permissionHelper = new PermissionHelper();

    // 0: cut music, 1: my cuts, 2: record
    int pendingAction = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        instance = this;
        initData();
        app.addActivity(this);
        initViews();

        // Asks for both storage permissions as soon as the screen opens; the callback is empty
        // because nothing has to start on this grant.
        permissionHelper.checkAndRequest(this, permissionRequestCode, new PermissionHelper.Callback() {
            @Override
            public void onGranted() {
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private void initData() {
    }

    private void initViews() {
        limitSwitch = (SwitchCompat) findViewById(R.id.switchCompat);
        cutMusicButton = (FrameLayout)findViewById(R.id.cutMusic);
        myCutButton = (FrameLayout)findViewById(R.id.myCut);
        otherAppButton = (FrameLayout)findViewById(R.id.otherApp);
        recordButton = (FrameLayout)findViewById(R.id.record);
        showMenuButton = (ImageView)findViewById(R.id.showMenu);
        drawerLayout = (DrawerLayout)findViewById(R.id.drawerLayout);
        // The switch is set from the stored preference before its listener is attached, so this
        // initial setChecked does not write the value back.
        limitSwitch.setChecked(LengthLimitPrefs.isLimitEnabled(HomeActivity.this));
        limitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LengthLimitPrefs.setLimitEnabled(HomeActivity.this,isChecked);
            }
        });
        showMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(HomeActivity.this,"showMenu");
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });
        cutMusicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(HomeActivity.this,"mainCutMusic");
                // Stored before the request so that, if the user is prompted, the result callback
                // knows to open the music list.
                pendingAction = 0;
                permissionHelper.checkAndRequest(HomeActivity.this, pendingPermissionCode, new PermissionHelper.Callback() {
                    @Override
                    public void onGranted() {
                        startActivity(new Intent(HomeActivity.this,AllMusicListActivity.class));
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        });
        myCutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(HomeActivity.this,"mainmyCut");
                pendingAction = 1;
                permissionHelper.checkAndRequest(HomeActivity.this, pendingPermissionCode, new PermissionHelper.Callback() {
                    @Override
                    public void onGranted() {
                        startActivity(new Intent(HomeActivity.this,MyCutListActivity.class));
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        });
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(HomeActivity.this,"mainRecord");
                pendingAction = 2;
                permissionHelper.checkAndRequest(HomeActivity.this, pendingPermissionCode, new PermissionHelper.Callback() {
                    @Override
                    public void onGranted() {
                        // No installed app may handle the record action; startActivityForResult
                        // then throws, and the exception is swallowed so the tap simply does
                        // nothing.
                        try {
                            Intent i = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
                            // Request code 0 is not checked in onActivityResult, which treats any
                            // OK result carrying a URI as a recording.
                            startActivityForResult(i, 0);
                        } catch (Exception e) {
                        }
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        });
        shareButton = (TextView)findViewById(R.id.share);
        rateButton = (TextView)findViewById(R.id.giveMeGood);
        limitMusicLayout = (LinearLayout)findViewById(R.id.limitMusic);
        limitMusicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the whole row toggles the switch, which fires its change listener, so
                // the preference is saved the same way as a direct tap on the switch.
                limitSwitch.performClick();
            }
        });
        otherAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(HomeActivity.this,"otherApp");
                AppLinks.openOtherApp(HomeActivity.this);
            }
        });
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(HomeActivity.this,"giveMeGood");
                AppLinks.rateApp(HomeActivity.this);
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(HomeActivity.this,"shareApp");
                AppLinks.shareApp(HomeActivity.this);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper decides from grantResults whether onGranted runs; the code check below then
        // limits replay to requests made by the feature buttons.
        permissionHelper.handleResult(grantResults, new PermissionHelper.Callback() {
            @Override
            public void onGranted() {
                if (pendingPermissionCode == requestCode) {
                    // Values outside 0 to 2 match no case and do nothing.
                    switch (pendingAction) {
                        case 0:
                            startActivity(new Intent(HomeActivity.this,AllMusicListActivity.class));
                            break;
                        case 1:
                            startActivity(new Intent(HomeActivity.this,MyCutListActivity.class));
                            break;
                        case 2:
                            try {
                                Intent i = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
                                startActivityForResult(i, 0);
                            } catch (Exception e) {
                            }
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Continues only when the recorder returned OK with an Intent whose getData is not null
        // and resolves to a non-empty path; any other result is ignored.
        if (resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            if (null != uri) {
                String path = getPathFromUri(this, uri);
                if (!TextUtils.isEmpty(path)) {
                    // Tells the media scanner about the new file so it appears in media queries;
                    // the completion listener is empty and the editor opens without waiting for
                    // the scan.
                    MediaScannerConnection.scanFile(this, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String s, Uri uri) {
                        }
                    });
                    openEditor(path);
                }
            }
        }
    }

    private void openEditor(String path) {
        // The plain file path becomes the Intent's data URI, and setClass pins the target to
        // RindEdActivity regardless of the ACTION_EDIT action.
        Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(path));
        intent.setClass(this, RindEdActivity.class);
        startActivity(intent);
        // Playback held by the application object is stopped once the editor has been launched.
        app.stopPlayback();
    }

    public String getPathFromUri(Context context, Uri uri) {
        String path = null;
        if (uri == null) return path;
        String scheme = uri.getScheme();
        if (scheme == null) path = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) path = uri.getPath();
        else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // Only the DATA column is requested; a null cursor, no rows or a missing column all
            // leave path as null.
            Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.Audio.AudioColumns.DATA}, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    int index = c.getColumnIndex(MediaStore.Audio.AudioColumns.DATA);
                    if (index > -1) path = c.getString(index);
                }
                // The cursor is closed on every path once it is non-null, whether or not a row was
                // read.
                c.close();
            }
        }
        return path;
    }

    @Override
    public void onBackPressed() {
        long curTime = System.currentTimeMillis();
        // Example: a first press at 10000 ms stores 10000 and shows the hint. A second press at
        // 11500 gives 1500, which is under 2000, so the app exits. A second press at 12500 gives
        // 2500, which restarts the window and shows the hint again.
        if (curTime - lastBackTime < exitInterval) {
            // exitApp on the application runs before finish so the other tracked activities are
            // handled as well.
            MyApplication.getInstance().exitApp();
            finish();
        } else {
            lastBackTime = curTime;
            // The snackbar lasts exitInterval, so the hint disappears when the exit window closes.
            Snackbar snackbar = Snackbar.make(cutMusicButton, getString(R.string.againfinsh), exitInterval);
            Snackbar.SnackbarLayout sl = (Snackbar.SnackbarLayout) snackbar.getView();
            // The snackbar's text view is looked up by the design library's id so its colour can
            // be forced to white.
            TextView tv = (TextView) sl.findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checking identity keeps a newer HomeActivity's reference from being cleared when an
        // older one is destroyed.
        if (instance == this) instance = null;
    }

}
