/*
 * Shows every ring found by RingScanner as a list that the user can filter, reverse and search.
 * onCreate registers the activity with the application, wires the header buttons in setupViews and
 * then fills ringList through loadRings. ringList is the same list object the RingAdapter holds,
 * so it is changed in place and the adapter is notified after each change. loadRings runs again
 * whenever the length-limit setting is toggled, and sortReversed carries the chosen direction
 * across those reloads.
 */
package zerg.ring.ringcut.activity;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import zerg.audiocutter.R;
import zerg.ring.ringcut.MyApplication;
import zerg.ring.ringcut.binding.AllRingListBinding;
import zerg.ring.ringcut.bean.RingObject;
import zerg.ring.ringcut.util.LengthLimitPrefs;
import zerg.ring.ringcut.util.RingScanner;
import zerg.ring.ringcut.util.ToastHelper;

public class AllMusicListActivity extends AppCompatActivity {
    /**
     * Set in onCreate and cleared in onDestroy only if it still refers to this activity, so an
     * older instance's teardown does not wipe out a newer one.
     */
    public static AllMusicListActivity instance = null;
    /**
     * Shared with the adapter by reference, so it must be mutated in place; assigning a new list
     * here would leave the adapter showing the old one.
     */
    public List<RingObject> ringList = new ArrayList<>();
    AllRingListBinding binding;
    RingAdapter ringAdapter;
    private MyApplication app = MyApplication.getInstance();
    /**
     * True while the list is shown in descending name order; loadRings reads it after sorting so a
     * reload keeps the user's choice.
     */
    boolean sortReversed = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        binding = DataBindingUtil.setContentView(this, R.layout.allringlist);

        app.addActivity(this);
        setupViews();
        loadRings();
    }

    private void setupViews() {


        // The limit icon reflects the saved setting when the screen opens; limit2 marks it as
        // enabled and limit1 as disabled.
        if (LengthLimitPrefs.isLimitEnabled(this)) {
            binding.limitButton.setImageResource(R.drawable.limit2);
        } else {
            binding.limitButton.setImageResource(R.drawable.limit1);
        }
        binding.limitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored setting is flipped before reloading, so the icon and toast chosen
                // below read the new value.
                LengthLimitPrefs.setLimitEnabled(AllMusicListActivity.this, !LengthLimitPrefs.isLimitEnabled(AllMusicListActivity.this));
                loadRings();
                if (LengthLimitPrefs.isLimitEnabled(AllMusicListActivity.this)) {
                    binding.limitButton.setImageResource(R.drawable.limit2);
                    ToastHelper.showToast(AllMusicListActivity.this, getString(R.string.aleadysort));
                } else {
                    binding.limitButton.setImageResource(R.drawable.limit1);
                    ToastHelper.showToast(AllMusicListActivity.this, getString(R.string.aleadycancelSort));
                }
            }
        });

        binding.sortButton.setImageResource(R.drawable.sort1);
        binding.sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reverses whatever order the list has now. sortReversed decides which icon is
                // shown, and loadRings keeps the reversed order.
                Collections.reverse(ringList);
                ringAdapter.notifyDataSetChanged();
                sortReversed = !sortReversed;
                if (sortReversed) {
                    binding.sortButton.setImageResource(R.drawable.sort2);
                } else {
                    binding.sortButton.setImageResource(R.drawable.sort1);
                }
                ToastHelper.showToast(AllMusicListActivity.this, getString(R.string.aleadychangesort));
            }
        });
        binding.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AllMusicListActivity.this.finish();
            }
        });
        binding.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AllMusicListActivity.this.startActivity(new Intent(AllMusicListActivity.this, SearchActivity.class).putExtra("isMy", false));
            }
        });

        binding.titleView.setText(R.string.home_cut_text);
        // The adapter must exist before loadRings runs because loadRings calls
        // notifyDataSetChanged on it, which is why onCreate calls setupViews first.
        ringAdapter = new RingAdapter(this, ringList);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerView.setAdapter(ringAdapter);

    }


    /**
     * Rebuilds ringList from a fresh scan, drops entries already in the output directory, sorts
     * them by name, applies the current direction and then refreshes the adapter and the empty
     * view.
     */
    public void loadRings() {
        ringList.clear();
        ringList.addAll(RingScanner.loadAllRings(this));


        // Leave out rings whose files already lie in the application's output directory
        if(!TextUtils.isEmpty(app.cutDirPath)) {
            File f = new File(app.cutDirPath);
            if (f != null && f.exists() && f.canRead()) {
                File[] fs = f.listFiles();
                if (fs != null) {
                    // Walks backwards so that removing index i does not shift entries still to be
                    // visited; with three rings, removing index 2 leaves indices 0 and 1 where
                    // they were.
                    for (int i = ringList.size() - 1; i > -1; i--) {
                        RingObject ringObject = ringList.get(i);
                        for (int j = 0; j < fs.length; j++) {

                            // Paths are compared as exact strings, so the same file named through
                            // a different path form is kept.
                            if (fs[j] != null && ringObject.path.equals(fs[j].getPath())) {
                                ringList.remove(i);
                            }
                        }

                    }
                }
            }
        }


        Collections.sort(ringList, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareRings((RingObject)lhs, (RingObject)rhs);
            }

            public int compareRings(RingObject obj1, RingObject obj2) {
                // Null or identical entries count as equal; otherwise names compare by
                // String.compareTo, which is case-sensitive, so "Zebra" sorts before "apple".
                if(obj1 == null || obj2 == null || obj1 == obj2 || obj1.name.equals(obj2.name)) return 0;
                return obj1.name.compareTo(obj2.name);
            }
        });
        // The sort always produces ascending order, so the reversed direction has to be reapplied
        // afterwards.
        if (sortReversed) Collections.reverse(ringList);
        ringAdapter.notifyDataSetChanged();
        updateEmptyState();
    }

    /**
     * Toggles between the placeholder image and the list depending on whether ringList holds any
     * entries.
     */
    public void updateEmptyState() {
        if (ringList.size() == 0) {
            binding.emptyView.setVisibility(View.VISIBLE);
            binding.recyclerView.setVisibility(View.GONE);
        } else {
            binding.emptyView.setVisibility(View.GONE);
            binding.recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is stopped whenever the screen leaves the foreground.
        app.stopPlayback();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) instance = null;
    }
}
