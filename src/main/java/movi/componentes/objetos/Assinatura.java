/*
 * Shows a full-screen signature overlay inside a given RelativeLayout and uploads the drawn
 * signature. Show adds the inflated view, fades it in, switches the activity to landscape and
 * later sizes the pad. Confirming encodes the pad as PNG on a worker thread and sends it through
 * app.EnviaArquivo; back on the main thread, it reports the new id to listener or shows the error.
 * Cancel, back and a successful upload all go through RemoverTela, which fades the view out,
 * detaches it and returns the activity to portrait.
 */
package movi.componentes.objetos;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.gcacace.signaturepad.views.SignaturePad;

import componentes.R;

import java.io.ByteArrayOutputStream;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;

public class Assinatura {
    private Aplicacao app;
    /**
     * Must be assigned before the user confirms. It is called with the uploaded file's new id and
     * an empty string.
     */
    public Constantes.OnBtnOk listener;
    private RelativeLayout gridParent;
    private View content;
    private RelativeLayout pnlSignature;
    private SignaturePad signatureView;
    private View progress;
    /**
     * Cleared when the fade-in animation ends.
     */
    private boolean animando = true;


    public Assinatura(Aplicacao app, RelativeLayout grid) {
        this.app = app;
        this.gridParent = grid;

        // The view starts fully transparent so Show can fade it in from nothing.
        content = ((Activity) app.ctx).getLayoutInflater().inflate(R.layout.lay_assinatura, null);
        content.setAlpha(0);

        // Taking focus lets the key listener below receive the back key while the overlay is
        // shown.
        content.setFocusableInTouchMode(true);
        content.requestFocus();
        content.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the key-up of back is handled, so one press closes the overlay once.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    RemoverTela();
                    return true;
                }

                return false;

            }
        });

        pnlSignature = content.findViewById(R.id.pnlSignature);
        signatureView = content.findViewById(R.id.signatureView);

        progress = content.findViewById(R.id.layProgressOverlay);
        progress.setVisibility(View.GONE);

        content.findViewById(R.id.btnCancelar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button proceeds only when app.ValidClick accepts its key.
                if (!app.ValidClick("btnCancelar")) return;
                RemoverTela();
            }
        });

        content.findViewById(R.id.btnConfirmar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("btnConfirmar")) return;
                btnGravaAssinaturaClick();
            }
        });
    }

    private void btnGravaAssinaturaClick() {
        // The progress overlay stays visible until the posted result arrives, whether the upload
        // succeeds or fails.
        progress.setVisibility(View.VISIBLE);

        final Handler handler = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(new Runnable() {
            public void run() {
                String uid = app.ut.GerenateUID();
                // The upload file name is a freshly generated id plus ".png".
                String urlFoto = uid + ".png";

                Bitmap bitmap = signatureView.getTransparentSignatureBitmap();

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument 0 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
                byte[] byteArray = stream.toByteArray();
                String fBase64 = Base64.encodeToString(byteArray, Base64.DEFAULT);


                final Geral.TEnviaArquivoResultado resultado = app.EnviaArquivo(fBase64, 0, app.Configuracoes.IdEmpresaGrupo, "image/png", urlFoto, "A", false, Geral.TEnviaArquivoTabela.NENHUMA, Geral.TEnviaArquivoColuna.NENHUM, 0, false);

                // The result is handled on the main looper because views and the listener are
                // touched there.
                handler.post(new Runnable() {
                    public void run() {
                        // All UI work is skipped when app.ut.IsFinishing() reports true.
                        if (app.ut.IsFinishing()) return;
                        progress.setVisibility(View.GONE);
                        if(resultado.OperacaoOk) {
                            listener.onSelected(resultado.NovoId, "");
                            RemoverTela();
                        }
                        else {
                            app.ut.MensagemAviso(resultado.MensagemErro);
                        }
                    }
                });
            }
        });
        thread.start();
    }

    private void RemoverTela() {
        app.ut.HideSoftKeyBoard();
        content.animate().alpha(0).setDuration(100).setListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);

            // The view is detached only at the end of the fade, so the fade-out stays visible.
            gridParent.removeView(content);
        }
        });

        ((Activity) app.ctx).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void Show() {
        RelativeLayout.LayoutParams paramsItem = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        gridParent.addView(content, paramsItem);
        content.animate().alpha(1).setDuration(100).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                animando = false;
            }
        });

        ((Activity) app.ctx).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // The panel size is read after a 300 ms pause on a worker thread, then back on the main
        // thread. A view that has not been laid out yet reports 0 width and height.
        final Handler handler = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(new Runnable() {
            public void run() {
                SystemClock.sleep(300);

                handler.post(new Runnable() {
                    public void run() {
                        if (app.ut.IsFinishing()) return;
                        AtualizaTamanho();
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Fits the pad inside pnlSignature at a 22:9 width-to-height ratio with 30 px margins. For a
     * 1000x400 panel, width is 1000-60=940 and height is 940*9/22-60≈324, which fits, so the pad
     * is 940x324. For a 1000x300 panel, 324 exceeds 300, so height becomes 300 and width
     * 300/9*22≈733, with no margin applied in this fallback.
     */
    private void AtualizaTamanho() {
        final double iMargem = 30;
        final double iRatio = (double) 22 / (double) 9;

        double defWidth = pnlSignature.getWidth();
        double defHeight = pnlSignature.getHeight();

        double newWidth = defWidth - (iMargem * 2);
        double newHeight = (newWidth / iRatio) - (iMargem * 2);

        if (newHeight > defHeight) {
            newHeight = defHeight;
            newWidth = (newHeight / (double)9) * (double)22;
        }

        RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) signatureView.getLayoutParams());
        params.height = (int) newHeight;
        params.width = (int) newWidth;
        signatureView.setLayoutParams(params);
    }
}
