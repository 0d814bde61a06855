package movi.componentes.objetos;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Pager over a fixed array of views that already exist; page i is pages[i]. A page is added to the
 * pager when it is instantiated and removed when it is destroyed, so each view must have no other
 * parent.
 */
public class GenericPagerAdapter extends PagerAdapter {
    private View[] pages;

    public GenericPagerAdapter(View[] pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself is the key returned by instantiateItem, so a view matches only its
        // own key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages[position];
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is always the view that was added, so the cast holds.
        container.removeView((View) object);
    }
}
