/*
 * Builds a row of small round dot indicators inside a RelativeLayout, which callers place on their
 * own screen through the public content field. The constructor sets up a centred, wrapping
 * FlexboxLayout pinned to the bottom centre of content, then calls AtualizaIndicator.
 * AtualizaIndicator rebuilds one circle-drawing ExtendedLayout per item and passes control to
 * SetCurrentPosition, which colours the selected dot. The lista field keeps the dots in display
 * order so that SetCurrentPosition can recolour them by index.
 */
package movi.componentes.objetos;

import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.JustifyContent;

import java.util.ArrayList;

import movi.componentes.Aplicacao;

public class ExtendedIndicatorView {
    public RelativeLayout content;
    private FlexboxLayout container;
    /**
     * Holds the dots in the same order as the container's children, so an index here matches a dot
     * on screen.
     */
    private ArrayList<ExtendedLayout> lista = new ArrayList<>();
    /**
     * Index of the highlighted dot; -1 means none, which also lets the next SetCurrentPosition
     * call run.
     */
    private int position;
    private Aplicacao app;

    //Tamanho da bola e margens, em dp
    private int tamanhoBola = 7;
    private int margem = 2;
    private int margemLateral = 20;


	public ExtendedIndicatorView(Aplicacao app, int currentPosition, int quantidade) {
        this.app = app;

		content = new RelativeLayout(this.app.ctx);

		container = new FlexboxLayout(this.app.ctx);
		container.setAlignItems(AlignItems.CENTER);
		container.setJustifyContent(JustifyContent.CENTER);
		container.setFlexWrap(FlexWrap.WRAP);

        // The row is 20dp tall and wraps its width; with FlexWrap.WRAP, extra dots go onto a new
        // line instead of overflowing.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, this.app.ut.UnitDPtoInt(20));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.setMargins(this.app.ut.UnitDPtoInt(margemLateral), this.app.ut.UnitDPtoInt(6), this.app.ut.UnitDPtoInt(margemLateral), 0);

        content.addView(container, params);

        AtualizaIndicator(currentPosition, quantidade);
    }


    public void AtualizaIndicator(int currentPosition, int quantidade){
        container.removeAllViews();
        lista.clear();
        // Reset to -1 so that SetCurrentPosition below never returns early, even when a rebuild
        // passes the same index again.
        position = -1;

        // A quantidade of zero or less leaves the container empty.
        for (int i = 0; i < quantidade; i++) {

            ExtendedLayout indicator = new ExtendedLayout(this.app.ctx);
            indicator.setDrawCircle(true);
            indicator.setCircleColor(Color.parseColor("#666666"));
            indicator.setAlpha(0.7f);
            indicator.setBackgroundColor(Color.parseColor("#00000000"));

            // Each dot is a 7dp square with 2dp margins on the left, right and bottom; the
            // ExtendedLayout draws its circle with a radius of half the smaller side.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(this.app.ut.UnitDPtoInt(tamanhoBola), this.app.ut.UnitDPtoInt(tamanhoBola));
            params.setMargins(this.app.ut.UnitDPtoInt(margem), 0, this.app.ut.UnitDPtoInt(margem), this.app.ut.UnitDPtoInt(margem));

            lista.add(indicator);
            container.addView(indicator, params);
        }

        SetCurrentPosition(currentPosition);
    }

    /**
     * An unchanged index returns at once; an index outside 0..size-1 leaves every dot in the
     * normal colour.
     */
    public void SetCurrentPosition(int index){
        if (this.position == index){
            return;
        }

        this.position = index;

        for (int i = 0; i < lista.size(); i++) {

            if(i==index){
                lista.get(i).setCircleColor(Color.parseColor("#cccccc"));
            }else{
                lista.get(i).setCircleColor(Color.parseColor("#666666"));
            }

        }
    }

}
