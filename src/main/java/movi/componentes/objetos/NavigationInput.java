package movi.componentes.objetos;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import componentes.R;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.Utils;

/**
 * One step of an input wizard, drawn over the whole parent RelativeLayout. It asks for one value
 * described by a Geral.TMobInputBox, like InputBox2. OK hands onBtnOk the text as the object and
 * leaves the step open: the caller opens the next step over it, shows progress while it checks the
 * value, and closes the steps with RemoverTela. The close bar and the back key call onBtnCancel.
 */
public class NavigationInput {
    private Aplicacao app;
    private Geral.TMobInputBox param;
    private RelativeLayout gridParent;
    private View content;
    private EditText edtTexto;
    public View progress;
    public Constantes.OnBtnCancel onBtnCancel;
    public Constantes.OnBtnOk onBtnOk;

    public NavigationInput(Aplicacao app, Geral.TMobInputBox param, RelativeLayout parent) {
        this.app = app;
        this.param = param;
        this.gridParent = parent;

        content = ((Activity) app.ctx).getLayoutInflater().inflate(R.layout.lay_navigation_input, null);
        // Starts transparent so Show can fade it in.
        content.setAlpha(0);

        // Shared by the step and its field, so the back key cancels whichever holds the focus.
        View.OnKeyListener voltar = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    Cancelar();
                    return true;
                }
                return false;
            }
        };
        content.setFocusableInTouchMode(true);
        content.setOnKeyListener(voltar);

        PanelTopo topo = new PanelTopo(content, param.Titulo, app);
        topo.closeListener = new Constantes.OnBtnCancel() {
            @Override
            public void onSelected(Object selectedItem, String texto) {
                Cancelar();
            }
        };

        ((TextView) content.findViewById(R.id.lblMensagem)).setText(param.Mensagem);

        edtTexto = content.findViewById(R.id.edtTexto);
        // The field holds the focus while the step is open, so it receives the back key too.
        edtTexto.setOnKeyListener(voltar);
        InputBox2.ConfiguraCampo(app, param, edtTexto);
        edtTexto.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId != EditorInfo.IME_ACTION_DONE) return false;
                Confirmar();
                return true;
            }
        });

        content.findViewById(R.id.btnConfirmar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NavigationInput.this.app.ValidClick("btnConfirmar")) return;
                Confirmar();
            }
        });

        progress = content.findViewById(R.id.layProgressOverlay);
        // Hidden until the caller shows it while checking a value.
        progress.setVisibility(View.GONE);
    }

    private void Confirmar() {
        String texto = InputBox2.Texto(param, edtTexto);
        String erro = InputBox2.Valida(param, texto);
        if (!Utils.StringEmpty(erro)) {
            app.ut.MensagemAviso(erro);
            return;
        }
        app.ut.HideKeyboardFromView(edtTexto);
        // The text goes as both object and string. The step stays open until the caller calls
        // RemoverTela.
        onBtnOk.onSelected(texto, texto);
    }

    private void Cancelar() {
        // onBtnCancel must be set before the step is shown, because back and the close bar call it
        // without a check.
        onBtnCancel.onSelected("", "");
    }

    /**
     * Fades the step out and then detaches it. Calling it for a step that is not shown does
     * nothing visible.
     */
    public void RemoverTela() {
        app.ut.HideKeyboardFromView(edtTexto);
        // This listener stays on the view's animator until Show replaces it.
        content.animate().alpha(0).setDuration(100).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Removing a view the parent does not hold does nothing.
                gridParent.removeView(content);
            }
        });
    }

    /**
     * Adds the step over everything already in the parent, fades it in and raises the keyboard on
     * the field.
     */
    public void Show() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Added last, so it draws over the other children. Adding it again while it still has a
        // parent throws IllegalStateException, so a new Show must wait for an earlier removal to
        // finish.
        gridParent.addView(content, params);
        // Clears the removal listener an earlier RemoverTela left. Without this, the fade-in would
        // end by removing the step.
        content.animate().alpha(1).setDuration(100).setListener(null);

        edtTexto.requestFocus();
        app.ut.ShowKeyboardFromView(edtTexto);
    }
}
