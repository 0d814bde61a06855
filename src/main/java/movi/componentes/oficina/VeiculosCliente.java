/*
 * Shows a customer's vehicles as an overlay inside gridParent, loading them through
 * app.BuscaVeiculosDMS on a worker thread and filtering them locally as the user types. The
 * constructor inflates the layout, wires the back key, top panel, search box and add button, and
 * starts the first load; Show attaches and fades in the view, and RemoverTela fades it out or
 * finishes the activity. Each successful load reformats the rows on the main thread, then
 * AtualizaFiltro copies the matching rows into dtVeiculosFiltro and AplicaRefresh hands that table
 * to the adapter. Picking a row reports its CHASSI to listener and, in scheduling mode, opens the
 * scheduling activity.
 */
package movi.componentes.oficina;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import componentes.R;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.Utils;
import movi.componentes.bdutils.ERPDataTable;
import movi.componentes.objetos.PanelTopo;
import movi.componentes.veiculo.actIncluiVeiculo;

public class VeiculosCliente {

    private Aplicacao app;
    /**
     * appDMS supplies the context, keyboard helpers, configuration and module; app performs the
     * vehicle fetch and shows error messages.
     */
    private Aplicacao appDMS;
    public View content;
    private View progress, semRegistros;
    private LinearLayout llCancel;
    public Constantes.DataRefreshedListener listener;
    private adpVeiculosCliente adapter;
    private RelativeLayout gridParent;
    private RecyclerView listaVeiculos;
    private EditText edtSearch;
    private LinearLayoutManager layoutManager;
    /**
     * dtVeiculos holds every loaded row and dtVeiculosFiltro the subset matching the search, which
     * is the table the adapter shows; dtVeiculosFiltro stays null until the first successful load.
     */
    private ERPDataTable dtVeiculos, dtVeiculosFiltro;
    private PanelTopo pnlTopo;
    /**
     * With telaCheia set, closing finishes the whole activity instead of removing the overlay;
     * removerTelaSelecao decides whether picking a row closes the screen before listener is
     * notified.
     */
    public boolean telaCheia = false, removerTelaSelecao = true;

    private int empresa, revenda, idEmpresaGrupo;
    private long cliente;
    private double idCliente;
    /**
     * Written on the worker thread and read in the main-thread runnable it posts.
     */
    private boolean operacaook;
    /**
     * Comma-terminated list of plates as returned by the fetch, before masking, e.g. rows ABC1234
     * and XYZ9876 give "ABC1234,XYZ9876,"; it is sent to the add-vehicle activity.
     */
    public String listaPlacas = "";
    public boolean telaAgendamento = false, telaManutencao = false;
    /**
     * Compared with each row's unmasked plate after the next successful load, then reset to null.
     */
    public String PlacaIncluida = "";
    /**
     * buscando blocks overlapping loads; animando turns false once the fade-in ends.
     */
    private boolean animando = true, buscando = false;
    /**
     * Chassis for which scheduling opens after the first successful load in scheduling mode;
     * cleared afterwards so reloads do not reopen it.
     */
    private String chassiSel;

