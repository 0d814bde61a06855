/*
 * The constructor builds the whole slider view, but nothing appears until Show wraps it in an
 * ExtendedPopupWindow. The back key and the close button both end in RemoverTela, which dismisses
 * that window, so Show must run before either can be used. The pages are plain ImageViews handed
 * to GenericPagerAdapter. The counter is rewritten from the pager's selected index once at build
 * time and again on every page change.
 */
package movi.componentes.objetos;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import componentes.R;

import java.util.ArrayList;

import movi.componentes.Aplicacao;
import movi.componentes.classes.PopupFadeSpeed;
import movi.componentes.classes.StatusBarColorStack;
import movi.componentes.inicializacao;

/**
 * Full-screen popup showing the photos of a list of URLs one per page, opened at posicaoInicial.
 * With mostraContador and more than one photo, an "n / total" counter follows the page.
 */
public class ImageSlider {
    private Aplicacao app;
    private View content;
    private TextView lblContador;
    /**
     * Number of URLs, fixed at construction; it is both the page count and the counter's total.
     */
    private int total;
    /**
     * Null until Show runs.
     */
    private ExtendedPopupWindow popupWindow;

    public ImageSlider(Aplicacao app, ArrayList<String> urls, int posicaoInicial, boolean mostraContador) {
        this.app = app;
        this.total = urls.size();

        content = ((Activity) app.ctx).getLayoutInflater().inflate(R.layout.lay_image_slider, null);
        // The root must hold focus for the key listener below to receive the back key.
        content.setFocusableInTouchMode(true);
        content.requestFocus();
        content.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP means one press closes the popup once, not on both the
                // down and the up event.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    RemoverTela();
                    return true;
                }
                return false;
            }
        });

        lblContador = content.findViewById(R.id.lblContador);
        View btnFechar = content.findViewById(R.id.btnFechar);

        // The popup draws under the status bar, so the counter and the close button move below it.
        int topoHeight = app.ut.getStatusBarHeight();
        if (topoHeight > 0) {
            ((RelativeLayout.LayoutParams) lblContador.getLayoutParams()).topMargin += topoHeight;
            ((RelativeLayout.LayoutParams) btnFechar.getLayoutParams()).topMargin += topoHeight;
        }

        btnFechar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ImageSlider.this.app.ValidClick("btnFechar")) return;
                RemoverTela();
            }
        });

        // One ImageView per URL; Glide loads each photo when its page is laid out, fitted to the
        // screen.
        RequestManager glide = Glide.with(app.ctx);
        // Every page is created up front, one per URL, so an empty list gives an adapter with no
        // pages.
        View[] paginas = new View[total];
        for (int i = 0; i < total; i++) {
            ImageView imagem = new ImageView(app.ctx);
            imagem.setScaleType(ImageView.ScaleType.FIT_CENTER);
            glide.load(urls.get(i)).into(imagem);
            paginas[i] = imagem;
        }

        ViewPager pager = content.findViewById(R.id.pager);
        pager.setAdapter(new GenericPagerAdapter(paginas));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                AtualizaContador(position);
            }
        });
        // setCurrentItem clamps an index outside the list.
        pager.setCurrentItem(posicaoInicial, false);

        lblContador.setVisibility(mostraContador && total > 1 ? View.VISIBLE : View.GONE);
        // The index is read back from the pager rather than taken from posicaoInicial, so a
        // clamped start is shown correctly: a start of 9 with 3 photos lands on page 2 and reads
        // "3 / 3".
        AtualizaContador(pager.getCurrentItem());
    }

    private void AtualizaContador(int posicao) {
        // Positions are 0-based, so page 0 of 4 reads "1 / 4".
        lblContador.setText((posicao + 1) + " / " + total);
    }

    private void RemoverTela() {
        popupWindow.Dismiss();
    }

    public void Show() {
        // This cast requires the application object to be an inicializacao; its status colour is
        // passed to the popup.
        inicializacao appInfo = (inicializacao) app.ctx.getApplicationContext();
        popupWindow = new ExtendedPopupWindow(app.ctx, app.ut, content, StatusBarColorStack.WhiteTitle, appInfo.getStatusColor(), false, PopupFadeSpeed.Fade100, "ImageSlider", null);
    }
}
