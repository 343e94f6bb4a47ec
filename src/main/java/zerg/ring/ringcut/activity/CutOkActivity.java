/*
 * Result screen for a freshly cut audio file, which receives the new file's path as "path" and the
 * source it was cut from as "source" in the launching intent. onCreate fills in the name, cover
 * and duration from the file's metadata. It also wires playback, seeking and the set-ringtone,
 * share, rate and done actions, with the player itself held by MyApplication. Going back asks
 * whether to discard the result; confirming deletes the cut file and reopens RindEdActivity on the
 * source so the user can edit it again.
 */
package zerg.ring.ringcut.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.io.File;

import zerg.audiocutter.R;
import zerg.ring.ringcut.MyApplication;
import zerg.ring.ringcut.util.AppLinks;
import zerg.ring.ringcut.util.MediaHelper;
import zerg.ring.ringcut.util.RingScanner;
import zerg.ring.ringcut.util.RingtoneSetter;
import zerg.ring.ringcut.view.CircleImageView;

public class CutOkActivity extends AppCompatActivity {
    FrameLayout addContainer;
    /**
     * Source address kept as a string; it is parsed into a Uri only when returning to the editor.
     */
    String sourceUri;
    /**
     * Path of the cut file, used for the name, cover, duration, playback and the actions below,
     * and deleted on discard.
     */
    String filePath;
    private TextView nameView;
    private TextView singerView;
    private TextView pathView;
    private CircleImageView albumImage;
    private SeekBar seekBar;
    private TextView timeView;
    private ImageView playPauseButton;

    private LinearLayout setRingLayout;
    private LinearLayout shareLayout;
    private LinearLayout giveGoodLayout;
    private LinearLayout okLayout;

    private MyApplication app = MyApplication.getInstance();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cutok);
        MobclickAgent.onEvent(this,"musicEditOK");
        addContainer = (FrameLayout) findViewById(R.id.addadlayout);
        placeholder();

        sourceUri = getIntent().getStringExtra("source");
        filePath = getIntent().getStringExtra("path");
        findViewById(R.id.gotoback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        seekBar = (SeekBar) findViewById(R.id.seekbar);
        pathView = (TextView) findViewById(R.id.path);
        pathView.setText(filePath);
        playPauseButton = (ImageView) findViewById(R.id.playpause);
        albumImage = (CircleImageView) findViewById(R.id.ablums);
        timeView = (TextView) findViewById(R.id.nowTime);
        nameView = (TextView) findViewById(R.id.name);
        singerView = (TextView) findViewById(R.id.singer);

        setRingLayout = (LinearLayout) findViewById(R.id.setRing);
        shareLayout = (LinearLayout) findViewById(R.id.share);
        giveGoodLayout = (LinearLayout) findViewById(R.id.giveMeGood);
        okLayout = (LinearLayout) findViewById(R.id.ok);

        // Shows only the last path segment, so "/sdcard/ring/a.mp3" appears as "a.mp3".
        nameView.setText("" + new File(filePath).getName());
        singerView.setText(R.string.app_name);


        Bitmap albumArt = loadCover(filePath);
        // Files without embedded art, or whose art cannot be read, fall back to the app icon.
        if (albumArt == null) {
            albumImage.setImageResource(R.mipmap.appicon);
        } else {
            albumImage.setImageBitmap(albumArt);
        }
        // The duration metadata arrives as text and is parsed to an int before being formatted.
        String time = RingScanner.readDurationMetadata(filePath);
        timeView.setText("" + MediaHelper.formatDuration(Integer.valueOf(time)));

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the file, button and seek bar to the shared player in MyApplication.
                app.togglePlay(filePath, playPauseButton, seekBar);
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek the player; progress set from code also lands here
                // and must not seek back.
                if (fromUser) {
                    app.seekTo(progress);
                }
                // Show the remaining playback time
                timeView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posting defers the read to the view's message queue, and the null checks
                        // skip the update once the view or player is gone; a 30000 ms clip at
                        // position 12000 shows 18000 ms.
                        if (timeView != null && app.mediaPlayer != null) {
                            timeView.setText(MediaHelper.formatDuration(app.mediaPlayer.getDuration() - app.mediaPlayer.getCurrentPosition()));
                        }
                    }
                });
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });



        setRingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RingtoneSetter.showSettingDialog(CutOkActivity.this, filePath);
            }
        });
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLinks.shareFile(CutOkActivity.this, filePath);
            }
        });
        giveGoodLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLinks.rateApp(CutOkActivity.this);
            }
        });
        okLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void placeholder() {

    }

    /**
     * Reads the embedded picture through MediaMetadataRetriever and decodes it. Returns null when
     * there is no picture, when it is empty or when any step throws; the retriever is released in
     * finally on every path.
     */
    private Bitmap loadCover(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            byte[] artBytes = retriever.getEmbeddedPicture();
            if (artBytes != null && artBytes.length > 0) {
                // decodeByteArray returns null for bytes it cannot decode, which the caller treats
                // the same as missing art.
                return BitmapFactory.decodeByteArray(artBytes, 0, artBytes.length);
            }
        } catch (Exception e) {

        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it first asks whether to delete the cut result.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.isAgreeDelete);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The result is deleted before the editor is reopened with ACTION_EDIT on the
                // original source, so the user starts again from the same input.
                new File(filePath).delete();
                Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(sourceUri));
                // setClass sends the intent straight to RindEdActivity, so the action and data
                // only carry the source instead of choosing a handler.
                intent.setClass(CutOkActivity.this, RindEdActivity.class);
                startActivity(intent);
                // Playback is stopped before finishing, so the deleted file is not left playing.
                app.stopPlayback();
                finish();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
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
        // Resets the icon to its play state to match the playback stopped on the next line.
        playPauseButton.setImageResource(R.drawable.playicon);
        app.stopPlayback();
    }
}
