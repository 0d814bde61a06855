/*
 * Shows an information popup with a given title and message and the brand logo for
 * Configuracoes.Marca. The constructor only builds the view; Show wraps it in an
 * ExtendedPopupWindow with fade speed Fade200, and the back key or the back button dismiss it
 * through RemoverTela.
 */
package movi.componentes.telas;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import componentes.R;

import movi.componentes.Aplicacao;
import movi.componentes.classes.PopupFadeSpeed;
import movi.componentes.classes.StatusBarColorStack;
import movi.componentes.inicializacao;
import movi.componentes.objetos.ExtendedPopupWindow;

public class TelaInfo {

    private Aplicacao app;
    private ExtendedPopupWindow popupWindow;

    public View content;

    public TelaInfo(Aplicacao app, String titulo, String mensagem) {
        this.app = app;

        content = ((Activity)this.app.ctx).getLayoutInflater().inflate(R.layout.lay_tela_info,null);
        content.setFocusableInTouchMode(true);
        content.requestFocus();
        // Acts only on ACTION_UP, so one back press dismisses the popup once.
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

        ((TextView)content.findViewById(R.id.lblTitulo)).setText(titulo);
        ((TextView)content.findViewById(R.id.lblMensagem)).setText(mensagem);
        ImageView imgBandeira = (ImageView) content.findViewById(R.id.imgBandeira);
        this.app.ut.SetaImagemLogo(imgBandeira, this.app.Configuracoes.Marca);


        content.findViewById(R.id.btnVoltar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("btnvoltar"))
                    return;
                RemoverTela();
            }
        });
    }

    /**
     * Must run before the popup can be dismissed, because popupWindow is only created here; the
     * status color comes from the application object cast to inicializacao.
     */
    public void Show() {
        inicializacao appInicializacao = (inicializacao) app.ctx.getApplicationContext();

        popupWindow = new ExtendedPopupWindow(this.app.ctx, app.ut, content, StatusBarColorStack.WhiteTitle, appInicializacao.getStatusColor(), false, PopupFadeSpeed.Fade200, "TelaInfo", null);
    }

    /**
     * Dismisses the popup created by Show.
     */
    private void RemoverTela() {
        popupWindow.Dismiss();
    }
}
