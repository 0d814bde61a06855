/*
 * Lets a customer request a link to a company. The activity collects a company name and a masked
 * CNPJ, validates them, and submits an approval request on a worker thread. The customer name
 * comes from the NOME extra and only appears in the request's description. On success the activity
 * returns RESULT_OK and closes; on failure it shows the app's error message and stays open. Cancel
 * closes the activity without setting a result.
 */
package movi.concessionaria.cadastro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import concessionaria.R;

import movi.componentes.Aplicacao;
import movi.componentes.Geral;
import movi.componentes.Utils;
import movi.componentes.classes.ExtendedActivity;
import movi.componentes.mascaras.Mascara;

public class actCadastroPJ extends ExtendedActivity {

    // region [Variaveis]
    private Aplicacao app;
    private EditText edtNome,edtCNPJ;
    /**
     * Stays empty when the activity is started without extras or without a NOME value.
     */
    private String nomeCliente = "";
    private Handler updateBarHandler;
    /**
     * Written by the worker thread and read on the main thread inside the posted Runnable.
     */
    private boolean OperacaoOk;
    private View progress;
    // endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_cadastro_pj);

        app = new Aplicacao(this, Geral.TModuloApp.Concessionaria);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            nomeCliente = bundle.getString("NOME", "");
        }

        edtCNPJ = findViewById(R.id.layCadastroPjedtCNPJ);
        edtNome = findViewById(R.id.layCadastroPjedtNome);

        // Formats the CNPJ into the ##.###.###/####-## pattern while the user types.
        TextWatcher SMaskCNPJ = Mascara.create("##.###.###/####-##", edtCNPJ,true);
        edtCNPJ.addTextChangedListener(SMaskCNPJ);

        app.ut.ShowKeyboardFromView(edtNome);

        // Progress
        progress = findViewById(R.id.layProgressOverlay);
        progress.setVisibility(View.GONE);

        findViewById(R.id.layCadastroPjLnOk).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!app.ValidClick("lnok"))
                {
                    return;
                }
                SolicitaVinculoPJ();
            }
        });

        findViewById(R.id.layCadastroPjLnCancelar).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!app.ValidClick("lncancelar"))
                {
                    return;
                }

                finish();
            }
        });
    }

    /**
     * Checks, in order, that the name is filled, that the CNPJ is filled and that the CNPJ is
     * valid. The first failure marks that field with an error, focuses it and stops before any
     * request is sent.
     */
    private void SolicitaVinculoPJ()
    {
        if (Utils.StringEmpty(edtNome.getText().toString()))
        {
            edtNome.setError("Preencha o Nome");
            edtNome.requestFocus();
            return;
        }
        if (Utils.StringEmpty(edtCNPJ.getText().toString()))
        {
            edtCNPJ.setError("Preencha o CNPJ");
            edtCNPJ.requestFocus();
            return;
        }
        if (!app.ut.CNPJValido(edtCNPJ.getText().toString()))
        {
            edtCNPJ.setError("CNPJ informado não é válido");
            edtCNPJ.requestFocus();
            return;
        }

        // The overlay stays visible until the worker's result is posted back.
        progress.setVisibility(View.VISIBLE);
        OperacaoOk = false;

        updateBarHandler = new Handler(Looper.getMainLooper());

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // The description text uses the CNPJ with its mask removed and the DMS client code
                // cast to int. The separate CNPJ argument on the next line keeps the mask as
                // typed.
                String obs = "Solicitação de vínculo do cliente " + nomeCliente + " (Código DMS " + (int) app.Configuracoes.IdClienteDMS + ") para a empresa " + edtNome.getText().toString() + ", CNPJ " + app.ut.RemoveMascara(edtCNPJ.getText().toString()) + ".";
                OperacaoOk = app.IncluiAprovacao(obs, Geral.TTipoAprovacao.APROVA_VINCULAR_CNPJ, app.Configuracoes.IdEmpresaPreferencia, edtNome.getText().toString(), edtCNPJ.getText().toString());

                updateBarHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Once the activity is finishing, the views are left untouched.
                        if (isFinishing())
                        {
                            return;
                        }
                        progress.setVisibility(View.GONE);
                        if (!OperacaoOk)
                        {
                            app.ut.MensagemAviso(app.getMensagemErro());
                        }
                        else
                        {
                            // An empty Intent; the caller only learns of success through
                            // RESULT_OK.
                            Intent data = new Intent();
                            actCadastroPJ.this.setResult(RESULT_OK, data);
                            actCadastroPJ.this.finish();
                        }
                    }
                });
            }
        }).start();
    }
}
