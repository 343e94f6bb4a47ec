/*
 * Binds the ringoklist layout to typed view fields: a back button, title, sort and search buttons,
 * a RecyclerView and an empty-state image. The static id table assigns each view a slot from 1 to
 * 6, and the constructor lets mapBindings fill a seven-slot array, slot 0 being the root, then
 * reads each field from its slot. No variables or expressions are bound, so invalidateAll and
 * executeBindings only set and clear one pending flag.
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

public class RingOkListBinding extends ViewDataBinding {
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
    public final ImageView searchButton;
    @NonNull
    public final ImageView sortButton;
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    public final TextView titleView;
    /**
     * Begins at -1 so hasPendingBindings reports true before the first rebind.
     */
    private long dirtyFlags = -1L;

    static {
        viewsWithIds.put(R.id.gotoback, 1);
        viewsWithIds.put(R.id.title, 2);
        viewsWithIds.put(R.id.sort, 3);
        viewsWithIds.put(R.id.search, 4);
        viewsWithIds.put(R.id.recyclerView, 5);
        viewsWithIds.put(R.id.empty, 6);
    }

    public RingOkListBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 7, includedLayouts, viewsWithIds);
        this.emptyView = ((ImageView) bindings[6]);
        this.backButton = ((ImageView) bindings[1]);
        this.rootLayout = ((LinearLayout) bindings[0]);
        // Drops the layout marker tag from the root after mapping; bind relies on that tag being
        // present beforehand.
        this.rootLayout.setTag(null);
        this.recyclerView = ((RecyclerView) bindings[5]);
        this.searchButton = ((ImageView) bindings[4]);
        this.sortButton = ((ImageView) bindings[3]);
        this.titleView = ((TextView) bindings[2]);
        setRootTag(root);
        invalidateAll();
    }

    @NonNull
    public static RingOkListBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Throws unless the view carries this layout's marker tag, which stops views from other
        // layouts being bound.
        if (!"layout/ringoklist_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new RingOkListBinding(bindingComponent, view);
    }

    public void invalidateAll() {
        synchronized (this) {
            // Marks the one flag bit as dirty before asking for a rebind.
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
     * Reports success for any id without storing anything, since the layout has no variables.
     */
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        return variableSet;
    }

    /**
     * With no observed fields, no field change ever triggers a rebind.
     */
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        // Clears the pending flags under the lock; there are no expressions to apply to the views.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
}
