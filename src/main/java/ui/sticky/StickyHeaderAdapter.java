package ui.sticky;

import androidx.recyclerview.widget.RecyclerView;

/**
 * An adapter whose rows may be section headers that stick while their section scrolls.
 */
public abstract class StickyHeaderAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /** Whether the row at position is a section header. */
    public boolean isStickyHeader(int position) {
        return false;
    }
}
