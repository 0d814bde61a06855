/*
 * Builds a swipeable photo carousel as a view that callers place through `content`. The
 * constructor inflates the layout, adds one dot indicator per photo and attaches a ViewPager whose
 * adapter creates one frgFotoCarousel page per photo. It also wires left and right arrows. Swipes
 * and arrow taps both end in AtualizaArrows, which shows or hides each arrow from the current
 * index, and onPageSelected moves the highlighted dot. `app.ctx` must be an ExtendedActivity,
 * since it is cast both to inflate the layout and to get the support fragment manager.
 */
package movi.componentes.gallery;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import componentes.R;

import java.util.ArrayList;

import movi.componentes.Aplicacao;
import movi.componentes.classes.ExtendedActivity;

public class FotosCarousel {
    private Aplicacao app;

    public View content;
    private ViewPager mPager;
    private ArrayList<FotoCarouselItem> fotos;
    private ArrayList<String> lUrl;
    private ImageView[] dotsList;
    private View slArrowLeft, slArrowRight;

    public FotosCarousel(Aplicacao app, ArrayList<FotoCarouselItem> fotos) {
        this.app = app;
        this.fotos = fotos;

        //Infla o layout
	    content = ((Activity) app.ctx).getLayoutInflater().inflate(R.layout.lay_fotos_carousel, null);
        LinearLayout lnDots = (LinearLayout) content.findViewById(R.id.lnDots);
        // dotsList has one slot per photo and its length is the page count used by the arrow
        // logic. lUrl collects the URLs in the same order, so adapter positions, dots and photos
        // line up by index.
        dotsList = new ImageView[this.fotos.size()];
        lUrl = new ArrayList<>();
        Glide.with(this.app.ctx);

        for(int i=0; i<this.fotos.size(); i++) {
            ImageView dot = new ImageView(this.app.ctx);
            lUrl.add(this.fotos.get(i).Url);

            // The pager starts on page 0, so the first dot begins selected.
            if(i == 0)
                dot.setImageResource(R.drawable.dot_selected);
            else
                dot.setImageResource(R.drawable.dot_unselected);

            // Each dot is a 10dp square with 2dp margins left and right, converted to pixels by
            // app.ut.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(this.app.ut.UnitDPtoInt(10), this.app.ut.UnitDPtoInt(10));
            params.setMargins(this.app.ut.UnitDPtoInt(2), 0, this.app.ut.UnitDPtoInt(2), 0);
            lnDots.addView(dot, params);

            dotsList[i] = dot;
        }

        mPager = (ViewPager) content.findViewById(R.id.pager);
        // With this behavior only the visible page's fragment is resumed. The offscreen limit
        // below keeps up to four pages on each side alive, so nearby images are not reloaded while
        // swiping.
        CarouselPagerAdapter mPagerAdapter = new CarouselPagerAdapter(((ExtendedActivity) this.app.ctx).getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mPager.setOffscreenPageLimit(4);
        mPager.setAdapter(mPagerAdapter);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int index) {}

            public void onPageScrolled(int arg0, float arg1, int arg2) {}

            // Runs for swipes and for programmatic moves alike. It highlights only the dot at the
            // new index and then refreshes the arrows, so the indicators stay in step however the
            // page changed.
            public void onPageSelected(int index) {
                for(int i = 0; i< dotsList.length; i++) {
                    if(i == index)
                        dotsList[i].setImageResource(R.drawable.dot_selected);
                    else
                        dotsList[i].setImageResource(R.drawable.dot_unselected);
                }
                AtualizaArrows();
            }
        });

        slArrowLeft = content.findViewById(R.id.slArrowLeft);
        // Both arrows start hidden. The AtualizaArrows call at the end of the constructor decides
        // their first real state once the adapter is set.
        slArrowLeft.setVisibility(View.GONE);
        slArrowLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                app.ut.ToqueFeedback();
                AtualizaPager(false);
            }
        });

        slArrowRight = content.findViewById(R.id.slArrowRight);
        slArrowRight.setVisibility(View.GONE);
        slArrowRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                app.ut.ToqueFeedback();
                AtualizaPager(true);
            }
        });

        AtualizaArrows();
    }

    /**
     * Moves one page with a smooth scroll. An arrow is hidden at its end of the list, so a tap
     * only arrives when that neighbour page exists.
     */
    private void AtualizaPager(boolean direita) {
        if(direita)
            mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
        else
            mPager.setCurrentItem(mPager.getCurrentItem() - 1, true);

        AtualizaArrows();
    }

    /**
     * Example with 3 photos: at index 0 only the right arrow shows, at index 1 both show, and at
     * index 2 (2+1 == 3) only the left arrow shows. With a single photo both arrows are hidden.
     */
    private void AtualizaArrows() {
        boolean hasLeft = true, hasRight = true;
        int count = dotsList.length;
        int currentItem = mPager.getCurrentItem();

        if(currentItem == 0) {
            hasLeft = false;
            if(count == 1)
                hasRight = false;
        }
        else {
            if(currentItem + 1 == count)
                hasRight = false;
        }

        if(hasLeft)
            slArrowLeft.setVisibility(View.VISIBLE);
        else
            slArrowLeft.setVisibility(View.GONE);

        if(hasRight)
            slArrowRight.setVisibility(View.VISIBLE);
        else
            slArrowRight.setVisibility(View.GONE);
    }

    private class CarouselPagerAdapter extends FragmentStatePagerAdapter {
        CarouselPagerAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @Override
        public Fragment getItem(int position) {
            // Every page receives the whole URL list joined with commas plus its own position.
            // This lets a tap on any page open the full-screen slider at that image.
            return frgFotoCarousel.criarInstancia(fotos.get(position).Url, position, TextUtils.join(",", lUrl), fotos.get(position).Caption);
        }

        @Override
        public int getCount() {
            // lUrl has the same size as fotos and dotsList, so the page count matches the dots.
            return lUrl.size();
        }
    }
}
