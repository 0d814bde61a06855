/*
 * Runs the inbox screen and keeps its list in step with the server. Every load or delete calls the
 * app on a new background thread and posts the outcome to the main looper, where the shared
 * dtMensagens table, the adapter and the progress overlay are updated. The adapter reads
 * dtMensagens directly, so that table is only swapped or edited on the main thread, each time
 * followed by the matching notify call. The buscando flag lets one load run at a time, and
 * criandoTela stops the first onResume from repeating the load that onCreate has just started. The
 * broadcast receiver is live only between onResume and onPause.
 */
package movi.componentes.correio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import componentes.R;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.Utils;
import movi.componentes.bdconcessionaria.DataBase;
import movi.componentes.bdutils.ERPDataTable;
import movi.componentes.classes.ExtendedActivity;
import movi.componentes.classes.SwipeToDeleteCallback;
import movi.componentes.objetos.PanelTopo;
import movi.componentes.telas.TelaPergunta;

/**
 * The messages inbox. The list comes from Aplicacao.BuscaCorreio (columns ID, ASSUNTO, MENSAGEM,
 * DTA_HORA, NOME_USUARIO_ORIGEM), which also records the listed IDs in the local GER_MENSAGEM
 * table. A tap opens actMensagem; a swipe to the left deletes one message (ExcluiMensagem), and the
 * bar's action deletes all of them (BuscaCorreio with apagarTodas). Deleted IDs leave GER_MENSAGEM
 * too. The list reloads on return to the screen, on pull, and on the ATUALIZA_CORREIO broadcast of
 * a new message.
 */
