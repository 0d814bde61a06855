/*
 * Linear layout manager that lays out extra content before and after the visible area, so rows
 * beyond the viewport are bound ahead of scrolling. The extra size is the total visible space
 * multiplied by a page count, which defaults to one page.
 */
package movi.componentes.classes;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A  {@link RecyclerView.LayoutManager} implementation which provides
 * similar functionality to {@link LinearLayoutManager}.
 */
public class PreLoadingLinearLayoutManager extends LinearLayoutManager {
    private OrientationHelper mOrientationHelper;
    private int mPages = 1;

    public PreLoadingLinearLayoutManager(Context context) {
        super(context);
    }

    public PreLoadingLinearLayoutManager(Context context, int quantPaginas) {
        super(context);

        mPages = quantPaginas;
    }

    public PreLoadingLinearLayoutManager(Context context, int orientation,
                                         boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void setOrientation(int orientation) {
        super.setOrientation(orientation);
        // The cached helper depends on orientation, so it is dropped here and rebuilt lazily by
        // calculateExtraLayoutSpace on the next layout.
        mOrientationHelper = null;
    }

    public void setPages(int quantPaginas) {
        mPages = quantPaginas;
    }

    @Override
    protected void calculateExtraLayoutSpace(@NonNull RecyclerView.State state, @NonNull int[] extraLayoutSpace) {
        if (mOrientationHelper == null) {
            mOrientationHelper = OrientationHelper.createOrientationHelper(this, getOrientation());
        }
        int space = mOrientationHelper.getTotalSpace();
        // A total space of -1 falls back to the default extra space of LinearLayoutManager.
        if (space == -1) {
            super.calculateExtraLayoutSpace(state, extraLayoutSpace);
        }
        else {
            // Both the leading and the trailing side get the same amount. For example, a 1200 px
            // tall list with 2 pages pre-lays 2400 px above and 2400 px below.
            extraLayoutSpace[0] = space * mPages;
            extraLayoutSpace[1] = extraLayoutSpace[0];
        }
    }
}
