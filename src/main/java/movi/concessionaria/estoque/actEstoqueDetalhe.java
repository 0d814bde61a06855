/*
 * Shows the details of one stock vehicle, picked by the intent extras, and lets the user favourite
 * it, share it or start a negotiation chat about it. onCreate wires the views and buttons, then
 * BuscaDetalheVeiculo loads the vehicle into dtDadosVeiculo on a worker thread and fills the
 * screen on the main thread. Favouriting is recorded locally first through the Aplicacao helper
 * and then sent remotely in the background. Negotiating checks that a CPF is registered and asks
 * for confirmation. GeraLeadDMS then builds a message from row 0, creates a chat through
 * app.ChatNovo and opens actChatConversa.
 */
package movi.concessionaria.estoque;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import concessionaria.R;

import java.util.ArrayList;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.Utils;
import movi.componentes.bdconcessionaria.DataBase;
import movi.componentes.bdutils.DBLocalOperacoes;
import movi.componentes.bdutils.ERPDataTable;
import movi.componentes.classes.ExtendedActivity;
import movi.componentes.gallery.FotoCarouselItem;
import movi.componentes.gallery.FotosCarousel;
import movi.componentes.objetos.PanelTopo;
import movi.componentes.telas.AtivarCadastro;
import movi.componentes.telas.TelaPergunta;
import movi.concessionaria.chat.actChatConversa;

public class actEstoqueDetalhe extends ExtendedActivity {

