/*
 * Runs the editor through Robolectric on a fake media store holding one 8-second WAV. One test
 * follows the full path: from a list row through save, the cut list, the result screen, sharing
 * and deleting. The others cover the refusal of an empty span, the naming of a cut whose name is
 * taken, and a file with no frames. Each test gets a fresh store and source file from setUp.
 */
package zerg.ring.ringcut.activity;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import zerg.audiocutter.R;
import zerg.ring.ringcut.MyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zerg.ring.ringcut.activity.FakeMediaStore.names;
import static zerg.ring.ringcut.activity.FakeMediaStore.row;
import static zerg.ring.ringcut.util.AudioCutterTest.wav;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    File music = new File(Environment.getExternalStorageDirectory(), "Music");
    File cuts;
    File song;

    @Before
    public void setUp() throws Exception {
        FakeMediaStore.install();
        // Taken from the app so the test looks where the editor saves.
        cuts = new File(MyApplication.getInstance().cutDirPath);
        // 8 s of 8-bit mono samples at 8 kHz.
        song = FakeMediaStore.audio(music, "song.wav", wav(8000, 64000), 8000);
    }

    private RindEdActivity edit(Intent intent) {
        // setup runs the activity through create, start and resume, so onCreate has already opened
        // the file.
        return Robolectric.buildActivity(RindEdActivity.class, intent).setup().get();
    }

    private static Intent save(RindEdActivity editor, int startMs, int endMs) {
        ((SeekBar) editor.findViewById(R.id.startBar)).setProgress(startMs);
        ((SeekBar) editor.findViewById(R.id.endBar)).setProgress(endMs);
        editor.findViewById(R.id.save).performClick();
        // Null when save started nothing, as on a refused span.
        return shadowOf(editor).getNextStartedActivity();
    }

    @Test
    public void aRowIsCutSavedShownAndRedone() throws Exception {
        AllMusicListActivity list = Robolectric.setupActivity(AllMusicListActivity.class);
        // Clicking the first row of the all-music list yields the intent the editor is then built
        // from.
        row(list.binding.recyclerView, 0).itemView.performClick();
        RindEdActivity editor = edit(shadowOf(list).getNextStartedActivity());
        assertEquals("song.wav", ((TextView) editor.findViewById(R.id.name)).getText().toString());
        assertEquals("00:08", ((TextView) editor.findViewById(R.id.duration)).getText().toString());

        Intent done = save(editor, 2000, 5000);
        // The end label follows the bar through its listener.
        assertEquals("00:05", ((TextView) editor.findViewById(R.id.endTime)).getText().toString());
        assertEquals(CutOkActivity.class.getName(), done.getComponent().getClassName());
        assertEquals(song.getPath(), done.getStringExtra("source"));
        File cut = new File(done.getStringExtra("path"));
        assertEquals(new File(cuts, "song.wav"), cut);
        // From 2000 to 5000 ms at 8000 one-byte samples a second gives 3000 times 8, or 24000 data
        // bytes; the other 56 are the header.
        assertEquals(56 + 24000, cut.length());
        assertTrue(editor.isFinishing());

        // The cut gets retriever metadata the way sources get it from FakeMediaStore.audio; 3000
        // ms is the length of the span.
        ShadowMediaMetadataRetriever.addMetadata(cut.getPath(), MediaMetadataRetriever.METADATA_KEY_BITRATE, "64000");
        ShadowMediaMetadataRetriever.addMetadata(cut.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        assertEquals(Arrays.asList("song.wav"), names(Robolectric.setupActivity(MyCutListActivity.class).ringList));

        CutOkActivity ok = Robolectric.buildActivity(CutOkActivity.class, done).setup().get();
        // The result screen shows the 3000 ms duration as "00:03".
        assertEquals("00:03", ((TextView) ok.findViewById(R.id.nowTime)).getText().toString());
        assertEquals("song.wav", ((TextView) ok.findViewById(R.id.name)).getText().toString());
        ok.findViewById(R.id.share).performClick();
        assertEquals(Uri.fromFile(cut), shadowOf(ok).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM));
        ok.onBackPressed();
        // Confirming the back-press dialog deletes the cut and reopens the editor on the same
        // source.
        ListsTest.confirm(ShadowDialog.getLatestDialog());
        assertFalse(cut.exists());
        Intent again = shadowOf(ok).getNextStartedActivity();
        assertEquals(RindEdActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(song.getPath(), again.getDataString());
    }

    @Test
    public void saveRefusesAnEmptySpanAndKeepsExistingCuts() throws Exception {
        // The data is the plain path, the form the editor reads back with getDataString.
        RindEdActivity editor = edit(new Intent(Intent.ACTION_EDIT, Uri.parse(song.getPath())));
        assertNull(save(editor, 3000, 3000));
        assertEquals(editor.getString(R.string.end_before_start), ShadowToast.getTextOfLatestToast());
        // The refused save wrote nothing into the empty cut folder.
        assertEquals(0, cuts.list().length);

        // A one-byte file takes the source's name, so the cut must go to song_1.wav and leave that
        // file unchanged.
        Files.write(new File(cuts, "song.wav").toPath(), new byte[]{1});
        Intent done = save(editor, 0, 1000);
        assertEquals(new File(cuts, "song_1.wav").getPath(), done.getStringExtra("path"));
        assertEquals(1, new File(cuts, "song.wav").length());
    }

    @Test
    public void aFileThatCantBeParsedClosesTheEditor() throws Exception {
        // Its bytes are all zero, so the reader finds no frame header and the file has no
        // duration. The editor then toasts and finishes during setup.
        File noise = FakeMediaStore.audio(music, "noise.mp3", 3000);
        RindEdActivity editor = edit(new Intent(Intent.ACTION_EDIT, Uri.parse(noise.getPath())));
        assertEquals(editor.getString(R.string.cant_read), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
    }
}
