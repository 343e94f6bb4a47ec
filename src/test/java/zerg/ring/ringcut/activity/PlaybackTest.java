/*
 * Robolectric tests of audio preview playback through the application's shared media player. One
 * test taps a row's album image in the music list, and the other uses the play button and seek bar
 * on the screen shown after a cut. Each file is registered with ShadowMediaPlayer before it plays.
 * The tests advance the main looper so progress updates and completion run, then read the player
 * and playingPath from the application. Pausing the activity must release the player and leave it
 * null.
 */
package zerg.ring.ringcut.activity;

import android.content.Intent;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.TimeUnit;

import zerg.audiocutter.R;
import zerg.ring.ringcut.MyApplication;
import zerg.ring.ringcut.bean.RingHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zerg.ring.ringcut.activity.FakeMediaStore.audio;
import static zerg.ring.ringcut.activity.FakeMediaStore.row;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    File music = new File(Environment.getExternalStorageDirectory(), "Music");
    MyApplication app;

    @Before
    public void setUp() {
        FakeMediaStore.install();
        app = MyApplication.getInstance();
    }

    /**
     * An audio file of 10 s that the media player can play.
     */
    private File playable(File dir, String name) throws Exception {
        File file = audio(dir, name, 10000);
        // Registers a 10 s duration with no preparation delay, so the shadow player can prepare
        // and play this path at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        return file;
    }

    private static int icon(ImageView view) {
        // The resource the icon was created from, which tells the play icon from the pause icon.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aRowPreviewsItsFile() throws Exception {
        File first = playable(music, "a.mp3");
        playable(music, "b.mp3");
        ActivityController<AllMusicListActivity> controller = Robolectric.buildActivity(AllMusicListActivity.class).setup();
        RingHolder a = row(controller.get().binding.recyclerView, 0);
        RingHolder b = row(controller.get().binding.recyclerView, 1);

        // The first tap plays a, and the progress bar's maximum is the 10 s duration. After 2 s
        // the bar reads at least 1800, which leaves room for the update interval.
        a.ablums.performClick();
        assertEquals(first.getPath(), app.playingPath);
        assertEquals(R.drawable.pauseicon, icon(a.playpause));
        assertEquals(10000, a.progressBar.getMax());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(a.progressBar.getProgress() >= 1800);

        // Further taps on the same row pause and resume the same file.
        a.ablums.performClick();
        assertFalse(app.mediaPlayer.isPlaying());
        assertEquals(R.drawable.playicon, icon(a.playpause));
        a.ablums.performClick();
        assertTrue(app.mediaPlayer.isPlaying());
        assertEquals(R.drawable.pauseicon, icon(a.playpause));

        // Starting b resets a's icon and progress to the stopped state.
        b.ablums.performClick();
        assertEquals(R.drawable.playicon, icon(a.playpause));
        assertEquals(0, a.progressBar.getProgress());
        assertEquals(R.drawable.pauseicon, icon(b.playpause));
        // A recycled row that now shows another file is left alone.
        b.playpause.setTag("other");
        // Progress is drawn only into the row whose tag equals playingPath, so with the tag
        // changed b stays at 0.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(0, b.progressBar.getProgress());
        // With the tag restored, 9 more seconds pass the end of the 10 s file. Completion releases
        // the player and resets b's icon and progress.
        b.playpause.setTag(app.playingPath);
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertNull(app.mediaPlayer);
        assertEquals(R.drawable.playicon, icon(b.playpause));
        assertEquals(0, b.progressBar.getProgress());

        // Pausing the activity while b plays releases the player and resets the icon.
        b.ablums.performClick();
        controller.pause();
        assertNull(app.mediaPlayer);
        assertEquals(R.drawable.playicon, icon(b.playpause));
    }

    @Test
    public void theFinishedCutPlaysAndSeeks() throws Exception {
        File cut = playable(new File(app.cutDirPath), "cut.mp3");
        // The file named by the path extra is the one that plays.
        Intent intent = new Intent().putExtra("source", "/x.mp3").putExtra("path", cut.getPath());
        ActivityController<CutOkActivity> controller = Robolectric.buildActivity(CutOkActivity.class, intent).setup();
        CutOkActivity activity = controller.get();
        TextView time = (TextView) activity.findViewById(R.id.nowTime);
        // Before playing, the time label shows the whole 10 s. During playback it counts down the
        // time left, so it reads 00:07 after 3 s.
        assertEquals("00:10", time.getText().toString());
        ImageView playpause = (ImageView) activity.findViewById(R.id.playpause);
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekbar);

        playpause.performClick();
        assertEquals(R.drawable.pauseicon, icon(playpause));
        assertEquals(10000, seekBar.getMax());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(seekBar.getProgress() >= 2800);
        assertEquals("00:07", time.getText().toString());
        // A user move of the seek bar to 6000 seeks the player there. After the looper runs, the
        // position is at most 300 ms past that point.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 6000, true);
        ShadowLooper.idleMainLooper();
        int position = app.mediaPlayer.getCurrentPosition();
        assertTrue(position >= 6000 && position < 6300);

        // OK finishes the screen, and the pause that follows releases the player.
        activity.findViewById(R.id.ok).performClick();
        assertTrue(activity.isFinishing());
        controller.pause();
        assertNull(app.mediaPlayer);
        assertEquals(R.drawable.playicon, icon(playpause));
    }
}
