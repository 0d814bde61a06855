/*
 * Shows the maintenance items that can be booked for one vehicle and books a workshop appointment
 * for the ones the user picks. onCreate reads the vehicle and customer from the intent extras,
 * clears the GER_TEMP rows of type 'AGENDA' and calls BuscaDados. BuscaDados loads the chassis
 * data on a worker thread, then builds the menu (AtualizaPacotes) and the chosen-items list
 * (AtualizaSolicitacoes) on the main thread. Those GER_TEMP rows hold the shared selection:
 * AtualizaSolicitacoes reads them into dtSolItens and AgendarServico sums their NUMERO_1 as the
 * duration. Booking runs AgendarServico, then a date picker, then a time picker, then
 * GravaAgendamento, which sends the request off the main thread.
 */
package movi.componentes.oficina;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import componentes.R;

import java.util.ArrayList;
import java.util.Date;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.agenda.SelecaoData;
import movi.componentes.agenda.SelecaoHorarioVendedor;
import movi.componentes.bdconcessionaria.DataBase;
import movi.componentes.bdutils.DBLocalOperacoes;
import movi.componentes.bdutils.ERPDataTable;
import movi.componentes.classes.ExtendedActivity;
import movi.componentes.classes.StatusBarColorStack;
import movi.componentes.objetos.PanelTopo;

public class actCardapioAgendamento extends ExtendedActivity {
	//region Variáveis
	private Aplicacao app;
	/**
	 * Second application object, built with the DMS service location; the database, the top panel
	 * and the click check go through it, while the chassis lookup and the booking call go through
	 * app.
	 */
	private Aplicacao appDMS;
	/**
	 * Revision plans for the vehicle, filled on the BuscaDados worker thread; it stays empty when
	 * the lookup fails or returns no field group.
	 */
	private ERPDataTable dtPeriodicos;
	private ERPDataTable dtServicos;
	/**
	 * Snapshot of the chosen items (GER_TEMP rows of type 'AGENDA'), reloaded by every
	 * AtualizaSolicitacoes call; AgendarServico will not go on while it has no rows.
	 */
	private ERPDataTable dtSolItens;
	/**
	 * Written on the BuscaDados worker thread; its IdFicha is later passed to the time picker and
	 * to the booking call.
	 */
	private Geral.TMobBuscaDadosChassiResultado dadosChassi;
	private String chassi;
	private long cliente;
	private double idCliente;
	/**
	 * empresaSel, revendaSel and dataSel are set only by the date picker listener in
	 * AgendarServico and read by GravaAgendamento, so they hold values only after a date has been
	 * picked.
	 */
	private int empresaSel;
	private int revendaSel;
	private SelecaoHorarioVendedor telaHorario;
	private Date dataSel;


	private TextView lblDesModelo;
	private TextView lblChassi;
	private TextView lblPlaca;
	private TextView lblAgendarServico;
	private LinearLayout slScroll;
	private HorizontalScrollView scroll;
	/**
	 * Row that receives the next menu cards; AddGrupo replaces it for each new group, so a card
	 * must be added after its group's header to land under it.
	 */
	private LinearLayout slScrollContent;
	private LinearLayout slItens;
	private RelativeLayout gridParent;
	private View progress;
	private ImageView imgArrow;
	private int idEmpresaGrupo;
	private LinearLayout slAgendar;
	//endregion

	//region onCreate
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//region Inicializa
		setContentView(R.layout.lay_cardapio_agendamento);
		setStatusBarColor(StatusBarColorStack.WhiteTitle);
		Bundle e = getIntent().getExtras();
		// Ordinal into Geral.TModuloApp, used to build both Aplicacao instances.
		int tipoModulo = e.getInt("TIPO_MODULO");

		this.app = new Aplicacao(this, Geral.TModuloApp.values()[tipoModulo]);
		this.appDMS = new Aplicacao(this, Geral.TModuloApp.values()[tipoModulo], Geral.TTipoLocalServicos.LOCAL_DMS);

