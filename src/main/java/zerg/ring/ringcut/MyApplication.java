package zerg.ring.ringcut;

import android.app.Activity;
import android.app.Application;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import zerg.audiocutter.R;

/**
 * The app object: the open screens, the folder the cuts are saved into, and the one preview that
 * plays at a time.
 */
public class MyApplication extends Application {
    private static MyApplication instance;
    /**
     * Weak, so a screen that has closed is not kept alive by this list.
     */
    private List<WeakReference<Activity>> activities = new ArrayList<>();
    /**
     * The folder on external storage where the editor saves cuts.
     */
    public String cutDirPath;
    public MediaPlayer mediaPlayer;
    /**
     * The file now playing, or null.
     */
    public String playingPath;
    private ImageView playingIcon;
    private ProgressBar playingProgress;
    private Handler handler = new Handler();
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                // Rows are recycled: a row whose tag now holds another path is left alone.
                if (rowShowsPlaying()) {
                    playingProgress.setProgress(mediaPlayer.getCurrentPosition());
                }
                handler.postDelayed(this, 200);
            }
        }
    };

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        File dir = new File(Environment.getExternalStorageDirectory(), "AudioCutter");
        dir.mkdirs();
        cutDirPath = dir.getPath();
    }

    public void addActivity(Activity activity) {
        activities.add(new WeakReference<>(activity));
    }

    public void exitApp() {
        for (WeakReference<Activity> ref : activities) {
            Activity activity = ref.get();
            if (activity != null) activity.finish();
        }
        activities.clear();
    }

    /**
     * Plays path, shown on a list row: the same path again pauses or resumes it, another path
     * stops the one playing first.
     */
    public void playOrPause(String path, ImageView playpause, ProgressBar progressBar) {
        if (mediaPlayer == null || !path.equals(playingPath)) {
            stopPlayback();
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();
            } catch (Exception e) {
                mediaPlayer.release();
                mediaPlayer = null;
                return;
            }
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlayback();
                }
            });
            playingPath = path;
        }
        playingIcon = playpause;
        playingProgress = progressBar;
        progressBar.setMax(mediaPlayer.getDuration());
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            showIcon(R.drawable.playicon);
        } else {
            mediaPlayer.start();
            showIcon(R.drawable.pauseicon);
            handler.removeCallbacks(progressUpdater);
            handler.post(progressUpdater);
        }
    }

    /**
     * Plays or pauses the finished cut; the seek bar's maximum is its duration.
     */
    public void togglePlay(String path, ImageView playpause, SeekBar seekBar) {
        playpause.setTag(path);
        playOrPause(path, playpause, seekBar);
    }

    public void seekTo(int ms) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(ms);
        }
    }

    /**
     * Stops and releases the player, and resets the icon and progress of the row that played.
     */
    public void stopPlayback() {
        handler.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            if (rowShowsPlaying()) {
                playingIcon.setImageResource(R.drawable.playicon);
                playingProgress.setProgress(0);
            }
        }
        playingPath = null;
        playingIcon = null;
        playingProgress = null;
    }

    private void showIcon(int resId) {
        if (rowShowsPlaying()) {
            playingIcon.setImageResource(resId);
        }
    }

    private boolean rowShowsPlaying() {
        return playingPath.equals(playingIcon.getTag());
    }
}
