/*
 * Shows the chats stored in the local CHAT_CAPA table, ordered by its ordem column, and lets the
 * user open a new service request. The list is reloaded on every resume, whenever a screen started
 * from here returns, and when a broadcast on the app-signature-prefixed CHAT_LIST action arrives
 * while the screen is resumed. Each reload replaces dtLeads, and RefreshLista either builds the
 * adapter on first use or hands it the new table. onCreate must run first because it creates app,
 * the empty-state panel and the RecyclerView that the reload path uses.
 */
package movi.concessionaria.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import concessionaria.R;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.bdconcessionaria.DataBase;
import movi.componentes.bdutils.DBLocalOperacoes;
import movi.componentes.bdutils.ERPDataTable;
import movi.componentes.classes.ExtendedActivity;
import movi.componentes.inicializacao;
import movi.componentes.objetos.PanelTopo;
import movi.componentes.telas.actNovoAtendimento;

public class actChatPrincipal extends ExtendedActivity {
    private Aplicacao app;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView listView;
    private ChatPrincipalAdapter adapter;
    /**
     * Latest query result; the adapter holds the same reference after each refresh.
     */
    private ERPDataTable dtLeads;
    private RelativeLayout rlSemRegistros;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lay_chat_principal);

        app = new Aplicacao(this, Geral.TModuloApp.Concessionaria);

        //header
        PanelTopo topo = new PanelTopo(this,"Atendimento Chat", app);
        topo.closeListener = new Constantes.OnBtnCancel() {
            public void onSelected(Object o, String tag) {
                actChatPrincipal.this.finish();
            }
        };

        //resources
        rlSemRegistros = findViewById(R.id.layLeadsPrincipalsemregistros);

        //escondendo itens iniciais
        rlSemRegistros.setVisibility(View.GONE);

        //button
        Button btnIncluir = findViewById(R.id.layChatPrincipalbtnIncluir);

        //defining operations
        btnIncluir.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        if (! (app.ValidClick("btnincluir") )) {
                            return;
                        }

                        RegistraNovoChat();
                    }
                });

        //--- INFRAESTRUTURA DAS LISTAS ---
        listView = findViewById(R.id.layLeadsPrincipallistView);
        // Tells RecyclerView that changes to its items do not change the size of the RecyclerView
        // itself, so it can skip relayout of the list view.
        listView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(mLayoutManager);
    }

    private void RegistraNovoChat() {
        Intent it = new Intent(app.ctx, actNovoAtendimento.class);
        // The module goes as its enum ordinal, so the receiving screen must map it back with the
        // same enum order; the group company is always sent as 0.
        it.putExtra("TIPO_MODULO", app.Modulo.ordinal());
        it.putExtra("ID_CLIENTE", app.Configuracoes.IdClienteUsuario);
        it.putExtra("ID_EMPRESA_GRUPO", 0);
        it.putExtra("ID_EMPRESA_PREFERENCIA", app.Configuracoes.IdEmpresaPreferencia);
        startActivityForResult(it, Constantes.DEMAIS_TELAS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads whatever the request or result code, so returning from a conversation or from
        // the new-request screen, even when cancelled, refreshes the list.
        AtualizaListaLeads();
    }

    private void AtualizaListaLeads() {
        // The database instance is picked by login domain and module.
        SQLiteDatabase db = DataBase.getInstance(this, app.configApp.DominioLogin, app.Modulo).getWritableDatabase();

        String SQLLocal = "select * from CHAT_CAPA order by ordem";

        DBLocalOperacoes dBLocalOperacoes = new DBLocalOperacoes(db);
        dtLeads = dBLocalOperacoes.BuscaDados(this, SQLLocal);

        RefreshLista();
    }

    private void RefreshLista() {
        // The empty-state panel is shown for zero rows; the list itself stays attached either way.
        if (dtLeads.Count() == 0) {
            rlSemRegistros.setVisibility(View.VISIBLE);
        } else {
            rlSemRegistros.setVisibility(View.GONE);
        }

        if (adapter == null) {
            boolean darkMode;

            int mNightModeFlags = app.ctx.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

            // True only when the night bits equal UI_MODE_NIGHT_YES, so an undefined night mode
            // counts as light; it is computed only when the adapter is first created.
            darkMode = mNightModeFlags != Configuration.UI_MODE_NIGHT_NO && mNightModeFlags == Configuration.UI_MODE_NIGHT_YES;

            adapter = new ChatPrincipalAdapter(Glide.with(app.ctx), dtLeads, app, darkMode);
            listView.setAdapter(adapter);
        } else {
            // The table is swapped before notifying so the adapter counts and binds the new rows.
            adapter.dt = dtLeads;
            adapter.notifyDataSetChanged();
        }
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, android.content.Intent intent) {
            AtualizaListaLeads();
        }
    };

    @Override
    public void onResume(){
        super.onResume();

        //limpando id chat
        inicializacao i_sistema = ((inicializacao) getApplicationContext()); //instanciando objeto
        // Resets the application-wide active chat ID to empty each time this list comes to the
        // front.
        i_sistema.setIdChatAtivo("");

        AtualizaListaLeads();

        // After the local reload, LEADS_REFRESH is broadcast to any other listeners.
        app.ut.broadcastMessage(app.ctx,"LEADS_REFRESH","");

        // Register mMessageReceiver to receive messages.
        registerReceiver(mMessageReceiver, new IntentFilter(Aplicacao.getAppSignature(this) + "CHAT_LIST"));
    }

    /**
     * Registration in onResume and unregistration here stay paired, so broadcasts reload the list
     * only while the screen is resumed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Unregister since the activity is not visible
        unregisterReceiver(mMessageReceiver);
    }
}