public class actCorreio extends ExtendedActivity {
    /**
     * Built from the TIPO_MODULO extra; it supplies the context, the module and login domain for
     * the local database, the server calls and the UI helpers in app.ut.
     */
    private Aplicacao app;
    /**
     * Table the adapter draws from; it is replaced whole after each successful load and trimmed
     * row by row after a successful swipe delete.
     */
    private ERPDataTable dtMensagens;
    private RecyclerView lstMensagens;
    private adpMensagens adapter;
    private SwipeRefreshLayout swipeRefresh;
    private View progress;
    private View lblSemMensagens;
    /**
     * True until the first onResume, which then skips its reload because onCreate has already
     * called BuscaMensagens.
     */
    private boolean criandoTela = true;
    /**
     * Set when a load thread starts and cleared on the main thread when its result is posted; it
     * stays set if the screen is finishing by then.
     */
    private boolean buscando = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_correio);
        Bundle extras = getIntent().getExtras();
        // TIPO_MODULO carries the ordinal of TModuloApp, the same encoding AbrirMensagem uses when
        // it opens actMensagem.
        app = new Aplicacao(this, Geral.TModuloApp.values()[extras.getInt("TIPO_MODULO")]);

        PanelTopo topo = new PanelTopo(actCorreio.this, "Mensagens", app);
        topo.closeListener = new Constantes.OnBtnCancel() {
            @Override
            public void onSelected(Object obj, String resultado) {
                finish();
            }
        };
        // The top panel's settings slot becomes the delete-all button, shown with the system
        // delete icon.
        topo.btnSettings.setVisibility(View.VISIBLE);
        topo.imgSettings.setImageResource(android.R.drawable.ic_menu_delete);
        topo.btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ValidClick with the key "apagartodas" decides whether this tap goes through; a
                // false result drops it.
                if (!app.ValidClick("apagartodas")) return;
                ApagarTodas();
            }
        });

        progress = findViewById(R.id.layProgressOverlay);
        progress.setVisibility(View.GONE);
        lblSemMensagens = findViewById(R.id.lblSemMensagens);
        lblSemMensagens.setVisibility(View.GONE);

        swipeRefresh = findViewById(R.id.swiperefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull made while a load is running is absorbed by BuscaMensagens, which only
                // clears the spinner.
                app.ut.ToqueFeedback();
                BuscaMensagens(false);
            }
        });

        // An empty table is set before the adapter is attached, so getItemCount has a table to
        // count before the first load returns.
        dtMensagens = new ERPDataTable(app.ctx, app.Modulo);
        adapter = new adpMensagens();
        lstMensagens = findViewById(R.id.lstMensagens);
        lstMensagens.setLayoutManager(new LinearLayoutManager(this));
        lstMensagens.setAdapter(adapter);

        // SwipeToDeleteCallback provides the swipe handling; only onSwiped is supplied here, and
        // it passes the row's current adapter position.
        new ItemTouchHelper(new SwipeToDeleteCallback(this) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                ExcluiMensagem(viewHolder.getAdapterPosition());
            }
        }).attachToRecyclerView(lstMensagens);

        // First load of the screen; the onResume that follows skips its own because criandoTela is
        // still true.
        BuscaMensagens(false);
    }

    /**
     * Loads the inbox off the main thread. With apagarTodas the server first deletes every message
     * and the local GER_MENSAGEM table is emptied. While a load is running, further calls are
     * ignored.
     */
    private void BuscaMensagens(final boolean apagarTodas) {
        // The spinner started by this pull would otherwise keep turning, since no second load will
        // come back to clear it.
        if (buscando) {
            swipeRefresh.setRefreshing(false);
            return;
        }
        buscando = true;
        progress.setVisibility(View.VISIBLE);

        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                // A fresh table is filled on this thread, so the adapter keeps reading the old one
                // until the swap on the main thread.
                final ERPDataTable dtBusca = new ERPDataTable(app.ctx, app.Modulo);
                final boolean operacaoOk = app.BuscaCorreio(dtBusca, 0, apagarTodas);
                // The local table is emptied only after the server reports that the delete-all
                // succeeded.
                if (operacaoOk && apagarTodas) {
                    SQLiteDatabase db = DataBase.getInstance(app.ctx, app.configApp.DominioLogin, app.Modulo).getWritableDatabase();
                    db.execSQL("delete from GER_MENSAGEM");
                }
                handler.post(new Runnable() {
                    public void run() {
                        // Once the activity is finishing, its views are left alone and buscando is
                        // not reset.
                        if (app.ut.IsFinishing()) return;
                        buscando = false;
                        progress.setVisibility(View.GONE);
                        swipeRefresh.setRefreshing(false);

                        if (!operacaoOk) {
                            app.ut.MensagemAviso(app.getMensagemErro());
                            return;
                        }
                        // The whole table is swapped, so the row count can change freely and
                        // notifyDataSetChanged redraws everything.
                        dtMensagens = dtBusca;
                        adapter.notifyDataSetChanged();
                        AtualizaSemMensagens();
                    }
                });
            }
        }).start();
    }

    private void ApagarTodas() {
        // With an empty list nothing is asked and nothing is sent to the server.
        if (dtMensagens.Count() == 0) return;

        TelaPergunta pergunta = new TelaPergunta(app, "Confirma a exclusão de todas as mensagens?");
        pergunta.btnOklistener = new Constantes.OnBtnOk() {
            @Override
            public void onSelected(Object selectedItem, String texto) {
                // If a load is already running, this delete-all request is dropped by the buscando
                // guard and the user must confirm again.
                BuscaMensagens(true);
            }
        };
        pergunta.Show();
    }

    /**
     * Deletes the swiped message on the server and then from the list and GER_MENSAGEM. On failure
     * the row slides back.
     */
    private void ExcluiMensagem(int position) {
        // The row object is kept rather than the position, so the posted callback can find it
        // again in whatever table is current.
        final ERPDataTable.ERPDataRow row = dtMensagens.Rows.get(position);
        final long idMensagem = row.AsLong("ID");
        progress.setVisibility(View.VISIBLE);

        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                final boolean operacaoOk = app.ExcluiMensagem(idMensagem);
                if (operacaoOk) {
                    SQLiteDatabase db = DataBase.getInstance(app.ctx, app.configApp.DominioLogin, app.Modulo).getWritableDatabase();
                    db.execSQL("delete from GER_MENSAGEM where ID = ?", new Object[]{idMensagem});
                }
                handler.post(new Runnable() {
                    public void run() {
                        if (app.ut.IsFinishing()) return;
                        progress.setVisibility(View.GONE);

                        // The list may have been reloaded meanwhile, so the row is looked up again.
                        int posicao = dtMensagens.Rows.indexOf(row);
                        if (!operacaoOk) {
                            // ItemTouchHelper leaves the swiped view out of place until its item
                            // is rebound; notifyItemChanged rebinds it.
                            if (posicao >= 0) adapter.notifyItemChanged(posicao);
                            app.ut.MensagemAviso(app.getMensagemErro());
                            return;
                        }
                        // A position of -1 means the row is no longer in the current table, so
                        // nothing is removed, though the empty label is still refreshed.
                        if (posicao >= 0) {
                            dtMensagens.Rows.remove(posicao);
                            adapter.notifyItemRemoved(posicao);
                        }
                        AtualizaSemMensagens();
                    }
                });
            }
        }).start();
    }

    /**
     * Shows the empty-inbox label exactly when the current table has no rows, after a load or a
     * delete.
     */
    private void AtualizaSemMensagens() {
        lblSemMensagens.setVisibility(dtMensagens.Count() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Back from actMensagem, the reload comes from onResume rather than from a result handler
     * here.
     */
    private void AbrirMensagem(ERPDataTable.ERPDataRow row) {
        Intent intent = new Intent(app.ctx, actMensagem.class);
        intent.putExtra("TIPO_MODULO", app.Modulo.ordinal());
        intent.putExtra("ID_MENSAGEM", row.AsLong("ID"));
        startActivityForResult(intent, Constantes.DEMAIS_TELAS);
    }

    /**
     * Sent by MessagingService when a new message arrives.
     */
    private BroadcastReceiver mCorreioReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BuscaMensagens(false);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The action name is prefixed with the app signature, so only broadcasts built with the
        // same prefix match; broadcasts sent while paused are missed, and the reload below catches
        // up.
        registerReceiver(mCorreioReceiver, new IntentFilter(Aplicacao.getAppSignature(this) + "ATUALIZA_CORREIO"));

        if (criandoTela) {
            criandoTela = false;
            return;
        }
        BuscaMensagens(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mCorreioReceiver);
    }

    /**
     * Binds rows of dtMensagens by position on every bind, which is why each change to that table
     * is followed by a notify call.
     */
    private class adpMensagens extends RecyclerView.Adapter<adpMensagens.ViewHolder> {

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView lblAssunto, lblDataHora, lblOrigem, lblMensagem;

            ViewHolder(View layout) {
                super(layout);
                lblAssunto = layout.findViewById(R.id.lblAssunto);
                lblDataHora = layout.findViewById(R.id.lblDataHora);
                lblOrigem = layout.findViewById(R.id.lblOrigem);
                lblMensagem = layout.findViewById(R.id.lblMensagem);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lay_correio_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The row is captured for the click listener, so a tap opens the row this holder was
            // last bound to.
            final ERPDataTable.ERPDataRow row = dtMensagens.Rows.get(position);
            holder.lblAssunto.setText(row.AsString("ASSUNTO"));
            holder.lblOrigem.setText(row.AsString("NOME_USUARIO_ORIGEM"));
            holder.lblMensagem.setText(row.AsString("MENSAGEM"));
            // An empty DTA_HORA shows as blank; otherwise the value is read as a date-time and
            // shown as day/month/year with 24-hour time.
            holder.lblDataHora.setText(Utils.StringEmpty(row.AsString("DTA_HORA")) ? "" : app.ut.dateToString(row.AsDateTime("DTA_HORA"), "dd/MM/yyyy HH:mm"));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!app.ValidClick("mensagem")) return;
                    AbrirMensagem(row);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Always counts the current table, so after a swap the count follows the new rows.
            return dtMensagens.Count();
        }
    }
}
