/*
 * Wires up the shared top bar by finding its views either through an activity or inside a given
 * view. When the status bar height is positive, the bar grows by that height and is padded from
 * the top. It sets the title and sends a tap anywhere on the bar to closeListener. AlterarCores
 * recolors the background, both icons and the title.
 */
package movi.componentes.objetos;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import componentes.R;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.classes.ExtendedActivity;

public class PanelTopo
{
    private Aplicacao app;
    public Constantes.OnBtnCancel closeListener;

    public View content;
    public View btnSettings;
    public ImageView imgArrow;
    public ImageView imgSettings;
    public TextView lblTitulo;
    private RelativeLayout panelTopoParent;

    /**
     * Looks the views up through the activity, so context must be an ExtendedActivity whose layout
     * holds the bar.
     */
    public PanelTopo(Context context, String titulo, Aplicacao aplicacao)
    {
        app = aplicacao;

        content = (View) ((ExtendedActivity)context).findViewById(R.id.pnlTopo);
        imgArrow = (ImageView) ((ExtendedActivity)context).findViewById(R.id.layPanelTopoimgArrow);
        lblTitulo = (TextView) ((ExtendedActivity)context).findViewById(R.id.layPanelTopotxtTitulo);
        imgSettings = (ImageView) ((ExtendedActivity)context).findViewById(R.id.layPanelTopoimgsettings);
        btnSettings = (View) ((ExtendedActivity)context).findViewById(R.id.layPanelTopobtnsettings);
        panelTopoParent = (RelativeLayout) ((ExtendedActivity)context).findViewById(R.id.panelTopoParent);

        // Espaço da barra de status
        int space = app.ut.getStatusBarHeight();
        // Height is UnitDPtoInt(49) plus the status bar, e.g. 98 plus 48 gives 146, with 48 as top
        // padding so the bar content sits below the status bar.
        if (space > 0) {
            RelativeLayout.LayoutParams rlpPanel = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, app.ut.UnitDPtoInt(49) + space);
            panelTopoParent.setLayoutParams(rlpPanel);

            panelTopoParent.setPadding(0, space, 0, 0);
            panelTopoParent.setGravity(Gravity.CENTER_VERTICAL);
        }

        OnCreate(titulo);
    }

    /**
     * Same setup as the activity constructor, but it searches inside a given view, as
     * PacoteArquivo does with its inflated layout.
     */
    public PanelTopo(View contexto, String titulo, Aplicacao aplicacao)
    {
        app = aplicacao;

        content = (View) contexto.findViewById(R.id.pnlTopo);
        imgArrow = (ImageView) contexto.findViewById(R.id.layPanelTopoimgArrow);
        lblTitulo = (TextView) contexto.findViewById(R.id.layPanelTopotxtTitulo);
        imgSettings = (ImageView) contexto.findViewById(R.id.layPanelTopoimgsettings);
        btnSettings = (View) contexto.findViewById(R.id.layPanelTopobtnsettings);
        panelTopoParent = (RelativeLayout) contexto.findViewById(R.id.panelTopoParent);

        // Espaço da barra de status
        int space = app.ut.getStatusBarHeight();
        if (space > 0) {
            RelativeLayout.LayoutParams rlpPanel = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, app.ut.UnitDPtoInt(49) + space);
            panelTopoParent.setLayoutParams(rlpPanel);

            panelTopoParent.setPadding(0, space, 0, 0);
            panelTopoParent.setGravity(Gravity.CENTER_VERTICAL);
        }

        OnCreate(titulo);
    }

    /**
     * Undoes the status bar allowance: the height returns to UnitDPtoInt(49) and the top padding
     * to zero.
     */
    public void RemoveEspacoSuperior() {
        RelativeLayout.LayoutParams rlpPanel = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, app.ut.UnitDPtoInt(49));
        panelTopoParent.setLayoutParams(rlpPanel);

        panelTopoParent.setPadding(0, 0, 0, 0);
        panelTopoParent.setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * The click key passed to ValidClick includes the title; closeListener must be set before the
     * first tap, because it is called without a null check.
     */
    private void OnCreate(final String titulo)
    {
        lblTitulo.setText(titulo);
        content.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (!app.ValidClick("pnltopo" + titulo)) {
                    return;
                }

                closeListener.onSelected("", "");
            }
        });
    }

    /**
     * The opacity is set on the whole bar, so it also fades the title and icons, not only the
     * background.
     */
    public void AlterarCores(int corTexto, int corFundo, float opacidade)
    {
        panelTopoParent.setBackgroundColor(corFundo);
        panelTopoParent.setAlpha(opacidade);
        ImageViewCompat.setImageTintList(imgArrow, ColorStateList.valueOf(corTexto));
        ImageViewCompat.setImageTintList(imgSettings, ColorStateList.valueOf(corTexto));
        lblTitulo.setTextColor(corTexto);
    }

    /**
     * Fully opaque variant.
     */
    public void AlterarCores(int corTexto, int corFundo)
    {
        AlterarCores(corTexto, corFundo, 1f);
    }
}
