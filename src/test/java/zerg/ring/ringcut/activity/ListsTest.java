/*
 * Robolectric tests for the two list screens, covering which files the full music list and the cut
 * list show and in what order. They also check how the length-limit and sort buttons change the
 * list, how the search screen matches names, and what the row menu's rename, delete, info, share
 * and set-as actions do. Each test first creates audio files of given lengths with
 * FakeMediaStore.audio, then sets up the activity, reads the list back through names and reads the
 * recycler rows through row. The menu helper opens a row's popup and returns the dialog it shows,
 * and confirm taps OK and runs the main looper so the action finishes before the assertions.
 */
package zerg.ring.ringcut.activity;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import zerg.audiocutter.R;
import zerg.ring.ringcut.MyApplication;
import zerg.ring.ringcut.bean.RingHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zerg.ring.ringcut.activity.FakeMediaStore.audio;
import static zerg.ring.ringcut.activity.FakeMediaStore.names;
import static zerg.ring.ringcut.activity.FakeMediaStore.row;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    /**
     * The music folder feeds the full list and the search, while cuts (the application's cut
     * folder) feeds the cut list and the isMy search.
     */
    File music = new File(Environment.getExternalStorageDirectory(), "Music");
    File cuts;

    @Before
    public void setUp() {
        FakeMediaStore.install();
        cuts = new File(MyApplication.getInstance().cutDirPath);
    }

    @Test
    public void allMusicListsValidLongAudioByNameWithoutCuts() throws Exception {
        // Of these files the list keeps only A tone and c song. b song is deleted from disk after
        // being added, short.amr is 5 s while the limit is on, notes.txt is no audio type, odd.Mp3
        // is left out despite its length, silent.aac lasts 0.5 s, and cut.mp3 lies in the cut
        // folder.
        audio(music, "b song.mp3", 10000);
        audio(music, "A tone.WAV", 6000);
        audio(music, "short.amr", 5000);
        audio(music, "notes.txt", 10000);
        audio(music, "odd.Mp3", 10000);
        audio(music, "silent.aac", 500);
        audio(cuts, "cut.mp3", 10000);
        new File(music, "b song.mp3").delete();
        audio(music, "c song.mp3", 7000);
        AllMusicListActivity activity = Robolectric.setupActivity(AllMusicListActivity.class);
        // Names drop their extension and are sorted by name. The first row shows its singer and
        // its 6000 ms as 00:06, and the limit2 icon marks the limit as on.
        assertEquals(Arrays.asList("A tone", "c song"), names(activity.ringList));
        assertEquals("Singer", row(activity.binding.recyclerView, 0).singer.getText().toString());
        assertEquals("00:06", row(activity.binding.recyclerView, 0).time.getText().toString());
        assertEquals(R.drawable.limit2, shadowOf(activity.binding.limitButton.getDrawable()).getCreatedFromResId());

        // Turning the limit off adds the 5 s file but still not the 0.5 s one, keeps the name
        // order and shows the aleadycancelSort toast.
        activity.binding.limitButton.performClick();
        assertEquals(Arrays.asList("A tone", "c song", "short"), names(activity.ringList));
        assertEquals(R.drawable.limit1, shadowOf(activity.binding.limitButton.getDrawable()).getCreatedFromResId());
        assertEquals(activity.getString(R.string.aleadycancelSort), ShadowToast.getTextOfLatestToast());

        // Sorting reverses the order, and the adapter rows follow the list.
        activity.binding.sortButton.performClick();
        assertEquals(Arrays.asList("short", "c song", "A tone"), names(activity.ringList));
        assertEquals(R.drawable.sort2, shadowOf(activity.binding.sortButton.getDrawable()).getCreatedFromResId());
        assertEquals("short", row(activity.binding.recyclerView, 0).name.getText().toString());

        // Turning the limit back on drops short again but keeps the reversed order, and shows the
        // aleadysort toast.
        activity.binding.limitButton.performClick();
        assertEquals(Arrays.asList("c song", "A tone"), names(activity.ringList));
        assertEquals(activity.getString(R.string.aleadysort), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyListsShowTheEmptyView() {
        AllMusicListActivity all = Robolectric.setupActivity(AllMusicListActivity.class);
        // With no files, both list screens show the empty view, and the full list also hides its
        // recycler.
        assertEquals(View.VISIBLE, all.binding.emptyView.getVisibility());
        assertEquals(View.GONE, all.binding.recyclerView.getVisibility());
        MyCutListActivity mine = Robolectric.setupActivity(MyCutListActivity.class);
        assertEquals(View.VISIBLE, mine.binding.emptyView.getVisibility());
    }

    @Test
    public void myCutsListsTheCutFolderAndSorts() throws Exception {
        // The cut list keeps extensions and drops the 0.5 s file. Its order comes from the folder
        // listing, so either order of the two files is accepted, and sorting must give the reverse
        // of whichever came first.
        audio(cuts, "one.mp3", 3000);
        audio(cuts, "two.wav", 4000);
        audio(cuts, "none.mp3", 500);
        MyCutListActivity activity = Robolectric.setupActivity(MyCutListActivity.class);
        List<String> names = names(activity.ringList);
        assertEquals(Arrays.asList("one.mp3", "two.wav"), names.get(0).equals("one.mp3") ? names : reversed(names));
        assertEquals(View.VISIBLE, activity.binding.recyclerView.getVisibility());
        activity.binding.sortButton.performClick();
        assertEquals(reversed(names), names(activity.ringList));
    }

    @Test
    public void searchMatchesCaseSensitiveSubstrings() throws Exception {
        audio(music, "my ring.mp3", 10000);
        audio(music, "Ring two.mp3", 10000);
        audio(cuts, "ring cut.mp3", 3000);
        SearchActivity search = Robolectric.setupActivity(SearchActivity.class);
        // Search matches case-sensitive substrings of the names in the music folder. "ring" finds
        // my ring but neither Ring two nor the cut, and "RING" finds nothing, so the empty view
        // shows.
        search.binding.searchEditText.setText("ring");
        assertEquals(Arrays.asList("my ring"), names(search.resultList));
        assertEquals(View.VISIBLE, search.binding.recyclerView.getVisibility());
        search.binding.searchEditText.setText("RING");
        assertEquals(View.VISIBLE, search.binding.emptyView.getVisibility());
        search.binding.searchEditText.setText("Ring");
        // The keyboard is shown by hand so that the clear button can be seen hiding it, besides
        // emptying the text and the results.
        InputMethodManager keyboard = (InputMethodManager) search.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(search.binding.searchEditText, 0);
        search.binding.clearButton.performClick();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        assertEquals("", search.binding.searchEditText.getText().toString());
        assertTrue(search.resultList.isEmpty());

        // With the isMy extra the search runs over the cut folder, and the names it returns keep
        // their extension.
        Intent isMy = new Intent().putExtra("isMy", true);
        SearchActivity mine = Robolectric.buildActivity(SearchActivity.class, isMy).setup().get();
        mine.binding.searchEditText.setText("ring");
        assertEquals(Arrays.asList("ring cut.mp3"), names(mine.resultList));
        mine.findViewById(R.id.gotoback).performClick();
        assertTrue(mine.isFinishing());
    }

    @Test
    public void renameRefusesEmptyUnchangedAndTakenNames() throws Exception {
        audio(cuts, "taken.mp3", 3000);
        File file = audio(cuts, "tone.mp3", 3000);
        MyCutListActivity activity = Robolectric.setupActivity(MyCutListActivity.class);
        // The row position is looked up because the cut list's order follows the folder listing.
        int position = names(activity.ringList).indexOf("tone.mp3");
        AlertDialog dialog = (AlertDialog) menu(activity, position, R.id.rename);
        EditText name = (EditText) dialog.findViewById(R.id.editText);
        // The rename dialog starts with the name without its extension.
        assertEquals("tone", name.getText().toString());
        // The same dialog is reused for every try. A blank name gives the namecanempty toast, and
        // an existing name gives the aleadysamefileexist toast. The unchanged name leaves the
        // dialog open and the file in place.
        name.setText(" ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.namecanempty), ShadowToast.getTextOfLatestToast());
        name.setText("taken");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.aleadysamefileexist), ShadowToast.getTextOfLatestToast());
        name.setText("tone");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing() && file.exists());

        // A new name renames the file on disk and keeps its extension. It also closes the dialog
        // and updates the row in place, at the same position, with the new name and path.
        name.setText("new tone");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing() || file.exists());
        assertTrue(new File(cuts, "new tone.mp3").exists());
        assertEquals("new tone", activity.ringList.get(position).name);
        assertEquals(new File(cuts, "new tone.mp3").getPath(), activity.ringList.get(position).path);
    }

    @Test
    public void deleteInfoShareAndTapActOnTheRow() throws Exception {
        File file = audio(cuts, "tone.mp3", 3000);
        MyCutListActivity activity = Robolectric.setupActivity(MyCutListActivity.class);
        AlertDialog info = (AlertDialog) menu(activity, 0, R.id.info);
        // The info dialog's message is the file's full path.
        assertEquals(file.getPath(), ((TextView) info.findViewById(android.R.id.message)).getText().toString());

        menu(activity, 0, R.id.share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Share sends the file as a file URI in EXTRA_STREAM.
        assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Tapping the row itself opens the editor with the path as its data.
        row(activity.binding.recyclerView, 0).itemView.performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(RindEdActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(file.getPath(), edit.getDataString());

        // Delete asks first. After confirming, the file is gone, the list is empty and the empty
        // view shows.
        confirm(menu(activity, 0, R.id.delete));
        assertFalse(file.exists());
        assertTrue(activity.ringList.isEmpty());
        assertEquals(View.VISIBLE, activity.binding.emptyView.getVisibility());
    }

    @Test
    public void setAsStoresEachCheckedSoundAsItsDefault() throws Exception {
        File file = audio(music, "tone.mp3", 10000);
        AllMusicListActivity activity = Robolectric.setupActivity(AllMusicListActivity.class);
        // Confirming with no box checked inserts nothing and shows no toast, leaving only the row
        // already in FakeMediaStore.rows.
        setAs(activity);
        assertEquals(1, FakeMediaStore.rows.size());
        assertNull(ShadowToast.getTextOfLatestToast());

        // With all three boxes checked, one row per kind is inserted after that first row. Each
        // holds the file path and has only its own flag set. Each kind's default sound points at
        // its own row, with URIs ending in 2, 3 and 4 for ringtone, notification and alarm.
        setAs(activity, R.id.phonering, R.id.notifiring, R.id.clockring);
        assertEquals(activity.getString(R.string.settingringsuccess), ShadowToast.getTextOfLatestToast());
        String[] flags = {MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_ALARM};
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        for (int i = 0; i < 3; i++) {
            ContentValues inserted = FakeMediaStore.rows.get(i + 1);
            assertEquals(file.getPath(), inserted.getAsString(MediaStore.MediaColumns.DATA));
            for (int j = 0; j < 3; j++) {
                assertEquals(i == j, inserted.getAsBoolean(flags[j]));
            }
            Uri sound = RingtoneManager.getActualDefaultRingtoneUri(activity, types[i]);
            assertEquals("" + (i + 2), sound.getLastPathSegment());
        }
    }

    @Test
    @Config(shadows = RefusingSettings.class)
    public void setAsOpensTheWriteSettingsScreenWhenRefused() throws Exception {
        audio(music, "tone.mp3", 10000);
        AllMusicListActivity activity = Robolectric.setupActivity(AllMusicListActivity.class);
        setAs(activity, R.id.phonering);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, intent.getAction());
        assertEquals("package:" + activity.getPackageName(), intent.getDataString());
    }

    /**
     * The system refuses settings writes from an app that may not modify them.
     */
    @Implements(Settings.System.class)
    public static class RefusingSettings {
        @Implementation
        protected static boolean putStringForUser(ContentResolver resolver, String name, String value, int userHandle) {
            throw new SecurityException("not allowed to modify system settings");
        }
    }

    /**
     * Opens set-as on the first row, checks the boxes given by id and confirms. With no ids it
     * confirms with nothing checked.
     */
    private static void setAs(AllMusicListActivity activity, int... boxes) {
        Dialog dialog = menu(activity, 0, R.id.setting);
        for (int box : boxes) {
            ((CheckBox) dialog.findViewById(box)).setChecked(true);
        }
        confirm(dialog);
    }

    /**
     * Taps OK; the dialog hands the tap on through the main looper.
     */
    static void confirm(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Opens the more menu of a row, picks an item and returns the dialog it shows.
     */
    private static Dialog menu(android.app.Activity activity, int position, int item) {
        // The recycler is found by its shared id, so the helper works on both list screens.
        RingHolder holder = row((android.support.v7.widget.RecyclerView) activity.findViewById(R.id.recyclerView), position);
        holder.more.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly, as if the item had been tapped.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        return ShadowDialog.getLatestDialog();
    }

    private static List<String> reversed(List<String> names) {
        // Reverses a copy so the caller's list is left unchanged.
        List<String> copy = new java.util.ArrayList<>(names);
        Collections.reverse(copy);
        return copy;
    }
}
