/*
 * Drives a ViewPager slideshow of drawable images named by strings, with optional dot indicators
 * and left/right arrow panels. PreparaItens must run first; it looks up the pager, arrows and dot
 * container inside the given view. AtualizaItens then takes the name list and resets all of those
 * views. It builds one dot per item, installs a fresh pager adapter, and wires the page-change and
 * arrow handlers. The inner adapter reads the shared itens field, so the pager shows the list from
 * the latest AtualizaItens call.
 */
package movi.concessionaria.alertasepromocoes;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import concessionaria.R;

import java.util.ArrayList;

import movi.componentes.Aplicacao;

public class adpShowcase {
    /**
     * Starts empty, so the adapter's count is zero until AtualizaItens supplies a list.
     */
    private ArrayList<String> itens = new ArrayList<>();

    private Aplicacao app;
    private ViewPager mPager;
    private LinearLayout lnDots;
    /**
     * Index j matches pager position j, which lets onPageSelected highlight the dot for the
     * current page.
     */
    private ImageView[] dotsList;
    private RelativeLayout rlRight;
    private RelativeLayout rlLeft;
    private RelativeLayout rlParentDots;
    /**
     * Only governs the dot container; the arrow panels are shown or hidden regardless of it.
     */
    private boolean ShowIndicators = false;

    public adpShowcase(Aplicacao app, boolean ShowIndicators){
        this.app = app;
        this.ShowIndicators = ShowIndicators;
    }

    // Setup do Adapter
    public void PreparaItens(ViewGroup view){
        // If any id is missing from the view, the field stays null and AtualizaItens throws when
        // it touches it.
        this.rlParentDots = (RelativeLayout) view.findViewById(R.id.layPromocoesParentDots);
        this.mPager = (ViewPager) view.findViewById(R.id.layPromocoesPager);
        this.rlLeft = (RelativeLayout) view.findViewById(R.id.layPromocoesrlLeft);
        this.rlRight = (RelativeLayout) view.findViewById(R.id.layPromocoesrlRight);
        this.lnDots = (LinearLayout) view.findViewById(R.id.layPromocoeslnDots);

    }

    /**
     * Requires PreparaItens to have run; calling it again rebuilds dots and adapter from scratch.
     */
    public void AtualizaItens(ArrayList<String> itens){

        this.itens = itens;
        // Limpa os Indicators
        this.lnDots.removeAllViews();
        this.rlParentDots.setVisibility(View.GONE);
        this.rlLeft.setVisibility(View.GONE);
        this.rlRight.setVisibility(View.GONE);
        // Detaches the old adapter before the new dots and adapter are built.
        this.mPager.setAdapter(null);

        // With a single item the dots stay hidden even when ShowIndicators is true.
        if (ShowIndicators && this.itens.size() > 1) this.rlParentDots.setVisibility(View.VISIBLE);

        // Cria os novos Indicadores
        this.dotsList = new ImageView[this.itens.size()];
        for (int i = 0; i < this.itens.size(); i++) {
            ImageView ivDot = new ImageView(this.app.ctx);
            // The pager starts at page 0, so the first dot starts selected.
            if (i == 0) ivDot.setImageResource(R.drawable.dot_selected);
            else ivDot.setImageResource(R.drawable.dot_unselected);
            // Each dot is a 10dp square with 2dp margins on the left and right.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(this.app.ut.UnitDPtoInt(10), this.app.ut.UnitDPtoInt(10));
            lp.setMargins(this.app.ut.UnitDPtoInt(2), 0, this.app.ut.UnitDPtoInt(2), 0);
            this.lnDots.addView(ivDot, lp);
            this.dotsList[i] = ivDot;
        }

        // Atuliza o Adapter
        ScreenSlidePagerAdapter mPagerAdapter = new ScreenSlidePagerAdapter();
        mPager.setAdapter(mPagerAdapter);
        // Keeps up to four pages on each side of the current one alive instead of recreating them.
        mPager.setOffscreenPageLimit(4);
        mPager.setPageMargin(app.ut.UnitDPtoInt(5));

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // With 3 items and page 2 selected, the left arrow shows, the right arrow hides
                // because 2 < 2 is false, and dot 2 becomes selected.
                if (i == 0) adpShowcase.this.rlLeft.setVisibility(View.GONE);
                else adpShowcase.this.rlLeft.setVisibility(View.VISIBLE);

                // Indica que tem mais itens para frente
                adpShowcase.this.rlRight.setVisibility(View.GONE);
                if (i < adpShowcase.this.itens.size() - 1) adpShowcase.this.rlRight.setVisibility(View.VISIBLE);

                for (int j = 0; j < dotsList.length; j++) {
                    if (j == i) {
                        dotsList[j].setImageResource(R.drawable.dot_selected);
                    } else {
                        dotsList[j].setImageResource(R.drawable.dot_unselected);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        this.rlLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPager.setCurrentItem(mPager.getCurrentItem() - 1, true);
            }
        });
        this.rlRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
            }
        });

        // Sets the arrow state for the first page here, since the code above only updates the
        // arrows after a page is selected.
        if (this.itens.size() > 1) rlRight.setVisibility(View.VISIBLE);
    }


    // Adapter do ViewPager
    private class ScreenSlidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Reads the outer list each time, so the count follows the list assigned in
            // AtualizaItens.
            return adpShowcase.this.itens.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The wrapper LinearLayout returned by instantiateItem is the page key, so identity
            // comparison matches it.
            return object == view;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, final int position) {
            ImageView imagem = new ImageView(app.ctx);
            imagem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (!app.ValidClick("imagem")) return;

                }
            });

            String url = adpShowcase.this.itens.get(position);
            // The string and "drawable" are passed to app.ut.getResourseId, and the result is used
            // as a drawable resource id, not loaded as a URL.
            imagem.setImageResource(app.ut.getResourseId(url,"drawable"));
            imagem.setScaleType(ImageView.ScaleType.CENTER_CROP);

            LinearLayout layout = new LinearLayout(app.ctx);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layout.addView(imagem, params);
            // The wrapper is both added to the pager and returned, so destroyItem can remove the
            // same object later.
            collection.addView(layout, params);
            return layout;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast matches the LinearLayout that instantiateItem returns as the page object.
            container.removeView((LinearLayout) object);
        }
    }
}
