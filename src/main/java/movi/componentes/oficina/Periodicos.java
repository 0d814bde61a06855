/*
 * Shows in a list the periodic rows that app.CalculaPeriodicosDMS produces for a ficha and chassi,
 * loading them on a background thread. The first successful load creates the adapter, wrapping it
 * for swipes when enabled; later loads refill that same adapter from a new table. Left or right
 * swipes, and the adapter's own refresh listener, call AtualizaPeriodicos again with a kilometrage
 * and an update type. The carregando flag keeps a single load running and blocks swipes meanwhile.
 * The caller places the inflated view from content.
 */
package movi.componentes.oficina;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.wdullaer.swipeactionadapter.SwipeActionAdapter;
import com.wdullaer.swipeactionadapter.SwipeDirection;

import componentes.R;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.bdutils.ERPDataTable;

public class Periodicos {

    /**
     * Root view for the caller to place. The constructor starts its first load.
     */
    public View content;

    private double idFicha;
    private String chassi;
    private View progress;
    private ListView listaPeriodicos;

    private Aplicacao app;
    private ERPDataTable dtPeriodicos;
    /**
     * Written on the worker thread before posting, and read in the posted runnable.
     */
    private boolean operacaook;
    /**
     * True from the start of a load until its posted result has been applied. While it is set, new
     * loads are dropped and swipe actions are refused.
     */
    private boolean carregando = false;
    private int kmSelecionada = 0;
    private adpPeriodicos adapter;
    private boolean swipeEnabled = false;
    private View semRegistros;

    /**
     * Starts a consult-only load with km 0, which hides both the list and the empty view behind
     * the progress overlay.
     */
    public Periodicos(Aplicacao appx, double idFichax, String chassix, boolean swipeEnabled) {
        app = appx;
        idFicha = idFichax;
        chassi = chassix;
        this.swipeEnabled = swipeEnabled;

        content = ((Activity)app.ctx).getLayoutInflater().inflate(R.layout.lay_periodicos, null);
        progress = content.findViewById(R.id.layProgressOverlay);
        semRegistros = content.findViewById(R.id.semRegistros);
        listaPeriodicos = content.findViewById(R.id.listaPeriodicos);
        AtualizaPeriodicos(0, "", false, true);
    }

