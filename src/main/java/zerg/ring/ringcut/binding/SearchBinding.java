/*
 * Binds the search layout to typed view fields: a back button, the search text field, a clear
 * button, a RecyclerView and an empty-state image. Views are looked up once in the constructor,
 * where mapBindings fills a six-slot array from the static id table and slot 0 holds the root
 * layout. Because the layout has no variables or expressions, the rebind cycle only sets a pending
 * flag and clears it.
 */
package zerg.ring.ringcut.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import zerg.audiocutter.R;

public class SearchBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts includedLayouts = null;
    /**
     * Slots 1 to 5 listed here match the indices read in the constructor; mapBindings is given 6
     * so slot 5 fits.
     */
    @Nullable
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    @NonNull
    public final ImageView backButton;
    @NonNull
    public final ImageView clearButton;
    @NonNull
    public final ImageView emptyView;
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    public final AppCompatEditText searchEditText;
    @NonNull
    public final RecyclerView recyclerView;
    /**
     * Initialised to -1 so the binding counts as pending until its first rebind.
     */
    private long dirtyFlags = -1L;

    static {
        viewsWithIds.put(R.id.gotoback, 1);
        viewsWithIds.put(R.id.searchEditText, 2);
        viewsWithIds.put(R.id.clear, 3);
        viewsWithIds.put(R.id.recyclerView, 4);
        viewsWithIds.put(R.id.empty, 5);
    }

    public SearchBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 6, includedLayouts, viewsWithIds);
        this.backButton = ((ImageView) bindings[1]);
        this.clearButton = ((ImageView) bindings[3]);
        this.emptyView = ((ImageView) bindings[5]);
        this.rootLayout = ((LinearLayout) bindings[0]);
        // Clears the root's layout marker tag once the views have been collected; bind checks that
        // tag before construction.
        this.rootLayout.setTag(null);
        this.recyclerView = ((RecyclerView) bindings[4]);
        this.searchEditText = ((AppCompatEditText) bindings[2]);
        setRootTag(root);
        invalidateAll();
    }

    @NonNull
    public static SearchBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a view tagged with this layout's marker is accepted; anything else raises a
        // RuntimeException.
        if (!"layout/search_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new SearchBinding(bindingComponent, view);
    }

    public void invalidateAll() {
        synchronized (this) {
            // Sets the single flag bit, which the scheduled executeBindings later clears.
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
     * Any id is accepted and ignored, since the layout declares no variables.
     */
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        return variableSet;
    }

    /**
     * No observable fields are bound, so changes are never handled.
     */
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        // Just resets the pending flags; nothing is written to the views.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
}