    /**
     * Filled by BuscaDetalheVeiculo; the share button, the negotiate button and GeraLeadDMS all
     * read row 0, so the two buttons return early while Count() is still 0.
     */
    private ERPDataTable dtDadosVeiculo;
    private int idEmpresaGrupo;
    private String placa;
    private long idVeiculo;
    private TextView lblDesMarca;
    private TextView lblDesModelo;
    private TextView lblDesVersao;
    private TextView txtlayEstoqueDetalheNovoUsado;
    private TextView txtlayEstoqueDetalheOpcionais;
    private ImageView imgFavorito;
    private TextView txtlayEstoqueDetalheNomeLoja;
    private TextView txtlayEstoqueDetalhePlaca;
    private TextView txtlayEstoqueDetalheVeiculo;
    private RelativeLayout gridParent;
    /**
     * Written on the worker thread in GeraLeadDMS and read only inside the runnable it posts to
     * the main thread.
     */
    private Geral.TChatNovoResultado resultadoChat;
    private Aplicacao app;
    /**
     * Set on the worker thread in BuscaDetalheVeiculo and read afterwards on the main thread in
     * the posted runnable.
     */
    private boolean operacaook;
    private View progress;
    private Handler handlerNegociacao;
    /**
     * Built on the main thread in GeraLeadDMS, then used both in the DMS contact description and
     * as the MENSAGEM extra for the chat screen.
     */
    private String mensagemNegociacao = "";
    /**
     * Set by GeraLeadDMS to 2 for a vehicle whose NOVO_USADO is "N" and to 3 otherwise, then
     * passed to app.ChatNovo.
     */
    private int tipoDepto = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_estoque_detalhe);

        // Created before any listener or data table, because the click guards, the database access
        // and dtDadosVeiculo all go through app.
        app = new Aplicacao(this, Geral.TModuloApp.Concessionaria);

        txtlayEstoqueDetalheNovoUsado = (TextView) findViewById(R.id.layEstoqueDetalheNovoUsado);
        txtlayEstoqueDetalhePlaca = (TextView) findViewById(R.id.layEstoqueDetalhePlaca);
        txtlayEstoqueDetalheNomeLoja = (TextView) findViewById(R.id.layEstoqueDetalheNomeLoja);
        txtlayEstoqueDetalheVeiculo = (TextView) findViewById(R.id.layEstoqueDetalheVeiculo);
        txtlayEstoqueDetalheOpcionais = (TextView) findViewById(R.id.layEstoqueDetalheOpcionais);
        gridParent = (RelativeLayout) findViewById(R.id.gridParent);
        imgFavorito = (ImageView) findViewById(R.id.imgFavorito);
        lblDesMarca = (TextView) findViewById(R.id.lblDesMarca);
        lblDesModelo = (TextView) findViewById(R.id.lblDesModelo);
        lblDesVersao = (TextView) findViewById(R.id.lblDesVersao);

        progress = findViewById(R.id.layProgressOverlay);
        // The overlay starts hidden and is shown only while a background load or chat creation is
        // running.
        progress.setVisibility(View.GONE);

        // The three extras identify the vehicle for app.BuscaDadosEstoque; missing int and long
        // extras read as 0 under Bundle's defaults.
        Bundle bundle = getIntent().getExtras();
        placa = bundle.getString("PLACA");
        idEmpresaGrupo = bundle.getInt("ID_EMPRESA_GRUPO");
        idVeiculo = bundle.getLong("ID_VEICULO");

        dtDadosVeiculo = new ERPDataTable(app.ctx, app.Modulo);

        // Negotiation is ignored until the vehicle data has loaded, because GeraLeadDMS reads row
        // 0 without checking the count.
        findViewById(R.id.layEstoqueDetalhelnBotoes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("btnNegociar"))
                    return;
                if (dtDadosVeiculo.Count() == 0)
                    return;
                btnNegociarClick();
            }
        });

        // Toggles the favourite: an existing VEI_INTERESSE row for this vehicle means it is
        // already favourited, so "E" is sent; no row sends "I".
        findViewById(R.id.slFavorito).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("favorito", 300))
                    return;

                app.ut.ToqueFeedback();

                // The same local query drives AtualizaInteresse, so the icon and this decision
                // always read the same table state.
                SQLiteDatabase db = DataBase.getInstance(app.ctx, app.configApp.DominioLogin, app.Modulo).getWritableDatabase();
                DBLocalOperacoes dbOper = new DBLocalOperacoes(db);
                if (!Utils.StringEmpty(dbOper.ExecutaSQLString("select ID from VEI_INTERESSE where ID_ESTOQUE = " + idVeiculo))) {
                    GravaInteresse(idVeiculo, "E");
                } else {
                    GravaInteresse(idVeiculo, "I");
                }
            }
        });

        // Closing the top panel simply finishes the activity.
        PanelTopo panelTopo = new PanelTopo(this, "Detalhes do Veículo", app);
        panelTopo.closeListener = new Constantes.OnBtnCancel() {
            @Override
            public void onSelected(Object object, String message) {
                finish();
            }
        };

        // Shares the root layout view with the model description and the vehicle code; nothing
        // happens before the data has loaded.
        panelTopo.btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("btnsettings"))
                    return;
                if (dtDadosVeiculo.Count() == 0)
                    return;
                ERPDataTable.ERPDataRow row = dtDadosVeiculo.get(0);
                View view = findViewById(componentes.R.id.layout);
                app.ut.ShareView(view,
                        row.AsString("DES_MODELO_2"),
                        row.AsString("VEICULO"), row.AsString("VEICULO"));
            }
        });
        // The settings slot of the top panel is reused as a share button by swapping its icon and
        // making it visible.
        panelTopo.imgSettings.setImageResource(R.drawable.ic_share_2);
        panelTopo.btnSettings.setVisibility(View.VISIBLE);

        // The favourite icon is set from local data at once, while the vehicle details arrive
        // asynchronously afterwards.
        AtualizaInteresse();
        BuscaDetalheVeiculo();
    }

    /**
     * Picks the on or off icon from whether VEI_INTERESSE has a row for idVeiculo, then plays a
     * short bounce: it scales to 1.2 over 150 ms and back to 1 over another 150 ms.
     */
    private void AtualizaInteresse() {
        SQLiteDatabase db = DataBase.getInstance(app.ctx, app.configApp.DominioLogin, app.Modulo).getWritableDatabase();
        DBLocalOperacoes dbOper = new DBLocalOperacoes(db);
        if (!Utils.StringEmpty(dbOper.ExecutaSQLString("select ID from VEI_INTERESSE where ID_ESTOQUE = " + idVeiculo))) {
            imgFavorito.setImageResource(componentes.R.drawable.ic_favorite_on_2);
        } else {
            imgFavorito.setImageResource(componentes.R.drawable.ic_favorite_off_2);
        }
        //efeito de zoom no botão favoritar
        imgFavorito.animate().scaleX(1.2f).setDuration(150).scaleY(1.2f).setDuration(150)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The listener is cleared before the shrink animation starts. The view's
                        // animator keeps its listener, so otherwise the end of the shrink would
                        // start another shrink on every pass.
                        imgFavorito.animate().setListener(null);
                        imgFavorito.animate().scaleX(1f).setDuration(150).scaleY(1f).setDuration(150);
                    }
                });
    }

    /**
     * Records the change locally first, so that AtualizaInteresse flips the icon immediately, then
     * sends it to the server on a worker thread. A failure only produces a toast, and nothing here
     * restores the previous icon.
     */
    private void GravaInteresse(final long idEstoquePadrao,  final String tipo) {
        app.OperacaoInteresseTemp(idEstoquePadrao, tipo);
        AtualizaInteresse();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread because it is a remote call; the client id is widened
                // to long for the call's signature.
                final boolean operacaoOk = app.OperacaoInteresse(tipo, (long) app.Configuracoes.IdClienteUsuario, idEstoquePadrao);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!operacaoOk) {
                            // Skips the toast when the activity is already closing, since the
                            // remote call can outlast the screen.
                            if (app.ut.IsFinishing())
                                return;
                            app.ut.MensagemToast("Não foi possível atualizar o interesse do veículo", false);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 1016 also closes this screen.
        if (requestCode == 1016) {
            finish();
        }
    }

    /**
     * Precondition: dtDadosVeiculo holds at least one row, which both callers ensure through the
     * Count() guard on the negotiate button. The message and tipoDepto are prepared on the main
     * thread before the worker starts.
     */
    private void GeraLeadDMS() {
        ERPDataTable.ERPDataRow row = dtDadosVeiculo.get(0);
        if (row.AsString("NOVO_USADO").equals("N")){
            tipoDepto = 2;
        } else {
            tipoDepto = 3;
        }

        // The plate line is added only when a plate came in through the intent, not from the
        // loaded row.
        String strPlaca = "";
        if (!Utils.StringEmpty(placa)) {
            strPlaca = "\n- Placa: " + placa;
        }

        String strPreco = "";
        // The price line is added only when the column has a value above zero, so "consult price"
        // vehicles carry no price in the message.
        if (row.GetValue("PRECO_VENDA") != null && row.AsFloat("PRECO_VENDA") > 0) {
            strPreco = "\n- Preço: " + app.ut.FormatCurrency(row.AsFloat("PRECO_VENDA"));
        }

        // For example, code 123, plate ABC1234, MODELO X, DES_MODELO_2 Y, VERSAO Z and years
        // 2020/2021 give "Veículo Selecionado: ", then "- Código: 123", "- Placa: ABC1234", "-
        // Modelo: X/Y Z" and "- Ano/Modelo: 2020/2021" on separate lines, followed by the price
        // line when present and a final "- Novo." or "- Seminovo." line.
        mensagemNegociacao = "Veículo Selecionado: \n- Código: " + row.AsString("VEICULO") + strPlaca +
                "\n- Modelo: " + row.AsString("MODELO") +"/"+row.AsString("DES_MODELO_2") +" "+row.AsString("VERSAO")+
                "\n- Ano/Modelo: " + row.AsString("ANO_FABRICACAO") + "/" + row.AsString("ANO_MODELO") +
                strPreco;
        if (row.AsString("NOVO_USADO").equals("N")) {
            mensagemNegociacao = mensagemNegociacao + "\n- Novo.";
        } else {
            mensagemNegociacao = mensagemNegociacao + "\n- Seminovo.";
        }

        // The handler is bound to the main looper so that the result is handled on the UI thread,
        // and the overlay blocks the screen while the chat is being created.
        handlerNegociacao = new Handler(Looper.getMainLooper());
        progress.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // buscar o id da empresa do DMS
                SQLiteDatabase db = DataBase.getInstance(app.ctx, app.configApp.DominioLogin, app.Modulo).getWritableDatabase();
                DBLocalOperacoes dbOperacoes = new DBLocalOperacoes(db);
                // The preferred company's local GER_EMPRESA row supplies the DMS company and
                // dealership codes. Without that row no chat is requested.
                ERPDataTable dtEmpresa = dbOperacoes.BuscaDados(app.ctx, "select * from GER_EMPRESA where ID_ARQUIVO = " + app.Configuracoes.IdEmpresaPreferencia);
                if (dtEmpresa.Count() > 0) {
                    // The request combines the DMS codes, the user's DMS client id, the built
                    // message and the vehicle fields from row 0, with fixed values for contact
                    // direction "P" and contact origin "V".
                    Geral.TIncluiAtendimentoDMS p = new Geral.TIncluiAtendimentoDMS();
                    ERPDataTable.ERPDataRow row = dtDadosVeiculo.get(0);
                    p.Empresa = dtEmpresa.Rows.get(0).AsInteger("EMPRESA_DMS");
                    p.Revenda = dtEmpresa.Rows.get(0).AsInteger("REVENDA_DMS");
                    p.Cliente = app.Configuracoes.IdClienteDMS;
                    p.AtivoPassivo = "P";
                    p.DescricaoContato = "ATENDIMENTO VEÍCULOS VIA APP - " + mensagemNegociacao;
                    p.Modelo = row.AsString("MODELO");
                    p.NovoUsado = row.AsString("NOVO_USADO");
                    p.OrigemContato = "V";
                    p.OrigemIntegracao = false;
                    p.Preco = row.AsFloat("PRECO_VENDA");
                    p.Veiculo = row.AsString("VEICULO");
                    p.DesModelo = row.AsString("DES_MODELO_2") + " " + row.AsString("VERSAO");
                    p.Placa = placa;
                    p.IdUsuario = app.Configuracoes.IdUsuario;
                    p.NomeMarca = row.AsString("NOME_MARCA");
                    p.Marca = row.AsString("MARCA");
                    // The result is stored in the shared field so that the posted runnable can
                    // read it once the worker has finished.
                    resultadoChat = app.ChatNovo(0, app.Configuracoes.IdEmpresaPreferencia, "Negociação de Veículos", -1, tipoDepto, 0, app.Configuracoes.IdClienteUsuario, p, false);
                } else {
                    // A missing company produces a synthetic error result, so the main-thread step
                    // below handles it like any other failure, and the case is also written to the
                    // app log.
                    resultadoChat = new Geral.TChatNovoResultado();
                    resultadoChat.Erro = true;
                    resultadoChat.MensagemErro = "Não foi possível localizar empresa padrão.";
                    app.GravaLog("Não foi possível localizar empresa padrão. - actEstoqueDetalhe - idUsuario:" + app.Configuracoes.IdUsuario);
                }
                handlerNegociacao.post(new Runnable() {
                    @Override
                    public void run() {
                        // Does nothing if the activity is closing; otherwise it hides the overlay
                        // and shows either the error text or the new conversation.
                        if (app.ut.IsFinishing())
                            return;
                        progress.setVisibility(View.GONE);
                        if (resultadoChat.Erro) {
                            app.ut.MensagemAviso(resultadoChat.MensagemErro);
                        } else {
                            //abre tela de conversa
                            Intent intent = new Intent(app.ctx, actChatConversa.class);
                            // The chat screen receives the created chat id and the same message
                            // that was sent as the lead description.
                            intent.putExtra("ID_CHAT", resultadoChat.IdChat);
                            intent.putExtra("MENSAGEM", mensagemNegociacao);
                            startActivityForResult(intent, Constantes.DEMAIS_TELAS);
                        }
                    }
                });
            }
        }).start();
    }

    // Ação do botão Negociar
    public void btnNegociarClick() {
        // Without a registered CPF, the registration screen is shown instead and the flow stops
        // here.
        if (!app.PossuiCPFCadastrado()) {
            AtivarCadastro ativarCadastro = new AtivarCadastro(app);
            ativarCadastro.Show();
            return;
        }
        // Reloads the stored configuration, so that GeraLeadDMS reads the current
        // app.Configuracoes values such as the preferred company and client ids.
        app.CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);

        // The lead is generated only when the user confirms this dialog; cancelling does nothing.
        TelaPergunta form = new TelaPergunta(app, "Confirma interesse no veículo?");
        form.btnOklistener = new Constantes.OnBtnOk() {
            @Override
            public void onSelected(Object object, String message) {
                GeraLeadDMS();
            }
        };
        form.Show();
    }

    /**
     * Shows the overlay, fills dtDadosVeiculo on a worker thread, then fills every detail view
     * from row 0 on the main thread.
     */
    private void BuscaDetalheVeiculo() {
        progress.setVisibility(View.VISIBLE);
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                operacaook = app.BuscaDadosEstoque(dtDadosVeiculo, idEmpresaGrupo, placa, idVeiculo);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (app.ut.IsFinishing()) return;
                        progress.setVisibility(View.GONE);
                        // A failed fetch shows the app's error message; a successful but empty
                        // fetch means the vehicle is gone. In both cases the screen finishes when
                        // the message is confirmed.
                        if (!operacaook || dtDadosVeiculo.Count() == 0) {
                            //se ocorrer algum erro ao buscar, finaliza
                            Constantes.OnBtnOk event = new Constantes.OnBtnOk() {
                                @Override
                                public void onSelected(Object object, String message) {
                                    finish();
                                }
                            };
                            if (!operacaook)
                                app.ut.MensagemAviso(app.getMensagemErro(), event);
                            else
                                app.ut.MensagemAviso("Veículo não está mais disponível para consulta.", event);
                            return;
                        }

                        ERPDataTable.ERPDataRow row = dtDadosVeiculo.Rows.get(0);
                        ImageView imgLayEstoqueDetalheSemFoto = (ImageView) findViewById(R.id.layEstoqueDetalheSemFoto);
                        TextView txtlayEstoqueDetalheAnoModelo = (TextView) findViewById(R.id.layEstoqueDetalheAnoModelo);
                        TextView txtlayEstoqueDetalheKm = (TextView) findViewById(R.id.layEstoqueDetalheKm);
                        TextView txtlayEstoqueDetalheCor = (TextView) findViewById(R.id.layEstoqueDetalheCor);
                        TextView txtlayEstoqueDetalhePreco = (TextView) findViewById(R.id.layEstoqueDetalhePreco);
                        //##### FOTO #####
                        String strUrls = row.AsString("LISTA_URL_V2");
                        if (!Utils.StringEmpty(strUrls)) {
                            // INVISIBLE keeps the placeholder's space in the layout while hiding
                            // it behind the carousel.
                            imgLayEstoqueDetalheSemFoto.setVisibility(View.INVISIBLE);
                            String[] urls = strUrls.split(",");

                            ArrayList<FotoCarouselItem> listFotos = new ArrayList<FotoCarouselItem>();
                            int countUrls = -1;
                            for (String url : urls) {
                                countUrls++;
                                FotoCarouselItem item = new FotoCarouselItem();
                                item.Position = countUrls;
                                item.Url = url;
                                item.Caption = "";
                                item.Tipo = "E";
                                listFotos.add(item);
                            }

                            FotosCarousel carousel = new FotosCarousel(app, listFotos);
                            LinearLayout slCarousel = (LinearLayout) findViewById(R.id.slCarousel);
                            // The carousel fills the container in both directions.
                            slCarousel.addView(carousel.content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        }

                        lblDesMarca.setText(row.AsString("NOME_MARCA"));
                        // With a version, model and version are shown separately; without one, the
                        // whole model description moves into the version label and the model label
                        // is blanked.
                        if (!Utils.StringEmpty(row.AsString("VERSAO"))) {
                            //caso preencha o campo de versão traz as duas informações separadas
                            lblDesModelo.setText(row.AsString("DES_MODELO_2"));
                            lblDesVersao.setText(row.AsString("VERSAO"));
                        } else {
                            //se não preencher a versão traz a descrição completa do modelo no campo de versão
                            lblDesModelo.setText("");
                            lblDesVersao.setText(row.AsString("DES_MODELO_2"));
                        }
                        txtlayEstoqueDetalheAnoModelo.setText(row.AsString("ANO_FABRICACAO") + "/" + row.AsString("ANO_MODELO"));
                        txtlayEstoqueDetalheNomeLoja.setText(row.AsString("NOME_EMPRESA"));

                        //kilometragem
                        if (!Utils.StringEmpty(row.AsString("QUILOMETRAGEM"))) {
                            txtlayEstoqueDetalheKm.setText(app.ut.FormatThousandSeparator(row.AsInteger("QUILOMETRAGEM")) + " km");
                        } else {
                            txtlayEstoqueDetalheKm.setText("0 km");
                        }
                        txtlayEstoqueDetalheCor.setText(row.AsString("DES_COR"));
                        // A price of zero or less, including an absent one read as 0, shows
                        // "CONSULTE PREÇO" instead of a currency value.
                        if (row.AsFloat("PRECO_VENDA") <= 0) {
                            txtlayEstoqueDetalhePreco.setText("CONSULTE PREÇO");
                        } else {
                            txtlayEstoqueDetalhePreco.setText("R$ " + app.ut.FormatCurrency(row.AsFloat("PRECO_VENDA")));
                        }
                        // Only "N" counts as new; any other value, including an empty one, is
                        // shown as SEMINOVO, matching GeraLeadDMS.
                        if (row.AsString("NOVO_USADO").equals("N")) {
                            txtlayEstoqueDetalheNovoUsado.setText("NOVO");
                        } else {
                            txtlayEstoqueDetalheNovoUsado.setText("SEMINOVO");
                        }

                        // Starts as "Sem Placa" when the row has no plate. A 7-character plate
                        // gets a hyphen after its third character, so "ABC1234" shows as
                        // "ABC-1234"; other lengths are shown unchanged.
                        String strPlaca = "Sem Placa";
                        if (!Utils.StringEmpty(row.AsString("PLACA"))) {
                            strPlaca = row.AsString("PLACA");
                            if (strPlaca.length() == 7) {
                                strPlaca = strPlaca.substring(0, 3) + "-" + strPlaca.substring(3);
                            }
                        }
                        txtlayEstoqueDetalhePlaca.setText(strPlaca);
                        TextView layEstoqueDetalheCombustivel = (TextView) findViewById(R.id.layEstoqueDetalheCombustivel);
                        layEstoqueDetalheCombustivel.setText(row.AsString("DES_COMBUSTIVEL"));
                        txtlayEstoqueDetalheVeiculo.setText(row.AsString("VEICULO"));
                        // An empty options field shows a fixed placeholder; otherwise the options
                        // list follows a heading line.
                        if (Utils.StringEmpty(row.AsString("OPCIONAIS"))) {
                            txtlayEstoqueDetalheOpcionais.setText("OPCIONAIS ---");
                        } else {
                            txtlayEstoqueDetalheOpcionais.setText("Opcionais \n" + row.AsString("OPCIONAIS"));
                        }
                    }
                });
            }
        }).start();
    }
}
