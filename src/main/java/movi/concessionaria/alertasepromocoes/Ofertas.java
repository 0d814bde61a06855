/*
 * Shows offers stored in the local GER_TEMP table inside a full-screen popup. The constructor
 * inflates the layout, wires the back key and top bar to close it, and shifts content below the
 * status bar. It then either fetches a category's offers on a background thread first or renders
 * stored rows at once. MostrarOfertas picks a swipeable carousel or a grouped list. HandleTapped
 * acts on a tapped row by its interaction type: a nested Ofertas, workshop scheduling, chat or a
 * link. Show must be called before RemoverTela, and OnClose lets nested screens close the whole
 * chain.
 */
package movi.concessionaria.alertasepromocoes;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;

import concessionaria.R;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.Utils;
import movi.componentes.agenda.actAgendamentos;
import movi.componentes.bdconcessionaria.DataBase;
import movi.componentes.bdutils.DBLocalOperacoes;
import movi.componentes.bdutils.ERPDataTable;
import movi.componentes.classes.PopupFadeSpeed;
import movi.componentes.classes.PreLoadingLinearLayoutManager;
import movi.componentes.classes.StatusBarColorStack;
import movi.componentes.inicializacao;
import movi.componentes.objetos.ExtendedIndicatorView;
import movi.componentes.objetos.ExtendedPopupWindow;
import movi.componentes.telas.AtivarCadastro;
import movi.componentes.telas.TelaPergunta;
import movi.concessionaria.chat.actChatConversa;

public class Ofertas {
    private Aplicacao app;
    private View content;
    private ExtendedPopupWindow popupWindow;
    /**
     * True from construction until RemoverTela runs.
     */
    public boolean Exibindo = false;
    /**
     * Invoked only by RemoverTela(true). Parent screens set it on nested ones so they close as
     * well.
     */
    public Constantes.OnBtnOk OnClose;
    public int idCategoria;
    /**
     * When not empty, only child offers whose CAMPO_3 equals this id are listed, whatever
     * idCategoria is.
     */
    public String idPromoPai;
    private boolean forcarHorizontal;
    private LinearLayout slTitulo;
    private View semRegistros, slArrowLeft, slArrowRight;
    /**
     * Rows currently shown. The page callback and AtualizaArrows index into them by pager
     * position.
     */
    private ERPDataTable dt;
    private RelativeLayout parent;
    private String titulo;
    private ViewPager2 pager;
    private View progress;
    private RecyclerView listaOfertas;
    private PreLoadingLinearLayoutManager layoutManager;
    private ExtendedIndicatorView indicator;
    /**
     * Status bar height handed to the carousel adapter; it stays 0 when that height is not
     * positive.
     */
    private int marginTop = 0;

