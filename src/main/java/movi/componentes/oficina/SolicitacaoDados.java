/*
 * Builds and runs a screen for one workshop solicitation row. It inflates a layout, reads the
 * solicitation text and its items from the local SQLite database, and shows totals, discount and
 * installment figures. In summary mode a tap opens a second instance of this class in edit mode
 * over the same parent. Edit mode adds a top bar, a scrolling item list and an options panel for
 * the touched item. Edits to items and to the solicitation run app.OperacaoPecaServico on a worker
 * thread, then reload on the main looper through AtualizaItens. Show attaches the view, and
 * RemoverTela notifies listener and detaches it.
 */
package movi.componentes.oficina;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import componentes.R;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.bdconcessionaria.DataBase;
import movi.componentes.bdutils.DBLocalOperacoes;
import movi.componentes.bdutils.ERPDataTable;
import movi.componentes.objetos.InputBox2;
import movi.componentes.objetos.PanelTopo;
import movi.componentes.telas.TelaPergunta;

/**
 * Holds the inflated view and the state that all handlers share: the key values empresa, revenda,
 * contato and rowSol, the item last touched, and the last computed totals.
 */
public class SolicitacaoDados {

    private Aplicacao app;
    private RelativeLayout gridParent;
    /**
     * Starts true and is set to false when the fade-in started by Show ends.
     */
    private boolean animando = true;
    /**
     * Root of the inflated layout; Show adds it to gridParent and RemoverTela removes it again.
     */
    public View content;
    /**
     * Called with (null, "") by RemoverTela before the fade-out; a summary instance also forwards
     * its edit-mode child's call through it.
     */
    public Constantes.OnBtnOk listener;
    private TextView lblParcela;
    private LinearLayout slDadosItem;
    private RelativeLayout opcoesFiltro;
    private View progress;
    private int empresa;
    private int revenda;
    private long contato;
    /**
     * Installment count handed to BuscaDadosParcela, IncluiItemOficina and any edit-mode child.
     */
    public int parcelas;
    /**
     * Source row for the screen; it must provide TIPO_SERVICO_OS, TIPO_SERVICO, EMPRESA, REVENDA,
     * CONTATO and NRO_SOLICITACAO, which are read below.
     */
    private ERPDataTable.ERPDataRow rowSol;
    private boolean modoEdicao;
    /**
     * AtualizaItens fills only one of these: the scrolling one in edit mode, the plain one in
     * summary mode.
     */
    private LinearLayout slItensSemScroll, slItensComScroll;
    /**
     * Labels without a suffix belong to the summary layout and those ending in 2 to the edit
     * layout; AtualizaItens writes both pairs, so the visible one is always current.
     */
    private TextView lblTotal, lblTotal2;
    private TextView lblParcela2;
    private LinearLayout slKit;
    private View semRegistros1, semRegistros2;
    private TextView lblSolicitacao, lblTipoServico;
    private TextView lblDesconto2, lblValorOriginal2;
    private TextView lblSolicitacao2, lblTipoServico2;
    private TextView lblDesconto, lblValorOriginal;
    private LinearLayout panelDesconto, panelDesconto2;
    /**
     * When true, Show opens the inclusion screen for a "P" item right after attaching the view.
     */
    private boolean abrirInclusao;
    /**
     * Public, and reset and summed again on every AtualizaItens call from VAL_TOTAL and
     * VAL_DESCONTO of the items.
     */
    public double TotalSolicitacao;
    public double TotalDesconto;
    /**
     * When true, item taps, discounts, inclusion and opening the edit copy all return early, and
     * the installment label and discount image are hidden.
     */
    private boolean bloquearEdicao;


