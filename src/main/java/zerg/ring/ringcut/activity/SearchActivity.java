/*
 * Live search over ring names, filtering the list as the user types. When started with the isMy
 * extra it searches only the app's cut folder. Otherwise it searches everything returned by
 * RingScanner.loadAllRings. allRings is loaded once in onCreate. Each text change rebuilds
 * resultList, the only list the adapter shows, and toggles the empty view.
 */
package zerg.ring.ringcut.activity;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import zerg.audiocutter.R;
import zerg.ring.ringcut.MyApplication;
import zerg.ring.ringcut.binding.SearchBinding;
import zerg.ring.ringcut.bean.RingObject;
import zerg.ring.ringcut.util.MediaHelper;
import zerg.ring.ringcut.util.RingScanner;

public class SearchActivity extends AppCompatActivity {
    RingAdapter adapter;
    List<RingObject> resultList = new ArrayList<>();
    List<RingObject> allRings = new ArrayList<>();
    InputMethodManager inputMethodManager;
    AppCompatEditText searchEditText;
    MyApplication app = MyApplication.getInstance();
    SearchBinding binding;
    /**
     * Read from the isMy extra before initViews, because initViews loads allRings according to it.
     */
    boolean showMyCuts = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.search);
        MobclickAgent.onEvent(this,"search");
        app.addActivity(this);
        showMyCuts = getIntent().getBooleanExtra("isMy",false);
        initViews();
        findViewById(R.id.gotoback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.this.onBackPressed();
            }
        });
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Looked up after initViews; hideKeyboard checks for null in case it runs before this
        // assignment.
        searchEditText = (AppCompatEditText) findViewById(R.id.searchEditText);
        binding.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
                hideKeyboard();
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text clears the results instead of matching every ring, since every name
                // contains the empty string.
                if (s.length() == 0) {
                    resultList.clear();
                    adapter.notifyDataSetChanged();
                    updateEmptyState();
                } else {
                    // Appending to an empty string turns the CharSequence into a String for the
                    // filter.
                    filterRings(s + "");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before finishing so it does not remain on screen over the
        // previous activity.
        hideKeyboard();
        finish();
    }

    private void initViews() {
        // The adapter is bound to resultList, so allRings is never shown directly and the list
        // stays empty until text is typed.
        adapter = new RingAdapter(this, resultList);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerView.setAdapter(adapter);
        loadAllRings();
    }

    private void loadAllRings() {
        allRings.clear();
        // In saved-cuts mode, files parsed from cutDirPath are kept without the length and dot
        // checks that MyCutListActivity applies.
        if(showMyCuts) {
            if (MyApplication.getInstance().cutDirPath != null) {
                File folder = new File(MyApplication.getInstance().cutDirPath);
                if (null != folder && folder.canRead()) {
                    File[] children = folder.listFiles();
                    if (null != children) {
                        for (int i = 0; i < children.length; i++) {
                            File file = children[i];
                            RingObject object = parseFile(file);
                            // Inserting at index 0 reverses the listFiles order, the same way the
                            // cut list does.
                            if (null != object) allRings.add(0, object);
                        }
                    }
                }
            }
        }else{
            // In the default mode the scanner supplies the rings.
            allRings.addAll(RingScanner.loadAllRings(this));
        }
    }

    /**
     * Same conversion as MyCutListActivity.parseRing: the app name is used as the artist, and the
     * result is null when the estimated duration is 0 or formats as 00:00, or on any exception.
     */
    private RingObject parseFile(File file) {
        RingObject result = null;
        if (file.canRead() && file.exists()) {
            try {
                RingObject object = new RingObject();
                object.name = file.getName();
                object.singer = getString(R.string.app_name);
                object.path = file.getPath();
                long time = RingScanner.estimateDuration(object.path);
                object.time = MediaHelper.formatDuration((int) time);
                // Example: a zero estimate returns null here, so that file never appears in the
                // search results.
                if (time == 0 || object.time.equals("00:00")) return result;
                object.id = System.currentTimeMillis();
                object.ablumsId = 0;
                result = object;
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Substring match on the file name, case-sensitive: typing "ong" matches "Song.mp3" but "so"
     * does not.
     */
    private void filterRings(String text) {
        resultList.clear();
        for (int i = 0; i < allRings.size(); i++) {
            RingObject object = allRings.get(i);
            if(object.name.contains(text)) resultList.add(object);
        }
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    public void updateEmptyState() {
        if (resultList.size() == 0) {
            binding.recyclerView.setVisibility(View.GONE);
            binding.emptyView.setVisibility(View.VISIBLE);
        } else {
            binding.emptyView.setVisibility(View.GONE);
            binding.recyclerView.setVisibility(View.VISIBLE);
        }
    }

    public void hideKeyboard() {
        if (searchEditText != null) {
            if (inputMethodManager != null) {
                // Hides the soft keyboard using the edit text's window token, then clears focus so
                // the cursor leaves the field.
                inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
            }
            searchEditText.clearFocus();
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
}