    /**
     * Runs one load. kmAtualizacao and tipoatualizacao describe a row update (0 and empty for a
     * plain refresh), apenasconsulta is passed through to CalculaPeriodicosDMS, and
     * mostrarprogresso forces the overlay for row updates.
     */
    public void AtualizaPeriodicos(int kmAtualizacao, String tipoatualizacao, boolean mostrarprogresso, boolean apenasconsulta) {
        // A call made while another load runs is dropped, not queued.
        if (carregando) return;

        // A km of 0 or less is treated as a full reload, and it hides the list and the empty view
        // until the result arrives.
        if (kmAtualizacao <= 0) {
            progress.setVisibility(View.VISIBLE);
            semRegistros.setVisibility(View.GONE);
            listaPeriodicos.setVisibility(View.GONE);
        }

        if (mostrarprogresso) {
            progress.setVisibility(View.VISIBLE);
        }
        carregando = true;

        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A new table is built on each load; it replaces the one read by the adapter
                // refresh and the swipe lookups only when the load succeeds.
                final ERPDataTable tabela = new ERPDataTable(app.ctx, app.Modulo);
                operacaook = app.CalculaPeriodicosDMS(tabela, idFicha, chassi, 0, kmAtualizacao, tipoatualizacao, apenasconsulta);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (app.ut.IsFinishing()) return;
                        // A failed first load still keeps its table so the row count check below
                        // has one to read. Later failures keep the previous table, which holds the
                        // adapter's rows.
                        if (operacaook || adapter == null) dtPeriodicos = tabela;
                        progress.setVisibility(View.GONE);
                        if (!operacaook) {
                            app.ut.MensagemAviso(app.getMensagemErro());
                            // After a failed update, rows that a swipe marked LOADING "S" go back
                            // to "N" so they stop showing as loading. For example, a row swiped at
                            // 20000 km returns to its normal look.
                            if (adapter != null) {
                                for (int i = 0; i < dtPeriodicos.Count(); i++) {
                                    ERPDataTable.ERPDataRow linha = dtPeriodicos.get(i);
                                    linha.Edit();
                                    linha.SetValue("LOADING", "N");
                                    linha.Post();
                                }
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            if (adapter == null) {
                                // The adapter is built on the current table's rows. Its listener
                                // reloads with the overlay shown and apenasconsulta false.
                                adapter = new adpPeriodicos(dtPeriodicos, app, swipeEnabled);
                                adapter.listener = new Constantes.DataRefreshedListener() {
                                    @Override
                                    public void onDataRefreshed(int kmSelecionada, String tipo) {
                                        AtualizaPeriodicos(kmSelecionada, tipo, true, false);
                                    }
                                };
                                if (!swipeEnabled) {
                                    listaPeriodicos.setAdapter(adapter);
                                } else {
                                    // The list must use the wrapper. mAdapter.getAdapter() returns
                                    // the base adapter, which onSwipe uses to reach the row
                                    // objects.
                                    final SwipeActionAdapter mAdapter = new SwipeActionAdapter(adapter);
                                    mAdapter.setListView(listaPeriodicos);
                                    listaPeriodicos.setAdapter(mAdapter);

                                    // Layouts shown behind a row while it is dragged left or
                                    // right.
                                    mAdapter.addBackground(SwipeDirection.DIRECTION_NORMAL_LEFT, R.layout.lay_periodicos_left)
                                            .addBackground(SwipeDirection.DIRECTION_NORMAL_RIGHT, R.layout.lay_periodicos_right);

                                    mAdapter.setSwipeActionListener(new SwipeActionAdapter.SwipeActionListener() {
                                        @Override
                                        public boolean hasActions(int position, SwipeDirection direction) {
                                            // A swipe acts only with the edit permission for
                                            // FuncaoEditarFichaSeguimento and no load running.
                                            // Then both left and right act.
                                            if (!app.PermissaoFuncao(Geral.TDicFuncao.FuncaoEditarFichaSeguimento, false)) return false;
                                            if (carregando) {
                                                return false;
                                            }
                                            if (direction.isLeft()) return true;
                                            if (direction.isRight()) return true;
                                            return false;
                                        }

                                        @Override
                                        public void onSwipe(int[] positionList, SwipeDirection[] directionList) {
                                            for (int i = 0; i < positionList.length; i++) {
                                                SwipeDirection direction = directionList[i];
                                                int position = positionList[i];
                                                // Reads from dtPeriodicos, which was replaced on the
                                                // last successful load and matches the adapter's current rows.
                                                ERPDataTable.ERPDataRow row = dtPeriodicos.get(position);
                                                kmSelecionada = row.AsInteger("KILOMETRAGEM");
                                                // marks the row as loading while the update runs
                                                ((ERPDataTable.ERPDataRow) mAdapter.getAdapter().getItem(position)).Edit();
                                                ((ERPDataTable.ERPDataRow) mAdapter.getAdapter().getItem(position)).SetValue("LOADING", "S");
                                                ((ERPDataTable.ERPDataRow) mAdapter.getAdapter().getItem(position)).Post();

                                                // Left (normal or far) sends update type "R" and
                                                // right sends "P", both without the overlay and with
                                                // apenasconsulta false.
                                                if (direction == SwipeDirection.DIRECTION_NORMAL_LEFT ||
                                                        direction == SwipeDirection.DIRECTION_FAR_LEFT) {
                                                    AtualizaPeriodicos(kmSelecionada, "R", false, false);
                                                }
                                                if (direction == SwipeDirection.DIRECTION_NORMAL_RIGHT ||
                                                        direction == SwipeDirection.DIRECTION_FAR_RIGHT) {
                                                    AtualizaPeriodicos(kmSelecionada, "P", false, false);
                                                }
                                                // Redraws so the row's new LOADING flag shows at
                                                // once.
                                                mAdapter.notifyDataSetChanged();
                                            }
                                        }

                                        @Override
                                        public boolean shouldDismiss(int position, SwipeDirection direction) {
                                            return true;
                                        }
                                    });
                                }
                            } else {
                                // Refills the existing adapter with the new table's rows instead
                                // of building another adapter, so the swipe wrapper and listeners
                                // stay in place.
                                adapter.clear();
                                adapter.addAll(dtPeriodicos.Rows);
                                adapter.notifyDataSetChanged();
                            }
                        }
                        // Runs after failures too, so the empty view appears when the current table
                        // has no rows.
                        if(dtPeriodicos.Count()>0)
                        {
                            listaPeriodicos.setVisibility(View.VISIBLE);
                            semRegistros.setVisibility(View.GONE);
                        }
                        else
                        {
                            listaPeriodicos.setVisibility(View.GONE);
                            semRegistros.setVisibility(View.VISIBLE);
                        }
                        // Cleared only inside the posted runnable, so a load counts as running
                        // until its result has been applied.
                        carregando = false;
                    }
                });
            }
        }).start();
    }
}
