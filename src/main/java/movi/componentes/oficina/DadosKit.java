/*
 * Shows a service kit's details in a popup: its title and type, each part or labor item with price
 * and quantity, the kit total and an installment summary. When not in view-only mode, it lets the
 * user confirm the kit. The constructor inflates the layout and wires the back key, cancel, header
 * and confirm handlers. It then starts loading the kit on a worker thread, and the results are
 * applied on the main thread through a Handler. Both background operations share the progress
 * overlay and the operacaook flag. Every close path goes through RemoverTela, which dismisses the
 * window that Show creates.
 */
package movi.componentes.oficina;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import movi.componentes.classes.PopupFadeSpeed;
import movi.componentes.classes.StatusBarColorStack;
import movi.componentes.inicializacao;
import movi.componentes.objetos.ExtendedPopupWindow;

public class DadosKit 
{
    /**
     * Root view of the inflated layout; Show hands it to the popup window as its content.
     */
    public View                 content;
    /**
     * Called with two empty strings only after the confirm operation succeeds; it may stay null,
     * and then nothing is notified.
     */
    public Constantes.OnBtnOk   listener;

    private Aplicacao           app;
    private ExtendedPopupWindow popupWindow;
    private View                progress;
    /**
     * Result flag shared by both background operations; each worker thread writes it before
     * posting the runnable that reads it.
     */
    private boolean             operacaook;
    private TextView            lblTitulo;
    private TextView            lblTipo;
    private LinearLayout        slItens;
    private TextView            lblPrecoTotal;
    private TextView            lblPreco;
    /**
     * Kit header data; only row 0 is read, for the title, kit code and type.
     */
    private ERPDataTable        dtKitCapa;
    /**
     * One row per kit item; each row becomes one line of slItens.
     */
    private ERPDataTable        dtKitItens;
    private int                 empresa;
    private int                 revenda;
    private long                contato;
    private int                 nroSolicitacao;
    private int                 codigo;
    private String              tipoServico;
    private int                 cliente;
    /**
     * Installment count passed unchanged to BuscaDadosParcela when the installment label is built.
     */
    private int                 parcelas;
    /**
     * View-only mode: cancel is hidden, and confirm becomes a "Voltar" button that just closes the
     * screen.
     */
    private boolean             apenasConsulta;

