/*
 * Shows a popup for adding one service to a local schedule list, which is kept as rows in GER_TEMP
 * with TIPO 'AGENDA'. The constructor inflates the layout, wires the back key, confirm and note
 * handlers, shows the description and price, and reads the company row from the local database. If
 * a package list was given, BuscaKits runs the search on a worker thread and builds one
 * CardapioKit card per result on the main thread; picking a card updates kitSelecionado and preco.
 * Confirming deletes any earlier row for the same service and periodic flag, inserts a new row,
 * calls OnSelecionado and closes the popup. Show must run first, because it creates the
 * popupWindow that RemoverTela dismisses.
 */
package movi.componentes.oficina;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import componentes.R;

import java.util.ArrayList;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Utils;
import movi.componentes.bdconcessionaria.DataBase;
import movi.componentes.bdutils.DBLocalOperacoes;
import movi.componentes.bdutils.ERPDataTable;
import movi.componentes.classes.ExtendedActivity;
import movi.componentes.classes.PopupFadeSpeed;
import movi.componentes.classes.StatusBarColorStack;
import movi.componentes.inicializacao;
import movi.componentes.objetos.ExtendedPopupWindow;
import movi.componentes.objetos.PanelTopo;

public class CardapioAgendamentoItem
{
	// VARIAVEIS GLOBAIS
	private Aplicacao app;
	/**
	 * Written to CAMPO_4; GravarServico uses it, together with the periodic flag, to find and
	 * replace an earlier row for the same service.
	 */
	private int idServico;
	private String descricao;
	/**
	 * Chooses CAMPO_3 '1' or '0'; when true, confirming first removes every other periodic AGENDA
	 * row.
	 */
	private boolean periodico;
	private String listaKit;
	/**
	 * Written to NUMERO_1 of the saved row.
	 */
	private double tempo;
	private String tipoServico;
	/**
	 * Starts as the constructor price; it is overwritten by the selected package's price and, when
	 * above zero, is prefixed to CAMPO_2.
	 */
	private double preco;
	private String km;
	private String maodeobra;

	private ExtendedPopupWindow popupWindow;

	/**
	 * Set on the worker thread in BuscaKits and read only inside the runnable it posts to the main
	 * thread.
	 */
	private boolean operacaook;
	private ArrayList<CardapioKit> kits = new ArrayList<CardapioKit>();
	private ERPDataTable dtRevenda;
	private ERPDataTable dtItens;
	private int empresa;
	private int revenda;
	/**
	 * ITEM_ESTOQUE of the chosen package; 0 means none chosen, and CAMPO_5 is written only when it
	 * is above 0.
	 */
	private int kitSelecionado = 0;
	private boolean telaCriada = false;

	//--- ELEMENTOS DE TELA
	private View content;
	private HorizontalScrollView scrollKit;
	private LinearLayout slKit;
	private EditText edtObservacao;
	private View progress;

	//--- LISTENERS
	public Constantes.OnBtnOk OnSelecionado;

