/*
 * Shows an update-available popup whose action button opens the app's store page through
 * app.AbreAppNaLoja and then dismisses. Building the view also stamps the current date and time
 * into Configuracoes.DataHoraUltimoUpdate and saves it, so the stamp is written when the screen is
 * created, whether or not Show is called. The back key or a tap on the top bar dismisses it.
 */
package movi.componentes.telas;

import android.app.Activity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import componentes.R;

import movi.componentes.Aplicacao;
import movi.componentes.Geral;
import movi.componentes.classes.PopupFadeSpeed;
import movi.componentes.classes.StatusBarColorStack;
import movi.componentes.inicializacao;
import movi.componentes.objetos.ExtendedPopupWindow;

public class UpdateDisponivel {

    private Aplicacao app;
    private ExtendedPopupWindow popupWindow;

    private View content;


    public UpdateDisponivel(Aplicacao app) {
        this.app = app;
        content = ((Activity)this.app.ctx).getLayoutInflater().inflate(R.layout.lay_update_disponivel,null, false);
        content.setFocusableInTouchMode(true);
        content.requestFocus();
        content.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    RemoverTela();
                    return true;
                }
                return false;
            }
        });

        this.app.ut.ToqueFeedback();

        // Makes room for the status bar: the top bar gets height UnitDPtoInt(70) plus the status
        // bar height, with top padding equal to that height so its content sits below it; 210 plus
        // 72 gives 282 with 72 of padding. Left unchanged when the height is 0.
        int statusBarHeight = this.app.ut.getStatusBarHeight();
        if (statusBarHeight > 0) {
            LinearLayout slTopo = (LinearLayout) content.findViewById(R.id.slTopo);

            // Somar a altura padrão e a altura da status bar
            RelativeLayout.LayoutParams parametros = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, app.ut.UnitDPtoInt(70) + (statusBarHeight));
            slTopo.setGravity(Gravity.CENTER_VERTICAL);
            slTopo.setPadding(0, (statusBarHeight), 0, 0);
            slTopo.setLayoutParams(parametros);
        }

        // Seta a data e hora do update
        this.app.CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        this.app.Configuracoes.DataHoraUltimoUpdate = app.ut.dateToString(this.app.ut.DataHoraAtual(), "dd/MM/yyyy HH:mm:ss");
        this.app.CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.GRAVAR);


        content.findViewById(R.id.slTopo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("sltopo"))
                    return;

                RemoverTela();
            }
        });

        content.findViewById(R.id.btnAcao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("btnAcao"))
                    return;

                // Opens the store page and then dismisses; RemoverTela needs Show to have created
                // popupWindow.
                app.AbreAppNaLoja();
                RemoverTela();
            }
        });
    }

    private void RemoverTela() {
        popupWindow.Dismiss();
    }

    public void Show() {
        this.app.ut.HideSoftKeyBoard();
        inicializacao appInicializacao = (inicializacao) app.ctx.getApplicationContext();


        popupWindow = new ExtendedPopupWindow(this.app.ctx, app.ut, content, StatusBarColorStack.WhiteTitle, appInicializacao.getStatusColor(), false, PopupFadeSpeed.Fade200, "UpdateDisponivel", null);
    }


}