    /**
     * Wires every control, then the layout for the chosen mode, and ends with AtualizaItens, so
     * the labels are filled from the database before Show attaches the view.
     */
    public SolicitacaoDados(Aplicacao app, RelativeLayout gridParent, int empresa, int revenda, long contato, ERPDataTable.ERPDataRow rowSol,
                            boolean modoEdicao, int parcelas, boolean abrirInclusao, boolean bloquearEdicao, boolean mostrarTotal, boolean voltaTecla) {

        this.app = app;
        this.gridParent = gridParent;
        this.empresa = empresa;
        this.revenda = revenda;
        this.contato = contato;
        this.rowSol = rowSol;
        this.modoEdicao = modoEdicao;
        this.parcelas = parcelas;
        this.abrirInclusao = abrirInclusao;
        this.bloquearEdicao = bloquearEdicao;
        // Inflated without a parent; Show supplies MATCH_PARENT layout params when it adds the
        // view.
        content = ((Activity)app.ctx).getLayoutInflater().inflate(R.layout.lay_solicitacao_dados, null);
        content.setFocusableInTouchMode(true);
        // The view is made focusable in touch mode and given focus so that the key listener
        // receives the BACK key.
        if(voltaTecla) {
            content.requestFocus();
            content.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key release closes the screen and is consumed; the press-down event
                    // returns false.
                    if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
                        RemoverTela();
                        return true;
                    }
                    return false;
                }
            });
        }
        lblParcela = (TextView) content.findViewById(R.id.lblParcela);
        if(bloquearEdicao){
            lblParcela.setVisibility(View.GONE);
            content.findViewById(R.id.imgDesconto).setVisibility(View.GONE);
        }else{
            lblParcela.setVisibility(View.VISIBLE);
        }
        slDadosItem = (LinearLayout) content.findViewById(R.id.slDadosItem);
        lblValorOriginal = (TextView) content.findViewById(R.id.lblValorOriginal);
        lblValorOriginal2 = (TextView) content.findViewById(R.id.lblValorOriginal2);
        // The overlay stays hidden except while OperacaoItem's worker thread runs.
        progress = content.findViewById(R.id.layProgressOverlay);
        progress.setVisibility(View.GONE);
        // The options panel stays hidden until Sdi_OnTouched fades it in for a touched item.
        opcoesFiltro = (RelativeLayout) content.findViewById(R.id.opcoesFiltro);
        opcoesFiltro.setVisibility(View.GONE);
        RelativeLayout parent = (RelativeLayout) content.findViewById(R.id.parent);
        // Tapping the background or the cancel button only fades the options panel out.
        content.findViewById(R.id.pnlFundo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every click handler first passes its own tag to app.ValidClick and ignores the
                // click when that returns false.
                if(!app.ValidClick("pnlFundo")) return;
                EscondeFiltro();
            }
        });
        content.findViewById(R.id.pnlCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!app.ValidClick("pnlCancel")) return;
                EscondeFiltro();
            }
        });
        slKit = (LinearLayout) content.findViewById(R.id.slKit);
        slKit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!app.ValidClick("slKit")) return;
                // Deletes with type "K" and the KIT number of selectedRow, so it relies on
                // Sdi_OnTouched having set that row; Sdi_OnTouched also shows slKit only when KIT
                // > 0.
                OperacaoItem("E", "K", selectedRow.AsInteger("NRO_LANCAMENTO"), selectedRow.AsInteger("KIT"), 0, false, 0, 0, "");
            }
        });
        content.findViewById(R.id.llExcluirItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!app.ValidClick("llExcluir")) return;
                // Deletes the touched item using its own TIPO and NRO_LANCAMENTO.
                OperacaoItem("E", selectedRow.AsString("TIPO"), selectedRow.AsInteger("NRO_LANCAMENTO"), selectedRow.AsInteger("KIT"), 0, false, 0, 0, "");
            }
        });
        content.findViewById(R.id.llAlterarItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!app.ValidClick("llalteraritem")) return;
                Handle_alterarTapped();
            }
        });
        content.findViewById(R.id.slInclusaoItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!app.ValidClick("slInclusaoItem")) return;
                // Inclusion from this control always uses type "P".
                IncluiItemAtendimento("P");
            }
        });
        View slDadosTotal2 = content.findViewById(R.id.slDadosTotal2);
        slDadosTotal2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!app.ValidClick("sldadostotal2")) return;
                // Opens the discount screen for the whole solicitation, not for the touched item.
                Handle_aplicaDesconto();
            }
        });
        View scroll = content.findViewById(R.id.scroll);
        semRegistros1 = content.findViewById(R.id.semRegistros1);
        semRegistros2 = content.findViewById(R.id.semRegistros2);
        // The title given here is replaced in edit mode; in summary mode the whole top panel is
        // hidden.
        PanelTopo pnlTopo = new PanelTopo(content, "Busca Cliente", app);
        View slDadosTotal = content.findViewById(R.id.slDadosTotal);
        View llSolicitacao = content.findViewById(R.id.llSolicitacao);
        // Edit mode: grey background, visible top bar, scrolling list and the edit total panel;
        // the summary block llSolicitacao is hidden.
        if(modoEdicao){
            parent.setBackgroundColor(Color.LTGRAY);
            pnlTopo.content.setVisibility(View.VISIBLE);
            pnlTopo.lblTitulo.setText("Dados da Solicitação");
            pnlTopo.closeListener = new Constantes.OnBtnCancel() {
                @Override
                public void onSelected(Object value, String text) {
                    if(!app.ValidClick("Dados da Solicitação")) return;
                    HandleVoltar();
                }
            };
            pnlTopo.btnSettings.setVisibility(View.VISIBLE);
            pnlTopo.btnSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!app.ValidClick("btnsettings")) return;
                    RemoverSolicitacao();
                }
            });
            // The settings button shows a cancel icon and asks to confirm before deleting the
            // whole solicitation.
            pnlTopo.imgSettings.setImageResource(R.drawable.ic_cancel);
            scroll.setVisibility(View.VISIBLE);
            slDadosTotal.setVisibility(View.GONE);
            slDadosTotal2.setVisibility(View.VISIBLE);
            llSolicitacao.setVisibility(View.GONE);
            // The per-item discount controls go through SolicitaDesconto, which reads selectedRow.
            content.findViewById(R.id.slDescontoPct).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!app.ValidClick("descontopct")) return;
                    if(bloquearEdicao)
                        return;
                    SolicitaDesconto(true);
                }
            });
            content.findViewById(R.id.slSolEdit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!app.ValidClick("slSolEdit")) return;
                    Geral.TMobInputBox input = new Geral.TMobInputBox();
                    input.Titulo = "Alterar Solicitação";
                    input.Mensagem = "Informe o novo descritivo da solicitação.";
                    input.PermiteNulo = false;
                    input.TextoOriginal = lblSolicitacao.getText().toString();
                    input.TipoLargeString = true;
                    input.ApenasMaiusculas = true;
                    InputBox2 inputbox = new InputBox2(app, input);
                    inputbox.listener = new InputBox2.InputBoxOkListener() {
                        @Override
                        public void onBtnOk(String value, double valueDbl) {
                            // Sends operation "A" with type "SOL" and the new text as
                            // desSolicitacao; all numeric arguments are zero.
                            OperacaoItem("A", "SOL", 0, 0, 0, false, 0, 0,  value);
                        }
                    };
                    inputbox.Show();
                }
            });
            content.findViewById(R.id.slDescontoValor).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!app.ValidClick("descontovalor")) return;
                    if(bloquearEdicao)
                        return;
                    SolicitaDesconto(false);
                }
            });
        }else{
            // Summary mode: only the compact total and the llSolicitacao block are shown, and
            // tapping the block opens the edit copy.
            pnlTopo.content.setVisibility(View.GONE);
            scroll.setVisibility(View.GONE);
            slDadosTotal.setVisibility(View.VISIBLE);
            slDadosTotal2.setVisibility(View.GONE);
            llSolicitacao.setVisibility(View.VISIBLE);
        }
        // Runs after the mode branch so that it overrides the total-panel visibility set there.
        if(!mostrarTotal){
            slDadosTotal.setVisibility(View.GONE);
            slDadosTotal2.setVisibility(View.GONE);
        }
        lblSolicitacao = (TextView) content.findViewById(R.id.lblSolicitacao);
        lblSolicitacao2 = (TextView) content.findViewById(R.id.lblSolicitacao2);
        lblTipoServico = (TextView) content.findViewById(R.id.lblTipoServico);
        lblTipoServico2 = (TextView) content.findViewById(R.id.lblTipoServico2);
        slItensSemScroll = (LinearLayout) content.findViewById(R.id.slItensSemScroll);
        slItensComScroll = (LinearLayout) content.findViewById(R.id.slItensComScroll);
        lblDesconto = (TextView) content.findViewById(R.id.lblDesconto);
        lblDesconto2 = (TextView) content.findViewById(R.id.lblDesconto2);
        panelDesconto = (LinearLayout) content.findViewById(R.id.panelDesconto);
        panelDesconto2 = (LinearLayout) content.findViewById(R.id.panelDesconto2);
        lblTotal = (TextView) content.findViewById(R.id.lblTotal);
        lblTotal2 = (TextView) content.findViewById(R.id.lblTotal2);
        lblParcela2 = (TextView) content.findViewById(R.id.lblParcela2);
        content.findViewById(R.id.llSolicitacao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("llsolicitacao")) return;
                Handle_itemTapped(false);
            }
        });
        // Any code other than "I" first becomes "Externo", and "G" and "R" then replace it; for
        // example "G" goes to "Externo" and then to "Garantia".
        String strTipo = "Interno";
        if(rowSol.AsString("TIPO_SERVICO_OS").equals("I"))
            strTipo = "Interno";
        else
            strTipo = "Externo";
        if(rowSol.AsString("TIPO_SERVICO_OS").equals("G"))
            strTipo = "Garantia";
        if(rowSol.AsString("TIPO_SERVICO_OS").equals("R"))
            strTipo = "Revisão";
        lblTipoServico.setText(strTipo + " - " + rowSol.AsString("TIPO_SERVICO"));
        lblTipoServico2.setText(strTipo + " - " + rowSol.AsString("TIPO_SERVICO"));
        // Loads the items now, so the view is populated before Show is called.
        AtualizaItens();
    }

    // ACOES

    private void SolicitaDesconto(boolean pct){

        // Per-item discount needs a positive allowed percentage for the item's type:
        // PctDescontoPeca for "P", PctDescontoServico for "S"; other types pass both checks.
        if(this.selectedRow.AsString("TIPO").equals("P") && app.Configuracoes.PctDescontoPeca <= 0){
            app.ut.MensagemAviso("Desconto não autorizado.");
            return;
        }
        if(this.selectedRow.AsString("TIPO").equals("S") && app.Configuracoes.PctDescontoServico <= 0){
            app.ut.MensagemAviso("Desconto não autorizado.");
            return;
        }

        Geral.TMobInputBox input = new Geral.TMobInputBox();
        input.Titulo = "Aplicar desconto";
        if(pct){
            input.Mensagem = "Informe o percentual desejado.";
        }else{
            input.Mensagem = "Informe o valor desejado.";
        }
        // The input is a float and may be left empty.
        input.TipoFloat = true;
        input.PermiteNulo = true;
        InputBox2 inputbox = new InputBox2(app, input);
        inputbox.listener = new InputBox2.InputBoxOkListener() {
            @Override
            public void onBtnOk(String value, double valueDbl) {
                // The same typed number goes into the percentage slot or the value slot, depending
                // on pct; the other slot is 0, and aplicaDesconto is true.
                if(pct == true)
                    OperacaoItem("A", selectedRow.AsString("TIPO"), selectedRow.AsInteger("NRO_LANCAMENTO"), 0, 0, true, valueDbl, 0, "");
                else
                    OperacaoItem("A", selectedRow.AsString("TIPO"), selectedRow.AsInteger("NRO_LANCAMENTO"), 0, 0, true, 0, valueDbl, "");
            }
        };
        inputbox.Show();
    }
    /**
     * Asks for a new quantity for the touched item.
     */
    private void Handle_alterarTapped(){

        Geral.TMobInputBox input = new Geral.TMobInputBox();
        input.Titulo = "Alterar quantidade";
        input.Mensagem = "Informe a quantidade desejada.";
        input.TipoFloat = true;
        InputBox2 inputbox = new InputBox2(app, input);
        inputbox.listener = new InputBox2.InputBoxOkListener() {
            @Override
            public void onBtnOk(String value, double valueDbl) {
                // The quantity goes in the quantidade argument and aplicaDesconto is false, so
                // discount arguments are zero.
                OperacaoItem("A", selectedRow.AsString("TIPO"), selectedRow.AsInteger("NRO_LANCAMENTO"), 0, valueDbl, false, 0, 0, "");
            }
        };
        inputbox.Show();

    }
    /**
     * Deletes the whole solicitation only after confirmation; when OperacaoItem succeeds it closes
     * this screen.
     */
    private void RemoverSolicitacao(){
        TelaPergunta dialog = new TelaPergunta(app, "Confirma a exclusão da solicitação?");
        dialog.btnOklistener = new Constantes.OnBtnOk() {
            @Override
            public void onSelected(Object value, String text) {
                OperacaoItem("E", "SOL", 0, 0, 0, false, 0, 0, "");
            }
        };
        dialog.Show();
    }
    /**
     * Only acts in summary mode: it opens an edit-mode copy over the same gridParent, and
     * alterarQtd becomes that copy's abrirInclusao flag.
     */
    public void Handle_itemTapped(boolean alterarQtd) {

        if(bloquearEdicao)
            return;

        if(!modoEdicao){
            // The copy always shows totals and handles the BACK key, while bloquearEdicao is
            // passed through unchanged.
            final SolicitacaoDados sol = new SolicitacaoDados(app, gridParent, empresa, revenda, contato, rowSol, true, parcelas, alterarQtd, bloquearEdicao, true, true);
            sol.listener = new Constantes.OnBtnOk() {
                @Override
                public void onSelected(Object value, String text) {
                    // When the edit copy closes, its call is forwarded to this instance's
                    // listener; this instance itself is not reloaded here.
                    if(listener != null){
                        listener.onSelected(null, "");
                    }
                }
            };
            sol.Show();
        }

    }
    /**
     * Opens IncluiItemOficina for this solicitation number and reloads the list when it reports a
     * change.
     */
    private void IncluiItemAtendimento(String TipoData){

        if(bloquearEdicao)
            return;

        IncluiItemOficina item = new IncluiItemOficina(app, TipoData, empresa, revenda, contato, rowSol.AsInteger("NRO_SOLICITACAO"), parcelas);
        item.OnAtualizaDados = new Constantes.OnBtnOk() {
            @Override
            public void onSelected(Object value, String text) {

                // The reload waits about 50 ms on a worker thread and is then posted to the main
                // looper, where views may be changed, and it is skipped if the activity is
                // finishing.
                Handler handler = new Handler(Looper.getMainLooper());
                Runnable r = new Runnable() {
                    public void run() {
                        SystemClock.sleep(50);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // on ui thread
                                if(app.ut.IsFinishing()) return;
                                AtualizaItens();
                            }
                        });
                    }
                };
                Thread thread = new Thread(r);
                thread.start();
            }
        };
        item.Show();
    }
    /**
     * Shows the progress overlay, runs app.OperacaoPecaServico on a worker thread with the given
     * operation code and arguments, and handles the result on the main looper. Argument slots not
     * listed here are passed as 0 or "".
     */
    private void OperacaoItem(final String operacao, final String tipo, final int nroLancamento, final int kit, final double quantidade, final boolean aplicaDesconto, final double pctDesconto, final double valorDesconto, final String desSolicitacao) {

        progress.setVisibility(View.VISIBLE);
        final Looper mainLooper = Looper.getMainLooper();
        final Handler handler = new Handler(mainLooper);
        Runnable r = new Runnable()
        {
            public void run()
            {
                // The result is kept in the operacaook field so that the posted runnable can read
                // it.
                operacaook = app.OperacaoPecaServico(operacao, tipo, empresa, revenda, contato, rowSol.AsInteger("NRO_SOLICITACAO"), nroLancamento, kit, 0, quantidade, "", desSolicitacao, pctDesconto, valorDesconto, aplicaDesconto, 0, 0, 0, 0);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // on ui thread
                        if(app.ut.IsFinishing()) return;

                        progress.setVisibility(View.GONE);
                        // On failure, the application's last error message is shown and the list
                        // is not reloaded.
                        if(operacaook == false)
                            app.ut.MensagemAviso(app.getMensagemErro());
                        else{
                            // Deleting the solicitation closes the screen; any other successful
                            // operation reloads the items and fades out the options panel.
                            if(operacao.equals("E") && tipo.equals("SOL"))
                                RemoverTela();
                            else
                            {
                                AtualizaItens();
                                EscondeFiltro();
                            }
                        }
                    }
                });
            }
        };
        Thread thread = new Thread(r);
        thread.start();
    }
    /**
     * Written by OperacaoItem's worker thread and read by the runnable it posts to the main
     * looper.
     */
    private boolean operacaook;

    // ATUALIZA ITENS
    public void AtualizaItens(){

        // Runs on the calling thread and changes views, so it is called from the constructor, from
        // posted main-looper runnables and from the discount callback.
        SQLiteDatabase bdLocal = DataBase.getInstance(app.ctx, app.configApp.DominioLogin, app.Modulo).getWritableDatabase();
        DBLocalOperacoes db = new DBLocalOperacoes(bdLocal);

        String sql = "select ID, DES_SOLICITACAO from OFI_SOLICITACAO " +
                "  where EMPRESA = " + rowSol.AsInteger("EMPRESA") +
                "  and REVENDA = " + rowSol.AsInteger("REVENDA") +
                "  and CONTATO = " + rowSol.AsInteger("CONTATO") +
                "  and NRO_SOLICITACAO = " + rowSol.AsInteger("NRO_SOLICITACAO");
        ERPDataTable solicitacaoTab = db.BuscaDados(this.app.ctx, sql);
        // Expects at least one row to match the solicitation keys, because get(0) is read without
        // a check.
        String DesSolicitacao = solicitacaoTab.get(0).AsString("DES_SOLICITACAO");
        // ID is read as a Double, so it is written into the SQL below as a decimal, for example
        // 12.0.
        Double IdSolicitacao = solicitacaoTab.get(0).AsFloat("ID");
        lblSolicitacao.setText(DesSolicitacao);
        lblSolicitacao2.setText(DesSolicitacao);

        sql = "select * from OFI_SOLICITACAO_ITEM " +
                " where ID_SOLICITACAO = " + IdSolicitacao +
                " order by ID";
        ERPDataTable itensTab = db.BuscaDados(this.app.ctx, sql);

        // OUTRAS SOLICITACOES (TOTAL)
        sql = "select sum(VAL_TOTAL) from OFI_SOLICITACAO_ITEM " +
                " where ID_SOLICITACAO <> " + IdSolicitacao +
                " and ID_SOLICITACAO in (select ID from OFI_SOLICITACAO " +
                "                         where EMPRESA = " + rowSol.AsInteger("EMPRESA") +
                "                         and REVENDA = " + rowSol.AsInteger("REVENDA") +
                "                         and CONTATO = " + rowSol.AsInteger("CONTATO") + ")";
        // Holds the total of the items in the same customer's other solicitations, which
        // BuscaDadosParcela receives together with this solicitation's total.
        double valorOutras = db.ExecutaSQLDouble(sql);

        // Both containers are cleared first, so repeated calls rebuild the list instead of adding
        // duplicate rows.
        slItensSemScroll.removeAllViews();
        slItensComScroll.removeAllViews();
        TotalSolicitacao = 0;
        TotalDesconto = 0;
        for(ERPDataTable.ERPDataRow row : itensTab.Rows){

            TotalSolicitacao += row.AsFloat("VAL_TOTAL");
            TotalDesconto += row.AsFloat("VAL_DESCONTO");
            SolicitacaoDadosItem sdi = new SolicitacaoDadosItem(app, row, modoEdicao);
            sdi.listener = new Constantes.RowSelectedListener() {
                @Override
                public void onRowSelected(ERPDataTable.ERPDataRow tag, String text) {
                    // Item taps are ignored when editing is blocked; otherwise they open the
                    // options panel for that row.
                    if(bloquearEdicao)
                        return;
                    Sdi_OnTouched(tag);
                }
            };
            if(modoEdicao){
                slItensComScroll.addView(sdi.content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.WRAP_CONTENT));
            }else{
                slItensSemScroll.addView(sdi.content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.WRAP_CONTENT));
            }

        }

        // The "no records" views are shown only when the item query returned no rows.
        if(itensTab.Count() > 0){
            semRegistros1.setVisibility(View.GONE);
            semRegistros2.setVisibility(View.GONE);
        }else{
            semRegistros1.setVisibility(View.VISIBLE);
            semRegistros2.setVisibility(View.VISIBLE);
        }

        // BuscaDadosParcela returns the installment count and installment value shown in the form
        // "Nx value".
        Geral.TParcela parcela = app.ut.BuscaDadosParcela(parcelas, TotalSolicitacao, app.Configuracoes.ValorParcelaMinima, valorOutras);
        lblParcela.setText(parcela.Quantidade + "x " + app.ut.FormatCurrency(parcela.ValorParcela));
        lblParcela2.setText(parcela.Quantidade + "x " +  app.ut.FormatCurrency(parcela.ValorParcela));
        lblTotal.setText("R$ " + app.ut.FormatCurrency(TotalSolicitacao));
        lblTotal2.setText("R$ " + app.ut.FormatCurrency(TotalSolicitacao));
        if(TotalDesconto > 0){
            // The original total is the net total plus the discount; for example, a net total of
            // 90 and a discount of 10 give 100 and 100 - (90/100)*100 = 10%.
            double totalSemDesconto = TotalSolicitacao + TotalDesconto;
            double pctDesconto = 100 - ((TotalSolicitacao / totalSemDesconto) * 100);
            panelDesconto.setVisibility(View.VISIBLE);
            panelDesconto2.setVisibility(View.VISIBLE);
            lblValorOriginal.setVisibility(View.VISIBLE);
            lblValorOriginal2.setVisibility(View.VISIBLE);
            lblDesconto.setText(app.ut.RoundUpValueIntStr(pctDesconto) + "%");
            lblDesconto2.setText(app.ut.RoundUpValueIntStr(pctDesconto) + "%");
            lblValorOriginal.setText(app.ut.FormatCurrency(totalSemDesconto));
            lblValorOriginal2.setText(app.ut.FormatCurrency(totalSemDesconto));
        }else{
            panelDesconto.setVisibility(View.GONE);
            panelDesconto2.setVisibility(View.GONE);
            lblValorOriginal.setVisibility(View.GONE);
            lblValorOriginal2.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the whole-solicitation discount screen and reloads the items once it is confirmed.
     */
    private void Handle_aplicaDesconto(){
        if(bloquearEdicao)
            return;

        // The screen is allowed if at least one of the two configured percentages is positive; the
        // per-type check is left to that screen.
        if(this.app.Configuracoes.PctDescontoPeca <= 0 && this.app.Configuracoes.PctDescontoServico <= 0){
            app.ut.MensagemAviso("Desconto não autorizado.");
            return;
        }
        DescontoPecaServico desconto = new DescontoPecaServico(app, empresa, revenda, contato, rowSol.AsInteger("NRO_SOLICITACAO"));
        desconto.OnConfirma = new Constantes.OnBtnOk() {
            @Override
            public void onSelected(Object value, String text) {
                onConfirmaDesconto();
            }
        };
        desconto.Show();
    }
    private void onConfirmaDesconto(){
        AtualizaItens();
    }

    // AUX
    private ERPDataTable.ERPDataRow selectedRow;
    /**
     * Fades the options panel out over 250 ms, and after a matching 250 ms wait on a worker thread
     * sets it to GONE on the main looper; it does nothing if the panel is already GONE.
     */
    private void EscondeFiltro() {

        if(this.opcoesFiltro.getVisibility() == View.GONE){
            // nao esta visivel
            return;
        }

        final Looper mainLooper = Looper.getMainLooper();
        final Handler handler = new Handler(mainLooper);
        opcoesFiltro.animate().alpha(0).setDuration(250);

        Runnable r = new Runnable()
        {
            public void run()
            {
                SystemClock.sleep(250);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // on ui thread
                        if(app.ut.IsFinishing()) return;
                        opcoesFiltro.setVisibility(View.GONE);
                    }
                });
            }
        };
        Thread thread = new Thread(r);
        thread.start();

    }
    /**
     * Stores the touched row for the kit, delete, change and discount handlers, shows a non-edit
     * copy of it in slDadosItem, and fades the options panel in over 250 ms.
     */
    private void Sdi_OnTouched(ERPDataTable.ERPDataRow row) {

        selectedRow = row;
        if(row.AsInteger("KIT") > 0){
            slKit.setVisibility(View.VISIBLE);
        }else{
            slKit.setVisibility(View.GONE);
        }
        // The detail area is cleared first, so only the last touched item is shown.
        slDadosItem.removeAllViews();
        SolicitacaoDadosItem sdi = new SolicitacaoDadosItem(app, selectedRow, false);
        slDadosItem.addView(sdi.content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.WRAP_CONTENT));
        // Alpha is set to 0 before the panel is made visible, so the fade starts from transparent.
        opcoesFiltro.setAlpha(0);
        opcoesFiltro.setVisibility(View.VISIBLE);
        opcoesFiltro.animate().alpha(1).setDuration(250);
    }
    private void HandleVoltar() {
        RemoverTela();
    }
    /**
     * Notifies listener first, then fades the view out over 100 ms and removes it from gridParent
     * when the animation ends.
     */
    private void RemoverTela() {
        if(this.listener != null)
        {
            this.listener.onSelected(null, "");
        }
        content.animate().alpha(0).setDuration(100).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                gridParent.removeView(content);
            }
        });
    }
    /**
     * Adds content to gridParent filling it and fades it in over 100 ms; call it once per
     * instance, as it adds the same view each time.
     */
    public void Show(){
        content.setAlpha(0);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        gridParent.addView(content, params);
        content.animate().alpha(1).setDuration(100).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animando = false;
            }
        });

        // inclusao
        if(abrirInclusao){
            // Opening inclusion right away lets Handle_itemTapped(true) open the edit copy
            // directly on the inclusion screen.
            IncluiItemAtendimento("P");
        }
    }

}
