/*
 * Screen that deletes a vehicle through the DMS services, taking the chassis, plate, model and
 * client id from the intent extras and optionally recording an owner name and phone. The delete
 * button checks the fields and then runs app.ExcluiVeiculoDMS on a worker thread. The outcome is
 * posted back to the main looper: a failure hides the progress overlay and shows the error, and a
 * success returns RESULT_OK to the caller and closes the screen. Leaving by the back area or the
 * cancel button closes the screen without setting a result.
 */
package movi.componentes.veiculo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import componentes.R;

import movi.componentes.Aplicacao;
import movi.componentes.Geral;
import movi.componentes.Utils;
import movi.componentes.classes.ExtendedActivity;
import movi.componentes.mascaras.Mascara;
import movi.componentes.mascaras.MascaraMaiusculo;

public class actExcluiVeiculo extends ExtendedActivity {

    private Aplicacao app;
    private EditText edtNomeProprietario;
    private EditText edtTelefoneProprietario;
    private View progress;

    private String chassi;
    private String placa;
    private double idClienteDMS;
    /**
     * Written by the worker thread and read by the runnable it posts, so it carries the delete
     * outcome between the two threads.
     */
    private boolean operacaoOK = false;

    private Handler handler;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_exclui_veiculo);

        Bundle bundle = getIntent().getExtras();
        int tipoModulo = bundle.getInt("TIPO_MODULO");

        // TIPO_MODULO is used as an index into TModuloApp.values(), so it must be a valid ordinal;
        // the extras bundle must also be present, or this line throws.
        app = new Aplicacao(this, Geral.TModuloApp.values()[tipoModulo], Geral.TTipoLocalServicos.LOCAL_DMS);

        // When the dealership type is "M", the heading switches to the motorcycle wording.
        if (app.ut.IsEqual(app.Configuracoes.TipoConcessionaria, "M"))
            ((TextView) findViewById(R.id.lblExclusaoVeiculo)).setText("Exclusão de Moto");

        LinearLayout layTopo = (LinearLayout) findViewById(R.id.layExcluiVeiculollVoltar);
        layTopo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("lltop"))
                    return;
                finish();
            }
        });

        progress = findViewById(R.id.layProgressOverlay);
        progress.setVisibility(View.GONE);

        edtNomeProprietario = (EditText) findViewById(R.id.layExcluiVeiculoedtNomeProprietario);
        TextWatcher tWNome = MascaraMaiusculo.create(edtNomeProprietario);
        edtNomeProprietario.addTextChangedListener(tWNome);

        edtTelefoneProprietario = (EditText) findViewById(R.id.layExcluiVeiculoedtTelefoneProprietario);
        // Each # in the mask takes one typed character, so the phone field fills as "(", two
        // characters, ") ", five characters, "-" and four characters.
        TextWatcher tWTel = Mascara.create("(##) #####-####", edtTelefoneProprietario, false);
        edtTelefoneProprietario.addTextChangedListener(tWTel);

        chassi = bundle.getString("CHASSI");
        placa = bundle.getString("PLACA");
        String modelo = bundle.getString("DES_MODELO");
        idClienteDMS = bundle.getDouble("ID_CLIENTE_DMS");

        ((TextView) findViewById(R.id.layExcluiVeiculolblModelo)).setText(modelo);
        ((TextView) findViewById(R.id.layExcluiVeiculolblPlaca)).setText(placa);

        Button btnExcluir = (Button) findViewById(R.id.layExcluiVeiculobtnExcluir);
        btnExcluir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("btnexcluir"))
                    return;
                ExcluiVeiculo();
            }
        });

        Button btnCancelar = (Button) findViewById(R.id.layExcluiVeiculobtnCancelar);
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("btncancelar"))
                    return;
                finish();
            }
        });

        // Mostra o keyboard
        final Handler handler = new Handler(Looper.getMainLooper());
        // Waits 300 ms on a background thread and then posts to the main looper, because the
        // keyboard can only be opened from the UI thread. The IsFinishing check skips it if the
        // screen closed during the wait.
        new Thread(new Runnable() {
            public void run() {
                SystemClock.sleep(300);
                handler.post(new Runnable() {
                    public void run() {
                        if (app.ut.IsFinishing())
                            return;

                        app.ut.ShowKeyboardFromView(edtNomeProprietario);
                    }
                });
            }
        }).start();

        // Ajusta o topo à altura da barra de status
        int toolbarOffset = app.ut.getStatusBarHeight();

        // Only pads when a status bar height is reported. Example: with a 24 px status bar and 10
        // dp equal to 30 px, the top padding is 54 px and the other three sides are 30 px.
        if (toolbarOffset > 0) {
            int unit10dp = app.ut.UnitDPtoInt(10);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            layTopo.setGravity(Gravity.CENTER_VERTICAL);
            layTopo.setLayoutParams(params);
            layTopo.setPadding(unit10dp, toolbarOffset + unit10dp, unit10dp, unit10dp);
        }
    }

    private void ExcluiVeiculo() {
        // The name is required only when a phone was typed. Both fields empty, or a name alone,
        // still go ahead with the delete.
        if (!Utils.StringEmpty(edtTelefoneProprietario.getText())) {
            if (Utils.StringEmpty(edtNomeProprietario.getText())) {
                app.ut.MensagemAviso("Preencha o nome do proprietário para continuar.");
                return;
            }
        }
        progress.setVisibility(View.VISIBLE);
        // Reset before each attempt so that a retry never sees the result of an earlier call.
        operacaoOK = false;

        handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                // Blocking call made off the UI thread. Its false result is paired with
                // app.getMensagemErro(), which is read below to explain the failure.
                operacaoOK = app.ExcluiVeiculoDMS(idClienteDMS, chassi, placa, edtNomeProprietario.getText().toString(), edtTelefoneProprietario.getText().toString());
                handler.post(new Runnable() {
                    public void run() {
                        // The user may have left while the call ran, so no views are touched on a
                        // finishing activity.
                        if (isFinishing())
                            return;
                        if (!operacaoOK) {
                            progress.setVisibility(View.GONE);
                            app.ut.MensagemAviso(app.getMensagemErro());
                        } else {
                            // An empty Intent is enough, because the caller only checks for
                            // RESULT_OK.
                            Intent result = new Intent();
                            setResult(Activity.RESULT_OK, result);
                            finish();
                        }
                    }
                });
            }
        }).start();
    }
}