    public Ofertas(Aplicacao app, int idCategoria, String titulo, String idPromoPai, boolean forcarHorizontal) {
        this.app = app;
        this.idCategoria = idCategoria;
        this.idPromoPai = idPromoPai;
        this.titulo = titulo;
        this.forcarHorizontal = forcarHorizontal;

        // The view is inflated with no parent and takes focus so its key listener receives the
        // back key.
        content = ((Activity) app.ctx).getLayoutInflater().inflate(R.layout.lay_ofertas, null);
        content.setFocusableInTouchMode(true);
        content.requestFocus();
        content.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_UP is handled, so one press closes the screen once. Back passes
                // false, so OnClose is not run.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    RemoverTela(false);
                    return true;
                }
                return false;
            }
        });

        content.findViewById(R.id.slTop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click is ignored when app.ValidClick rejects it. The key includes
                // idPromoPai, so each nested screen uses its own key.
                if (!Ofertas.this.app.ValidClick("slTop" + Ofertas.this.idPromoPai)) return;
                RemoverTela(false);
            }
        });

        Exibindo = true;

        pager = content.findViewById(R.id.pager);

        parent = content.findViewById(R.id.parent);
        slArrowLeft = content.findViewById(R.id.slArrowLeft);
        slArrowLeft.setVisibility(View.GONE);
        slArrowLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Ofertas.this.app.ut.ToqueFeedback();
                AtualizaPager(false);
            }
        });
        slArrowRight = content.findViewById(R.id.slArrowRight);
        slArrowRight.setVisibility(View.GONE);
        slArrowRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Ofertas.this.app.ut.ToqueFeedback();
                AtualizaPager(true);
            }
        });

        semRegistros = content.findViewById(R.id.semRegistros);
        semRegistros.setVisibility(View.GONE);

        slTitulo = content.findViewById(R.id.slTitulo);
        slTitulo.setVisibility(View.GONE);

        listaOfertas = content.findViewById(R.id.listaOfertas);
        listaOfertas.setHasFixedSize(false);
        layoutManager = new PreLoadingLinearLayoutManager(app.ctx);
        listaOfertas.setLayoutManager(layoutManager);
        layoutManager.setPages(5);

        // The list and the empty-state view are pushed down by the status bar height plus the 60dp
        // header. slBack is given that same total height so it sits behind the header.
        int statusBarHeight = app.ut.getStatusBarHeight();
        if (statusBarHeight > 0) {
            marginTop = statusBarHeight;
            listaOfertas.setPadding(0, statusBarHeight + app.ut.UnitDPtoInt(60), 0, 0);
            ((RelativeLayout.LayoutParams) semRegistros.getLayoutParams()).setMargins(0, statusBarHeight + app.ut.UnitDPtoInt(60), 0, 0);

            RelativeLayout slTop = content.findViewById(R.id.slTop);
            RelativeLayout.LayoutParams paramsTop = (RelativeLayout.LayoutParams) slTop.getLayoutParams();
            paramsTop.setMargins(0, statusBarHeight, 0, 0);

            LinearLayout slBack = content.findViewById(R.id.slBack);
            slBack.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight + app.ut.UnitDPtoInt(60)));
        }

        progress = content.findViewById(R.id.layProgressOverlay);
        progress.setVisibility(View.GONE);

        TextView lblTitulo = content.findViewById(R.id.lblTitulo);
        lblTitulo.setText(titulo);

        // A positive category fetches from the server before rendering. Otherwise stored rows are
        // rendered at once, either the children of idPromoPai or the rows flagged NUMERO_8 = 1.
        if (this.idCategoria > 0) {
            BuscaOfertas();
        } else {
            MostrarOfertas();
        }
    }

    /**
     * Moves one page and refreshes the arrows. The arrows are hidden at either end, so a tap does
     * not ask for a page outside the list.
     */
    private void AtualizaPager(boolean right) {
        if (right) {
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        } else {
            pager.setCurrentItem(pager.getCurrentItem() - 1, true);
        }
        AtualizaArrows();
    }

    /**
     * The server call runs on a new thread, and the result is posted to the main looper because
     * views may only be changed there. If the activity is finishing, the UI update is skipped. On
     * error the screen closes and a toast is shown; otherwise MostrarOfertas reads the local
     * table.
     */
    private void BuscaOfertas() {
        progress.setVisibility(View.VISIBLE);
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                final Geral.TBuscaPromocaoResultado retorno = app.BuscaPromocao(idCategoria + "", false, false);

                handler.post(new Runnable() {
                    public void run() {
                        if (app.ut.IsFinishing()) return;

                        progress.setVisibility(View.GONE);
                        if (retorno.Erro) {
                            RemoverTela(false);
                            app.ut.MensagemToast(app.getMensagemErro(), true);
                        } else {
                            MostrarOfertas();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The query filter is picked in this order: idPromoPai, then a positive idCategoria (top-level
     * rows only, CAMPO_3 null), then rows with NUMERO_8 = 1. Results are sorted by NUMERO_7.
     */
    private void MostrarOfertas() {
        SQLiteDatabase db = DataBase.getInstance(app.ctx, app.configApp.DominioLogin, app.Modulo).getWritableDatabase();
        DBLocalOperacoes dbLocal = new DBLocalOperacoes(db);

        String sql = "";
        if (!Utils.StringEmpty(idPromoPai)) {
            sql = "select * from GER_TEMP where TIPO = 'OFERTAS' and CAMPO_3 = '" + idPromoPai + "'";
        } else if (idCategoria > 0) {
            sql = "select * from GER_TEMP where TIPO = 'OFERTAS'  and NUMERO_4 = " + idCategoria + " and CAMPO_3 is null ";
        } else {
            sql = "select * from GER_TEMP where TIPO = 'OFERTAS'  and NUMERO_8 = 1";
        }
        sql += " order by NUMERO_7 ";

        dt = dbLocal.BuscaDados(app.ctx, sql);

        // Rows are checked until one is found that has children. For example, CAMPO_1 "12-3"
        // yields the prefix "12", and the count looks for rows with CAMPO_3 = '12'. CAMPO_1 must
        // contain '-', because substring(0, -1) throws.
        boolean possuiPromocao = false;
        for (ERPDataTable.ERPDataRow row : dt.Rows) {
            if (possuiPromocao == false) {
                StringBuilder sqlPromocao = new StringBuilder("select count(*) from GER_TEMP ");
                sqlPromocao.append(" where TIPO = 'OFERTAS' ");
                sqlPromocao.append(" and CAMPO_3 = '" + row.AsString("CAMPO_1").substring(0, row.AsString("CAMPO_1").indexOf("-")) + "'");
                possuiPromocao = dbLocal.ExecutaSQLInteger(sqlPromocao.toString()) > 0;
            }
        }

        if (dt.Count() == 0) {
            semRegistros.setVisibility(View.VISIBLE);
        } else {
            semRegistros.setVisibility(View.GONE);
        }

        // The carousel is used when no row has children or the caller forces it; otherwise the
        // titled list shows the groups.
        if (possuiPromocao == false || forcarHorizontal) {
            //É MOSTRAR OFERTAS
            pager.setVisibility(View.VISIBLE);
            listaOfertas.setVisibility(View.GONE);
            slTitulo.setVisibility(View.GONE);

            adpOfertasCarousel adapter = new adpOfertasCarousel(app, dt, Glide.with(app.ctx), marginTop);
            adapter.listener = new Constantes.RowSelectedListener() {
                public void onRowSelected(ERPDataTable.ERPDataRow row, String uuid) {
                    HandleTapped(row);
                }
            };

            pager.setOffscreenPageLimit(1);
            pager.setAdapter(adapter);
            // Each page selection marks that offer read, moves the indicator and updates the
            // arrows. The first offer is marked read directly below.
            pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    app.MarcaOfertaLida(dt.get(position).AsString("CAMPO_1"));
                    indicator.SetCurrentPosition(position);
                    AtualizaArrows();
                }
            });
            if (dt.Count() > 0) {
                app.MarcaOfertaLida(dt.get(0).AsString("CAMPO_1"));
            }
            AtualizaArrows();

            // The page indicator is added on top of the parent and shown only when there are at
            // least two offers.
            indicator = new ExtendedIndicatorView(app, 0, dt.Count());
            parent.addView(indicator.content, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            if (dt.Count() > 1) {
                indicator.content.setVisibility(View.VISIBLE);
            } else {
                indicator.content.setVisibility(View.GONE);
            }
        } else {
            //É MOSTRAR OS GRUPOS DE OFERTAS
            pager.setVisibility(View.GONE);
            listaOfertas.setVisibility(View.VISIBLE);
            slTitulo.setVisibility(View.VISIBLE);

            adpOfertasLista adapterLista = new adpOfertasLista(Glide.with(app.ctx), dt, app);
            listaOfertas.setAdapter(adapterLista);
            adapterLista.listener = new Constantes.RowSelectedListener() {
                public void onRowSelected(ERPDataTable.ERPDataRow row, String uuid) {
                    HandleTapped(row);
                }
            };
        }
    }

    /**
     * Example with 3 offers: position 0 shows only the right arrow, position 1 shows both,
     * position 2 shows only the left. With a single offer, neither arrow is shown.
     */
    private void AtualizaArrows() {
        boolean showLeft = false, showRight = false;
        int count = dt.Count(), position = pager.getCurrentItem();
        if (position == 0) {
            showLeft = false;
            if (count == 1) {
                showRight = false;
            } else {
                showRight = true;
            }
        } else {
            showLeft = true;
            if ((position + 1) == count) {
                showRight = false;
            } else {
                showRight = true;
            }
        }
        if (showLeft) {
            slArrowLeft.setVisibility(View.VISIBLE);
        } else {
            slArrowLeft.setVisibility(View.GONE);
        }
        if (showRight) {
            slArrowRight.setVisibility(View.VISIBLE);
        } else {
            slArrowRight.setVisibility(View.GONE);
        }
    }

    /**
     * NUMERO_6 is used as an ordinal of TTipoInteratividade, so it must be in range, or values()
     * indexing throws.
     */
    private void HandleTapped(ERPDataTable.ERPDataRow row) {
        Geral.TTipoInteratividade tipoInteratividade = Geral.TTipoInteratividade.values()[row.AsInteger("NUMERO_6")];
        // A row with no interaction opens its children in a nested list screen if any exist. If
        // that screen later closes through RemoverTela(true), its OnClose closes this screen too.
        if (tipoInteratividade == Geral.TTipoInteratividade.SEM_INTERATIVIDADE) {
            SQLiteDatabase db = DataBase.getInstance(app.ctx, app.configApp.DominioLogin, app.Modulo).getWritableDatabase();
            DBLocalOperacoes dbLocal = new DBLocalOperacoes(db);
            boolean possuiPromocao = false;
            String idPromoPai = row.AsString("CAMPO_1").substring(0, row.AsString("CAMPO_1").indexOf("-"));

            StringBuilder sqlPromocao = new StringBuilder("select count(*) from GER_TEMP where TIPO = 'OFERTAS'  and CAMPO_3 = '" + idPromoPai + "'");
            possuiPromocao = dbLocal.ExecutaSQLInteger(sqlPromocao.toString()) > 0;

            if (possuiPromocao) {
                Ofertas obj = new Ofertas(app, 0, titulo, idPromoPai, false);
                obj.OnClose = new Constantes.OnBtnOk() {
                    @Override
                    public void onSelected(Object Data, String uuid) {
                        RemoverTela(true);
                    }
                };
                obj.Show();
            } else {
                app.ut.MensagemAviso("Não há conteúdo disponível para visualizar.");
            }
        }
        if (tipoInteratividade == Geral.TTipoInteratividade.AGENDAMENTO_OFICINA) {
            // Scheduling and chat both require a registered CPF. Without one, only the
            // registration screen is shown.
            if (app.PossuiCPFCadastrado() == false) {
                AtivarCadastro obj = new AtivarCadastro(app);
                obj.Show();
                return;
            }
            // Closing with true before launching the activity also closes every parent offer
            // screen in the chain.
            RemoverTela(true);
            Intent intent = new Intent(app.ctx, actAgendamentos.class);
            intent.putExtra("ID_EMPRESA_GRUPO", app.Configuracoes.IdEmpresaGrupo);
            intent.putExtra("ID_CLIENTE_DMS", app.Configuracoes.IdClienteDMS);
            intent.putExtra("ID_CLIENTE", app.Configuracoes.IdClienteUsuario);
            intent.putExtra("TIPO_MODULO", app.Modulo.ordinal());
            ((Activity) app.ctx).startActivityForResult(intent, Constantes.DEMAIS_TELAS);
        }
        if (tipoInteratividade == Geral.TTipoInteratividade.ATENDIMENTO_CHAT) {
            if (app.PossuiCPFCadastrado() == false) {
                AtivarCadastro obj = new AtivarCadastro(app);
                obj.Show();
                return;
            }
            TelaPergunta obj = new TelaPergunta(app, "Confirma abertura de atendimento?");
            obj.btnOklistener = new Constantes.OnBtnOk() {
                public void onSelected(Object Data, String uuid) {
                    HandleGravaLead(row);
                }
            };
            obj.Show();
        }
        // Nothing happens when CAMPO_5 holds no URL.
        if (tipoInteratividade == Geral.TTipoInteratividade.LINK_URL) {
            if (Utils.StringEmpty(row.AsString("CAMPO_5")) == false) {
                RemoverTela(true);
                app.ut.OpenUrl(row.AsString("CAMPO_5"));
            }
        }
    }

    /**
     * If app.BuscaChatAndamento returns a positive chat id for NUMERO_5, that chat opens at once
     * with the offer text. Otherwise a new chat is created on a background thread. The
     * conversation opens on success, and the error message is shown on failure.
     */
    public void HandleGravaLead(ERPDataTable.ERPDataRow row) {
        double idChatAndamento = app.BuscaChatAndamento(0, row.AsInteger("NUMERO_5"));
        if (idChatAndamento > 0) {
            RemoverTela(true);
            Intent intent = new Intent(app.ctx, actChatConversa.class);
            intent.putExtra("ID_CHAT", idChatAndamento);
            intent.putExtra("MENSAGEM", "Oferta: " + row.AsString("CAMPO_2"));
            ((Activity) app.ctx).startActivityForResult(intent, Constantes.DEMAIS_TELAS);
            return;
        }

        progress.setVisibility(View.VISIBLE);
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                final Geral.TChatNovoResultado retorno = app.ChatNovo(row.AsInteger("NUMERO_5"), app.Configuracoes.IdEmpresaPreferencia, row.AsString("CAMPO_2"), -1.0, 0, 0.0, app.Configuracoes.IdClienteUsuario, null, false);
                handler.post(new Runnable() {
                    public void run() {
                        if (app.ut.IsFinishing()) return;

                        progress.setVisibility(View.GONE);
                        if (retorno.Erro) {
                            app.ut.MensagemAviso(retorno.MensagemErro);
                        } else {
                            RemoverTela(true);
                            Intent intent = new Intent(app.ctx, actChatConversa.class);
                            intent.putExtra("ID_CHAT", retorno.IdChat);
                            intent.putExtra("MENSAGEM", "Oferta: " + row.AsString("CAMPO_2"));
                            ((Activity) app.ctx).startActivityForResult(intent, Constantes.DEMAIS_TELAS);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Builds the popup around the already prepared content. It must run before RemoverTela, which
     * dismisses the popup stored here.
     */
    public void Show() {
        app.ut.HideSoftKeyBoard();

        inicializacao ini = (inicializacao) app.ctx.getApplicationContext();
        popupWindow = new ExtendedPopupWindow(app.ctx, app.ut, content, StatusBarColorStack.WhiteTitle, ini.getStatusColor(), false, PopupFadeSpeed.Fade200, "Ofertas", null);
    }

    /**
     * OnClose runs before the dismiss so parent screens close in the same step.
     */
    public void RemoverTela(boolean handleOnClose) {
        if (handleOnClose && OnClose != null) OnClose.onSelected(null, "");
        Exibindo = false;
        popupWindow.Dismiss();
    }
}
