package android.databinding;

import android.view.View;

import zerg.audiocutter.R;
import zerg.ring.ringcut.binding.AllRingListBinding;
import zerg.ring.ringcut.binding.RingOkListBinding;
import zerg.ring.ringcut.binding.SearchBinding;

/**
 * Maps this app's data binding layouts to their binding classes, as the data binding compiler
 * would write it. DataBindingUtil looks it up by this name.
 */
public class DataBinderMapper {
    final static int TARGET_MIN_SDK = 16;

    public DataBinderMapper() {
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        switch (layoutId) {
            case R.layout.allringlist:
                return AllRingListBinding.bind(view, bindingComponent);
            case R.layout.ringoklist:
                return RingOkListBinding.bind(view, bindingComponent);
            case R.layout.search:
                return SearchBinding.bind(view, bindingComponent);
        }
        return null;
    }

    /**
     * Only merge layouts bind several views; none of this app's layouts is one.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        switch (tag) {
            case "layout/allringlist_0":
                return R.layout.allringlist;
            case "layout/ringoklist_0":
                return R.layout.ringoklist;
            case "layout/search_0":
                return R.layout.search;
        }
        return 0;
    }

    /**
     * The layouts declare no variables, so there are no BR ids to name.
     */
    String convertBrIdToString(int id) {
        return null;
    }
}
