package movi.componentes.objetos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.RelativeLayout;

import componentes.R;

import movi.componentes.Aplicacao;
import movi.componentes.Geral;
import movi.componentes.classes.ExtendedActivity;
import movi.componentes.inicializacao;

/**
 * Hosts a SelRegistro list built from the "ROWS" and "TITULO" extras. "BROADCAST_NAME" defaults to
 * "" when absent. The screen closes when SelRegistro reports it has finished or when the
 * "SelRegistroFinish" broadcast arrives.
 */
public class actSelRegistro extends ExtendedActivity {

    /** Iniciando as variaveis **/
    private Aplicacao app;
    private String broadcastName;

    /** Usada para ser um middleware, do framework do android, para ser a ponte de conexão com a Activity **/
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_sel_registro);

        app = new Aplicacao(this, Geral.TModuloApp.Geral);
        RelativeLayout gridParent = (RelativeLayout)findViewById(R.id.gridParent);


        // Registrando um BroadcastReceiver para ouvir a mensagem de finalizar esta janela
        registerReceiver(mMessageReceiver, new IntentFilter(Aplicacao.getAppSignature(this) + "SelRegistroFinish"));

        // The receiver is registered before this early exit, so the unregister in onDestroy always
        // has a registration to remove. When the application is not flagged active, the screen
        // closes without reading the extras.
        if (!((inicializacao)getApplicationContext()).getAppAtivo()) {
            finish();
            return;
        }

        // Capturando os parametros passados na chamada da Activity
        Bundle extras = getIntent().getExtras();

        String[] rows = extras.getStringArray("ROWS");
        broadcastName = extras.getString("BROADCAST_NAME", "");
        String titulo = extras.getString("TITULO");

        SelRegistro w = new SelRegistro(app, gridParent, titulo, null, rows, null, null, null, null, null, false, null, broadcastName, false);
        w.finishListener = new SelRegistro.SelRegistroFinishListener() {
            @Override
            public void onFinished() {
                finish();
            }
        };
        w.Show();
    }

    @Override
    protected void onDestroy() {
        // Unregister since the activity is about to be closed.
        unregisterReceiver(mMessageReceiver);
        // Pairs with the registration in onCreate; it runs even when onCreate returned early.
        super.onDestroy();
    }
}