	public CardapioAgendamentoItem(Aplicacao appDMS, String servico, boolean Periodico, int id, String kit, double Tempo, String TipoServico, double Preco, String Km, String MaoDeObra)
	{
		//--- DEFINE O DMS
		app = appDMS;

		//--- INICIALIZA VARIAVEIS
		descricao = servico;
		periodico = Periodico;
		idServico = id;
		listaKit = kit;
		tempo = Tempo;
		tipoServico = TipoServico;
		preco = Preco;
		km = Km;
		maodeobra = MaoDeObra;

		//--- INICIALIZA A TELA
		content = ((Activity) app.ctx).getLayoutInflater().inflate(R.layout.lay_cardapio_agendamento_item, null);
		// The content view has to be focusable and focused to receive key events, so the back-key
		// listener below can fire.
		content.setFocusableInTouchMode(true);
		content.requestFocus();
		content.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Reacting only on ACTION_UP closes once per press; returning true consumes the
				// key.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
				{
					RemoverTela();

					return true;
				}
				return false;
			}
		});

		Button btnConfirmar = (Button)content.findViewById(R.id.btnConfirmar);

		// When the theme's action button background is white, the black drawable is used instead,
		// and black text is switched to white so the label stays readable.
		if (app.ctx.getResources().getString(R.string.botao_acao_background_colorS).equals("#FFFFFF")) {
			btnConfirmar.setBackgroundResource(R.drawable.botao_acao_black);
			if (app.ctx.getResources().getString(R.string.botao_acao_text_colorS).equals("#000000"))
				btnConfirmar.setTextColor(Color.parseColor("#FFFFFF"));
		}

		edtObservacao = (EditText)content.findViewById(R.id.edtObservacao);
		// While the note field has focus it gets the key events, so it needs its own back handler
		// to close the screen.
		edtObservacao.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
				{
					RemoverTela();

					return true;
				}
				return false;
			}
		});
		edtObservacao.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// The keyboard's Done action confirms directly and skips the ValidClick check used
				// by the button.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					BtnConfirmar_Clicked();
					handled = true;
				}
				return handled;
			}
		});

		PanelTopo tlTopo = new PanelTopo(content, "Adicionar Serviço", app);
		tlTopo.closeListener = new Constantes.OnBtnCancel() {
			@Override
			public void onSelected(Object sender,String origem)
			{
				RemoverTela();
			}
		};
		tlTopo.AlterarCores(Color.parseColor("#000000"),0);

		//--- CRIA ELEMENTOS DE TELA
		progress = content.findViewById(R.id.layProgressOverlay);
		progress.setVisibility(View.GONE);
		scrollKit = (HorizontalScrollView)content.findViewById(R.id.scrollKit);
		slKit = (LinearLayout)content.findViewById(R.id.slKit);
		scrollKit.setVisibility(View.GONE);

		//--- INICIALIZA DADOS SERVICO
		TextView lblDescricao = (TextView)content.findViewById(R.id.lblDescricao);
		// Each hyphen becomes a line break, so "Revisao-Completa" is shown on two lines.
		String descServico = descricao.replace("-","\n");
		lblDescricao.setText(descServico);
		if (app.ut.IsEqual(app.Configuracoes.TipoConcessionaria, "M")) {
			ImageView imgFundo = (ImageView) content.findViewById(R.id.imgTopo);
			imgFundo.setImageResource(R.drawable.fundo_bike_service);
		}
		//--- EXIBE O PRECO
		TextView lblPreco = ((TextView)content.findViewById(R.id.lblPreco));
		// A price of zero or less hides the label.
		if (preco > 0) {
			lblPreco.setVisibility(View.VISIBLE);
			lblPreco.setText("R$ " + app.ut.FormatCurrency(preco));
		}
		else
			lblPreco.setVisibility(View.GONE);

		//--- EVENTOS
		content.findViewById(R.id.btnConfirmar).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Returns early when app.ValidClick rejects the click for this key.
				if (!app.ValidClick("btnConfirmar"))
					return;

				BtnConfirmar_Clicked();
			}
		});
		content.findViewById(R.id.lblObservacao).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!app.ValidClick("lblObservacao"))
					return;

				app.ut.ShowKeyboardFromView(edtObservacao);
			}
		});

		//--- CARREGA LOCAL
		SQLiteDatabase db = DataBase.getInstance(app.ctx,app.configApp.DominioLogin,app.Modulo).getWritableDatabase();
		DBLocalOperacoes dbLocal = new DBLocalOperacoes(db);

		//--- CARREGA DADOS DA REVENDA
		dtRevenda = dbLocal.BuscaDados(app.ctx,"select * from GER_EMPRESA where ID_ARQUIVO = " + app.Configuracoes.IdEmpresaPreferencia);

		//--- INICIALIZA OS KITS
		if (!Utils.StringEmpty(listaKit))
			BuscaKits();
	}
	/**
	 * Shows the progress overlay, runs the package search off the main thread, then posts the UI
	 * update back to the main looper.
	 */
	private void BuscaKits() {
		progress.setVisibility(View.VISIBLE);

		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				//--- CARREGA DADOS DA REVENDA
				ERPDataTable.ERPDataRow rowRevenda = dtRevenda.get(0);
				empresa = rowRevenda.AsInteger("EMPRESA_DMS");
				revenda = rowRevenda.AsInteger("REVENDA_DMS");

				//--- BUSCA OS PACOTES
				dtItens = new ERPDataTable(app.ctx, app.Modulo);
				// Searches type "K" filtered by listaKit into dtItens; false means failure, and
				// the posted runnable shows app.getMensagemErro and closes.
				operacaook = app.BuscaPecaServico(dtItens, "K", "", empresa, revenda, 0, 0, listaKit, "", 0);
				//--- AGUARDA A TELA SER AUTORIZADA PARA FUNCIONAR
				ExtendedActivity act = (ExtendedActivity) app.ctx;
				// Polls up to 500 times at 10 ms each, about 5 seconds, for the activity to become
				// active, and continues even if it never does.
				for (int i = 0; i < 500; i++) {
					if (act.getActivityActive()) {
						telaCriada = true;

						break;
					} else
						SystemClock.sleep(10);
				}

				handler.post(new Runnable() {
					@Override
					public void run() {
						// Skips all view updates when the screen is finishing.
						if (app.ut.IsFinishing())
							return;

						progress.setVisibility(View.GONE);
						if (!operacaook) {
							app.ut.MensagemAviso(app.getMensagemErro());
							RemoverTela();
						} else {
							//--- ATUALIZA DADOS DA TELA
							kits.clear();
							if (dtItens.Count() > 0) {
								scrollKit.setVisibility(View.VISIBLE);

								for (ERPDataTable.ERPDataRow row : dtItens.Rows) {
									// Only with exactly one row is that row preselected, taking
									// kitSelecionado and preco from it and creating the card
									// marked; with two or more rows none is chosen, and confirming
									// requires a pick.
									boolean primeiroPacote = (dtItens.Count() == 1);
									//--- SE HOUVER UM UNICO PACOTE, JA O SELECIONA
									if (primeiroPacote) {
										kitSelecionado = row.AsInteger("ITEM_ESTOQUE");
										preco = row.AsFloat("PRECO");
									}

									//--- CRIA O PACOTE
									CardapioKit kit = new CardapioKit(app, row.AsInteger("EMPRESA"), revenda, row.AsInteger("ITEM_ESTOQUE"), row.AsInteger("KIT_ESTRELAS"), row.AsFloat("PRECO"), primeiroPacote, row.AsInteger("QTD_PARCELAS"), row.AsString("DES_MOBILE"), row.AsString("KIT_TITULO"), row.AsString("KIT_SUBTITULO"), row.AsFloat("VALOR_PARCELAS"));
									kits.add(kit);
									kit.OnSelected = new Constantes.OnBtnOk() {
										@Override
										public void onSelected(Object sender, String origem) {
											// sender is the Kit id boxed by CardapioKit; only the
											// card with a matching id is marked, and preco takes
											// that card's price.
											kitSelecionado = (Integer)sender;
											for (CardapioKit k : kits) {
												boolean ok = k.Kit == kitSelecionado;
												k.AtualizaMarcado(ok);
												if (ok)
													preco = k.Preco;
											}
										}
									};
									slKit.addView(kit.content);
								}

								//--- SE TIVER APENAS UM PACOTE, CENTRALIZA NA TELA
								if (dtItens.Count() == 1) {
									// The cast relies on slKit sitting inside a FrameLayout.
									FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) slKit.getLayoutParams();
									params.gravity = Gravity.CENTER_HORIZONTAL;
								}

								//--- EFETUA O SCROLL PARA A ULTIMA OPCAO
								final Handler handler = new Handler(Looper.getMainLooper());
								// Waits 250 ms on another thread before scrolling, so the layout
								// can take in the new cards and slKit.getWidth reaches the last
								// one.
								new Thread(new Runnable() {
									@Override
									public void run() {
										SystemClock.sleep(250);
										handler.post(new Runnable() {
											@Override
											public void run() {
												if (app.ut.IsFinishing())
													return;

												scrollKit.smoothScrollTo(slKit.getWidth(),0);
											}
										});
									}
								}).start();
							}
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Blocks only when there are two or more packages and none is chosen; with one package it is
	 * already preselected, and with none, kitSelecionado 0 is accepted.
	 */
	private void BtnConfirmar_Clicked()
	{
        //--- VERIFICA SE TODAS AS INFORMACOES FORAM INFORMADAS
        if (kits.size() > 1 && kitSelecionado == 0) {
			app.ut.MensagemAviso("Selecione um pacote para continuar.");
			return;
		}

        //--- OCULTA O TECLADO
		app.ut.HideKeyboardFromView(edtObservacao);

		//--- SE FOR PERIODICO, EXCLUI O PERIODICO EXISTENTE
		if (periodico) {
			SQLiteDatabase db = DataBase.getInstance(app.ctx, app.configApp.DominioLogin, app.Modulo).getWritableDatabase();
			DBLocalOperacoes dbLocal = new DBLocalOperacoes(db);
			//--- VERIFICA SE EXISTE
			String periodoExiste = dbLocal.ExecutaSQLString("select ID from GER_TEMP where TIPO = 'AGENDA' and CAMPO_3 = '1'");

			//--- SE EXISTIR, EXCLUI
			if (!Utils.StringEmpty(periodoExiste))
				ExcluiPeriodicoExistente();

			//--- GRAVA O PERIODICO
			GravarServico();
		}
		else {
			//--- GRAVA O SERVICO
			GravarServico();
		}
	}
	/**
	 * Deletes every periodic AGENDA row, whatever its service, so only the one about to be written
	 * remains.
	 */
	private void ExcluiPeriodicoExistente() {
		SQLiteDatabase db = DataBase.getInstance(app.ctx, app.configApp.DominioLogin, app.Modulo).getWritableDatabase();
		DBLocalOperacoes dbLocal = new DBLocalOperacoes(db);
		//--- EXECUTA EXCLUSAO
		dbLocal.ExecutaComando("delete from GER_TEMP where TIPO = 'AGENDA' and CAMPO_3 = '1'");
	}
	/**
	 * Deletes, then inserts, so a service has at most one row per periodic flag; for example, id
	 * 12, not periodic, deletes rows with CAMPO_4 '12' and CAMPO_3 '0'.
	 */
	private void GravarServico() {
		SQLiteDatabase db = DataBase.getInstance(app.ctx,app.configApp.DominioLogin,app.Modulo).getWritableDatabase();
		DBLocalOperacoes dbLocal = new DBLocalOperacoes(db);

		//--- REMOVE O SERVICO JA GRAVADO
		String comandoExclusao = "delete from GER_TEMP where TIPO = 'AGENDA' and CAMPO_4 = '"+idServico+"'";
		if (periodico)
			comandoExclusao += " and CAMPO_3 = '1' ";
		else
			comandoExclusao += " and CAMPO_3 = '0' ";
		dbLocal.ExecutaComando(comandoExclusao);

		// Builds "R$ " plus the formatted price plus a space, followed by the note; if the price
		// is zero or less, only the note is kept.
		String servicoDescricao = "";
		if (preco > 0)
			servicoDescricao += "R$ "+app.ut.FormatCurrency(preco) + " ";
		servicoDescricao += edtObservacao.getText().toString();

		//--- INICIA A GRAVACAO DO AGENDAMENTO
		ContentValues valores = new ContentValues();
		valores.put("TIPO","AGENDA");
		valores.put("CAMPO_1",descricao);
		valores.put("CAMPO_2",servicoDescricao);
		if (periodico)
			valores.put("CAMPO_3","1");
		else
			valores.put("CAMPO_3","0");
		valores.put("CAMPO_4",idServico);
		// CAMPO_5 and CAMPO_6 are left out of the insert when there is no package or the service
		// type is empty.
		if (kitSelecionado > 0)
			valores.put("CAMPO_5",kitSelecionado);
		if (!Utils.StringEmpty(tipoServico))
			valores.put("CAMPO_6",tipoServico);
		valores.put("CAMPO_7",km);
		valores.put("CAMPO_8",maodeobra);
		valores.put("NUMERO_1",tempo);
		dbLocal.Insert("GER_TEMP",valores);

		//--- SALVA E FECHA A TELA
		OnSelecionado.onSelected(null,null);
		RemoverTela();
	}

	//--- UTIL ---------------------------------------------------------------------------------------------------------
	private void RemoverTela()
	{
		//--- OCULTA O TECLADO
		app.ut.HideSoftKeyBoard();
		//--- FINALIZA A TELA
		popupWindow.Dismiss();
	}

	//--- INICIA A TELA ------------------------------------------------------------------------------------------------
	public void Show() {
		//--- SEM PACOTES, ABRE O TECLADO NA OBSERVACAO
		Constantes.OnBtnOk OnDismissPopup = new Constantes.OnBtnOk() {
			@Override
			public void onSelected(Object sender, String origem) {
				// The keyboard opens on the note field only when no package list was given.
				if (Utils.StringEmpty(listaKit))
					app.ut.ShowKeyboardFromView(edtObservacao);
			}
		};

		// This local shadows the field, so this.app is written wherever the Aplicacao instance is
		// meant.
		inicializacao app = (inicializacao)this.app.ctx.getApplicationContext();
		// Assigns popupWindow, which RemoverTela dismisses, so every close path depends on Show
		// having run.
		popupWindow = new ExtendedPopupWindow(this.app.ctx, this.app.ut, content, StatusBarColorStack.BlackTitle, app.getStatusColor(),false, PopupFadeSpeed.Fade200,"CardapioAgendamentoItem",OnDismissPopup);
	}
}
