/*
 * Collects a star rating and an optional comment for an item identified by the ID and TIPO intent
 * extras, and submits them through Aplicacao.AvaliaAtendimento. onCreate reads the extras, tints
 * the stars and wires the close and confirm buttons. Confirm checks the rating against the comment
 * rules and then calls AtualizaAvaliacao. That method runs the submission on a worker thread and
 * posts the outcome back to the main looper, which either shows the error message or returns
 * RESULT_OK to the caller and closes.
 */
package movi.concessionaria.telas;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import concessionaria.R;

import movi.componentes.Aplicacao;
import movi.componentes.Geral;
import movi.componentes.Utils;
import movi.componentes.classes.ExtendedActivity;
import movi.componentes.classes.StatusBarColorStack;

public class actAvaliacaoCliente extends ExtendedActivity {

    private Aplicacao app;
    private RatingBar rating;
    private EditText edtObservacao;
    /**
     * Numeric key of the rated item, read from the ID extra and passed unchanged to
     * AvaliaAtendimento.
     */
    private double id;
    private String tipo;
    private View progress;
    private Handler handler;
    /**
     * Written by the worker thread and read by the main-thread callback; it is reset to false
     * before each submission.
     */
    private boolean operacaook;
    /**
     * When true, a 4-star rating may be sent without a comment; it defaults to false when the
     * PERMITE_4_SEM extra is absent.
     */
    private boolean permite4SemComentario;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lay_avaliacao_cliente);
        setStatusBarColor(StatusBarColorStack.WhiteTitle);

        app = new Aplicacao(this, Geral.TModuloApp.Concessionaria);
        // Assumes the launching intent carries extras; with none, b is null and the next line
        // throws. Missing keys give 0.0 for ID and null for TIPO and TITULO.
        Bundle b = getIntent().getExtras();
        id = b.getDouble("ID");
        tipo = b.getString("TIPO");
        String titulo = b.getString("TITULO");
        permite4SemComentario = b.getBoolean("PERMITE_4_SEM",false);


        ((TextView)findViewById(R.id.lblTitulo)).setText(titulo);

        rating = findViewById(R.id.rating);

        // Tints layer 0 (the empty-star background) and layer 2 (the filled progress) of the
        // rating drawable; layer 1, the secondary progress, keeps its default look.
        LayerDrawable ratingBarStars = (LayerDrawable) rating.getProgressDrawable();
        ratingBarStars.getDrawable(0).setColorFilter(Color.parseColor("#707070"), PorterDuff.Mode.SRC_ATOP);
        ratingBarStars.getDrawable(2).setColorFilter(Color.parseColor("#fed029"), PorterDuff.Mode.SRC_ATOP);

        progress = findViewById(R.id.layProgressOverlay);
        progress.setVisibility(View.GONE);

        edtObservacao = (EditText) findViewById(R.id.edtObservacao);
        edtObservacao.setRawInputType(InputType.TYPE_CLASS_TEXT);


        //Close
        findViewById(R.id.pnlClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(!app.ValidClick("close")){return;}

                finish();
            }
        });

        //Confirmar
        findViewById(R.id.btnConfirmar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!app.ValidClick("btn")){return;}

                // The checks run in order and the first match wins: no stars warns; exactly 4
                // stars with a blank comment warns unless PERMITE_4_SEM was set; 3 or fewer stars
                // with a blank comment warns; anything else submits. For example, 5 stars with an
                // empty comment submits, while 2 stars with only spaces is rejected because the
                // trimmed text is empty.
                if(rating.getRating() <= 0)
                {
                    app.ut.MensagemAviso("Selecione uma nota para continuar.");
                }
                else if(rating.getRating() ==4
                        && !permite4SemComentario
                        && (Utils.StringEmpty(edtObservacao.getText().toString()) || Utils.StringEmpty(edtObservacao.getText().toString().trim())))
                {
                    app.ut.MensagemAviso("Diga o que faltou para uma avaliação 5 estrelas.");
                }
                else if(rating.getRating() <= 3
                        && (Utils.StringEmpty(edtObservacao.getText().toString()) || Utils.StringEmpty(edtObservacao.getText().toString().trim())))
                {
                    app.ut.MensagemAviso("Deixe seu comentário.");
                }
                else
                {
                    AtualizaAvaliacao();
                }
            }
        });
    }

    private void AtualizaAvaliacao()
    {
        // Created for each submission so the worker's result is handled on the UI thread, where
        // the views may be touched.
        handler = new Handler(Looper.getMainLooper());
        progress.setVisibility(View.VISIBLE);
        operacaook = false;

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Truncates the float rating to an int, so 4.0 is sent as the string "4".
                int nota = (int) rating.getRating();

                operacaook = app.AvaliaAtendimento(id, tipo, nota + "", edtObservacao.getText().toString());

                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        progress.setVisibility(View.GONE);
                        if (!operacaook)
                        {
                            app.ut.MensagemAviso(app.getMensagemErro());
                        }
                        else
                        {
                            app.ut.MensagemToast("Agradecemos por seu feedback", false);

                            Intent intent = new Intent();
                            // Signals success to a caller that started this screen for a result;
                            // on failure no result is set and the screen stays open for another
                            // attempt.
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    }
                });
            }
        }).start();
    }

}