    public VeiculosCliente(Aplicacao app, Aplicacao appDMS, long codigocliente, RelativeLayout gridParent,
                           int empresa, int revenda, double idCliente, int idEmpresaGrupo, String vChassiSel) {

        this.app = app;
        this.appDMS = appDMS;
        this.cliente = codigocliente;
        this.idCliente = idCliente;
        this.gridParent = gridParent;
        this.empresa = empresa;
        this.revenda = revenda;
        this.idEmpresaGrupo = idEmpresaGrupo;
        this.chassiSel = vChassiSel;

        // appDMS.ctx must be an Activity or the cast throws; inflating with a null parent leaves
        // layout params to Show.
        LayoutInflater inflater = ((Activity) appDMS.ctx).getLayoutInflater();
        content = inflater.inflate(R.layout.lay_veiculos_cliente, null);
        // Starts transparent so Show can fade it in.
        content.setAlpha(0);

        // The view must hold focus for the key listener below to receive the back key.
        content.setFocusableInTouchMode(true);
        content.requestFocus();
        content.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Acting only on ACTION_UP closes once per press, and returning true consumes the
                // key.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    RemoverTela();
                    return true;
                } else {
                    return false;
                }
            }
        });

        pnlTopo = new PanelTopo(content, "Busca Cliente", this.appDMS);
        pnlTopo.closeListener = new Constantes.OnBtnCancel() {
            @Override
            public void onSelected(Object Sender, String Tag) {
                RemoverTela();
            }
        };

        // The settings button is reused as a reload button with an update icon.
        pnlTopo.btnSettings.setVisibility(View.VISIBLE);
        pnlTopo.btnSettings.setOnClickListener(btnsettings_click);
        pnlTopo.imgSettings.setImageResource(R.drawable.ic_update_2);

        edtSearch = content.findViewById(R.id.edtSearch);
        edtSearch.addTextChangedListener(searchWatcher);
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;

                // Done only hides the keyboard, because filtering already runs on every text
                // change.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    appDMS.ut.HideKeyboardFromView(v);
                    handled = true;
                }

                return handled;
            }
        });

        llCancel = content.findViewById(R.id.llCancel);
        llCancel.setVisibility(View.GONE);
        llCancel.setOnClickListener(llCancel_click);

        content.findViewById(R.id.slAddVeiculo).setOnClickListener(slAddVeiculo_click);

        progress = content.findViewById(R.id.layProgressOverlay);
        semRegistros = content.findViewById(R.id.semRegistros);
        semRegistros.setVisibility(View.GONE);
        listaVeiculos = content.findViewById(R.id.listaVeiculos);
        listaVeiculos.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this.appDMS.ctx);
        listaVeiculos.setLayoutManager(layoutManager);

        TextView lblMaisVeiculo = content.findViewById(R.id.lblMaisVeiculo);
        // When TipoConcessionaria equals "M" the add-button label reads "moto".
        if (this.appDMS.ut.IsEqual(this.appDMS.Configuracoes.TipoConcessionaria, "M")) {
            lblMaisVeiculo.setText("moto");
        }

        // The first load starts during construction, so its result may arrive before or after Show
        // attaches the view.
        BuscaVeiculosCliente(true);
    }

    private final TextWatcher searchWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // The clear button is visible only while the search box has text.
            if (s.length() > 0) {
                llCancel.setVisibility(View.VISIBLE);
            } else {
                llCancel.setVisibility(View.GONE);
            }

            // Every text change refilters the whole list and scrolls back to the top.
            AtualizaFiltro(true);
        }

        public void afterTextChanged(Editable s) {
        }
    };

    private View.OnClickListener btnsettings_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The reload runs only when app.ValidClick accepts the "btnsettings" key.
            if (!app.ValidClick("btnsettings"))
                return;

            BuscaVeiculosCliente(true);
        }
    };

    public void AtualizaFiltro(boolean PosicionaTop) {

        // Nothing can be filtered before a load has succeeded.
        if (dtVeiculosFiltro == null)
            return;

        progress.setVisibility(View.VISIBLE);

        final Handler handler = new Handler(Looper.getMainLooper());
        // The thread only posts back to the main looper, so the filtering itself runs on the main
        // thread alongside the views it updates.
        new Thread(new Runnable() {
            public void run() {

                handler.post(new Runnable() {
                    public void run() {

                        if (appDMS.ut.IsFinishing())
                            return;

                        // Rows are re-added as the same row objects held by dtVeiculos, so
                        // formatting done on those rows shows in the filtered list.
                        dtVeiculosFiltro.Clear();

                        String[] palavras = new String[0];
                        boolean filtrar = false;

                        if (!Utils.StringEmpty(edtSearch.getText().toString())) {
                            // The text is lowercased, accent-stripped and split on single spaces,
                            // e.g. "abc civic" gives ["abc", "civic"]; two spaces in a row give an
                            // empty word, which every description contains.
                            palavras = appDMS.ut.RemoveAcentos2(edtSearch.getText().toString().toLowerCase()).trim().split(" ");
                            filtrar = true;
                        }

                        boolean valid;

                        for (ERPDataTable.ERPDataRow dr : dtVeiculos.Rows) {

                            valid = true;

                            if (filtrar) {

                                // Plate, model and chassis are joined with no separator, so a
                                // search word can also match across field boundaries.
                                String descricao = app.ut.ReplaceNotNull(dr.AsString("PLACA"), "-", "") +
                                        dr.AsString("DES_MODELO") +
                                        dr.AsString("CHASSI");
                                descricao = appDMS.ut.RemoveAcentos2(descricao.toLowerCase());
                                int totEncontrou = 0;

                                for (String palavra : palavras) {
                                    if (descricao.contains(palavra.trim()))
                                        totEncontrou++;
                                }

                                // Every word must be found: "abc civic" keeps a row with plate
                                // ABC-1234 and model CIVIC, while "abc fit" drops it.
                                if (totEncontrou != palavras.length)
                                    valid = false;
                            }

                            if (valid) {
                                dtVeiculosFiltro.Rows.add(dr);
                            }
                        }

                        AplicaRefresh(PosicionaTop);
                    }
                });
            }
        }).start();
    }

    private void AplicaRefresh(boolean PosicionaTop) {

        // The empty-state view appears whenever no row passes the filter.
        if (dtVeiculosFiltro.Count() == 0) {
            semRegistros.setVisibility(View.VISIBLE);
        } else {
            semRegistros.setVisibility(View.GONE);
        }

        AtualizaTitulo(dtVeiculosFiltro.Count());

        // The adapter is created on the first refresh only; later refreshes swap its table and
        // notify it.
        if (adapter == null) {
            adapter = new adpVeiculosCliente(Glide.with(appDMS.ctx), dtVeiculosFiltro, appDMS);
            listaVeiculos.setAdapter(adapter);
            adapter.listener = new Constantes.RowSelectedListener() {
                @Override
                public void onRowSelected(ERPDataTable.ERPDataRow row, String Tag) {

                    // Without a listener, a selection can still open scheduling below but reports
                    // nothing.
                    if (listener != null) {

                        // RemoverTela only starts the fade-out, so the listener is notified while
                        // the view is still attached.
                        if (removerTelaSelecao) {
                            RemoverTela();
                        }
                        listener.onDataRefreshed(0, row.AsString("CHASSI"));
                    }

                    if (telaAgendamento) {
                        IncluiAgendamento(row.AsString("CHASSI"));
                    }
                }
            };
        } else {
            // The table must be reassigned because every successful reload replaces
            // dtVeiculosFiltro with a new object.
            adapter.dt = dtVeiculosFiltro;
            adapter.notifyDataSetChanged();
        }

        if (PosicionaTop) {

            // Scrolling happens only when there is a first row to scroll to.
            if (dtVeiculosFiltro.Count() > 0) {
                layoutManager.scrollToPosition(0);
            }
        }

        progress.setVisibility(View.GONE);
    }

    public void BuscaVeiculosCliente(final boolean PosicionaTop) {

        // A call made while a fetch is running, including a reload press, is dropped rather than
        // queued.
        if (buscando)
            return;

        buscando = true;
        listaPlacas = "";
        // Passing -1 shows the title without a count while loading.
        AtualizaTitulo(-1);
        progress.setVisibility(View.VISIBLE);

        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {

                // The fetch runs on a worker thread into local tables; dtVeiculos and
                // dtVeiculosFiltro are replaced only in the main-thread post below, so the UI can
                // keep reading them while the fetch runs.
                final ERPDataTable dtNovo = new ERPDataTable(app.ctx, app.Modulo);
                operacaook = app.BuscaVeiculosDMS(cliente, dtNovo, false, "", "", false);
                // On failure no new filter table is made, so the previous filtered rows stay on
                // screen.
                final ERPDataTable dtNovoFiltro = operacaook ? dtNovo.Clone() : null;

                handler.post(new Runnable() {
                    public void run() {

                        if (app.ut.IsFinishing())
                            return;

                        buscando = false;

                        dtVeiculos = dtNovo;
                        // Only a successful load replaces the filter table.
                        if (dtNovoFiltro != null) {
                            dtVeiculosFiltro = dtNovoFiltro;
                        }

                        if (!operacaook) {
                            progress.setVisibility(View.GONE);
                            // After a failure the title counts the previous filtered rows, or 0
                            // when nothing has loaded yet.
                            AtualizaTitulo(dtVeiculosFiltro != null ? dtVeiculosFiltro.Count() : 0);
                            app.ut.MensagemAviso(app.getMensagemErro());
                        } else {

                            // Plates are collected before the formatting loop, so listaPlacas
                            // keeps the values as fetched.
                            for (ERPDataTable.ERPDataRow row : dtVeiculos.Rows) {
                                listaPlacas = listaPlacas + row.AsString("PLACA") + ",";
                            }

                            if (dtVeiculos.Count() > 0) {

                                String placa;

                                for (ERPDataTable.ERPDataRow row : dtVeiculos.Rows) {

                                    // Each row's changes are bracketed by Edit and Post.
                                    row.Edit();

                                    // Placa sem máscara (7 caracteres) recebe o hífen: AAA-9999
                                    if (!Utils.StringEmpty(row.AsString("PLACA")) && row.AsString("PLACA").length() == 7) {
                                        placa = row.AsString("PLACA");
                                        row.SetValue("PLACA", placa.substring(0, 3) + "-" + placa.substring(3, 7));
                                    }

                                    // KM_ATUAL_STR defaults to "0" and is replaced by the
                                    // thousands-formatted mileage only when KM_ATUAL is present
                                    // and above zero.
                                    row.SetValue("KM_ATUAL_STR", "0");
                                    if (row.GetValue("KM_ATUAL") != null) {
                                        if (row.AsInteger("KM_ATUAL") > 0) {
                                            row.SetValue("KM_ATUAL_STR", app.ut.FormatThousandSeparator(row.AsInteger("KM_ATUAL")));
                                        }
                                    }

                                    // PROXIMA_REVISAO is set as dd/MM/yyyy only when DTA_PREVISTA
                                    // has a value.
                                    if (!Utils.StringEmpty(row.AsString("DTA_PREVISTA"))) {
                                        row.SetValue("PROXIMA_REVISAO", app.ut.dateToString(row.AsDate("DTA_PREVISTA"), "dd/MM/yyyy"));
                                    }

                                    row.Post();
                                }
                            }

                            // PlacaIncluida is compared after RemoveMascara because the loop above
                            // added a hyphen to seven-character plates; only the first matching
                            // row acts, because of the break.
                            if (!Utils.StringEmpty(PlacaIncluida)) {

                                if (telaAgendamento) {
                                    for (ERPDataTable.ERPDataRow dr : dtVeiculos.Rows) {
                                        if (dr.GetValue("PLACA") != null) {
                                            if (app.ut.RemoveMascara(dr.AsString("PLACA")).equals(PlacaIncluida)) {
                                                IncluiAgendamento(dr.AsString("CHASSI"));
                                                break;
                                            }
                                        }
                                    }
                                }

                                if (telaManutencao) {
                                    for (ERPDataTable.ERPDataRow dr : dtVeiculos.Rows) {
                                        if (dr.GetValue("PLACA") != null) {
                                            if (app.ut.RemoveMascara(dr.AsString("PLACA")).equals(PlacaIncluida)) {
                                                listener.onDataRefreshed(0, dr.AsString("CHASSI"));
                                                break;
                                            }
                                        }
                                    }
                                }
                            }

                            // This runs after the PlacaIncluida match, so both can open scheduling
                            // in one load.
                            if (telaAgendamento && !Utils.StringEmpty(chassiSel)) {
                                IncluiAgendamento(chassiSel);
                            }

                            // Both markers are cleared so later reloads do not repeat these
                            // actions.
                            PlacaIncluida = null;
                            chassiSel = "";

                            // Filtering comes last so the list shows and searches the formatted
                            // values.
                            AtualizaFiltro(PosicionaTop);
                        }
                    }
                });
            }
        }).start();
    }

    private View.OnClickListener llCancel_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (!appDMS.ValidClick("llcancel"))
                return;

            // Clearing the text fires searchWatcher, which hides this button and refilters the
            // full list.
            edtSearch.setText("");
            appDMS.ut.HideKeyboardFromView(edtSearch);
        }
    };

    private View.OnClickListener slAddVeiculo_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (!appDMS.ValidClick("addveiculo"))
                return;

            // In the Concessionaria module a vehicle is added through a separate activity started
            // for a result; otherwise an inline maintenance sheet opens over gridParent.
            if (appDMS.Modulo == Geral.TModuloApp.Concessionaria) {

                Intent intent = new Intent(appDMS.ctx, actIncluiVeiculo.class);
                intent.putExtra("ID_CLIENTE_DMS", cliente);
                intent.putExtra("LISTA_PLACA", listaPlacas);
                intent.putExtra("TIPO_MODULO", appDMS.Modulo.ordinal());
                ((Activity) appDMS.ctx).startActivityForResult(intent, Constantes.TELA_INCLUSAO_VEICULO);

            } else {

                FichaSeguimentoManutencao incluiManutencao = new FichaSeguimentoManutencao(appDMS, "", gridParent,
                        cliente, empresa, revenda);
                incluiManutencao.updatedListener = new Constantes.DataRefreshedListener() {
                    @Override
                    public void onDataRefreshed(int result, String Tag) {

                        // The sheet's result is forwarded only when a listener exists, and the
                        // screen then closes unless telaManutencao is set.
                        if (listener != null) {

                            listener.onDataRefreshed(result, Tag);

                            if (!telaManutencao) {
                                RemoverTela();
                            }
                        }
                    }
                };
                incluiManutencao.Show();
            }
        }
    };

    /**
     * Opens the scheduling activity for the given chassis with the customer ids; its result
     * returns to the host activity under Constantes.TELA_AGENDAMENTO.
     */
    private void IncluiAgendamento(String chassi) {

        Intent intent = new Intent(appDMS.ctx, actCardapioAgendamento.class);
        intent.putExtra("TIPO_MODULO", appDMS.Modulo.ordinal());
        intent.putExtra("CLIENTE", cliente);
        intent.putExtra("ID_CLIENTE", idCliente);
        intent.putExtra("CHASSI", chassi);
        intent.putExtra("ID_EMPRESA_GRUPO", idEmpresaGrupo);
        ((Activity) appDMS.ctx).startActivityForResult(intent, Constantes.TELA_AGENDAMENTO);
    }

    /**
     * Builds the title in order: the "M" type picks motorcycle wording, the Concessionaria module
     * overrides it with a selection title, and outside scheduling mode with "Minhas Motos" or
     * "Meus Veículos"; e.g. Concessionaria, not scheduling, type not "M", total 3 gives "Meus
     * Veículos (3)", while a negative total omits the count.
     */
    private void AtualizaTitulo(int total) {

        String titulo = "Veículos do Cliente";
        if (appDMS.ut.IsEqual(appDMS.Configuracoes.TipoConcessionaria, "M")) {
            titulo = "Motos do Cliente";
        }
        if (appDMS.Modulo == Geral.TModuloApp.Concessionaria) {

            if (appDMS.ut.IsEqual(appDMS.Configuracoes.TipoConcessionaria, "M")) {
                titulo = "Seleção de Moto";
            } else {
                titulo = "Seleção de Veículo";
            }

            if (!telaAgendamento) {
                if (appDMS.ut.IsEqual(appDMS.Configuracoes.TipoConcessionaria, "M")) {
                    titulo = "Minhas Motos";
                } else {
                    titulo = "Meus Veículos";
                }
            }
        }

        if (total >= 0) {
            titulo += " (" +  appDMS.ut.FormatThousandSeparator(total) + ")";
        }
        pnlTopo.lblTitulo.setText(titulo);
    }

    /**
     * Adds the view full-size to gridParent and fades it in; the view can have only one parent, so
     * Show must not run again while it is attached.
     */
    public void Show() {

        RelativeLayout.LayoutParams lParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        gridParent.addView(content, lParam);

        content.animate()
                .alpha(1)
                .setDuration(100)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        // Marks the fade-in as finished.
                        animando = false;
                    }
                });
    }

    private void RemoverTela() {

        // In full-screen mode the hosting activity is finished instead of the overlay being
        // removed.
        if (telaCheia) {

            ((Activity) appDMS.ctx).finish();

        } else {

            content.animate()
                    .alpha(0)
                    .setDuration(100)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);

                            // The view leaves gridParent only once the fade-out has finished.
                            gridParent.removeView(content);
                        }
                    });
        }
    }
}
