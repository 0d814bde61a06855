/*
 * Builds a bottom action sheet in a popup: a title, one button per TBotao in the given order, and
 * a cancel label. The button panel slides up on open and down on close. The constructor only
 * inflates and wires the view. Show must be called afterwards because it creates the popup window
 * that RemoverTela dismisses. Choosing a button passes its zero-based index to listener and closes
 * the sheet, while the back key and the background close it without calling listener.
 */
package movi.componentes.telas;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import componentes.R;

import java.util.ArrayList;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.Utils;
import movi.componentes.classes.PopupFadeSpeed;
import movi.componentes.classes.StatusBarColorStack;
import movi.componentes.inicializacao;
import movi.componentes.objetos.ExtendedImageButton;
import movi.componentes.objetos.ExtendedImageView;
import movi.componentes.objetos.ExtendedPopupWindow;

public class ActionSheet {

    public View content;

    private Aplicacao app;
    private LinearLayout pnlBotoes;
    public Constantes.DataSelectedInteger listener;
    private ExtendedPopupWindow popupWindow;
    /**
     * Set by the first RemoverTela so later back presses or taps during the closing slide do not
     * start another animation or dismiss again.
     */
    private boolean fechando = false;

    public ActionSheet(final Aplicacao app, String titulo, ArrayList<Geral.TBotao> botoes, String txtCancelar, boolean centralizarTexto) {

        this.app = app;

        // INFLAR TELA!
        LayoutInflater inflater = ((Activity) app.ctx).getLayoutInflater();
        content = inflater.inflate(R.layout.lay_action_sheet, null);
        content.setFocusableInTouchMode(true);
        content.requestFocus();
        content.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key release closes the sheet and consumes the event; the press returns
                // false.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        RemoverTela();
                        return true;
                    }
                }
                return false;
            }
        });

        final int statusBarHeight = this.app.ut.getStatusBarHeight();
        // With a known status bar height the image is pushed below it plus 20 dp, so it is not
        // drawn under the bar.
        if (statusBarHeight > 0) {
            ExtendedImageView img = content.findViewById(R.id.img);
            RelativeLayout.LayoutParams paramUserPhoto = (RelativeLayout.LayoutParams) img.getLayoutParams();
            paramUserPhoto.setMargins(0, statusBarHeight + app.ut.UnitDPtoInt(20), 0, 0);
        }

        app.ut.ToqueFeedback();

        // ATUALIZAR CONTROLES VISUAIS
        pnlBotoes = content.findViewById(R.id.pnlBotoes);
        final LinearLayout slBotoes = content.findViewById(R.id.slBotoes);

        final View backAction = content.findViewById(R.id.slFundo);
        backAction.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!app.ValidClick("slFundo"))
                    return;

                RemoverTela();
            }
        });


        TextView lblCancelar = content.findViewById(R.id.lblCancelar);
        lblCancelar.setText(txtCancelar);

        TextView lblTitulo = content.findViewById(R.id.lblTitulo);
        lblTitulo.setText(titulo);


        // Starting at -1 and incrementing first gives the first button index 0, matching its
        // position in botoes; that index is stored as the tag.
        int i = -1;
        for (Geral.TBotao btn : botoes) {

            i++;

            // Each button is 250 by 50 dp, centred, with 10 dp below it.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(app.ut.UnitDPtoInt(250), app.ut.UnitDPtoInt(50));
            params.setMargins(0, 0, 0, app.ut.UnitDPtoInt(10));
            params.gravity = Gravity.CENTER_HORIZONTAL;

            int corIcone = 0;

            // Without a tint string corIcone stays 0; the colour strings go through
            // Color.parseColor, which throws IllegalArgumentException on text it cannot parse.
            if (!Utils.StringEmpty(btn.IconTintColor))
                corIcone = Color.parseColor(btn.IconTintColor);

            ExtendedImageButton extendedImageButton = new ExtendedImageButton(app.ctx, corIcone, Color.parseColor(btn.CorTexto), 30, btn.Texto, btn.IconeInt, 18);

            if (centralizarTexto) {
                extendedImageButton.setGravity(Gravity.CENTER_VERTICAL);
                extendedImageButton.setPadding(app.ut.UnitDPtoInt(20), 0, 0, 0);
            }

            // Buttons with no icon resource hide the image so only the text shows.
            if (btn.IconeInt == 0)
                extendedImageButton.image.setVisibility(View.GONE);

            extendedImageButton.setTag(i);

            if (!Utils.StringEmpty(btn.CorBorda)) {
                extendedImageButton.setBorderColor(Color.parseColor(btn.CorBorda));
                extendedImageButton.setBorderWidth(1);
            }

            if (!Utils.StringEmpty(btn.CorFundo)) {
                extendedImageButton.setCornerRadius(btn.CornerRadious);
                extendedImageButton.setColorsList(btn.CorFundo);
            }

            extendedImageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (!app.ValidClick("actionLayout"))
                        return;

                    // The index is read back from the tag set above, and listener is notified
                    // before the close animation starts.
                    int index = (int) v.getTag();
                    listener.onSelected(index, "");
                    RemoverTela();
                }
            });

            extendedImageButton.AtualizaLayout();
            slBotoes.addView(extendedImageButton, params);
        }

        //	AUTO APPEAR
        //	1. start below the final position
        float finalPos = pnlBotoes.getY();
        // The panel is placed 500 px below its current Y and animated back over 200 ms, giving the
        // slide-up on open.
        float startPos = finalPos + 500;
        //	2. set view location
        pnlBotoes.setY(startPos);
        //	3. animate into finalPos
        pnlBotoes.animate().translationY(finalPos).setDuration(200);
    }

    private void RemoverTela() {

        if (fechando)
            return;

        fechando = true;

        // Closing slides the panel 500 px down in 100 ms and dismisses the popup only when that
        // animation ends, skipping the dismiss if the activity is finishing.
        float finalPos = pnlBotoes.getY();
        float startPos = finalPos + 500;

        pnlBotoes.animate().translationY(startPos).setDuration(100).withEndAction(new Runnable() {
            @Override
            public void run() {

                if (app.ut.IsFinishing())
                    return;

                popupWindow.Dismiss();
            }
        });
    }

    public void Show() {
        app.ut.HideSoftKeyBoard();
        // This local app is the Application object, shadowing the field, and only supplies the
        // status bar colour for the popup.
        inicializacao app = ((inicializacao) this.app.ctx.getApplicationContext());

        popupWindow = new ExtendedPopupWindow(this.app.ctx, this.app.ut, content, StatusBarColorStack.Unchanged, app.getStatusColor(), false, PopupFadeSpeed.Fade200, "ActionSheet", null);
    }
}
