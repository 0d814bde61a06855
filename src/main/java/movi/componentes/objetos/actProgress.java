package movi.componentes.objetos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import componentes.R;

import movi.componentes.Aplicacao;
import movi.componentes.classes.ExtendedActivity;

/**
 * Blocking progress screen. The back key is ignored, so it closes only when the
 * "actProgressFinish" broadcast, prefixed with the app signature, arrives.
 */
public class actProgress extends ExtendedActivity {

    // Handler for received Intents that close this screen
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lay_progress_form);

        // Registrando um BroadcastReceiver para ouvir a mensagem de finalizar esta janela
        registerReceiver(mMessageReceiver, new IntentFilter(Aplicacao.getAppSignature(this) + "actProgressFinish"));
    }

    @Override
    protected void onDestroy() {
        // Unregister since the activity is about to be closed.
        unregisterReceiver(mMessageReceiver);
        // The receiver registered in onCreate must be removed here, or it outlives the activity.
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Bloqueia o botão voltar
    }
}
