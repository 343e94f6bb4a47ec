/*
 * Shows a list of audio files as RecyclerView rows and turns taps on a row into playback, editing
 * and file actions. Binding fills each row from a RingObject, using the app icon as art inside
 * MyCutListActivity and otherwise the MediaStore album art found through MediaHelper. Playing and
 * stopping go through the shared MyApplication instance, so all rows drive the same playback
 * calls. Rename and delete change the file on disk first. They then update the same list object
 * the caller passed in and tell the RecyclerView which rows changed.
 */
package zerg.ring.ringcut.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.Toast;

import java.io.File;
import java.util.List;

import zerg.audiocutter.R;
import zerg.ring.ringcut.MyApplication;
import zerg.ring.ringcut.bean.RingHolder;
import zerg.ring.ringcut.bean.RingObject;
import zerg.ring.ringcut.util.AppLinks;
import zerg.ring.ringcut.util.MediaHelper;
import zerg.ring.ringcut.util.RingtoneSetter;
import zerg.ring.ringcut.util.ToastHelper;

public class RingAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * Kept by reference from the constructor, so rename and delete edit the caller's own list in
     * place and the owning activity sees the changes.
     */
    private List<RingObject> rings;
    /**
     * Application-wide object through which every row plays, pauses and stops audio.
     */
    private MyApplication app = MyApplication.getInstance();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same item_ring row.
        return createRingHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createRingHolder is the only place this adapter creates rows.
        bindRingHolder((RingHolder) holder, position);
    }

    public RingAdapter(Activity activity, List<RingObject> rings) {
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.rings = rings;
    }

    public RingHolder createRingHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the RecyclerView's layout
        // params without adding it; the RecyclerView attaches the row itself.
        View v = inflater.inflate(R.layout.item_ring, parent, false);
        RingHolder holder = new RingHolder(v);
        return holder;
    }

    public void bindRingHolder(final RingHolder holder, final int position) {
        final RingObject ring = rings.get(position);
        holder.playpause.setTag(ring.path);
        holder.name.setText(ring.name + "");
        holder.singer.setText(ring.singer);
        holder.time.setText(ring.time + "");
        // Rows on the user's own cuts screen show the app icon, and every other screen looks up
        // the track's album art.
        if (activity instanceof MyCutListActivity) {
            holder.ablums.setImageResource(R.mipmap.appicon);
        } else {
            // The lookup is cached by album id, so later binds of the same album skip the
            // MediaStore query; an empty or null path means no art is known.
            String path = MediaHelper.getAlbumArtPath(activity, ring.ablumsId);
            if (TextUtils.isEmpty(path)) {
                holder.ablums.setImageResource(R.drawable.ablums);
            } else {
                // decodeFile gives null for a missing or undecodable image, which falls back to
                // the default artwork.
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap != null) {
                    holder.ablums.setImageBitmap(bitmap);
                } else {
                    holder.ablums.setImageResource(R.drawable.ablums);
                }
            }

        }
        // Click handlers read the holder's position at click time rather than the bound position,
        // so a row that moved after a delete still acts on its own item.
        holder.ablums.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playRing(rings.get(holder.getLayoutPosition()).path, holder);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editRing(rings.get(holder.getLayoutPosition()).path);
            }
        });
        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu opening is reported as an analytics event before the menu is built.
                com.umeng.analytics.MobclickAgent.onEvent(activity, "itemMore");
                // The position and ring are fixed when the menu opens; only the info entry reads
                // the position again when it is chosen.
                final int itemPosition = holder.getLayoutPosition();
                final RingObject ring = rings.get(itemPosition);
                PopupMenu popupMenu = new PopupMenu(activity, v);
                popupMenu.inflate(R.menu.more);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.play:
                                playRing(ring.path, holder);
                                break;
                            case R.id.cut:
                                editRing(ring.path);
                                break;
                            case R.id.setting:
                                RingtoneSetter.showSettingDialog(activity, ring.path);
                                break;
                            case R.id.rename:
                                // Rename and delete take the index because they replace or remove
                                // the list entry at it.
                                showRenameDialog(itemPosition);
                                break;
                            case R.id.delete:
                                showDeleteDialog(itemPosition);
                                break;
                            case R.id.info:
                                RingObject currentRing = rings.get(holder.getLayoutPosition());
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setTitle(currentRing.name);
                                builder.setMessage(currentRing.path);
                                builder.setPositiveButton(R.string.ok, null);
                                builder.show();
                                break;
                            case R.id.share:
                                AppLinks.shareFile(activity, ring.path);
                                break;
                        }
                        return false;
                    }

                });
                popupMenu.show();
            }
        });

    }

    @Override
    public int getItemCount() {
        return rings.size();
    }


    private void editRing(String path) {
        // The file path travels as the intent's data URI, and the explicit class sends it to the
        // editor screen; playback is stopped after the launch so the preview does not keep playing
        // behind the editor.
        Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(path));
        intent.setClass(activity, RindEdActivity.class);
        activity.startActivity(intent);
        app.stopPlayback();
    }

    private void playRing(String path, RingHolder holder) {
        // Passes the row's play button and progress bar along with the path to the shared
        // play-or-pause call.
        app.playOrPause(path, holder.playpause, holder.progressBar);
    }

    private void showRenameDialog(final int position) {
        final RingObject ringObject = rings.get(position);
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setTitle(R.string.rename);
        View v = LayoutInflater.from(activity).inflate(R.layout.rename, null);
        final AppCompatEditText editText = (AppCompatEditText) v.findViewById(R.id.editText);
        // The extension is cut from the stored name itself before the dialog opens, so the text
        // field and the unchanged-name check below both use the bare name; "ring.mp3" becomes
        // "ring".
        if (ringObject.name.contains(".")) {
            ringObject.name = ringObject.name.substring(0, ringObject.name.lastIndexOf("."));
        }
        editText.setText(ringObject.name + "");
        // Puts the cursor after the last character so typing continues the name.
        editText.setSelection(ringObject.name.length());
        dialog.setView(v);
        // Both buttons get empty listeners here only so that they exist; their real handlers are
        // attached after show().
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.show();
        // getButton returns a button only after show(), and a listener set directly on the button
        // stops the dialog from closing by itself, so an empty name or a name clash keeps the
        // dialog open for another try.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spaces at either end are dropped first, so a name of only spaces counts as
                // empty; a name equal to the current one does nothing and leaves the dialog open.
                String nameToEdit = editText.getText().toString().trim();
                if (TextUtils.isEmpty(nameToEdit)) {
                    Toast.makeText(activity, activity.getString(R.string.namecanempty), Toast.LENGTH_SHORT).show();
                } else if (nameToEdit.equals(ringObject.name)) {

                } else {
                    File file = new File(ringObject.path);
                    String ext = file.getName();
                    // Only the name changes, and the folder and extension stay: renaming
                    // "/music/a.mp3" to "b" gives ext ".mp3" and the target "/music/b.mp3".
                    if (ext.contains(".")) ext = ext.substring(ext.lastIndexOf("."), ext.length());
                    File filePath = file.getParentFile();
                    File newFile = new File(filePath.getPath() + File.separatorChar + nameToEdit + ext);
                    // An existing target file is refused rather than overwritten.
                    if (newFile.exists()) {
                        Toast.makeText(activity, activity.getString(R.string.aleadysamefileexist), Toast.LENGTH_SHORT).show();
                    } else {
                        boolean suc = file.renameTo(newFile);
                        if (suc) {
                            Toast.makeText(activity, activity.getString(R.string.renamesuccess), Toast.LENGTH_SHORT).show();
                            // The player is stopped only when it is on the old path, because that
                            // path no longer exists after the rename.
                            if (ringObject.path.equals(app.playingPath)) {
                                app.stopPlayback();
                            }
                            ringObject.path = newFile.getPath();
                            ringObject.name = nameToEdit;
                            rings.set(position, ringObject);
                            String[] files = new String[]{ringObject.path};
                            MediaScannerConnection.OnScanCompletedListener listener = new MediaScannerConnection.OnScanCompletedListener() {

                                @Override
                                public void onScanCompleted(String path, Uri uri) {

                                }
                            };
                            // Tells the media scanner about the new path; the completion callback
                            // does nothing, so the list does not wait for the scan.
                            MediaScannerConnection.scanFile(activity, files, null, listener);
                            // Only this row is redrawn because the list size is unchanged.
                            notifyItemChanged(position);
                            dialog.dismiss();
                        } else {
                            Toast.makeText(activity, activity.getString(R.string.renamefail), Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    }
                }
            }
        });
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void showDeleteDialog(final int position) {
        final RingObject ringObject = rings.get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.delete);
        builder.setMessage(ringObject.name);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Playback is stopped before the file is touched, even when a different track is
                // playing.
                app.stopPlayback();
                File file = new File(ringObject.path);
                boolean suc = file.delete();
                if (suc) {
                    // Removes the entry at the index captured when the menu opened, then redraws
                    // the whole list because every later row shifts up by one.
                    rings.remove(position);
                    notifyDataSetChanged();
                    // Each screen type that can host this adapter refreshes its empty-list view,
                    // so deleting the last file shows the empty state.
                    if (activity instanceof MyCutListActivity) {
                        ((MyCutListActivity) activity).updateEmptyState();
                    }
                    if (activity instanceof AllMusicListActivity) {
                        ((AllMusicListActivity) activity).updateEmptyState();
                    }
                    if (activity instanceof SearchActivity) {
                        ((SearchActivity) activity).updateEmptyState();
                    }
                    ToastHelper.showToast(activity, activity.getString(R.string.success));
                } else {
                    Toast.makeText(activity, activity.getString(R.string.deletefilefail), Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }
}
