/*
 * Lists the audio files saved in the application's cut folder as RingObject rows in a
 * RecyclerView, with a sort toggle, a back button and a search button. loadRings rebuilds ringList
 * from the folder, keeping only readable, non-empty files whose estimated duration is not zero. It
 * then refreshes the adapter and switches between the list and the empty view. The search button
 * opens SearchActivity in its saved-cuts mode.
 */
package zerg.ring.ringcut.activity;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import zerg.audiocutter.R;
import zerg.ring.ringcut.MyApplication;
import zerg.ring.ringcut.binding.RingOkListBinding;
import zerg.ring.ringcut.bean.RingObject;
import zerg.ring.ringcut.util.MediaHelper;
import zerg.ring.ringcut.util.RingScanner;
import zerg.ring.ringcut.util.ToastHelper;

public class MyCutListActivity extends AppCompatActivity {
    RingAdapter adapter;
    RingOkListBinding binding;
    /**
     * Shared with the adapter and reordered in place by the sort button.
     */
    public List<RingObject> ringList = new ArrayList<>();
    MyApplication app = MyApplication.getInstance();
    /**
     * Tracks which sort icon is shown: false shows sort1 and true shows sort2.
     */
    boolean sortReversed = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.ringoklist);
        // initViews must run before loadRings, because loadRings calls notifyDataSetChanged on the
        // adapter created there.
        initViews();
        app.addActivity(this);
        loadRings();
    }

    private void initViews() {
        binding.sortButton.setImageResource(R.drawable.sort1);
        binding.sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reversing in place twice restores the original order, so the toggle alternates
                // between the two orders without re-reading the folder.
                Collections.reverse(ringList);
                adapter.notifyDataSetChanged();
                sortReversed = !sortReversed;
                if (sortReversed) {
                    binding.sortButton.setImageResource(R.drawable.sort2);
                } else {
                    binding.sortButton.setImageResource(R.drawable.sort1);
                }
                ToastHelper.showToast(MyCutListActivity.this, getString(R.string.aleadychangesort));
            }
        });
        binding.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        binding.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isMy extra switches SearchActivity to search only the cut folder rather than
                // the whole device.
                startActivity(new Intent(MyCutListActivity.this, SearchActivity.class).putExtra("isMy", true));
            }
        });
        adapter = new RingAdapter(this, ringList);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerView.setAdapter(adapter);
    }

    public void loadRings() {
        // Cleared first so repeated calls rebuild the list instead of appending duplicates.
        ringList.clear();
        File folder = new File(app.cutDirPath);
        if (folder.exists() && folder.canRead()) {
            File[] children = folder.listFiles();
            if (null != children) {
                for (int i = 0; i < children.length; i++) {
                    File file = children[i];
                    RingObject object = parseRing(file);
                    // A file is kept only if it is readable, has a non-zero length, parses to a
                    // RingObject and has a dot anywhere in its full path.
                    if (file.canRead() && file.length() != 0 && object != null && file.getPath().contains(".")) {
                        // Inserting at index 0 lists the files in the reverse of the order
                        // listFiles returned them.
                        ringList.add(0, object);
                    }
                }
                adapter.notifyDataSetChanged();
            }
            // Runs only when the folder exists and is readable; otherwise the views keep their
            // previous visibility.
            updateEmptyState();
        }
    }

    public void updateEmptyState() {
        if (ringList.size() == 0) {
            binding.emptyView.setVisibility(View.VISIBLE);
            binding.recyclerView.setVisibility(View.GONE);
        } else {
            binding.emptyView.setVisibility(View.GONE);
            binding.recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a row for one file, with the app name standing in as the artist. It returns null when
     * the file is unreadable, when the estimated duration is 0 or formats as 00:00, or when any
     * step throws.
     */
    private RingObject parseRing(File file) {
        RingObject ringObject = null;
        if (file.canRead() && file.exists()) {
            try {
                RingObject object = new RingObject();
                object.name = file.getName();
                object.singer = getString(R.string.app_name);
                long time = RingScanner.estimateDuration(file.getPath());
                object.time = MediaHelper.formatDuration((int) time);
                // Example: a file whose estimate is under one second is treated as empty, because
                // its formatted time is assumed to read 00:00.
                if (time == 0 || object.time.equals("00:00")) return ringObject;
                // The id is the current clock time in milliseconds, not anything derived from the
                // file.
                object.id = System.currentTimeMillis();
                object.ablumsId = 0;
                object.path = file.getPath();
                ringObject = object;
            } catch (Exception e) {
            }
        }
        return ringObject;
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
        // Leaving the screen stops any preview playing through the application object.
        app.stopPlayback();
    }
}