    public DadosKit(Aplicacao app,
                    int empresa,
                    int revenda,
                    long contato,
                    int nroSolicitacao,
                    int codigo,
                    String tipoServico,
                    int cliente,
                    int parcelas,
                    boolean apenasConsulta)
    {
        this.app            = app;
        this.empresa        = empresa;
        this.revenda        = revenda;
        this.contato        = contato;
        this.nroSolicitacao = nroSolicitacao;
        this.codigo         = codigo;
        this.tipoServico    = tipoServico;
        this.cliente        = cliente;
        this.parcelas       = parcelas;
        this.apenasConsulta = apenasConsulta;
        // The cast requires app.ctx to be an Activity. Inflating with a null parent means the
        // root's layout params come from whoever attaches it later.
        this.content        = ((Activity) app.ctx).getLayoutInflater().inflate(R.layout.lay_dados_kit, null);

        // The view must hold focus for the key listener below to receive the back key.
        this.content.setFocusableInTouchMode(true);
        this.content.requestFocus();
        this.content.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event)
            {
                // Reacting only on ACTION_UP closes the screen once per press, not on both the
                // down and up events. Returning true consumes the key so it doesn't also reach the
                // Activity.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
                {
                    DadosKit.this.RemoverTela();
                    return true;
                }

                return false;
            }
        });

        Button btnConfirmar = (Button) this.content.findViewById(R.id.btnConfirmar);
        // When the configured action-button background is white, the button switches to the black
        // drawable so it stays visible. If the configured text color is also black, the text is
        // forced to white so it remains readable on that drawable.
        if ( this.app.ctx.getResources().getString(R.string.botao_acao_background_colorS).equals("#FFFFFF") )
        {
            btnConfirmar.setBackgroundResource(R.drawable.botao_acao_black);
            if (this.app.ctx.getResources().getString(R.string.botao_acao_text_colorS).equals("#000000")) {
                btnConfirmar.setTextColor(Color.parseColor("#FFFFFF"));
            }
        }

        // Hidden until a load or confirm operation shows it.
        this.progress = this.content.findViewById(R.id.layProgressOverlay);
        this.progress.setVisibility(View.GONE);

        this.lblTitulo      = this.content.findViewById(R.id.lblTitulo);
        this.lblTipo        = this.content.findViewById(R.id.lblTipo);
        this.slItens        = this.content.findViewById(R.id.slItens);
        this.lblPrecoTotal  = this.content.findViewById(R.id.lblPrecoTotal);
        this.lblPreco       = this.content.findViewById(R.id.lblPreco);

        Button btnCancelar = (Button) this.content.findViewById(R.id.btnCancelar);
        btnCancelar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // ValidClick returning false drops the click. The cancel button and the header
                // share the "fechar" key.
                if ( !app.ValidClick("fechar") ) return;

                RemoverTela();
            }
        });

        // Tapping the header bar closes the screen, the same as cancel.
        RelativeLayout grdLabelTop = this.content.findViewById(R.id.grdLabelTop);
        grdLabelTop.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if ( !app.ValidClick("fechar") ) return;

                RemoverTela();
            }
        });

        // Pushes the header below the status bar by its height; with a height of zero or less the
        // layout margin is left untouched.
        int alturaStatusBar = this.app.ut.getStatusBarHeight();
        if( alturaStatusBar > 0 )
        {
            RelativeLayout.LayoutParams mlyLabelTop = ( RelativeLayout.LayoutParams ) grdLabelTop.getLayoutParams();
            mlyLabelTop.setMargins( 0, alturaStatusBar, 0, 0 );
        }


        btnConfirmar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if ( !app.ValidClick("btnConfirmar") ) return;

                // In view-only mode, confirm only closes the screen and never calls the save
                // operation.
                if ( apenasConsulta )
                {
                    RemoverTela();
                    return;
                }

                OperacaoPecaServico();
            }
        });

        if ( this.apenasConsulta )
        {
            btnCancelar.setVisibility(View.GONE);
            btnConfirmar.setText("Voltar");
        }
        else
        {
            btnCancelar.setVisibility(View.VISIBLE);
            btnConfirmar.setText("Confirmar");
        }

        // Loading starts from the constructor, so it can finish before or after Show has created
        // the popup.
        this.BuscaDadosKit();
    }

    /**
     * Saves the kit through app.OperacaoPecaServico on a worker thread and returns to the main
     * thread to report the outcome.
     */
    private void OperacaoPecaServico()
    {
        progress.setVisibility(View.VISIBLE);
        final Handler handler = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Passes the fixed codes "I" and "K", the context keys and the kit code, with
                // zeros, empty strings and false for every other argument.
                operacaook = app.OperacaoPecaServico("I", "K", DadosKit.this.empresa, DadosKit.this.revenda, DadosKit.this.contato, DadosKit.this.nroSolicitacao, 0, DadosKit.this.codigo, 0, 0, "", "", 0, 0, false, 0, 0, 0, 0);

                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // If the Activity is finishing, the result is dropped without touching the
                        // views.
                        if ( app.ut.IsFinishing() )
                        {
                            return;
                        }

                        progress.setVisibility(View.GONE);
                        if ( !operacaook )
                        {
                            // On failure the screen stays open and shows the message from
                            // app.getMensagemErro, so the user can retry.
                            app.ut.MensagemAviso(app.getMensagemErro());
                        }
                        else
                        {
                            // The screen is closed first, then the listener is told that the kit
                            // was added.
                            RemoverTela();

                            if ( DadosKit.this.listener != null )
                            {
                                DadosKit.this.listener.onSelected("", "");
                            }
                        }
                    }
                });
            }
        });
        thread.start();
    }
    /**
     * Loads the kit header and items on a worker thread, then builds the item list, total and
     * installment label on the main thread.
     */
    private void BuscaDadosKit()
    {
        progress.setVisibility(View.VISIBLE);
        final Handler handler = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Both tables are created on the worker thread and assigned to fields that the
                // posted runnable reads after BuscaDadosKit has filled them.
                dtKitCapa = new ERPDataTable(DadosKit.this.app.ctx, app.Modulo);
                dtKitItens = new ERPDataTable(DadosKit.this.app.ctx, app.Modulo);

                operacaook = app.BuscaDadosKit(dtKitCapa, dtKitItens, empresa, revenda, contato, nroSolicitacao, codigo, tipoServico, cliente);

                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if ( app.ut.IsFinishing() )
                        {
                            return;
                        }

                        progress.setVisibility(View.GONE);
                        if ( !operacaook )
                        {
                            app.ut.MensagemAviso(app.getMensagemErro());
                        }
                        else
                        {

                            // This assumes a successful load returns at least one header row;
                            // lblTipo shows kit code and type joined by a dash.
                            lblTitulo.setText( dtKitCapa.get(0).AsString("DES_KIT") );
                            lblTipo.setText( dtKitCapa.get(0).AsString("KIT") +"-"+ dtKitCapa.get(0).AsString("TIPO") );

                            // Sizes are converted from dp to pixels once and reused for every row:
                            // a 1 dp divider, 2 dp vertical spacing, 5 dp horizontal padding, a 20
                            // dp right margin and a 32 dp icon.
                            int linhaH = app.ut.UnitDPtoInt(1);
                            int padraoV = app.ut.UnitDPtoInt(2);
                            int padraoH = app.ut.UnitDPtoInt(5);
                            int lmargin = app.ut.UnitDPtoInt(20);
                            int iconeW = app.ut.UnitDPtoInt(32);

                            // Clears previous rows so the list is rebuilt from scratch each time.
                            slItens.removeAllViews();

                            int linhaCont = 0;
                            double TotPreco = 0;

                            // Each item becomes a horizontal row: an icon on the left, then a
                            // column holding the description and the price line.
                            for ( ERPDataTable.ERPDataRow dr: dtKitItens.Rows )
                            {
                                linhaCont++;

                                LinearLayout.LayoutParams mllReg = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                mllReg.setMargins(0,padraoV,0, padraoV );

                                LinearLayout llReg = new LinearLayout( app.ctx );
                                llReg.setLayoutParams( mllReg );
                                llReg.setOrientation( LinearLayout.HORIZONTAL );
                                llReg.setWeightSum( 1.0f );

                                LinearLayout.LayoutParams mlIcone = new LinearLayout.LayoutParams( iconeW, iconeW );
                                mlIcone.gravity = Gravity.CENTER_VERTICAL;
                                mlIcone.setMargins( padraoH, 0, 0, 0 );

                                ImageView imgIcone = new ImageView( app.ctx );
                                imgIcone.setLayoutParams( mlIcone );

                                // Controle de peça e serviços
                                String DesUMedida;
                                // Only TIPO "P" gets the tire icon and the " Un." unit; every
                                // other type gets the mechanic icon and " Hr.".
                                if ( dr.AsString("TIPO").equals("P") )
                                {
                                    imgIcone.setImageResource( R.drawable.ic_pneu );
                                    DesUMedida = " Un.";
                                }
                                else
                                {
                                    imgIcone.setImageResource( R.drawable.ic_mecanico_2 );
                                    DesUMedida = " Hr.";
                                }

                                llReg.addView( imgIcone, mlIcone );

                                // Zero width with weight 1 makes the text column take all the
                                // width the icon leaves.
                                LinearLayout.LayoutParams mllTxts = new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.WRAP_CONTENT );
                                mllTxts.weight = 1.0f;
                                mllTxts.setMargins( padraoH, 0, padraoH, 0 );
                                mllTxts.gravity = Gravity.CENTER_VERTICAL;

                                LinearLayout llTxts = new LinearLayout( app.ctx );
                                llTxts.setOrientation( LinearLayout.VERTICAL );

                                llReg.addView( llTxts, mllTxts );

                                LinearLayout.LayoutParams mlDescricao = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );

                                TextView lblDescricao = new TextView(app.ctx);
                                lblDescricao.setEllipsize( TextUtils.TruncateAt.END );
                                lblDescricao.setMaxLines( 1 );
                                app.FonteBold( lblDescricao, 16 );
                                lblDescricao.setTextColor( Color.parseColor("#000000") );
                                lblDescricao.setText( dr.AsString("CODIGO") +" - "+ dr.AsString("DES_ITEM_ESTOQUE") );

                                llTxts.addView( lblDescricao, mlDescricao );


                                RelativeLayout.LayoutParams mrlVlrTot = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT );

                                RelativeLayout rlVlrTot = new RelativeLayout( app.ctx );
                                llTxts.addView( rlVlrTot, mrlVlrTot );

                                TextView lblUnitario = new TextView(app.ctx);
                                app.FonteNormal( lblUnitario, 14 );
                                lblUnitario.setTextColor( Color.parseColor("#000000"));
                                // Unit line, for example "R$ 150,00 x 2,00 Un.", depending on what
                                // FormatCurrency produces.
                                lblUnitario.setText( "R$ " + app.ut.FormatCurrency( dr.AsFloat("PRECO").doubleValue() ) +" x "+ app.ut.FormatCurrency( dr.AsFloat("QUANTIDADE").doubleValue() ) + DesUMedida );
                                rlVlrTot.addView( lblUnitario );

                                // Quantidade X Preço = Total
                                double VlPro = dr.AsFloat("QUANTIDADE") * dr.AsFloat("PRECO");

                                // For example, items of 2 × 150.00 and 1.5 × 80.00 add 300.00 and
                                // 120.00, giving a kit total of 420.00.
                                TotPreco += VlPro;

                                RelativeLayout.LayoutParams mlTotPro = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
                                mlTotPro.setMargins(0,0, lmargin ,0);
                                // The item total sits at the right edge of the line, held 20 dp
                                // away from it by lmargin.
                                mlTotPro.addRule(RelativeLayout.ALIGN_PARENT_RIGHT );
                                mlTotPro.addRule(RelativeLayout.ALIGN_PARENT_END);

                                TextView lblTotReg = new TextView(app.ctx);
                                app.FonteNormal( lblTotReg, 14 );
                                lblTotReg.setTextColor( Color.parseColor("#3b832f"));

                                lblTotReg.setText( "Total R$ " + app.ut.FormatCurrency( VlPro ) );

                                // When unit prices are hidden, both the unit line and the item
                                // total disappear, but the item still counts toward TotPreco and
                                // the overall total.
                                if ( !app.Configuracoes.OrcamentoMostraUnitario )
                                {
                                    lblUnitario.setVisibility( View.GONE );
                                    lblTotReg.setVisibility( View.GONE );
                                }

                                rlVlrTot.addView( lblTotReg, mlTotPro );


                                slItens.addView( llReg, mllReg );

                                // Dividers go only between rows: with 3 items, rows 1 and 2 get
                                // one after them and row 3 does not.
                                if ( linhaCont < dtKitItens.Count() )
                                {
                                    LinearLayout.LayoutParams mlDivisor = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, linhaH );
                                    mlDivisor.setMargins( padraoH, padraoV, padraoH, padraoV );

                                    LinearLayout llDivisor = new LinearLayout(app.ctx);
                                    llDivisor.setBackgroundColor( Color.LTGRAY );
                                    slItens.addView( llDivisor, mlDivisor );
                                }
                            }

                            lblPrecoTotal.setText( "R$ " + app.ut.FormatCurrency( TotPreco ) );

                            // Controle de parcelas
                            SQLiteDatabase db = null;
                            DBLocalOperacoes dbop = null;

                            // Opens the local SQLite database for the login domain and module to
                            // read values already saved on this device.
                            db = DataBase.getInstance(DadosKit.this.app.ctx, DadosKit.this.app.configApp.DominioLogin, DadosKit.this.app.Modulo).getWritableDatabase();
                            dbop = new DBLocalOperacoes( db );

                            // Sums VAL_TOTAL across the items of every local solicitation for this
                            // empresa, revenda and contato, not only the current nroSolicitacao.
                            // The numeric keys are concatenated directly into the SQL text.
                            double VlPecas = dbop.ExecutaSQLDouble("select sum(VAL_TOTAL) from OFI_SOLICITACAO_ITEM "
                                                            + " where ID_SOLICITACAO in (select ID from OFI_SOLICITACAO "
                                                            + "                         where EMPRESA = "+ DadosKit.this.empresa
                                                            + "                         and REVENDA = "+ DadosKit.this.revenda
                                                            + "                         and CONTATO = "+ DadosKit.this.contato +")");

                            // Installments come from the configured count, the kit total, the
                            // minimum installment value and the summed parts value. The label then
                            // reads as the quantity, an "x" and the installment value.
                            Geral.TParcela tParcela = app.ut.BuscaDadosParcela( DadosKit.this.parcelas, TotPreco, app.Configuracoes.ValorParcelaMinima, VlPecas );
                            lblPreco.setText( tParcela.Quantidade +"x "+ app.ut.FormatCurrency(tParcela.ValorParcela) );
                        }
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Closes the screen by dismissing the window created in Show; every close path depends on Show
     * having run first.
     */
    private void RemoverTela()
    {
        this.popupWindow.Dismiss();
    }

    /**
     * Builds the ExtendedPopupWindow around content, with the white-title status bar style, the
     * application's current status color and a 200 fade, tagged "DadosKit".
     */
    public void Show()
    {
        inicializacao globalVariable = (inicializacao) app.ctx.getApplicationContext();
        this.popupWindow = new ExtendedPopupWindow(this.app.ctx, this.app.ut, this.content, StatusBarColorStack.WhiteTitle, globalVariable.getStatusColor(), false, PopupFadeSpeed.Fade200,"DadosKit",null);
    }
}
