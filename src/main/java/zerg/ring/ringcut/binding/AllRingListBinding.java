/*
 * Holds typed references to the views of the allringlist layout, which AllMusicListActivity
 * inflates through DataBindingUtil. The static table maps view ids to slots, and the constructor
 * lets mapBindings collect the views into an eight-slot array, with slot 0 as the root, then
 * assigns each field from its slot. The layout binds no variables or expressions, so the
 * dirty-flag cycle only records that a rebind was requested and then clears it.
 */
package zerg.ring.ringcut.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zerg.audiocutter.R;

public class AllRingListBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts includedLayouts = null;
    @Nullable
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    @NonNull
    public final ImageView backButton;
    @NonNull
    public final ImageView emptyView;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final ImageView limitButton;
    @NonNull
    public final ImageView searchButton;
    @NonNull
    public final ImageView sortButton;
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    public final TextView titleView;
    /**
     * Starts at -1, with all bits set, so the binding counts as pending until a rebind has cleared
     * it.
     */
    private long dirtyFlags = -1L;

    static {
        viewsWithIds.put(R.id.gotoback, 1);
        viewsWithIds.put(R.id.title, 2);
        viewsWithIds.put(R.id.limitMusic, 3);
        viewsWithIds.put(R.id.sort, 4);
        viewsWithIds.put(R.id.search, 5);
        viewsWithIds.put(R.id.recyclerView, 6);
        viewsWithIds.put(R.id.empty, 7);
    }

    public AllRingListBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 8, includedLayouts, viewsWithIds);
        this.emptyView = ((ImageView) bindings[7]);
        this.backButton = ((ImageView) bindings[1]);
        this.limitButton = ((ImageView) bindings[3]);
        this.rootLayout = ((LinearLayout) bindings[0]);
        // The root carried the layout tag that bind checks; it is cleared once the views have been
        // mapped.
        this.rootLayout.setTag(null);
        this.recyclerView = ((RecyclerView) bindings[6]);
        this.searchButton = ((ImageView) bindings[5]);
        this.sortButton = ((ImageView) bindings[4]);
        this.titleView = ((TextView) bindings[2]);
        setRootTag(root);
        invalidateAll();
    }

    @NonNull
    public static AllRingListBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Rejects any view whose tag is not this layout's marker, so a view inflated from another
        // layout cannot be bound here.
        if (!"layout/allringlist_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new AllRingListBinding(bindingComponent, view);
    }

    public void invalidateAll() {
        synchronized (this) {
            // Sets the single flag bit; requestRebind then schedules executeBindings, which clears
            // it again.
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts any variable id and stores nothing, as the layout declares no variables.
     */
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        return variableSet;
    }

    /**
     * No observable fields are bound, so every change is reported as not handled.
     */
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        // Only takes and clears the pending flags; with no bound expressions there is nothing to
        // write into the views.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
}
