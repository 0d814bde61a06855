/*
 * Shows the delivery progress of one vehicle sale, chosen by the ID_AGENDAMENTO double in the
 * launching intent. A background thread fetches the schedule record. The main-thread callback then
 * fills the labels, a timeline of reached stages and a progress bar whose fill comes from
 * percentual once the bar's width is known. Each reached stage adds an entry keyed by its date to
 * a reverse-ordered map, so the timeline is drawn newest first. Data is fetched again on later
 * resumes, when the rating screen returns OK, and when a matching broadcast arrives; buscando
 * keeps the last two from starting a fetch while one is running.
 */
package movi.concessionaria.entrega;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import concessionaria.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.TreeMap;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.Utils;
import movi.componentes.classes.ExtendedActivity;
import movi.componentes.objetos.ImageSlider;
import movi.componentes.objetos.PanelTopo;
import movi.concessionaria.telas.actAvaliacaoCliente;

public class actAcompanhaEntregaDetalhe extends ExtendedActivity {
    private Aplicacao app;
    private TextView lblProposta, lblNomeVendedor, lblNomeLoja, lblDescricaoModelo, lblChassi, lblAnoFabModelo;
    private TextView lblNovoUsado, lblDescCor, lblPlaca, lblRenavam, lblVeiculo, lblSituacaoEntrega, lblModelo, lblCombustivel, lblSituacaoEntrega2;
    private LinearLayout slItens, slProgresso;
    private ImageView imgVendedor;
    private TextView lblEntrega1, lblEntrega2, lblEntrega3, lblHtml;
    private RelativeLayout gridLine;
    private ImageView imgBlackDotEnd, imgDot2, imgDot3, imgStatusEntrega;
    private LinearLayout slDadosAdicionais, slAvaliacao;
    /**
     * Keys are stage dates and the comparator is reversed, so values() iterates newest first. Keys
     * must be unique, which is why most stages pass through getValidDate before put.
     */
    private TreeMap<Date, Geral.TMobItemEntrega> itens = new TreeMap<>(Collections.<Date>reverseOrder());
    private View progress;
    private ScrollView scroll;
    private RatingBar rating;
    private Handler handler;
    private Geral.TBuscaAgendaEntregaResultado agendamentos;
    /**
     * idAgendamento comes from the intent and also picks the notification to remove and the
     * broadcasts to accept. percentual is the bar fill from 0 to 100, overwritten by each reached
     * stage in AlimentaDados.
     */
    private double idAgendamento, percentual = 0;
    /**
     * True from the start of BuscaEntregas until the end of its main-thread callback.
     * onActivityResult and the broadcast receiver read it to skip overlapping fetches.
     */
    private boolean buscando = false;
    /**
     * Width in pixels of gridLine, captured by a one-shot layout listener; AtualizaMargem derives
     * every position from it.
     */
    private int larguraGrafico = 0;
    /**
     * atuMargem asks the fetch callback to rerun AtualizaMargem on reloads. criandoTela lets
     * onResume skip the first resume, because onCreate already fetched. avaliacaoAberta lets the
     * rating screen open at most once per activity instance.
     */
    private boolean atuMargem = false, criandoTela = true, avaliacaoAberta = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_acompanha_entrega_detalhe);
        // Built before any view work because the top panel, crash logging and every later fetch go
        // through this helper.
        app = new Aplicacao(this, Geral.TModuloApp.Concessionaria);

        PanelTopo topo = new PanelTopo(this, "Dados da Entrega", app);
        // Closing the top panel only finishes this activity; no result is set.
        topo.closeListener = new Constantes.OnBtnCancel() {
            @Override
            public void onSelected(Object sender, String strRetornoJS) {
                finish();
            }
        };

        /*Componentes da Tela*/
        lblProposta = findViewById(R.id.lblProposta);
        lblNomeVendedor = findViewById(R.id.lblNomeVendedor);
        lblNomeLoja = findViewById(R.id.lblNomeLoja);
        lblDescricaoModelo = findViewById(R.id.lblDescricaoModelo);
        lblChassi = findViewById(R.id.lblChassi);
        lblAnoFabModelo = findViewById(R.id.lblAnoFabModelo);

        lblNovoUsado = findViewById(R.id.lblNovoUsado);
        lblDescCor = findViewById(R.id.lblDescCor);
        lblPlaca = findViewById(R.id.lblPlaca);
        lblRenavam = findViewById(R.id.lblRenavam);
        lblVeiculo = findViewById(R.id.lblVeiculo);
        lblSituacaoEntrega = findViewById(R.id.lblSituacaoEntrega);
        lblModelo = findViewById(R.id.lblModelo);
        lblCombustivel = findViewById(R.id.lblCombustivel);
        slItens = findViewById(R.id.slItens);
        imgVendedor = findViewById(R.id.imgVendedor);
        lblEntrega1 = findViewById(R.id.lblEntrega1);
        lblEntrega2 = findViewById(R.id.lblEntrega2);
        lblEntrega3 = findViewById(R.id.lblEntrega3);
        gridLine = findViewById(R.id.gridLine);
        slProgresso = findViewById(R.id.slProgresso);
        imgBlackDotEnd = findViewById(R.id.imgBlackDotEnd);
        imgDot2 = findViewById(R.id.imgDot2);
        imgDot3 = findViewById(R.id.imgDot3);
        imgStatusEntrega = findViewById(R.id.imgStatusEntrega);
        lblSituacaoEntrega2 = findViewById(R.id.lblSituacaoEntrega2);
        lblHtml = findViewById(R.id.lblHtml);
        slDadosAdicionais = findViewById(R.id.slDadosAdicionais);
        slAvaliacao = findViewById(R.id.slAvaliacao);
        progress = findViewById(R.id.layProgressOverlay);
        // The overlay and the scroll area start hidden. The fetch shows the overlay, and
        // AlimentaDados reveals the scroll area only after filling it, so empty labels are never
        // shown.
        progress.setVisibility(View.GONE);
        scroll = findViewById(R.id.scroll);
        scroll.setVisibility(View.GONE);
        rating = findViewById(R.id.rating);

        LayerDrawable stars = (LayerDrawable) rating.getProgressDrawable();
        // Layer 2 of the rating bar's layered drawable is the progress layer. It is tinted with
        // SRC_ATOP so the filled stars take this color while the other layers keep theirs.
        stars.getDrawable(2).setColorFilter(Color.parseColor("#fed029"), PorterDuff.Mode.SRC_ATOP);

        /*Colocar Informacoes Iniciais*/
        idAgendamento = getIntent().getExtras().getDouble("ID_AGENDAMENTO");

        app.GravaLogCrash(this.getClass().getSimpleName() + "-001");
        // The first fetch starts here. onResume skips its first call through criandoTela so the
        // data is not requested twice.
        BuscaEntregas();
    }


    /*Busca os dados do agendamento de entrega*/
    private void BuscaEntregas() {
        // Logs a step marker, then runs the remote lookup on a new thread and posts the result to
        // the main looper, where all view changes happen.
        app.GravaLogCrash(this.getClass().getSimpleName() + "-002");
        // Bound to the main looper so the posted runnable may touch views; a new handler is made
        // on every call.
        handler = new Handler(Looper.getMainLooper());
        progress.setVisibility(View.VISIBLE);

        // Set before the thread starts, so a broadcast or rating result that arrives during the
        // lookup is ignored instead of starting a second fetch.
        buscando = true;
        new Thread(new Runnable() {
            public void run() {
                // Only idAgendamento is passed as a filter; every other argument is empty, null or
                // zero. This blocking call runs off the main thread, and its result lands in the
                // field that AlimentaDados reads.
                agendamentos = app.BuscaAgendaEntrega("", null, null, "", "", "", 0, idAgendamento, 0, "", "", "", "", "");


                handler.post(new Runnable() {
                    public void run() {
                        // The lookup can finish after the user has left, so views of a finishing
                        // or destroyed activity are never touched.
                        if (isFinishing()) {
                            return;
                        } else if (isDestroyed()) {
                            return;
                        }

                        progress.setVisibility(View.GONE);

                        boolean ok = true;
                        // On error the server message is shown and the screen stays as it was; on
                        // a first load the scroll area stays hidden.
                        if (agendamentos.Erro) {
                            app.ut.MensagemAviso(agendamentos.MensagemErro);
                            ok = false;
                        } else {
                            AlimentaDados();
                        }

                        // The notification for this schedule is removed whether or not the lookup
                        // failed. Its id is the double as text, e.g. 4521 becomes "4521.0".
                        app.RemoveNotificacao(new String[]{"" + idAgendamento});

                        if (ok) {
                            // Returns to the top once labels and timeline have been rebuilt.
                            scroll.smoothScrollTo(0, 0);

                            // On reloads from the rating screen or a broadcast, the margins are
                            // also recomputed here from the width measured earlier and the new
                            // percentual, without waiting for the layout listener.
                            if (atuMargem) {
                                atuMargem = false;
                                AtualizaMargem();
                            }
                        }

                        // Cleared only after all view updates, so triggers arriving meanwhile are
                        // still skipped.
                        buscando = false;
                    }
                });
            }
        }).start();
    }


    /*Coloca dados da tela de acompanhamento*/
    private void AlimentaDados() {
        // Reads only the first result item, so the lookup must return at least one. Stages are
        // checked in a fixed order. Each reached stage adds a timeline entry, sets percentual,
        // moves the lblEntrega2 date and may replace the status text, so the last reached stage in
        // this order decides the fill and most of the message. Dates are dd/MM/yyyy HH:mm:ss
        // strings: substring(0, 10) takes the day and substring(0, 5) the dd/MM shown on the bar.
        app.GravaLogCrash(this.getClass().getSimpleName() + "-003");

        Geral.TBuscaAgendaEntregaResultadoItem item = agendamentos.Itens[0];

        // Cleared so a reload does not keep entries from the previous fetch.
        itens.clear();

        // Only the code "U" counts as used; any other value shows as new.
        String tipo = (item.NovoUsado.equals("U") ? "Seminovo" : "Novo");
        String placa = !Utils.StringEmpty(item.Placa) ? item.Placa : "Pendente";

        /*Imagem do Vendedor*/
        if (item.IdArquivoVendedor > 0) {
            String url = Utils.AsLongString(item.IdArquivoVendedor);
            url = Utils.MontaUrl(url, app.Configuracoes.S3ExternalFolder, Geral.TMontaUrlTipo.USUARIO, Geral.TTipoRecurso.IMAGEM);
            // IdArquivoVendedor is a double, cut to a whole number above. Here any ".0" is also
            // stripped from the already built URL text.
            url = url.replace(".0", "");

            // The seller photo is center-cropped into the view, with the loading drawable as
            // thumbnail until the download finishes.
            RequestOptions options = new RequestOptions().centerCrop();
            Glide.with(app.ctx).load(url).thumbnail(Glide.with(app.ctx).load(R.drawable.loading)).apply(options).into(imgVendedor);
        } else {
            imgVendedor.setImageResource(R.drawable.ic_user_2);
        }


        lblProposta.setText("" + item.Proposta);
        lblNomeVendedor.setText(item.NomeVendedor);
        lblNomeLoja.setText(item.NomeFantasia);
        lblDescricaoModelo.setText(item.DescricaoModelo);
        lblChassi.setText(item.Chassi);
        lblAnoFabModelo.setText(item.AnoFabricacao + "/" + item.AnoModelo);
        lblNovoUsado.setText(tipo);
        lblDescCor.setText(item.DesCor);
        lblPlaca.setText(placa);


        /*Se nao tiver Renavam coloca mensagem de "Nao informado"*/
        if (Utils.StringEmpty(item.Renavam)) {
            lblRenavam.setText("Não informado");
        } else {
            lblRenavam.setText(item.Renavam);
        }

        lblVeiculo.setText(item.Veiculo + "-" + item.SituacaoVeiculo);
        lblSituacaoEntrega.setText(item.SituacaoEntrega);
        lblModelo.setText(item.CodigoModelo);
        lblCombustivel.setText(item.DesCombustivel);

        // Shows the dd/MM of the proposal under the start of the bar, or nothing when that date is
        // absent.
        lblEntrega1.setText(Utils.StringEmpty(item.DataEmissaoProposta) ? "" : item.DataEmissaoProposta.substring(0, 5));
        // Resets to the proposal-only state: middle and end markers hidden, fill hidden, end dot
        // visible, first status icon. Later stages turn parts back on.
        lblEntrega2.setVisibility(View.GONE);
        lblEntrega3.setVisibility(View.GONE);
        imgDot2.setVisibility(View.GONE);
        imgDot3.setVisibility(View.GONE);
        slProgresso.setVisibility(View.GONE);

        imgBlackDotEnd.setVisibility(View.VISIBLE);
        imgStatusEntrega.setImageResource(componentes.R.drawable.ic_entrega_1);

        /*Qual msg vai aparecer para o cliente*/
        String msg;

        if (!Utils.StringEmpty(item.DataEmissaoProposta)) {
            Geral.TMobItemEntrega itm = new Geral.TMobItemEntrega();
            itm.Icon = "ic_estrela_realizado";
            itm.Descricao = item.DataEmissaoProposta.substring(0, 10) + " - Abertura Proposta";
            // The proposal and invoice entries use only the day, with fixed hours 01 and 02. On
            // the same day the invoice therefore sorts above the proposal. They skip getValidDate
            // because, right after clear, their two keys cannot collide.
            itens.put(app.ut.StringToDate(item.DataEmissaoProposta.substring(0, 10) + " 01", "dd/MM/yyyy HH"), itm);
        }

        if (!Utils.StringEmpty(item.DataVendaVeiculo)) {
            Geral.TMobItemEntrega itm = new Geral.TMobItemEntrega();
            itm.Icon = "ic_invoice";
            itm.Descricao = item.DataVendaVeiculo.substring(0, 10) + " - Veículo Faturado";
            itens.put(app.ut.StringToDate(item.DataVendaVeiculo.substring(0, 10) + " 02", "dd/MM/yyyy HH"), itm);

            lblEntrega2.setVisibility(View.VISIBLE);
            imgDot2.setVisibility(View.VISIBLE);
            slProgresso.setVisibility(View.VISIBLE);
            // Invoicing is the first stage that shows the fill. Later checks set rising values
            // (25, 30, 35, 40, 50, 60, 65, 70, 75, 100), so the latest reached stage in check
            // order sets the fill.
            percentual = 20;
            lblEntrega2.setText(item.DataVendaVeiculo.substring(0, 5));
            msg = "Processo de entrega iniciado.";
        } else {
            // Without an invoice date this message stays unless a later stage replaces it. The
            // financial, scheduling and accessory-scheduling stages leave msg unchanged.
            msg = "Sua proposta está registrada em nosso sistema.";
        }

        if (!Utils.StringEmpty(item.DataAprovacaoFinanceira)) {
            Geral.TMobItemEntrega itm = new Geral.TMobItemEntrega();
            itm.Icon = "ic_money";
            itm.Descricao = item.DataAprovacaoFinanceira.substring(0, 10) + " - Financeiro Aprovado";
            // The full timestamp is parsed and passed through ConverteHoraLocal before use as a
            // key. getValidDate then shifts it if another stage already holds that instant.
            Date dt = app.ConverteHoraLocal(app.ut.StringToDate(item.DataAprovacaoFinanceira, "dd/MM/yyyy HH:mm:ss"));
            dt = this.getValidDate(dt);
            itens.put(dt, itm);
            percentual = 25;
            lblEntrega2.setText(item.DataAprovacaoFinanceira.substring(0, 5));
        }

        // The scheduling entry needs both a date and ProntoEntrega; it also switches the status
        // icon to the second stage.
        if (!Utils.StringEmpty(item.DataAcaoAgendamento) && item.ProntoEntrega) {
            Geral.TMobItemEntrega itm = new Geral.TMobItemEntrega();
            itm.Icon = "ic_schedule_4";
            itm.Descricao = item.DataAcaoAgendamento.substring(0, 10) + " - Entrega Agendada";
            Date dt = app.ConverteHoraLocal(app.ut.StringToDate(item.DataAcaoAgendamento, "dd/MM/yyyy HH:mm:ss"));
            dt = this.getValidDate(dt);
            itens.put(dt, itm);
            percentual = 30;
            lblEntrega2.setText(item.DataAcaoAgendamento.substring(0, 5));

            imgStatusEntrega.setImageResource(componentes.R.drawable.ic_entrega_2);
        }

        if (!Utils.StringEmpty(item.DataAcessoriosAgendado)) {
            Geral.TMobItemEntrega itm = new Geral.TMobItemEntrega();
            itm.Icon = "ic_task_check";
            itm.Descricao = item.DataAcessoriosAgendado.substring(0, 10) + " - Acessórios Agendados";
            Date dt = app.ConverteHoraLocal(app.ut.StringToDate(item.DataAcessoriosAgendado, "dd/MM/yyyy HH:mm:ss"));
            dt = this.getValidDate(dt);
            itens.put(dt, itm);
            percentual = 35;
            lblEntrega2.setText(item.DataAcessoriosAgendado.substring(0, 5));
        }

        if (!Utils.StringEmpty(item.DataDocumento)) {
            Geral.TMobItemEntrega itm = new Geral.TMobItemEntrega();
            itm.Icon = "ic_id";
            itm.Descricao = item.DataDocumento.substring(0, 10) + " - Documentação Ok";

            // The photo id's ".0" text is removed before the URL is built. The URL is stored on
            // the entry so AlimentaItens shows a clickable photo under it.
            if (item.IdArquivoDocumento > 0) {
                String url = Utils.AsLongString(item.IdArquivoDocumento);
                url = url.replace(".0", "");
                url = Utils.MontaUrl(url, app.Configuracoes.S3ExternalFolder, Geral.TMontaUrlTipo.DIVERSA, Geral.TTipoRecurso.IMAGEM);
                itm.UrlImagem = url;
            }

            Date dt = app.ConverteHoraLocal(app.ut.StringToDate(item.DataDocumento, "dd/MM/yyyy HH:mm:ss"));
            dt = this.getValidDate(dt);
            itens.put(dt, itm);

            percentual = 40;
            lblEntrega2.setText(item.DataDocumento.substring(0, 5));

            msg = "Seu documento acaba de ser emitido.";
        }


        if (!Utils.StringEmpty(item.DataAtivacaoSoftware)) {
            Geral.TMobItemEntrega itm = new Geral.TMobItemEntrega();

            // Brand code "NISS" selects the warranty-card wording. Any other or empty brand gets
            // the OnStar wording, with the same date and percentual.
            if (!Utils.StringEmpty(item.Marca) && item.Marca.equals("NISS")) {
                itm.Icon = "ic_check_4";
                itm.Descricao = item.DataAtivacaoSoftware.substring(0, 10) + " - Cartão de Garantia";
                msg = "Seu Cartão de Garantia já está ativado.";
            } else {
                itm.Icon = "ic_onstar_ok";
                itm.Descricao = item.DataAtivacaoSoftware.substring(0, 10) + " - OnStar Cadastrado";
                msg = "Seu sistema OnStar já está cadastrado.";
            }

            Date dt = app.ConverteHoraLocal(app.ut.StringToDate(item.DataAtivacaoSoftware, "dd/MM/yyyy HH:mm:ss"));
            dt = this.getValidDate(dt);
            itens.put(dt, itm);

            percentual = 50;
            lblEntrega2.setText(item.DataAtivacaoSoftware.substring(0, 5));
        }


        if (!Utils.StringEmpty(item.DataNegociacaoSeguro)) {
            Geral.TMobItemEntrega itm = new Geral.TMobItemEntrega();
            itm.Icon = "ic_protect";
            itm.Descricao = item.DataNegociacaoSeguro.substring(0, 10) + " - Seguro Validado";
            Date dt = app.ConverteHoraLocal(app.ut.StringToDate(item.DataNegociacaoSeguro, "dd/MM/yyyy HH:mm:ss"));
            dt = this.getValidDate(dt);
            itens.put(dt, itm);
            percentual = 60;
            lblEntrega2.setText(item.DataNegociacaoSeguro.substring(0, 5));

            msg = "A documentação de seu seguro está encaminhada.";
        }


        if (!Utils.StringEmpty(item.DataAcessoriosConcluido)) {
            Geral.TMobItemEntrega itm = new Geral.TMobItemEntrega();
            itm.Icon = "ic_acessorios_blue";
            itm.Descricao = item.DataAcessoriosConcluido.substring(0, 10) + " - Acessórios Instalados";

            if (item.IdArquivoAcessorios > 0) {
                String url = Utils.AsLongString(item.IdArquivoAcessorios);
                url = url.replace(".0", "");
                url = Utils.MontaUrl(url, app.Configuracoes.S3ExternalFolder, Geral.TMontaUrlTipo.DIVERSA, Geral.TTipoRecurso.IMAGEM);
                itm.UrlImagem = url;
            }

            Date dt = app.ConverteHoraLocal(app.ut.StringToDate(item.DataAcessoriosConcluido, "dd/MM/yyyy HH:mm:ss"));
            dt = this.getValidDate(dt);
            itens.put(dt, itm);
            percentual = 65;
            lblEntrega2.setText(item.DataAcessoriosConcluido.substring(0, 5));

            msg = "Seus acessórios já estão instalados.";
        }

        if (!Utils.StringEmpty(item.DataRevisaoEntrega)) {
            Geral.TMobItemEntrega itm = new Geral.TMobItemEntrega();
            itm.Icon = "ic_checklist_2";
            itm.Descricao = item.DataRevisaoEntrega.substring(0, 10) + " - Checklist concluído";
            Date dt = app.ConverteHoraLocal(app.ut.StringToDate(item.DataRevisaoEntrega, "dd/MM/yyyy HH:mm:ss"));
            dt = this.getValidDate(dt);
            itens.put(dt, itm);
            percentual = 70;
            lblEntrega2.setText(item.DataRevisaoEntrega.substring(0, 5));

            msg = "Preparando os últimos detalhes da entrega.";
        }

        if (!Utils.StringEmpty(item.DataLavagem)) {
            Geral.TMobItemEntrega itm = new Geral.TMobItemEntrega();
            itm.Icon = "ic_car_wash";
            itm.Descricao = item.DataLavagem.substring(0, 10) + " - Veículo Lavado";
            Date dt = app.ConverteHoraLocal(app.ut.StringToDate(item.DataLavagem, "dd/MM/yyyy HH:mm:ss"));
            dt = this.getValidDate(dt);
            itens.put(dt, itm);
            percentual = 75;
            lblEntrega2.setText(item.DataLavagem.substring(0, 5));

            msg = "Seu veículo está limpo e preparado para entrega.";
        }


        // The planned delivery needs ProntoEntrega. It is prefixed to the message the stages
        // chose, as "dd/MM - HH:mm" plus "h (", the weekday and ")", then a blank line. It adds no
        // timeline entry and leaves percentual unchanged.
        if (!Utils.StringEmpty(item.DataEntregaPrevista) && item.ProntoEntrega) {
            Date dt = app.ut.StringToDate(item.DataEntregaPrevista, "dd/MM/yyyy HH:mm:ss");
            String data = app.ut.dateToString(dt, "dd/MM - HH:mm") + "h (" + app.ut.DataParaDiaSemanaString(dt) + ")";
            msg = data + "\n\n" + msg;
            lblEntrega3.setText(item.DataEntregaPrevista.substring(0, 5));
            lblEntrega3.setVisibility(View.VISIBLE);
        }

        if (!Utils.StringEmpty(item.DataEntregaReal)) {
            Geral.TMobItemEntrega itm = new Geral.TMobItemEntrega();
            itm.Icon = "ic_check_4";
            itm.Descricao = item.DataEntregaReal.substring(0, 10) + " - Veículo Entregue";

            if (item.IdArquivoEntrega > 0) {
                String url = Utils.AsLongString(item.IdArquivoEntrega);
                url = url.replace(".0", "");
                url = Utils.MontaUrl(url, app.Configuracoes.S3ExternalFolder, Geral.TMontaUrlTipo.DIVERSA, Geral.TTipoRecurso.IMAGEM);
                itm.UrlImagem = url;
            }

            // Unlike the other full-timestamp stages, the real delivery time is used as parsed,
            // without ConverteHoraLocal.
            Date dt = app.ut.StringToDate(item.DataEntregaReal, "dd/MM/yyyy HH:mm:ss");
            dt = this.getValidDate(dt);
            itens.put(dt, itm);
            // Delivered means a full bar. The end label and dot show the delivery dd/MM, the
            // middle label and dot are hidden, and the status text becomes the first 16
            // characters, "dd/MM/yyyy HH:mm".
            percentual = 100;

            lblEntrega3.setText(item.DataEntregaReal.substring(0, 5));
            lblEntrega3.setVisibility(View.VISIBLE);

            imgDot3.setVisibility(View.VISIBLE);
            lblEntrega2.setVisibility(View.GONE);
            imgDot2.setVisibility(View.GONE);
            imgBlackDotEnd.setVisibility(View.GONE);

            imgStatusEntrega.setImageResource(componentes.R.drawable.ic_entrega_3);
            msg = item.DataEntregaReal.substring(0, 16);
        }


        // The bar width is zero until layout. The listener removes itself on its first call, so
        // each AlimentaDados call computes the margins once, storing the width in larguraGrafico.
        final ViewTreeObserver vto = gridLine.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    gridLine.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    larguraGrafico = gridLine.getWidth();
                    AtualizaMargem();
                }
            });
        }

        lblSituacaoEntrega2.setText(msg);

        // The extra info is HTML. From API 24 the compact mode flag is passed; older versions use
        // the one-argument overload.
        if (!Utils.StringEmpty(item.InfoAd)) {
            slDadosAdicionais.setVisibility(View.VISIBLE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                lblHtml.setText(Html.fromHtml(item.InfoAd, Html.FROM_HTML_MODE_COMPACT));
            } else {
                lblHtml.setText(Html.fromHtml(item.InfoAd));
            }
        } else {
            slDadosAdicionais.setVisibility(View.GONE);
        }


        // The timeline is rebuilt only after every stage has been added to the map; then the
        // content is revealed.
        AlimentaItens();
        scroll.setVisibility(View.VISIBLE);


        // A delivered vehicle with no rating opens the rating screen once. Request code 1028 comes back
        // to onActivityResult, which reloads so the rating section appears.
        if (!avaliacaoAberta && !Utils.StringEmpty(item.DataEntregaReal) && Utils.StringEmpty(item.AvaliacaoCliente)) {
            /*Entregue, abrir tela de Avaliação*/
            avaliacaoAberta = true;
            Intent i = new Intent(app.ctx, actAvaliacaoCliente.class);
            i.putExtra("ID", item.Id);
            i.putExtra("TIPO", "E");
            i.putExtra("TITULO", "Como você avalia a experiência de comprar conosco?\n\n" + item.DescricaoModelo);
            startActivityForResult(i, Constantes.TELA_AVALIACAO);
        }

        // AvaliacaoCliente holds the rating as text and is parsed as a float for the stars.
        if (!Utils.StringEmpty(item.AvaliacaoCliente)) {
            slAvaliacao.setVisibility(View.VISIBLE);
            rating.setRating(Float.valueOf(item.AvaliacaoCliente));
        } else {
            slAvaliacao.setVisibility(View.GONE);
        }
    }

    private void AtualizaMargem() {
        // The progress point is percentual's share of the bar width. The label is centered on it
        // by subtracting half its width, then shifted 10dp. Example: width 600 and percentual 40
        // give 240; a label 81px wide gives 81 / 2 = 40 in integer division, so 200 plus 10dp in
        // pixels.
        double dt = (larguraGrafico * percentual) / 100;
        dt = dt - (lblEntrega2.getWidth() / 2);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(((int) dt) + app.ut.UnitDPtoInt(10), 0, 0, 0);
        lblEntrega2.setLayoutParams(params);


        dt = (larguraGrafico * percentual) / 100;
        // The 20dp dot's left edge sits on the same point rather than centered on it. The fill
        // width is set to that point by changing slProgresso's existing params in place.
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(app.ut.UnitDPtoInt(20), app.ut.UnitDPtoInt(20));
        params2.setMargins((int) dt, 0, 0, 0);
        imgDot2.setLayoutParams(params2);

        slProgresso.getLayoutParams().width = ((int) dt);
    }


    /**
     * Returns dt unchanged when the key is free; otherwise adds one minute until no entry has that
     * key. Example: if 10:15:00 is taken, a second stage lands at 10:16:00 and a third at
     * 10:17:00. This keeps TreeMap.put from replacing an earlier stage.
     */
    private Date getValidDate(Date dt) {
        if (itens.containsKey(dt)) {
            while (itens.containsKey(dt)) {
                dt = app.ut.AddMinutes(dt, 1);
            }

            return dt;
        } else {
            return dt;
        }
    }

    private void AlimentaItens() {
        // Old rows are removed first so a reload does not duplicate them.
        slItens.removeAllViews();

        int cont = 0;

        // Follows the reversed key order, so the newest stage is on top. cont counts rows so a
        // separator goes before every row except the first.
        for (Geral.TMobItemEntrega item : itens.values()) {
            cont += 1;

            LinearLayout slAux = new LinearLayout(app.ctx);
            slAux.setOrientation(LinearLayout.VERTICAL);
            slAux.setGravity(Gravity.CENTER_HORIZONTAL);

            if (cont > 1) {
                // The separator is full width and 1dp high, black at half opacity, 10dp below the
                // previous row.
                LinearLayout.LayoutParams prm = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, app.ut.UnitDPtoInt(1));
                int margemMin = app.ut.UnitDPtoInt(10);
                prm.setMargins(0, margemMin, 0, 0);

                LinearLayout sl = new LinearLayout(app.ctx);
                sl.setBackgroundColor(Color.parseColor("#000000"));
                sl.setAlpha(0.5f);

                slAux.addView(sl, prm);
            }

            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params3.setMargins(0, app.ut.UnitDPtoInt(10), 0, 0);


            LinearLayout sl = new LinearLayout(app.ctx);
            sl.setOrientation(LinearLayout.HORIZONTAL);
            sl.setGravity(Gravity.CENTER_VERTICAL);

            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(app.ut.UnitDPtoInt(40), app.ut.UnitDPtoInt(40));
            ImageView img = new ImageView(app.ctx);
            // The icon is looked up by the drawable name set in AlimentaDados, so each name must
            // match an existing drawable.
            int res = app.ut.getResourseId(item.Icon, "drawable");
            img.setImageResource(res);

            TextView lbl = new TextView(app.ctx);
            lbl.setText(item.Descricao);
            app.FonteNormal(lbl, 16);
            lbl.setTextColor(Color.parseColor("#000000"));
            lbl.setPadding(app.ut.UnitDPtoInt(10), 0, 0, 0);

            sl.addView(img, params2);
            sl.addView(lbl);

            slAux.addView(sl, params3);

            if (!Utils.StringEmpty(item.UrlImagem)) {
                ImageView img2 = new ImageView(app.ctx);
                img2.setBackgroundColor(Color.parseColor("#000000"));
                img2.setScaleType(ImageView.ScaleType.CENTER_CROP);

                final String fUrl = item.UrlImagem;

                img2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When ValidClick returns false for this URL, nothing opens.
                        if (!app.ValidClick(fUrl)) {
                            return;
                        }

                        ArrayList<String> lista = new ArrayList<>();
                        lista.add(fUrl);

                        // The viewer gets a one-image list and starts at index 0.
                        ImageSlider imgSlider = new ImageSlider(app, lista, 0, true);
                        imgSlider.Show();
                    }
                });

                RequestOptions options = new RequestOptions();
                Glide.with(app.ctx).load(item.UrlImagem).thumbnail(Glide.with(app.ctx).load(R.drawable.loading)).apply(options).into(img2);

                slAux.addView(img2, new LinearLayout.LayoutParams(app.ut.UnitDPtoInt(140), app.ut.UnitDPtoInt(100)));
            }

            slItens.addView(slAux);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from the rating screen reloads; cancelling leaves the screen as is.
        // avaliacaoAberta stays true, so the reload shows the rating section instead of opening
        // the screen again.
        if (requestCode == Constantes.TELA_AVALIACAO && resultCode == RESULT_OK) {
            if (buscando) return;

            app.GravaLogCrash(this.getClass().getSimpleName() + "-004");
            atuMargem = true;
            BuscaEntregas();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Registered here and unregistered in onPause, so the receiver is active only between
        // resume and pause and each register has a matching unregister. The action is prefixed
        // with the app signature.
        registerReceiver(mMessageReceiver, new IntentFilter(Aplicacao.getAppSignature(this) + "BROADCAST_AGENDA_ENTREGA"));

        // The first resume follows onCreate, which already fetched; later resumes fetch again to
        // pick up changes made while the screen was away.
        if (criandoTela) {
            criandoTela = false;
        } else {
            BuscaEntregas();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        unregisterReceiver(mMessageReceiver);
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The data extra is compared with idAgendamento as Java formats a double, e.g.
            // "4521.0". Broadcasts for other schedules are ignored. The extra must be present.
            String data = intent.getStringExtra("data");

            if (buscando) return;

            if (!data.equals("" + idAgendamento)) return;

            app.GravaLogCrash(actAcompanhaEntregaDetalhe.this.getClass().getSimpleName() + "-005");
            atuMargem = true;
            BuscaEntregas();
        }
    };
}