		this.cliente = e.getLong("CLIENTE");
		this.idCliente = e.getDouble("ID_CLIENTE");
		this.idEmpresaGrupo = e.getInt("ID_EMPRESA_GRUPO");
		this.chassi = e.getString("CHASSI");
		//endregion

		//region gridParent
		gridParent = findViewById(R.id.gridParent);

		PanelTopo panelTopo = new PanelTopo(gridParent, "Seleção de Serviços", appDMS);
		panelTopo.closeListener = new Constantes.OnBtnCancel() {
			@Override
			public void onSelected(Object Sender, String Texto) {
				finish();
			}
		};

		panelTopo.AlterarCores(Color.parseColor("#ffffff"),0);
		//endregion

		//region componentes
		this.lblDesModelo = findViewById(R.id.lblDesModelo);
		this.lblChassi = findViewById(R.id.lblChassi);
		this.lblPlaca = findViewById(R.id.lblPlaca);
		this.slScroll = findViewById(R.id.slScroll);
		this.lblAgendarServico = findViewById(R.id.lblAgendarServico);
		this.slItens = findViewById(R.id.slItens);
		// The chosen-items list and the arrow stay hidden until AtualizaSolicitacoes finds at
		// least one item.
		this.slItens.setVisibility(View.GONE);
		this.imgArrow = findViewById(R.id.imgArrow);
		this.imgArrow.setVisibility(View.GONE);
		this.slAgendar = findViewById(R.id.slAgendar);
		// Gray marks the booking bar as inactive; AtualizaSolicitacoes turns it green once items
		// exist and back to gray when none remain.
		this.slAgendar.setBackgroundColor(Color.parseColor("#666666"));
		this.slAgendar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!appDMS.ValidClick("slagendar")) {
					return;
				}

				AgendarServico();
			}
		});
		//endregion

		//region progress
		this.progress = findViewById(R.id.layProgressOverlay);
		this.progress.setVisibility(View.GONE);
		//endregion

		//region Busca Dados Iniciais
		DataBase db = DataBase.getInstance(appDMS.ctx, appDMS.configApp.DominioLogin, appDMS.Modulo);
		SQLiteDatabase dtb = db.getWritableDatabase();
		DBLocalOperacoes dbLocal = new DBLocalOperacoes(dtb);

		// Removes any selection left in GER_TEMP from an earlier visit, so the list and the
		// duration sum start from nothing.
		dbLocal.ExecutaComando("delete from GER_TEMP where TIPO = 'AGENDA'");

		BuscaDados();
		//endregion
	}
	//endregion

	//region GravaAgendamento
	private void GravaAgendamento( final Geral.TMobBlocoHorario horaSel) {
		//region GravaAgendamento
		this.progress.setVisibility(View.VISIBLE);

		final Handler handler = new Handler(Looper.getMainLooper());
		final Thread t = new Thread(new Runnable() {
			public void run() {
				//region variaveis
				DataBase db = DataBase.getInstance(appDMS.ctx, appDMS.configApp.DominioLogin, appDMS.Modulo);
				SQLiteDatabase dtb = db.getWritableDatabase();
				DBLocalOperacoes dbLocal = new DBLocalOperacoes(dtb);
				//endregion

				//region Busca Empresa
				String sql = "select * from GER_EMPRESA where EMPRESA_DMS = " + empresaSel + " and REVENDA_DMS = " + revendaSel + " and ID_EMPRESA_GRUPO = " + idEmpresaGrupo;
				final ERPDataTable dtEmpresa = dbLocal.BuscaDados(app.ctx, sql);
				String dataStr = appDMS.ut.dateToString(dataSel, "dd/MM/yyyy");
				// The chosen day, formatted as dd/MM/yyyy, is joined with the slot times, which
				// must therefore be HH:mm:ss; a slot with HoraIni 08:00:00 and HoraFim 09:30:00
				// gives a start and an end on that same day.
				final Date dataInicial = appDMS.ut.StringToDate(dataStr + " " + horaSel.HoraIni, "dd/MM/yyyy HH:mm:ss");
				final Date dataFinal = appDMS.ut.StringToDate(dataStr + " " + horaSel.HoraFim, "dd/MM/yyyy HH:mm:ss");
				final Geral.TResposta respostaAgendamento = app.IncluiAgendamentoDMS(empresaSel, revendaSel, horaSel.CodigoCliente, horaSel.Index, (int)horaSel.Contato,
						dataInicial, dataFinal, "AGENDAMENTO VIA APLICATIVO", cliente, chassi, idCliente, dtEmpresa.get(0).AsInteger("ID_ARQUIVO"), dadosChassi.Dados.IdFicha);
				//endregion

				handler.post(new Runnable() {
					public void run() {
						// Skips all UI work once the screen is already closing.
						if (app.ut.IsFinishing()) { return; }

						// Only the error path hides the overlay; on success it stays up until the
						// confirmation closes the screen.
						if (respostaAgendamento.Erro) {
							progress.setVisibility(View.GONE);
							app.ut.MensagemAviso(respostaAgendamento.MensagemErro);
						} else {
							Constantes.OnBtnOk okAgendamento = new Constantes.OnBtnOk() {
								@Override
								public void onSelected(Object Sender, String Texto) {
									Intent intent = new Intent();
									// Returns RESULT_OK to the caller and closes, then opens
									// actDadosAtendimento with the company, the dealer and the id
									// returned by the booking as CONTATO.
									setResult(RESULT_OK, intent);
									finish();
									Intent it = new Intent(app.ctx, actDadosAtendimento.class);
									it.putExtra("TIPO_MODULO", appDMS.Modulo.ordinal());
									it.putExtra("EMPRESA", empresaSel);
									it.putExtra("REVENDA", revendaSel);
									it.putExtra("CONTATO", (long) respostaAgendamento.IdResposta);
									((Activity)appDMS.ctx).startActivityForResult(it, Constantes.DEMAIS_TELAS);
								}
							};
							app.ut.MensagemConfirmacao("Agendamento realizado com sucesso.\n\nVocê será notificado próximo do horário agendado.\n\nPara consultar os dados do agendamento, acesse o menu <Agendar Serviço>.", okAgendamento);
						}
					}
				});
			}
		});

		t.start();
		//endregion
	}
	//endregion

	//region AgendarServico
	private void AgendarServico() {
		// With nothing chosen there is no duration to book, so the flow stops with a warning.
		if (dtSolItens.Count()==0) {
			appDMS.ut.MensagemAviso("Selecione um serviço para continuar.");
			return;
		}

		final SelecaoData selData = new SelecaoData(app,true, appDMS.Configuracoes.IdEmpresaPreferencia,  true);
		selData.listener = new Constantes.DateSelectedListener() {
			@Override
			public void onSelected(String data, int idEmpresaGrupo, int empresa, int revenda) {
				empresaSel = empresa;
				revendaSel = revenda;
				dataSel = app.ut.StringToDate(data, "dd/MM/yyyy");

				DataBase db = DataBase.getInstance(appDMS.ctx, appDMS.configApp.DominioLogin, appDMS.Modulo);
				SQLiteDatabase dtb = db.getWritableDatabase();
				DBLocalOperacoes dbLocal = new DBLocalOperacoes(dtb);

				// The duration handed to the time picker is the sum of NUMERO_1 over all chosen
				// items.
				double duracao = dbLocal.ExecutaSQLDouble("select sum(NUMERO_1) from GER_TEMP where TIPO = 'AGENDA'");
				telaHorario = new SelecaoHorarioVendedor(app, appDMS, idEmpresaGrupo, empresaSel, revendaSel, dataSel, duracao, dadosChassi.Dados.IdFicha);
				telaHorario.OnHorarioSelecionado = new Constantes.DataSelectedObject() {
					@Override
					public void onSelected(Object horaSelObject, String texto) {
						// The time picker exists only inside the date listener, so both pickers
						// are open at this point and both are closed before the slot is saved.
						telaHorario.RemoverTela();
						selData.RemoverTela();
						Geral.TMobBlocoHorario horaSel = (Geral.TMobBlocoHorario) horaSelObject;
						GravaAgendamento(horaSel);
					}
				};
				telaHorario.Show();
			}
		};
		selData.Show();
		selData.popupWindow.lastStatusBarColor = getStatusBarColor();
	}
	//endregion

	//region BuscaDados
	private void BuscaDados() {
		// The overlay stays visible until the worker posts its result back.
		this.progress.setVisibility(View.VISIBLE);
		//region BuscaDados
		final Handler handler = new Handler(Looper.getMainLooper());
		final Thread t = new Thread(new Runnable() {
			public void run() {
				dadosChassi = app.BuscaDadosChassi(chassi, "", true, app.Configuracoes.KmDesconsiderar);

				//Pega os pacotes de revisões pendentes
				dtPeriodicos = new ERPDataTable(app.ctx, app.Modulo);
				// Revisions are parsed only when the lookup succeeded and returned a field group;
				// otherwise dtPeriodicos stays empty and no revision group is drawn.
				if (!dadosChassi.Erro && dadosChassi.Periodicos.GrupoCampos!=null) {
					ERPDataTable[] dtPeriodico = {dtPeriodicos};
					app.BuscaDadosFinaliza(dadosChassi.Periodicos.GrupoCampos, dtPeriodico, dadosChassi.Periodicos.ListaDados);
				}

				handler.post(new Runnable() {
					public void run() {
						if (app.ut.IsFinishing()) { return; }

						// A failed lookup shows a toast and closes the screen before any view is
						// filled.
						if (dadosChassi.Erro) {
							app.ut.MensagemToast(dadosChassi.MensagemErro, false);
							finish();
							return;
						}

						lblDesModelo.setText(dadosChassi.Dados.DesModelo);
						lblChassi.setText(dadosChassi.Dados.Chassi);
						lblPlaca.setText(app.ut.FormataPlaca(dadosChassi.Dados.Placa));


						// The menu is built first, then the overlay is hidden, and only then is
						// the chosen-items list loaded.
						AtualizaPacotes();

						progress.setVisibility(View.GONE);

						AtualizaSolicitacoes();
					}
				});
			}
		});

		t.start();
		//endregion
	}
	//endregion

	//region AtualizaSolicitacoes
	private void AtualizaSolicitacoes() {
		DataBase db = DataBase.getInstance(appDMS.ctx, appDMS.configApp.DominioLogin, appDMS.Modulo);
		SQLiteDatabase dtb = db.getWritableDatabase();
		DBLocalOperacoes dbLocal = new DBLocalOperacoes(dtb);

		// Ordered by ID, so the list follows the order of the item ids.
		dtSolItens = dbLocal.BuscaDados(appDMS.ctx, "select * from GER_TEMP where TIPO = 'AGENDA' order by ID");

		slItens.removeAllViews();
		if (dtSolItens.Count() == 0) {
			slAgendar.setBackgroundColor(Color.parseColor("#666666"));
			imgArrow.setVisibility(View.GONE);
			lblAgendarServico.setText("Selecione um serviço");
			slItens.setVisibility(View.GONE);
			return;
		}

		slAgendar.setBackgroundColor(Color.parseColor("#229649"));
		imgArrow.setVisibility(View.VISIBLE);
		lblAgendarServico.setText("Agendar serviço");
		slItens.setVisibility(View.VISIBLE);

		for (ERPDataTable.ERPDataRow row : dtSolItens.Rows) {
			CardapioLinha linha = new CardapioLinha(appDMS, row.AsInteger("ID"), row.AsString("CAMPO_1"), row.AsString("CAMPO_2"), 0);

			// Removing a line runs this method again, which clears and rebuilds the whole list
			// from GER_TEMP.
			linha.deleteListener = new Constantes.OnBtnOk() {
				@Override
				public void onSelected(Object Sender, String Texto) {
					AtualizaSolicitacoes();
				}
			};

			slItens.addView(linha.content);
		}
	}
	//endregion

	//region Item_OnSelecionado
	private void Item_OnSelecionado(){
		// Runs after a menu card is tapped, rebuilding the chosen-items list from GER_TEMP.
		AtualizaSolicitacoes();
	}
	//endregion

	//region AtualizaPacotes
	private void AtualizaPacotes(){
        // Ends true when any revision row is pending (STATUS "P"); it adds the REVISÕES group and
        // limits the stock query below to CICLO_VIDA = 0.
        boolean temRevisões = false;
		if (dtPeriodicos.Count()>0) {
			temRevisões = false;
			int kmRealizado = 0;
			// kmRealizado ends as the highest KILOMETRAGEM among revisions that are not pending (STATUS
			// other than "P"), taken as the mileage already covered.
			for (ERPDataTable.ERPDataRow row : dtPeriodicos.Rows) {
				if (row.AsString("STATUS").equals("P")) {
					temRevisões = true;
				} else {
					if (row.AsInteger("KILOMETRAGEM") > kmRealizado) { kmRealizado = row.AsInteger("KILOMETRAGEM"); }
				}
			}

            if (temRevisões) {
                AddGrupo("REVISÕES");

                ArrayList<String> kit = new ArrayList<String>();
                for (ERPDataTable.ERPDataRow row : dtPeriodicos.Rows) {
                    if (row.AsString("STATUS").equals("P")) {
                        // Only pending revisions above the highest completed mileage are shown:
                        // done at 10000 and pending at 5000 and 20000 give kmRealizado 10000, so
                        // only the 20000 card appears. The REVISÕES header is added even if no
                        // pending row passes.
                        if (row.AsInteger("KILOMETRAGEM")>kmRealizado) {
                            // The list is reused and cleared for each row, so each card gets only
                            // its own non-null kit codes, up to three, joined by commas.
                            kit.clear();
                            if (!row.IsNull("KIT")) {
                                kit.add(row.AsString("KIT"));
                            }
                            if (!row.IsNull("KIT_02")) {
                                kit.add(row.AsString("KIT_02"));
                            }
                            if (!row.IsNull("KIT_03")) {
                                kit.add(row.AsString("KIT_03"));
                            }


                            CardapioPeriodico linha = new CardapioPeriodico(app, row.AsString("KILOMETRAGEM"), row.AsString("QTD_MESES"), row.AsString("DES_REVISAO_SERVICO"),
                                    true, row.AsInteger("ID"), TextUtils.join(",", kit), row.AsFloat("TEMPO_SERVICO"),"", 0, 0, row.AsString("MAODEOBRA"));

                            // Tapping a card refreshes the chosen list and, when
                            // AgendamentoPulaSelecao is set, goes straight to date selection.
                            linha.OnSelecionado = new Constantes.OnBtnOk() {
                                @Override
                                public void onSelected(Object Sender, String Texto) {
                                    Item_OnSelecionado();
                                    if(appDMS.Configuracoes.AgendamentoPulaSelecao){
                                        AgendarServico();
                                    }
                                }
                            };

                            slScrollContent.addView(linha.content);
                        }
                    }
                }
            }
		}

		DataBase db = DataBase.getInstance(appDMS.ctx, appDMS.configApp.DominioLogin, appDMS.Modulo);
		SQLiteDatabase dtb = db.getWritableDatabase();
		DBLocalOperacoes dbLocal = new DBLocalOperacoes(dtb);

		String sql = "select ID, ID_GRUPO_ITEM, DESCRICAO, DESCRICAO_GRUPO, CICLO_VIDA, " +
				"      KM, QTD_MESES, QTD_MINIMA, TIPO_SERVICO, PRECO, PRECO_ORIGINAL, ITEM_COD_PUB  " +
				" from ITEM_ESTOQUE " +
				" where ID_EMPRESA_GRUPO = " + idEmpresaGrupo;
		// With pending revisions only CICLO_VIDA 0 items are listed; otherwise the descending sort
		// puts items with higher CICLO_VIDA first.
		if (temRevisões) {
			sql += " and CICLO_VIDA = 0 ";
		}
		sql += " order by CICLO_VIDA desc, ID_GRUPO_ITEM, KM, DESCRICAO ";
		dtServicos = dbLocal.BuscaDados(appDMS.ctx, sql);

        // Starts empty, so the first row always opens a header, whatever its group id.
        Integer idGrupo = null;
		for (ERPDataTable.ERPDataRow row : dtServicos.Rows) {
			// A header is added each time ID_GRUPO_ITEM changes; because CICLO_VIDA sorts first, a
			// group with items under two CICLO_VIDA values gets two headers.
			if (idGrupo == null || !idGrupo.equals(row.AsInteger("ID_GRUPO_ITEM"))) {
				idGrupo = row.AsInteger("ID_GRUPO_ITEM");
				AddGrupo(row.AsString("DESCRICAO_GRUPO"));
			}

			// Stock items flag themselves with CICLO_VIDA == 1 and pass QTD_MINIMA where revisions
			// pass TEMPO_SERVICO.
			CardapioPeriodico linha = new CardapioPeriodico(app, row.AsString("KM"), row.AsString("QTD_MESES"), row.AsString("DESCRICAO"),
					row.AsInteger("CICLO_VIDA") == 1, row.AsInteger("ID"), "", row.AsFloat("QTD_MINIMA"),
					row.AsString("TIPO_SERVICO"), row.AsFloat("PRECO"), row.AsFloat("PRECO_ORIGINAL"), row.AsString("ITEM_COD_PUB"));

			linha.OnSelecionado = new Constantes.OnBtnOk() {
				@Override
				public void onSelected(Object Sender, String Texto) {
					Item_OnSelecionado();
                    if(appDMS.Configuracoes.AgendamentoPulaSelecao){
                        AgendarServico();
                    }
				}
			};

			slScrollContent.addView(linha.content);
		}
	}
	//endregion

	//region AddGrupo
	private void AddGrupo(String Nome){
		// Adds a header label to slScroll, then a new horizontal row that becomes slScrollContent
		// for the cards that follow.
		TextView lbl = new TextView(appDMS.ctx);
		app.FonteBold(lbl, 18);
		lbl.setText(Nome);
		lbl.setTextColor(Color.parseColor("#fdf058"));
		ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		((LinearLayout.LayoutParams) lp).setMargins(appDMS.ut.UnitDPtoInt(15), appDMS.ut.UnitDPtoInt(5), 0, 0);
		slScroll.addView(lbl, lp);

		// Overwrites the scroll and slScrollContent fields, so earlier rows can no longer be
		// reached through them.
		scroll = new HorizontalScrollView(appDMS.ctx);
		scroll.setVerticalScrollBarEnabled(false);
		scroll.setHorizontalScrollBarEnabled(false);
		slScrollContent = new LinearLayout(appDMS.ctx);
		scroll.addView(slScrollContent);
		slScrollContent.setOrientation(LinearLayout.HORIZONTAL);
		slScrollContent.setPadding(appDMS.ut.UnitDPtoInt(10), 0, appDMS.ut.UnitDPtoInt(10), 0);
		slScroll.addView(scroll);
	}
	//endregion
}
