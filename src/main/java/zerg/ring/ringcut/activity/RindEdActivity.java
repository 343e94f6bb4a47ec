/*
 * Opens the file named by the intent with AudioCutter and lets the user set a start and an end, in
 * milliseconds, on two seek bars. The bars only hold positions and nothing is cut until save. Save
 * checks the span, stops any preview through MyApplication, writes the file into the cut folder,
 * has the media scanner index it, and hands both paths to CutOkActivity. A file AudioCutter can't
 * parse, or a failed write, shows the cant_read toast and closes the screen.
 */
package zerg.ring.ringcut.activity;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;

import zerg.audiocutter.R;
import zerg.ring.ringcut.MyApplication;
import zerg.ring.ringcut.util.AudioCutter;
import zerg.ring.ringcut.util.MediaHelper;
import zerg.ring.ringcut.util.ToastHelper;

/**
 * The editor. Its intent data is a plain file path; the user picks a start and an end, and the
 * span is saved into the cut folder, then shown by CutOkActivity.
 */
public class RindEdActivity extends AppCompatActivity {
    private MyApplication app = MyApplication.getInstance();
    private String source;
    private AudioCutter cutter;
    private SeekBar startBar, endBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        app.addActivity(this);
        // The data string is the path itself, which Uri.parse left untouched.
        source = getIntent().getDataString();
        File file = new File(source);
        try {
            cutter = AudioCutter.open(file);
        } catch (IOException e) {
            ToastHelper.showToast(this, getString(R.string.cant_read));
            finish();
            return;
        }
        int duration = (int) cutter.getDurationMs();
        ((TextView) findViewById(R.id.name)).setText(file.getName());
        ((TextView) findViewById(R.id.duration)).setText(MediaHelper.formatDuration(duration));
        // Start begins at 0 and end at the full length, so saving without moving either bar keeps
        // the whole file.
        startBar = bindBar(R.id.startBar, R.id.startTime, duration, 0);
        endBar = bindBar(R.id.endBar, R.id.endTime, duration, duration);
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * Sets up a bar over the whole duration whose time label follows it.
     */
    private SeekBar bindBar(int barId, int timeId, int duration, int progress) {
        final TextView timeView = (TextView) findViewById(timeId);
        SeekBar bar = (SeekBar) findViewById(barId);
        // The max is set before the progress because a progress above the max is clamped: under
        // the default max of 100, an end of 8000 ms would become 100.
        bar.setMax(duration);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                timeView.setText(MediaHelper.formatDuration(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        bar.setProgress(progress);
        // The label is also set directly because setProgress calls no listener when the value does
        // not change, as with 0 on a new bar.
        timeView.setText(MediaHelper.formatDuration(progress));
        return bar;
    }

    private void save() {
        int start = startBar.getProgress();
        int end = endBar.getProgress();
        // Equal positions are refused too, since no frame starts in an empty span and the file
        // would hold only a header.
        if (end <= start) {
            ToastHelper.showToast(this, getString(R.string.end_before_start));
            return;
        }
        // Releases any preview player before the new file is written.
        app.stopPlayback();
        File out = outputFile(new File(source).getName());
        try {
            cutter.cut(start, end, out);
        } catch (IOException e) {
            // Removes the partly written file so it doesn't take the name in the cut folder.
            out.delete();
            ToastHelper.showToast(this, getString(R.string.cant_read));
            finish();
            return;
        }
        // Makes the new file known to the media store so lists that query it can find it.
        MediaScannerConnection.scanFile(this, new String[]{out.getPath()}, null, null);
        startActivity(new Intent(this, CutOkActivity.class).putExtra("source", source).putExtra("path", out.getPath()));
        finish();
    }

    /**
     * A file in the cut folder named after the source: "song.mp3", else "song_1.mp3" and so on.
     */
    private File outputFile(String sourceName) {
        int dot = sourceName.lastIndexOf('.');
        // Only a dot after the first character starts an extension, so ".hidden" keeps its whole
        // name as the base and gets no extension.
        String base = dot > 0 ? sourceName.substring(0, dot) : sourceName;
        String ext = dot > 0 ? sourceName.substring(dot) : "";
        File out = new File(app.cutDirPath, sourceName);
        // Counts up from 1 until a free name turns up: with song.wav and song_1.wav taken, it
        // returns song_2.wav.
        for (int i = 1; out.exists(); i++) {
            out = new File(app.cutDirPath, base + "_" + i + ext);
        }
        return out;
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
}
