/*
 * Shows one workshop service appointment, identified by the EMPRESA, REVENDA and CONTATO extras,
 * and lets the user act on it. BuscaDados fetches the data on a background thread into resultado.
 * AlimentaDados then draws the timeline, customer, vehicle, contacts, chats, the locally stored
 * solicitations and the per-type totals. User actions send name/value TParametro pairs through
 * AtualizaAtendimento. That call either redraws from the returned data or fetches everything
 * again. Each background call posts its result back through a main-looper Handler and stops if the
 * activity is finishing; onResume refetches except on first creation, after ignorarUpdate is set,
 * or while a providência screen is open.
 */
package movi.componentes.oficina;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import componentes.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.Utils;
import movi.componentes.bdconcessionaria.DataBase;
import movi.componentes.bdutils.DBLocalOperacoes;
import movi.componentes.bdutils.ERPDataTable;
import movi.componentes.classes.ExtendedActivity;
import movi.componentes.cliente.BuscaClienteDMS;
import movi.componentes.cliente.ChatAndamentoItem;
import movi.componentes.objetos.ExtendedImageView;
import movi.componentes.objetos.ExtendedLayout;
import movi.componentes.objetos.PanelTopo;
import movi.componentes.objetos.actNavegador;
import movi.componentes.telas.ActionSheet;
import movi.componentes.telas.TelaPergunta;

public class actDadosAtendimento extends ExtendedActivity {
	private Aplicacao app;
	/**
	 * Second Aplicacao for the same module but built with TTipoLocalServicos.LOCAL_DMS; the
	 * DMS-side checks (CodigoDMS, DMS permissions, customer search, local SQLite database) go
	 * through it, while the server calls go through app.
	 */
	private Aplicacao appDMS;
	/**
	 * Together with revenda and contato, the key read from the intent extras; every BuscaDados
	 * call and both local SQLite queries filter by these three values.
	 */
	private int empresa;
	private int revenda;
	private long contato;
	private View progress;
	private RelativeLayout gridContent;
	private RelativeLayout gridParent;
	private ExtendedImageView imgStatus;
	private TextView lblSituacaoStr;
	private TextView lblTipoCliente;
	private TextView lblNomeCliente;
	private TextView lblDesModelo;
	private TextView lblChassi;
	private TextView lblPlaca;
	private LinearLayout slContatos;
	private HorizontalScrollView scrollContatos;
	private LinearLayout pnlCronologia;
	private ExtendedLayout pnlAgendaColor;
	/**
	 * Customer code passed to each contact row and to IncluiSocioCondutor; AlimentaDados sets it
	 * to resultado.IdClienteDMS, then replaces it with the CodigoCliente of the first client whose
	 * Origem is "P".
	 */
	private long clienteProprietario;
	/**
	 * True while a BuscaDados request is in flight; a second BuscaDados call during that time
	 * returns at once and is not queued.
	 */
	private boolean buscando=false;
	private ImageView imgTipoCliente;
	private ImageView imgVeiculo;
	private View btnCancelarAgendamento;
	/**
	 * Latest appointment data; replaced by BuscaDados, by AtualizaAtendimento on success and by
	 * the providência callback; nearly every handler reads it, so handlers assume a first load has
	 * succeeded.
	 */
	private Geral.TBuscaDadosAtendimentoResultado resultado;
	/**
	 * Appointment list fetched just before a receive or conclude toggle, so the choice between
	 * marking and unmarking uses the server's current dates rather than the possibly stale
	 * resultado.
	 */
	private Geral.TBuscaListaAgendamentosResultado resultadoTemp;
	private SwipeRefreshLayout swipeRefresh;
	private LinearLayout slSolicitacoes2;
	private View semRegistrosTotal;
	private View slTotalE;
	private TextView lblTotalPecasE;
	private TextView lblTotalServicosE;
	private TextView lblTotalE;
	private View slTotalI;
	private TextView lblTotalPecasI;
	private TextView lblTotalServicosI;
	private TextView lblTotalI;
	private View slTotalG;
	private TextView lblTotalPecasG;
	private TextView lblTotalServicosG;
	private TextView lblTotalG;
	private View slTotalR;
	private TextView lblTotalPecasR;
	private TextView lblTotalServicosR;
	private TextView lblTotalR;
	private View btnSolicitarPagamento;
	private View slTotalOs;
	private ImageView imgCliente;
	private TextView lblSolicitacoesAtendimento;
	private View panelChat;
	private LinearLayout slChatItens;
	private View slQtdMensagemPendente;
	private ScrollView scroll;
	/**
	 * Per-type sums of parts (Pecas) and services (Servicos), rebuilt by AlimentaTotalOS on every
	 * render; registraPagamento charges only the "E" pair.
	 */
	private double totalPecasE;
	private double totalPecasI;
	private double totalPecasG;
	private double totalPecasR;
	private double totalServicosE;
	private double totalServicosI;
	private double totalServicosG;
	private double totalServicosR;
	/**
	 * Sum of all eight part and service totals; AlimentaDados uses it to decide whether
	 * solicitation values are shown in the Concessionaria module.
	 */
	private double totalGeralOS;
	/**
	 * Payment link of the first payment when its Situacao is "P"; handle_pagarOS opens it in the
	 * in-app browser and does nothing while it is empty.
	 */
	private String urlPagto;
	private ExtendedImageView imgStatusCadastro;
	private TextView lblStatusCadastro;
	private TextView lblAcessarPerfil;
	private TextView lblUltimaMensagem;
	private boolean operacaook;
	private Geral.TAtualizaAtendimentoResultado resultadoAtualiza;
	/**
	 * Distinct cellphone numbers of the listed clients, rebuilt on each render; the share button
	 * picks its path from how many there are.
	 */
	private ArrayList<String> listaTelefones=new ArrayList<>();
	/**
	 * Lets the first onResume, which directly follows onCreate and its initial BuscaDados, skip a
	 * duplicate fetch.
	 */
	private boolean criandoTela=true;
	/**
	 * Set just before finish() or after a result that closes the screen, so the next onResume does
	 * not start a refetch.
	 */
	private boolean ignorarUpdate=false;
	private Geral.TChatNovoResultado resultadoChat;
	/**
	 * Id of the in-progress chat that belongs to the first client, found during AlimentaDados;
	 * when it is above zero, the conversation button opens that chat instead of creating one.
	 */
	private double idLeadPrincipal=0;
	/**
	 * True while the IncluiProvidencia screen is shown; onResume then skips its refetch, and the
	 * screen's close callback clears it.
	 */
	private boolean incluindoProvidencia=false;
	private Geral.TBuscaPdfCheckinResultado resultadoPdf;
	private Uri LocalFileName;
	/**
	 * Glide request manager bound to the app context and handed to each timeline item for image
	 * loading.
	 */
	private RequestManager glide;
	private Geral.TBuscaDadosCheckinResultado resultadoCheckin;
	private View btnIncluirProvidencia;

	/**
	 * Builds both Aplicacao instances from the module ordinal extra, wires every button and panel,
	 * starts the first fetch and registers the download-complete receiver, which onDestroy
	 * unregisters.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_dados_atendimento);

		Bundle b=getIntent().getExtras();

		// TIPO_MODULO is an ordinal, so it indexes TModuloApp.values(); the sender must pass a
		// valid ordinal of that enum.
		int tipoModulo=b.getInt("TIPO_MODULO");
		app=new Aplicacao(actDadosAtendimento.this, Geral.TModuloApp.values()[tipoModulo]);
		appDMS = new Aplicacao(actDadosAtendimento.this, Geral.TModuloApp.values()[tipoModulo], Geral.TTipoLocalServicos.LOCAL_DMS);

		PanelTopo pnlTopo=new PanelTopo(actDadosAtendimento.this, "Dados do Atendimento", app);
		pnlTopo.closeListener=new Constantes.OnBtnCancel() {
			@Override
			public void onSelected(Object sender, String id) {
				finish();
			}
		};
		// The top bar's settings button is given a refresh icon and reloads the data, scrolling
		// the contacts strip back to the start.
		pnlTopo.btnSettings.setVisibility(View.VISIBLE);
		pnlTopo.btnSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ValidClick is checked first with a key per control, and every handler in this
				// class returns early when it refuses the click.
				if(!app.ValidClick("btnsettings")) return;
				app.ut.ToqueFeedback();
				BuscaDados(true, false);
			}
		});
		pnlTopo.imgSettings.setImageResource(R.drawable.ic_update_2);

		// These keys are read before the first BuscaDados call at the end of onCreate, which
		// depends on them.
		empresa=b.getInt("EMPRESA");
		revenda=b.getInt("REVENDA");
		contato=b.getLong("CONTATO");

		imgStatus = findViewById(R.id.imgStatus);
		lblSituacaoStr = findViewById(R.id.lblSituacaoStr);
		lblNomeCliente = findViewById(R.id.lblNomeCliente);
		lblDesModelo = findViewById(R.id.lblDesModelo);
		lblChassi = findViewById(R.id.lblChassi);
		lblPlaca = findViewById(R.id.lblPlaca);
		panelChat=findViewById(R.id.panelChat);
		slContatos = findViewById(R.id.slContatos);
		scrollContatos = findViewById(R.id.scrollContatos);
		slSolicitacoes2=findViewById(R.id.slSolicitacoes2);
		slChatItens=findViewById(R.id.slChatItens);
		scroll=findViewById(R.id.scroll);
		lblTipoCliente = findViewById(R.id.lblTipoCliente);
		imgCliente=findViewById(R.id.imgCliente);
		lblStatusCadastro=findViewById(R.id.lblStatusCadastro);
		imgStatusCadastro=findViewById(R.id.imgStatusCadastro);
		lblAcessarPerfil=findViewById(R.id.lblAcessaPerfil);
		slQtdMensagemPendente=findViewById(R.id.slQtdMensagemPendente);
		lblUltimaMensagem=findViewById(R.id.lblUltimaMensagem);
		imgTipoCliente=findViewById(R.id.imgTipoCliente);
		semRegistrosTotal=findViewById(R.id.semRegistrosTotal);
		slTotalE=findViewById(R.id.slTotalE);
		lblTotalPecasE=findViewById(R.id.lblTotalPecasE);
		lblTotalServicosE=findViewById(R.id.lblTotalServicosE);
		lblTotalE=findViewById(R.id.lblTotalE);
		slTotalI=findViewById(R.id.slTotalI);
		lblTotalPecasI=findViewById(R.id.lblTotalPecasI);
		lblTotalServicosI=findViewById(R.id.lblTotalServicosI);
		lblTotalI=findViewById(R.id.lblTotalI);
		slTotalG=findViewById(R.id.slTotalG);
		lblTotalPecasG=findViewById(R.id.lblTotalPecasG);
		lblTotalServicosG=findViewById(R.id.lblTotalServicosG);
		lblTotalG=findViewById(R.id.lblTotalG);
		slTotalR=findViewById(R.id.slTotalR);
		lblTotalPecasR=findViewById(R.id.lblTotalPecasR);
		lblTotalServicosR=findViewById(R.id.lblTotalServicosR);
		lblTotalR=findViewById(R.id.lblTotalR);
		imgVeiculo=findViewById(R.id.imgVeiculo);
		slTotalOs=findViewById(R.id.slTotalOs);
		lblSolicitacoesAtendimento=findViewById(R.id.lblSolicitacoesAtendimento);
		pnlCronologia = findViewById(R.id.pnlCronologia);
		glide = Glide.with(app.ctx);

		View slPerfilCliente =findViewById(R.id.slPerfilCliente);
        View opcoesVeiculo=findViewById(R.id.opcoesVeiculo);
        View slVeiculo=findViewById(R.id.slVeiculo);
        View imgArrowVeiculo=findViewById(R.id.imgArrowVeiculo);

		// The Geral module shows the customer profile link, the vehicle options and the contacts
		// strip; every other module hides them and makes the whole vehicle panel open the vehicle
		// record instead.
		if (app.Modulo == Geral.TModuloApp.Geral) {
			slPerfilCliente.setVisibility(View.VISIBLE);
			slPerfilCliente.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!app.ValidClick("slPerfilCliente")) return;

                    // A customer without a registered id (zero or below) has no profile to open,
                    // so the tap is ignored.
                    if(resultado.Clientes[0].IdCliente <= 0) return;

					// Targets the profile activity by class name inside this app's own package
					// rather than by class reference.
					Intent intent = new Intent("android.intent.action.MAIN");
					intent.setComponent(new ComponentName(
							getApplicationContext().getPackageName(), "movi.admin.gerencial.actPerfilCliente"
					));
					intent.putExtra("ID_CLIENTE", resultado.Clientes[0].IdCliente);
					((Activity)app.ctx).startActivityForResult(intent, Constantes.DEMAIS_TELAS);
				}
			});

            opcoesVeiculo.setVisibility(View.VISIBLE);
            scrollContatos.setVisibility(View.VISIBLE);
            imgArrowVeiculo.setVisibility(View.GONE);
		} else {
			slPerfilCliente.setVisibility(View.GONE);
            opcoesVeiculo.setVisibility(View.GONE);
            scrollContatos.setVisibility(View.GONE);
            imgArrowVeiculo.setVisibility(View.VISIBLE);

            slVeiculo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!app.ValidClick("slveiculo")) return;

                    Handle_veiculoTapped();
                }
            });
		}

		// Hidden until AlimentaDados decides, from the parameters, the O.S. number and situation,
		// the module and the payments, whether payment can be requested.
		btnSolicitarPagamento=findViewById(R.id.btnSolicitarPagamento);
		btnSolicitarPagamento.setVisibility(View.GONE);
		btnSolicitarPagamento.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!app.ValidClick("btnpagamento")) return;
				Handle_solicitaPagamentoClick();
			}
		});
		// The content stays hidden until the first successful fetch; on a failed first fetch the
		// activity finishes without ever showing it.
		gridContent=findViewById(R.id.gridContent);
		gridContent.setVisibility(View.GONE);

		pnlAgendaColor=findViewById(R.id.pnlAgendaColor);
		pnlAgendaColor.setVisibility(View.VISIBLE);
		btnCancelarAgendamento=findViewById(R.id.btnCancelarAgendamento);
		btnCancelarAgendamento.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!app.ValidClick("btncancelaragendamento")) return;
				handle_cancelarAgendamento();
			}
		});
		progress = findViewById(R.id.layProgressOverlay);
		progress.setVisibility(View.GONE);
		gridParent = findViewById(R.id.gridParent);
		// Share sends the app download link: with no valid phone it warns, with exactly one it
		// goes straight to ChamarWhats, and with several it first lets the user pick a number.
		View btnShare = findViewById(R.id.panelshare);
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!app.ValidClick("share")) return;
				if(listaTelefones.size()==0) {
					app.ut.MensagemAviso("Nenhum telefone válido está cadastrado.");
					return;
				}
				String mensagem="Segue o link para download do app " + resultado.ParametrosApp.NomeApp + ": " + resultado.ParametrosApp.AppLink;
				if(listaTelefones.size()==1) {
					app.ut.ChamarWhats(listaTelefones.get(0), mensagem);
					return;
				}
				mostraMenuContextoTelefone();
			}
		});

		// Adding a driver needs a chassi; the chosen customer id comes back as a long and is cast
		// to int before HandleNovoCondutor registers it against clienteProprietario.
		View btnAddCondutor = findViewById(R.id.slImageAdd);
		btnAddCondutor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!app.ValidClick("slimageadd")) return;
				if(Utils.StringEmpty(resultado.DadosAtendimento.Veiculo.Chassi)) {
					app.ut.MensagemAviso("Chassi não informado.\nNão é possível continuar.");
					return;
				}
				BuscaClienteDMS frm = new BuscaClienteDMS(appDMS, "CONDUTOR");
				frm.listener = new Constantes.DataSelectedListener() {
					@Override
					public void onSelected(long id, String sender) {
						HandleNovoCondutor((int)id);
					}
				};
				frm.Show(gridParent);
			}
		});

		findViewById(R.id.panelFichaVeiculo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!app.ValidClick("panelfichaveiculo")) return;
				Handle_veiculoTapped();
			}
		});

		// Opens the maintenance follow-up sheet for the chassi through appDMS; any save on that
		// sheet triggers a full reload.
		findViewById(R.id.panelManutencaoFicha).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!app.ValidClick("panelmanutencaoficha")) return;
				if(Utils.StringEmpty(resultado.DadosAtendimento.Veiculo.Chassi)) {
					app.ut.MensagemAviso("Este agendamento não possui veículo associado.");
					return;
				}
				if(!app.PermissaoFuncao(Geral.TDicFuncao.FuncaoEditarFichaSeguimento, false)) {
					app.ut.MensagemAviso("Usuário não possui permissão para esta operação.");
					return;
				}
				FichaSeguimentoManutencao frm = new FichaSeguimentoManutencao(appDMS, resultado.DadosAtendimento.Veiculo.Chassi, gridParent, 0L, 0, 0);
				frm.updatedListener = new Constantes.DataRefreshedListener() {
					@Override
					public void onDataRefreshed(int id, String sender) {
						BuscaDados(true, false);
					}
				};
				frm.Show();
			}
		});

		// VeiculosCliente hands back the chosen chassi in the listener's String argument; after
		// confirmation it is sent as OFICINA_CHASSI_AGENDAMENTO to move the appointment to that
		// vehicle.
		findViewById(R.id.panelAlterarVeiculo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!app.ValidClick("alterarveiculo")) return;
				VeiculosCliente frm = new VeiculosCliente(app, appDMS, resultado.IdClienteDMS, gridParent,
						resultado.DadosAtendimento.Empresa, resultado.DadosAtendimento.Revenda, 0,
						resultado.ParametrosApp.IdEmpresaGrupo, "");
				frm.listener = new Constantes.DataRefreshedListener() {
					@Override
					public void onDataRefreshed(int id, final String chassi) {
						TelaPergunta frm1 = new TelaPergunta(app, "Alterar o agendamento para o veículo de chassi " + chassi + "?");
						frm1.btnOklistener = new Constantes.OnBtnOk() {
							@Override
							public void onSelected(Object sender, String id) {
								Geral.TParametro atualiza = new Geral.TParametro();
								atualiza.Nome = "OFICINA_CHASSI_AGENDAMENTO";
								atualiza.Valor = chassi;
								AtualizaAtendimento(new Geral.TParametro[] {atualiza});
							}
						};
						frm1.Show();
					}
				};
				frm.Show();
			}
		});

		findViewById(R.id.btnConversar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!app.ValidClick("btnConvesar")) return;
				HandleConversaClick();
			}
		});

		// Hidden until AlimentaDados shows it, which only happens in the Geral module for an
		// appointment that is not Fechado.
		btnIncluirProvidencia=findViewById(R.id.btnIncluirProvidencia);
		btnIncluirProvidencia.setVisibility(View.GONE);
		btnIncluirProvidencia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!app.ValidClick("providenciaTapped")) return;
				if(!app.PermissaoFuncao(Geral.TDicFuncao.FuncaoIncluirProvidenciaAtendimento, false)) {
					app.ut.MensagemAviso("Usuário não possui permissão para incluir providências (67 Admin).");
					return;
				}
				// The appointment Origem is wrapped in commas before being passed; the screen
				// returns a full new result object, which is drawn directly without a network
				// fetch.
				IncluiProvidencia frm=new IncluiProvidencia(app,  "," + resultado.DadosAtendimento.Origem + ",", empresa, revenda, contato);
				frm.OnProvidenciaCriada=new Constantes.DataSelectedObject() {
					@Override
					public void onSelected(Object sender, String id) {
						resultado=(Geral.TBuscaDadosAtendimentoResultado) sender;
						AlimentaDados(false);
					}
				};
				frm.OnTelaFechada = new Constantes.OnBtnOk() {
					@Override
					public void onSelected(Object sender, String id) {
						incluindoProvidencia=false;
					}
				};
				frm.Show();
				// Set after Show so that the onResume following the new screen skips its refetch
				// until OnTelaFechada clears the flag.
				incluindoProvidencia=true;
			}
		});

		// Pull-to-refresh resets its spinner in BuscaDados; if a fetch is already running, the
		// buscando guard drops the new call.
		swipeRefresh = findViewById(R.id.swiperefresh);
		swipeRefresh.setOnRefreshListener(
				new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						app.ut.ToqueFeedback();
						BuscaDados(true, false);
					}
				}
		);

		// First load; scrolling the contacts strip to the start is requested because the layout is
		// new.
		BuscaDados(true, false);
		registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	/**
	 * Does nothing unless AlimentaDados stored a payment link from a first payment in situation
	 * "P".
	 */
	private void handle_pagarOS() {
		if(!Utils.StringEmpty(urlPagto)) {
			Intent i=new Intent(app.ctx, actNavegador.class);
			i.putExtra("URL", urlPagto);
			i.putExtra("TITULO", "Pagar Ordem de Serviço");
			startActivityForResult(i, Constantes.DEMAIS_TELAS);
		}
	}

	/**
	 * Needs a chassi; the follow-up menu permission is only checked in the Geral module. The
	 * result code TELA_MANUTENCAO_VEICULO lets onActivityResult close this screen when that
	 * activity returns RESULT_OK.
	 */
	private void Handle_veiculoTapped() {
		if(Utils.StringEmpty(resultado.DadosAtendimento.Veiculo.Chassi)) {
			app.ut.MensagemAviso("Este agendamento não possui veículo associado.");
			return;
		}
		if (app.Modulo == Geral.TModuloApp.Geral &&
				!app.PermissaoFuncao(Geral.TDicFuncao.MenuFichaSeguimento, false)) {
			app.ut.MensagemAviso("Menu da ficha de seguimento não liberado.");
			return;
		}
		Intent intent=new Intent(app.ctx, actFichaSeguimento.class);
		intent.putExtra("TIPO_MODULO", appDMS.Modulo.ordinal());
		intent.putExtra("CHASSI", resultado.DadosAtendimento.Veiculo.Chassi);
		startActivityForResult(intent, Constantes.TELA_MANUTENCAO_VEICULO);
	}

	/**
	 * After the user, permission, opened O.S. and non-"9" situation checks, the payment request
	 * itself is not made here: a fresh BuscaDados runs with solicitaPagamento set, so
	 * registraPagamento works on current totals.
	 */
	private void Handle_solicitaPagamentoClick() {
		if(appDMS.Configuracoes.CodigoDMS<=0) {
			appDMS.ut.MensagemAviso("Código de usuário não identificado.");
			return;
		}
		if(!appDMS.PermissaoFuncao(Geral.TDicFuncao.FuncaoSolicitarPagamento, false)) {
			appDMS.ut.MensagemAviso("Usuário não possui permissão para solicitar pagamento.");
			return;
		}
		if(resultado.DadosAtendimento.OsDMS.Nro<=0) {
			appDMS.ut.MensagemAviso("O.S. pendente de abertura.");
			return;
		}
		if(app.ut.IsEqual(resultado.DadosAtendimento.OsDMS.SituacaoOs, "9")) {
			appDMS.ut.MensagemAviso("O.S. já encerrada.");
			return;
		}
		BuscaDados(false, true);
	}

	/**
	 * Uses the same permission as receiving the vehicle; requires an opened O.S. that is not in
	 * situation "9", then refreshes the appointment list before registraEncerramento asks which
	 * way to toggle.
	 */
	void Handle_encerramentoTapped() {
		if(appDMS.Configuracoes.CodigoDMS<=0) {
			appDMS.ut.MensagemAviso("Código de usuário não identificado.");
			return;
		}
		if(!appDMS.PermissaoFuncao(Geral.TDicFuncao.FuncaoEditaRecebimentoVeiculoOficina, false)) {
			appDMS.ut.MensagemAviso("Usuário não possui permissão para receber o veículo.");
			return;
		}
		if(resultado.DadosAtendimento.OsDMS.Nro<=0) {
			appDMS.ut.MensagemAviso("O.S. pendente de abertura.");
			return;
		}
		if(app.ut.IsEqual(resultado.DadosAtendimento.OsDMS.SituacaoOs, "9")) {
			appDMS.ut.MensagemAviso("O.S. já encerrada.");
			return;
		}
		BuscaDadosAtualizados(false, true);
	}

	/**
	 * Receiving only applies before the O.S. is opened; once Nro is above zero the tap is ignored
	 * silently.
	 */
	void Handle_recebimentoTapped() {
		if(appDMS.Configuracoes.CodigoDMS<=0) {
			appDMS.ut.MensagemAviso("Código de usuário não identificado.");
			return;
		}
		if(!appDMS.PermissaoFuncao(Geral.TDicFuncao.FuncaoEditaRecebimentoVeiculoOficina, false)) {
			appDMS.ut.MensagemAviso("Usuário não possui permissão para receber o veículo.");
			return;
		}
		if(resultado.DadosAtendimento.OsDMS.Nro>0) return;
		BuscaDadosAtualizados(true, false);
	}

	/**
	 * A registered customer (IdCliente above zero) goes to the lead conversation; otherwise
	 * contact is offered by phone if a cellphone exists.
	 */
	private void HandleConversaClick() {
		if(!app.PermissaoFuncao(Geral.TDicFuncao.MenuLead, false)) {
			app.ut.MensagemAviso("Geração de leads não habilitada para este usuário.");
			return;
		}
        if(resultado.Clientes[0].IdCliente > 0) {
            AbreConversaLead();
        } else {
            if(Utils.StringEmpty(resultado.Clientes[0].TelCelular)) {
                app.ut.MensagemAviso("Celular não cadastrado.");
            } else {
                AbreOpcoesContato();
            }
        }
	}

	/**
	 * The listener receives the position of the chosen button, so 0 means the first entry
	 * (WhatsApp) and 1 the second (phone call); reordering the list changes which action runs.
	 */
	private void AbreOpcoesContato() {
	    final String telefone=resultado.Clientes[0].TelCelular;

		ArrayList<Geral.TBotao> opcoes=new ArrayList<Geral.TBotao>() {{
			add(new Geral.TBotao() {{
				this.Texto = "WhatsApp";
				this.CorTexto = "#FFFFFF";
				this.CorFundo = "#2d8d41";
				this.CorBorda = "";
				this.IconeInt = R.drawable.ic_what;
				this.CornerRadious = 5;
				this.IconTintColor="#FFFFFF";
			}});
			add(new Geral.TBotao() {{
				this.Texto = "Telefone";
				this.CorTexto = "#000000";
				this.CorFundo = "#ffffff";
				this.CorBorda = "";
				this.IconeInt = R.drawable.ic_phone_2;
				this.CornerRadious = 5;
			}});
		}};

		ActionSheet frm = new ActionSheet(app, telefone, opcoes, "Cancelar", false);
		frm.listener = new Constantes.DataSelectedInteger() {
			@Override
			public void onSelected(int id, String sender) {
				if(id == 0) app.ut.ChamarWhats(telefone, "");
				if(id == 1) app.ut.Discar(telefone);
			}
		};
		frm.Show();
	}

	/**
	 * Reuses the chat found during AlimentaDados when there is one; otherwise it creates a chat
	 * for the first client on a background thread and opens it only if the call reports no error.
	 */
	private void AbreConversaLead() {
	    if(idLeadPrincipal > 0) {
        	AbreLead(idLeadPrincipal);
        } else {
            progress.setVisibility(View.VISIBLE);
            final Handler handler = new Handler(Looper.getMainLooper());
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    resultadoChat = app.ChatNovo(0, resultado.ParametrosApp.IdEmpresa, "Passagem Oficina", app.Configuracoes.IdUsuario, 1, 0, resultado.Clientes[0].IdCliente, null, false);
                    handler.post(new Runnable() {
                        public void run() {
                            if(app.ut.IsFinishing()) return;
                            progress.setVisibility(View.GONE);
                            if(resultadoChat.Erro) {
                                app.ut.MensagemAviso(resultadoChat.MensagemErro);
                            } else {
                                AbreLead(resultadoChat.IdChat);
                            }
                        }
                    });
                }
            });
            thread.start();
        }
    }

    /**
     * Opens the conversation screen of another app package by explicit component name; ID_CHAT is
     * passed as a double.
     */
    private void AbreLead(double id){
		Intent intent = new Intent("android.intent.action.MAIN");
		intent.setComponent(new ComponentName("br.com.movisis.moviadmin", "movi.admin.leads.actLeadConversa"));
		intent.putExtra("ID_CHAT", id);
		((Activity)app.ctx).startActivityForResult(intent, Constantes.DEMAIS_TELAS);
	}

	/**
	 * The capa id differs between the ORCAMENTO and CHECKLIST timeline actions, but when the
	 * appointment already has check-ins the first one is opened whatever capa was asked for. Only
	 * when there are none is a new one created.
	 */
	private void IniciaOrcamentoChecklist(final int idCheckinCapa) {
		if(!app.PermissaoFuncao(Geral.TDicFuncao.FuncaoRegistrarChecklistVeiculo, false)) {
			app.ut.MensagemAviso("Usuário não possui permissão para esta operação.");
			return;
		}
		if(Utils.StringEmpty(resultado.DadosAtendimento.Veiculo.Chassi)) {
			app.ut.MensagemAviso("Chassi não informado.\nNão é possível continuar.");
			return;
		}
		if(resultado.DadosAtendimento.Checkins!=null && resultado.DadosAtendimento.Checkins.length>0) {
			AbreCheckin(resultado.DadosAtendimento.Checkins[0].Id);
		} else {
			ArrayList<Geral.TBotao> opcoes=new ArrayList<Geral.TBotao>() {{
				add(new Geral.TBotao() {{
					this.Texto = "Cliente";
					this.CorTexto = "#000000";
					this.CorFundo = "#ffffff";
					this.CorBorda = "";
					this.IconeInt = 0;
					this.CornerRadious = 5;
				}});
				add(new Geral.TBotao() {{
					this.Texto = "Interno";
					this.CorTexto = "#000000";
					this.CorFundo = "#ffffff";
					this.CorBorda = "";
					this.IconeInt = 0;
					this.CornerRadious = 5;
				}});
			}};

			ActionSheet frm = new ActionSheet(app, "Tipo de Documento", opcoes, "Cancelar", false);
			frm.listener = new Constantes.DataSelectedInteger() {
				@Override
				public void onSelected(int id, String sender) {
					// Position 1 ("Interno") maps to "I"; any other position, including 0
					// ("Cliente"), maps to "A".
					String tipo = (id==1)?"I":"A";
					IncluiCheckin(idCheckinCapa, tipo);
				}
			};
			frm.Show();
		}
	}

	/**
	 * Asks the server for check-in data of type "C" with the chosen document type and capa; the
	 * check-in screen opens only when a positive IdCheckin comes back, so a zero id ends silently.
	 */
	private void IncluiCheckin(final int idCheckinCapa, final String tipo) {
		progress.setVisibility(View.VISIBLE);
		final Handler handler = new Handler(Looper.getMainLooper());
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				resultadoCheckin = app.BuscaDadosCheckin(resultado.ParametrosApp.IdEmpresa, 0, resultado.DadosAtendimento.Contato, "C", resultado.DadosAtendimento.Veiculo.Chassi, resultado.IdClienteDMS, resultado.DadosAtendimento.NomeClienteAtendimento, tipo, idCheckinCapa);
				handler.post(new Runnable() {
					public void run() {
						if(app.ut.IsFinishing()) return;
						progress.setVisibility(View.GONE);
						if(resultadoCheckin.Erro) {
							app.ut.MensagemAviso(resultadoCheckin.MensagemErro);
						} else {
							if(resultadoCheckin.IdCheckin>0) {
								AbreCheckin(resultadoCheckin.IdCheckin);
							}
						}
					}
				});
			}
		});
		thread.start();
	}

	/**
	 * Fetches the PDF URL of the first check-in, then queues a DownloadManager download to a
	 * uniquely named file in the app's external pictures folder. The enqueue id is kept in
	 * downloadID so that the completion broadcast can be matched to this request.
	 */
	private void Handle_sharePdTapped() {
		progress.setVisibility(View.VISIBLE);
		final Handler handler = new Handler(Looper.getMainLooper());
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				resultadoPdf = app.BuscaPdfCheckin(resultado.DadosAtendimento.Checkins[0].Id);
				handler.post(new Runnable() {
					public void run() {
						if(app.ut.IsFinishing()) return;
						progress.setVisibility(View.GONE);
						if(resultadoPdf.Erro) {
							app.ut.MensagemAviso(resultadoPdf.MensagemErro);
						} else {
							File destinationDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
							LocalFileName = Uri.parse("file://" + destinationDir + "/" + app.ut.GerenateUID() + ".pdf");
							Uri urlPdf=Uri.parse(resultadoPdf.Url);
							DownloadManager mgr = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
							DownloadManager.Request request = new DownloadManager.Request(urlPdf);
							request.setTitle("Recebimento do Véiculo");
							request.setDescription("Baixando...");
							request.setAllowedOverMetered(true);
							request.setAllowedOverRoaming(true);
							if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
								request.setRequiresCharging(false);
							}
							request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
							request.setVisibleInDownloadsUi(false);
							request.setDestinationUri(LocalFileName);
							downloadID= mgr.enqueue(request);
						}
					}
				});
			}
		});
		thread.start();
	}

	/**
	 * Pairs with the registerReceiver call in onCreate for the download-complete receiver.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(onDownloadComplete);
	}

	/**
	 * Id returned by the last enqueue; only the completion broadcast carrying this id triggers
	 * sharing.
	 */
	private long downloadID;
	/**
	 * On completion of the matching download, wraps the local file in a FileProvider URI, whose
	 * authority is read from the PACKAGE_NAME string, grants read access and opens a share chooser
	 * for the PDF.
	 */
	private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			//Checking if the received broadcast is for our enqueued download by matching download id
			long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			if (downloadID == id) {
				Intent intentShare = new Intent(Intent.ACTION_SEND);
				intentShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intentShare.setType("application/pdf");
				intentShare.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, getString(R.string.PACKAGE_NAME), new File(LocalFileName.getPath())));
				intentShare.putExtra(Intent.EXTRA_SUBJECT, "Recebimento do Veículo...");
				intentShare.putExtra(Intent.EXTRA_TEXT, "PDF do recebimento...");
				startActivity(Intent.createChooser(intentShare, "Compartilhar"));
			}
		}
	};

	/**
	 * Same server fetch as the share path, but the returned URL is opened directly instead of
	 * downloaded.
	 */
	private void Handle_abrirPDFTapped() {
		progress.setVisibility(View.VISIBLE);
		final Handler handler = new Handler(Looper.getMainLooper());
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				resultadoPdf = app.BuscaPdfCheckin(resultado.DadosAtendimento.Checkins[0].Id);
				handler.post(new Runnable() {
					public void run() {
						if(app.ut.IsFinishing()) return;
						progress.setVisibility(View.GONE);
						if(resultadoPdf.Erro) {
							app.ut.MensagemAviso(resultadoPdf.MensagemErro);
						} else {
							app.ut.OpenUrl(resultadoPdf.Url);
						}
					}
				});
			}
		});
		thread.start();
	}

	/**
	 * Passes app's module ordinal (not appDMS's) with the chassi and check-in id, and asks the
	 * check-in screen to show the previous check-in as well.
	 */
	private void AbreCheckin(double id) {
		Intent intent=new Intent(app.ctx, actCheckin.class);
		intent.putExtra("TIPO_MODULO", app.Modulo.ordinal());
		intent.putExtra("CHASSI", resultado.DadosAtendimento.Veiculo.Chassi);
		intent.putExtra("ID_CHECKIN", id);
		intent.putExtra("EXIBIR_CHECKIN_ANTERIOR", true);
		startActivityForResult(intent, Constantes.DEMAIS_TELAS);
	}

	private void shareWhats(String telefone) {
		String mensagem="Segue o link para download do app " + resultado.ParametrosApp.NomeApp + ": " + resultado.ParametrosApp.AppLink;
		app.ut.ChamarWhats(telefone, mensagem);
	}

	/**
	 * Options are built in the order of listaTelefones, so the chosen position indexes straight
	 * back into that list.
	 */
	private void mostraMenuContextoTelefone() {
		ArrayList<Geral.TBotao> opcoes = new ArrayList<Geral.TBotao>();
		for(final String telefone : listaTelefones) {
			opcoes.add(new Geral.TBotao() {{
				this.Texto = telefone;
				this.CorTexto = "#000000";
				this.CorFundo = "#ffffff";
				this.CorBorda = "";
				this.IconeInt = 0;
				this.CornerRadious = 5;
			}});
		}

		ActionSheet frm = new ActionSheet(app, "Compartilhar", opcoes, "Cancelar", false);
		frm.listener = new Constantes.DataSelectedInteger() {
			@Override
			public void onSelected(int id, String sender) {
				shareWhats(listaTelefones.get(id));
			}
		};
		frm.Show();
	}

	/**
	 * Single-flight fetch: the flag is set on the main thread and cleared in the posted callback.
	 * On error it toasts and closes the activity. On success it draws the data first, so
	 * registraPagamento reads fresh totals, and hides the overlay last.
	 */
	private void BuscaDados(final boolean posicionaScrollInicio, final boolean solicitaPagamento) {
		if(buscando) return;
		progress.setVisibility(View.VISIBLE);
		buscando=true;
		final Handler handlerBusca = new Handler(Looper.getMainLooper());
		final Thread threadBusca=new Thread(new Runnable() {
			@Override
			public void run() {
				resultado=app.BuscaDadosAtendimento(0, empresa, revenda, contato, 0, 0, true, false, false, null);
				handlerBusca.post(new Runnable() {
					public void run() {
						if(app.ut.IsFinishing()) return;
						buscando=false;
						swipeRefresh.setRefreshing(false);
						if(resultado.Erro){
							progress.setVisibility(View.GONE);
							app.ut.MensagemToast(resultado.MensagemErro, false);
							finish();
						} else {
							AlimentaDados(posicionaScrollInicio);
							gridContent.setVisibility(View.VISIBLE);
							if(solicitaPagamento) {
								registraPagamento();
							}
							progress.setVisibility(View.GONE);
						}
					}
				});
			}
		});
		threadBusca.start();
	}

	/**
	 * Only the "E" parts and services are charged. For example, 150.00 in parts plus 80.00 in
	 * services asks to confirm R$ 230.00 as formatted by FormatCurrency, then sends
	 * SOLICITA_PAGAMENTO = "1". A sum of exactly zero stops with a warning.
	 */
	private void registraPagamento(){
		if(resultado.DadosAtendimento.OsDMS.Nro<=0 || app.ut.IsEqual(resultado.DadosAtendimento.OsDMS.SituacaoOs, "9")){
			app.ut.MensagemAviso("Não é possível solicitar cobrança para este atendimento.");
			return;
		}
		if(totalPecasE + totalServicosE == 0){
			app.ut.MensagemAviso("Não existem peças ou serviços, do tipo externo, disponíveis para cobrança.");
			return;
		}
	    TelaPergunta frm=new TelaPergunta(app, "Confirma o envio da cobrança de R$ " + app.ut.FormatCurrency((totalPecasE + totalServicosE)) + "?");
		frm.btnOklistener=new Constantes.OnBtnOk() {
			@Override
			public void onSelected(Object sender, String id) {
				Geral.TParametro atualiza=new Geral.TParametro();
				atualiza.Nome="SOLICITA_PAGAMENTO";
				atualiza.Valor="1";
				AtualizaAtendimento(new Geral.TParametro[] {atualiza});
			}
		};
		frm.Show();
	}

	/**
	 * Redraws the whole screen from resultado and rebuilds every dynamic list from scratch, so
	 * calling it repeatedly does not duplicate views. It also runs two synchronous SQLite queries
	 * on the calling (main) thread for the solicitations and their totals.
	 */
	private void AlimentaDados(boolean posicionaScrollInicio){
		if(app.Modulo == Geral.TModuloApp.Geral) {
			if(resultado.DadosAtendimento.Fechado) {
				btnIncluirProvidencia.setVisibility(View.GONE);
			} else {
				btnIncluirProvidencia.setVisibility(View.VISIBLE);
			}
		}

		// Each timeline item reports an action string; the chain maps it to a handler, and a
		// string with no match does nothing.
		pnlCronologia.removeAllViews();
		if(resultado.Registros!=null && resultado.Registros.length>0) {
			for(Geral.TBuscaDadosAtendimentoResultadoRegistro registro :  resultado.Registros) {
				DadosAtendimentoItem item=new DadosAtendimentoItem(app, registro, glide);
				item.OnBtnok=new Constantes.OnBtnOk() {
					@Override
					public void onSelected(Object sender, String id) {
						String acao=sender.toString();
						if(acao.equals("CONFIRMA_AGENDAMENTO")) handle_confirmaAgendamento();
						if(acao.equals("RECEBIMENTO")) Handle_recebimentoTapped();
						if(acao.equals("ENCERRAMENTO")) Handle_encerramentoTapped();
						if(acao.equals("ORCAMENTO")) IniciaOrcamentoChecklist(resultado.ParametrosApp.IdCheckinCapaOrcamento);
						if(acao.equals("CHECKLIST")) IniciaOrcamentoChecklist(resultado.ParametrosApp.IdCheckinCapaChecklist);
						if(acao.equals("PDF_CHECKLIST_ABRE")) Handle_abrirPDFTapped();
						if(acao.equals("PDF_CHECKLIST_SHARE")) Handle_sharePdTapped();
						if(acao.equals("PAGAR_AGORA")) handle_pagarOS();
					}
				};
				pnlCronologia.addView(item.content);
			}
		}


		// Defaults to the DMS customer of the appointment, so when no client has Origem "P" (or
		// Clientes is null) that id is used for driver registration.
		clienteProprietario=resultado.IdClienteDMS;
		if(resultado.Clientes!=null) {
			for (Geral.TCliente c : resultado.Clientes) {
				if (c.Origem.equals("P")) {
					clienteProprietario = c.CodigoCliente;
					break;
				}
			}
		}

		// Only the exact string "#000000" gives a black status icon; any other text colour gives
		// white.
		if(resultado.DadosAtendimento.SituacaoCorTexto.equals("#000000")) {
			imgStatus.setTintColor(Color.BLACK);
		} else {
			imgStatus.setTintColor(Color.WHITE);
		}
		lblSituacaoStr.setText(resultado.DadosAtendimento.SituacaoStr);
		lblSituacaoStr.setTextColor(Color.parseColor(resultado.DadosAtendimento.SituacaoCorTexto));
		pnlAgendaColor.setColorsList(resultado.DadosAtendimento.SituacaoPanelColor);

		if(Utils.StringEmpty(resultado.DadosAtendimento.Veiculo.Chassi)) {
			lblChassi.setText("Veículo não informado");
			lblChassi.setTextColor(Color.parseColor("#b20000"));
		} else {
			lblChassi.setText(resultado.DadosAtendimento.Veiculo.Chassi);
			lblChassi.setTextColor(Color.BLACK);
		}
		if(Utils.StringEmpty(resultado.DadosAtendimento.Veiculo.DescricaoModelo)) {
			lblDesModelo.setText("Modelo não informado");
		} else {
			lblDesModelo.setText(resultado.DadosAtendimento.Veiculo.DescricaoModelo);
		}
		if(Utils.StringEmpty(resultado.DadosAtendimento.Veiculo.UrlFotoVeiculo)) {
			imgVeiculo.setVisibility(View.GONE);
		} else {
			imgVeiculo.setVisibility(View.VISIBLE);
			String url0 = Utils.MontaUrl(resultado.DadosAtendimento.Veiculo.UrlFotoVeiculo, app.Configuracoes.S3ExternalFolder, Geral.TMontaUrlTipo.DIVERSA, Geral.TTipoRecurso.IMAGEM);
			RequestOptions requestOptions0 = new RequestOptions().centerCrop().override(600, 384);
			Glide.with(app.ctx).load(url0).thumbnail(Glide.with(app.ctx).load(R.drawable.loading).override(600, 384).centerCrop()).apply(requestOptions0).into(imgVeiculo);
		}

		// Cancelling is offered only while no O.S. number exists (zero or below).
		if(resultado.DadosAtendimento.OsDMS.Nro<=0) {
			btnCancelarAgendamento.setVisibility(View.VISIBLE);
		} else {
			btnCancelarAgendamento.setVisibility(View.GONE);
		}

		// A missing plate is replaced by "S/P" before formatting.
		lblPlaca.setText(app.ut.FormataPlaca(app.ut.Coalesce(new String[]{resultado.DadosAtendimento.Veiculo.Placa, "S/P"})));
		slContatos.removeAllViews();
		listaTelefones.clear();

		// The first client decides the label: Principal gives "Condutor", anything else gives
		// "Proprietário".
		String tipoCliente="Condutor";
		int imgResId=R.drawable.ic_condutor_ok;
		if(!resultado.Clientes[0].Principal) {
			tipoCliente="Proprietário";
			imgResId=R.drawable.ic_placa_ok;
		}
		lblNomeCliente.setText(resultado.Clientes[0].Nome);
		lblTipoCliente.setText(tipoCliente);
		imgTipoCliente.setImageResource(imgResId);

		if(!Utils.StringEmpty(resultado.Clientes[0].UrlImagem)) {
			RequestOptions requestOptions = new RequestOptions().centerCrop().override(300, 300);
			Glide.with(app.ctx).load(resultado.Clientes[0].UrlImagem).thumbnail(Glide.with(app.ctx).load(R.drawable.loading).override(300, 300).centerCrop()).apply(requestOptions).into(imgCliente);
		} else {
			imgCliente.setImageResource(R.drawable.ic_user_2);
		}

		if(resultado.Clientes[0].IdCliente>0) {
			lblStatusCadastro.setText("Cadastrado");
			imgStatusCadastro.setTintColor(Color.parseColor("#007300"));
			lblAcessarPerfil.setVisibility(View.VISIBLE);
		} else {
			lblStatusCadastro.setText("Não Cadastrado");
			imgStatusCadastro.setTintColor(Color.parseColor("#b29600"));
			lblAcessarPerfil.setVisibility(View.GONE);
		}

		// Every client gets a contact row, but only non-empty numbers of exactly 15 characters
		// that are not already listed are collected for sharing. A row's update asks either to
		// close the screen (with ignorarUpdate set) or to reload.
		for (Geral.TCliente cliente : resultado.Clientes) {
			String tel=cliente.TelCelular;
			if(!Utils.StringEmpty(tel)) {
				if(tel.length()==15 && !listaTelefones.contains(tel)) {
					listaTelefones.add(tel);
				}
			}
			DadosContato l=new DadosContato(app, appDMS, cliente.Nome, cliente.TelCelular, cliente.EnderecoEmail, cliente.Origem, cliente.CodigoCliente, cliente.IdUsuario, cliente.IdCliente, cliente.Principal, gridParent, progress, resultado.ParametrosApp.IdEmpresa, resultado.ParametrosApp.IdEmpresaGrupo, resultado.DadosAtendimento.Veiculo.Chassi, clienteProprietario, false);
			l.listener=new DadosContato.OnAtualizaListener() {
				@Override
				public void onUpdated(boolean fechar) {
					if(fechar) {
						ignorarUpdate=true;
						finish();
					} else {
						BuscaDados(true, false);
					}
				}
			};
			slContatos.addView(l.content);
		}

		// Only the contacts strip is reset here; the outer scroll is always reset at the end of
		// this method.
		if(posicionaScrollInicio) scrollContatos.scrollTo(0, 0);

		// Chats are shown only in the Geral module. Chats of other clients are listed, while a
		// chat of the first client sets idLeadPrincipal, the pending flag and the last-message
		// line; if several match, the last one processed wins.
		slChatItens.removeAllViews();
        idLeadPrincipal=0;
		String ultimaMensagem="";
		int qtdChatsOutros=0;
		boolean mensagemPendente=false;
		if(app.Modulo == Geral.TModuloApp.Geral) {
			if (resultado.ChatsAndamento != null && resultado.ChatsAndamento.length > 0) {
				for (Geral.TDadosChat chat : resultado.ChatsAndamento) {
                    if(chat.IdCliente != resultado.Clientes[0].IdCliente) {
                        ChatAndamentoItem item = new ChatAndamentoItem(app, chat.Id, chat.NomeCliente, chat.Assunto, chat.UrlImagem, chat.DataUltimaMensagem, chat.UltimaMensagem, chat.MensagemPendente);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        slChatItens.addView(item.content, lp);
                        qtdChatsOutros += 1;
                    } else {
                        idLeadPrincipal=chat.Id;
                        if(chat.MensagemPendente) {
                            mensagemPendente=true;
                        }
                        if(!Utils.StringEmpty(chat.UltimaMensagem)) {
                            // The message date is parsed with the pattern dd/MM/yyyy HH:mm:ss and
                            // converted to local time before being shortened for display.
                            Date data = app.ConverteHoraLocal(app.ut.StringToDate(chat.DataUltimaMensagem, "dd/MM/yyyy HH:mm:ss"));
                            ultimaMensagem = app.ut.SimplificaDataHora(data) + " - " + chat.UltimaMensagem;
                        }
                    }
				}
			}
		}

		if(qtdChatsOutros>0) {
			panelChat.setVisibility(View.VISIBLE);
		} else {
			panelChat.setVisibility(View.GONE);
		}

		if(mensagemPendente) {
			slQtdMensagemPendente.setVisibility(View.VISIBLE);
		} else {
			slQtdMensagemPendente.setVisibility(View.GONE);
		}

		if(!Utils.StringEmpty(ultimaMensagem)) {
			lblUltimaMensagem.setText(ultimaMensagem);
			lblUltimaMensagem.setVisibility(View.VISIBLE);
		} else {
			lblUltimaMensagem.setVisibility(View.GONE);
		}

		// Solicitations come from the local database opened through appDMS's domain and module,
		// filtered by the same three keys as the server fetch.
		SQLiteDatabase db = DataBase.getInstance(appDMS.ctx, appDMS.configApp.DominioLogin, appDMS.Modulo).getWritableDatabase();
		DBLocalOperacoes bo = new DBLocalOperacoes(db);

		String query = "select * from OFI_SOLICITACAO " +
				" where EMPRESA = " + empresa +
				"  and REVENDA = " + revenda +
				"  and CONTATO = " + contato;

		// In the Concessionaria module, when TiposServicoOSCliente is not empty, it is inserted
		// as-is into an IN list, so it must already be a valid SQL value list.
		if(app.Modulo == Geral.TModuloApp.Concessionaria) {
			if(!Utils.StringEmpty(resultado.ParametrosApp.TiposServicoOSCliente))
				query += " and TIPO_SERVICO_OS in (" + resultado.ParametrosApp.TiposServicoOSCliente + ") ";
		}

		query += " order by ID";
		ERPDataTable frmSolicitacoes = bo.BuscaDados(appDMS.ctx, query);

		// Sums item totals per (TIPO_SERVICO_OS, TIPO) pair; this is why AlimentaTotalOS can
		// assign each row instead of adding.
		String queryTemp="select A.TIPO_SERVICO_OS, B.TIPO, sum(B.VAL_TOTAL) VAL_TOTAL " +
				" from OFI_SOLICITACAO A, OFI_SOLICITACAO_ITEM B " +
				"  where B.ID_SOLICITACAO = A.ID " +
				"    and A.EMPRESA = " + empresa +
				"    and A.REVENDA = " + revenda +
				"    and A.CONTATO = " + contato +
				"  group by A.TIPO_SERVICO_OS, B.TIPO ";

		ERPDataTable valoresFrmSolicitacao = bo.BuscaDados(appDMS.ctx, queryTemp);

		AlimentaTotalOS(valoresFrmSolicitacao);
		// False only when the module is Concessionaria, the total is zero or below and the
		// situation is not "9". For example, Concessionaria with total 0 and situation "3" hides
		// values, while the same with situation "9" shows them.
		boolean mostrarPagamento=!(app.Modulo == Geral.TModuloApp.Concessionaria && totalGeralOS<=0) || (app.ut.IsEqual(resultado.DadosAtendimento.OsDMS.SituacaoOs, "9"));

		if(app.Modulo == Geral.TModuloApp.Concessionaria) {
			// In the Concessionaria module, viewing the appointment removes notifications keyed by
			// the contato number.
			app.RemoveNotificacao(new String[]{contato+""});
		}

		// Shown only in the Geral module when remote payment is enabled, an O.S. exists and its
		// situation is not "9"; a first payment whose Situacao is not "P" hides it again.
		btnSolicitarPagamento.setVisibility(View.GONE);
		if(resultado.ParametrosApp.PagamentoRemoto && resultado.DadosAtendimento.OsDMS.Nro>0 && !app.ut.IsEqual(resultado.DadosAtendimento.OsDMS.SituacaoOs, "9") && app.Modulo == Geral.TModuloApp.Geral) {
			btnSolicitarPagamento.setVisibility(View.VISIBLE);
		}

		if(resultado.DadosAtendimento.Pagamentos!=null && resultado.DadosAtendimento.Pagamentos.length>0) {
			if (resultado.DadosAtendimento.Pagamentos[0].Situacao.equals("P")) {
				urlPagto=resultado.DadosAtendimento.Pagamentos[0].UrlPagto;
			} else {
				btnSolicitarPagamento.setVisibility(View.GONE);
			}
		}


		slSolicitacoes2.removeAllViews();
		// The Geral module always shows values; other modules follow MostrarValoresOSAndamento
		// unless the following check forces them on.
		boolean exibirPagamento=resultado.ParametrosApp.MostrarValoresOSAndamento;
		if(app.Modulo == Geral.TModuloApp.Geral) exibirPagamento=true;

		//Se há pagamentos ou a O.S. foi encerrada, mostra independentemente do parâmetro
		if(!exibirPagamento && ((resultado.DadosAtendimento.Pagamentos!=null && resultado.DadosAtendimento.Pagamentos.length>0) || (resultado.DadosAtendimento.OsDMS.Nro>0 && app.ut.IsEqual(resultado.DadosAtendimento.OsDMS.SituacaoOs, "9")))) {
			exibirPagamento = true;
		}

		// Tracks whether any solicitation row was added, so the section title appears only with
		// content under it.
		boolean exibiuSolicitacoes=false;
		slTotalOs.setVisibility(View.GONE);
		if(exibirPagamento) {
			if(mostrarPagamento) slTotalOs.setVisibility(View.VISIBLE);
			for (ERPDataTable.ERPDataRow row : frmSolicitacoes.Rows) {
				SolicitacaoDados s = new SolicitacaoDados(app, gridParent, empresa, revenda, contato, row, false, 5, false, true, mostrarPagamento, false);
				slSolicitacoes2.addView(s.content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				exibiuSolicitacoes = true;
			}
		}

		if(exibiuSolicitacoes) {
			lblSolicitacoesAtendimento.setVisibility(View.VISIBLE);
		} else {
			lblSolicitacoesAtendimento.setVisibility(View.GONE);
		}

		// Scrolls the outer view to the top after a 100 ms sleep on a background thread, posted
		// back to the main thread and skipped if the activity is finishing.
		final Handler handler1 = new Handler(Looper.getMainLooper());
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				SystemClock.sleep(100);
				handler1.post(new Runnable() {
					public void run() {
						if(appDMS.ut.IsFinishing()) return;
						scroll.scrollTo(0, 0);
					}
				});
			}
		});
		thread.start();
	}

	/**
	 * On confirmation, cancels in the DMS with the appointment keys, chassi and plate. A false
	 * return shows app's last error message; success shows a confirmation that closes the screen
	 * when acknowledged.
	 */
	private void handle_cancelarAgendamento() {
	    TelaPergunta frm=new TelaPergunta(app, "Confirma o cancelamento deste agendamento?");
		frm.btnOklistener=new Constantes.OnBtnOk() {
			@Override
			public void onSelected(Object sender, String id) {
				progress.setVisibility(View.VISIBLE);
				final Handler handler = new Handler(Looper.getMainLooper());
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						operacaook=app.CancelaAgendamentoDMS(resultado.ParametrosApp.IdEmpresa,
								resultado.DadosAtendimento.Empresa,
								resultado.DadosAtendimento.Revenda,
								resultado.DadosAtendimento.Contato,
								resultado.DadosAtendimento.Veiculo.Chassi,
								resultado.DadosAtendimento.Veiculo.Placa);
						handler.post(new Runnable() {
							public void run() {
								if(app.ut.IsFinishing()) return;
								if(!operacaook) {
									progress.setVisibility(View.GONE);
									app.ut.MensagemAviso(app.getMensagemErro());
								} else {
									Constantes.OnBtnOk o=new Constantes.OnBtnOk() {
										@Override
										public void onSelected(Object sender, String id) {
											finish();
										}
									};
									app.ut.MensagemConfirmacao("Agendamento cancelado com sucesso.", o);
								}
							}
						});
					}
				});
				thread.start();
			}
		};
		frm.Show();
	}

	/**
	 * Resets all eight sums and the four type panels, then fills them from the grouped rows.
	 * Within each type, "P" rows set the parts sum and any other TIPO sets the services sum. For
	 * example, rows (E,P,100) and (E,S,40) show E totals 100, 40 and 140, and totalGeralOS becomes
	 * 140. With no rows, only the empty notice shows and every total stays 0.
	 */
	private void AlimentaTotalOS(ERPDataTable valores){
		slTotalE.setVisibility(View.GONE);
		slTotalI.setVisibility(View.GONE);
		slTotalG.setVisibility(View.GONE);
		slTotalR.setVisibility(View.GONE);

		semRegistrosTotal.setVisibility(View.VISIBLE);

		totalPecasE = 0;
		totalPecasI = 0;
		totalPecasG = 0;
		totalPecasR = 0;
		totalServicosE = 0;
		totalServicosI = 0;
		totalServicosG = 0;
		totalServicosR = 0;

		if(valores.Count()>0) {
			semRegistrosTotal.setVisibility(View.GONE);

			for (ERPDataTable.ERPDataRow row: valores.Rows) {
				if(row.AsString("TIPO_SERVICO_OS").equals("E")) {
					slTotalE.setVisibility(View.VISIBLE);

					if(row.AsString("TIPO").equals("P")) {
						totalPecasE = row.AsFloat("VAL_TOTAL");
					} else {
						totalServicosE = row.AsFloat("VAL_TOTAL");
					}
				}
				if(row.AsString("TIPO_SERVICO_OS").equals("I")) {
					slTotalI.setVisibility(View.VISIBLE);

					if(row.AsString("TIPO").equals("P")) {
						totalPecasI = row.AsFloat("VAL_TOTAL");
					} else {
						totalServicosI = row.AsFloat("VAL_TOTAL");
					}
				}
				if(row.AsString("TIPO_SERVICO_OS").equals("G")) {
					slTotalG.setVisibility(View.VISIBLE);

					if(row.AsString("TIPO").equals("P")) {
						totalPecasG = row.AsFloat("VAL_TOTAL");
					} else {
						totalServicosG = row.AsFloat("VAL_TOTAL");
					}
				}
				if(row.AsString("TIPO_SERVICO_OS").equals("R")) {
					slTotalR.setVisibility(View.VISIBLE);

					if(row.AsString("TIPO").equals("P")) {
						totalPecasR = row.AsFloat("VAL_TOTAL");
					} else {
						totalServicosR = row.AsFloat("VAL_TOTAL");
					}
				}
			}

			lblTotalPecasE.setText("R$ " + app.ut.FormatCurrency(totalPecasE));
			lblTotalServicosE.setText("R$ " + app.ut.FormatCurrency(totalServicosE));
			lblTotalE.setText("R$ " + app.ut.FormatCurrency(totalPecasE + totalServicosE));

			lblTotalPecasI.setText("R$ " + app.ut.FormatCurrency(totalPecasI));
			lblTotalServicosI.setText("R$ " + app.ut.FormatCurrency(totalServicosI));
			lblTotalI.setText("R$ " + app.ut.FormatCurrency((totalPecasI + totalServicosI)));

			lblTotalPecasG.setText("R$ " + app.ut.FormatCurrency(totalPecasG));
			lblTotalServicosG.setText("R$ " + app.ut.FormatCurrency(totalServicosG));
			lblTotalG.setText("R$ " + app.ut.FormatCurrency((totalPecasG + totalServicosG)));

			lblTotalPecasR.setText("R$ " + app.ut.FormatCurrency(totalPecasR));
			lblTotalServicosR.setText("R$ " + app.ut.FormatCurrency(totalServicosR));
			lblTotalR.setText("R$ " + app.ut.FormatCurrency((totalPecasR + totalServicosR)));
		}

		// Computed even when there are no rows, so an empty result leaves totalGeralOS at 0.
		totalGeralOS = totalPecasE + totalServicosE + totalPecasI + totalServicosI + totalPecasG + totalServicosG + totalPecasR + totalServicosR;
	}

	/**
	 * Sends the parameters with the appointment keys and O.S. number. On error the old resultado
	 * is kept. On success resultado is replaced; when AtualizarDados is false the screen is
	 * redrawn from the returned data, otherwise a full fetch follows.
	 */
	private void AtualizaAtendimento(final Geral.TParametro[] atualizacao) {
		progress.setVisibility(View.VISIBLE);
		final Handler handlerAtualiza = new Handler(Looper.getMainLooper());
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				resultadoAtualiza=app.AtualizaAtendimento(resultado.DadosAtendimento.IdAtendimento,
						resultado.DadosAtendimento.Empresa,
						resultado.DadosAtendimento.Revenda,
						resultado.DadosAtendimento.Contato,
						resultado.DadosAtendimento.OsDMS.Nro, atualizacao, false);

				handlerAtualiza.post(new Runnable() {
					public void run() {
						if(app.ut.IsFinishing()) return;
						if(resultadoAtualiza.Erro) {
							progress.setVisibility(View.GONE);
							app.ut.MensagemAviso(resultadoAtualiza.MensagemErro);
						} else {
							resultado=resultadoAtualiza.DadosAtendimento;
							if(!resultadoAtualiza.AtualizarDados) {
								AlimentaDados(true);
								boolean confirmouAgendamento=false;
								for(Geral.TParametro p : atualizacao) {
									// Only the confirmation of the time, which
									// handle_confirmaAgendamento sends, gives the confirmation
									// dialog.
									if(p.Nome.equals("OFICINA_STATUS_HORARIO_CONFIRMADO")) {
										confirmouAgendamento=true;
										break;
									}
								}
								if(confirmouAgendamento) {
									app.ut.MensagemConfirmacao("Horário confirmado com sucesso!");
								} else {
									app.ut.MensagemToast("Operação realizada com sucesso.", true);
								}
								progress.setVisibility(View.GONE);
							} else {
								app.ut.MensagemToast("Operação realizada com sucesso.", true);
								BuscaDados(false, false);
							}
						}
					}
				});
			}
		});
		thread.start();
	}

	/**
	 * Fetches the current appointment list for the three keys before a toggle. Only the flags
	 * passed in decide whether the receive or the conclude flow follows, and an error stops both.
	 */
	private void BuscaDadosAtualizados(final boolean recebimento, final boolean encerramento) {
		progress.setVisibility(View.VISIBLE);
		final Handler handler2 = new Handler(Looper.getMainLooper());
		Thread thread2 = new Thread(new Runnable() {
			@Override
			public void run() {
				resultadoTemp=app.BuscaListaAgendamentos("", "", "", "", empresa, revenda, contato, false);
				handler2.post(new Runnable() {
					public void run() {
						if(app.ut.IsFinishing()) return;
						progress.setVisibility(View.GONE);
						if(resultadoTemp.Erro) {
							app.ut.MensagemAviso(resultadoTemp.MensagemErro);
						} else {
							if(recebimento) registraRecebimento();
							if(encerramento) registraEncerramento();
						}
					}
				});
			}
		});
		thread2.start();
	}

	/**
	 * Toggles OFICINA_STATUS_CONCLUSAO: an empty DataConclusao on the first appointment asks to
	 * conclude ("1"); a filled one asks to set the services back to in progress ("0").
	 */
	private void registraEncerramento() {
		if(!getAgendamentoValido()) return;
	    if(Utils.StringEmpty(resultadoTemp.Agendamentos[0].DataConclusao)) {
            TelaPergunta frm=new TelaPergunta(app, "Confirma a conclusão dos serviços?");
            frm.btnOklistener=new Constantes.OnBtnOk() {
                @Override
                public void onSelected(Object sender, String id) {
                    Geral.TParametro atualiza=new Geral.TParametro();
                    atualiza.Nome="OFICINA_STATUS_CONCLUSAO";
                    atualiza.Valor="1";
                    AtualizaAtendimento(new Geral.TParametro[] {atualiza});
                }
            };
            frm.Show();
        } else {
            TelaPergunta frm=new TelaPergunta(app, "Marcar os serviços como andamento?");
            frm.btnOklistener=new Constantes.OnBtnOk() {
                @Override
                public void onSelected(Object sender, String id) {
                    Geral.TParametro atualiza=new Geral.TParametro();
                    atualiza.Nome="OFICINA_STATUS_CONCLUSAO";
                    atualiza.Valor="0";
                    AtualizaAtendimento(new Geral.TParametro[] {atualiza});
                }
            };
            frm.Show();
        }
	}

	/**
	 * In the Geral module a DMS user code is required; other modules go straight to the
	 * confirmation that sends OFICINA_STATUS_HORARIO_CONFIRMADO = "1".
	 */
	private void handle_confirmaAgendamento() {
		if(app.Modulo == Geral.TModuloApp.Geral) {
			if (appDMS.Configuracoes.CodigoDMS <= 0) {
				appDMS.ut.MensagemAviso("Código de usuário não identificado.");
				return;
			}
		}

	    TelaPergunta frm=new TelaPergunta(app, "Confirma o horário agendado?");
		frm.btnOklistener=new Constantes.OnBtnOk() {
			@Override
			public void onSelected(Object sender, String id) {
				Geral.TParametro atualiza=new Geral.TParametro();
				atualiza.Nome="OFICINA_STATUS_HORARIO_CONFIRMADO";
				atualiza.Valor="1";
				AtualizaAtendimento(new Geral.TParametro[] {atualiza});
			}
		};
		frm.Show();
	}

	/**
	 * An empty or null list means the appointment no longer exists for interaction: the warning
	 * closes the screen when acknowledged, and callers stop on false.
	 */
	private boolean getAgendamentoValido() {
        if(resultadoTemp.Agendamentos == null || resultadoTemp.Agendamentos.length == 0) {
            Constantes.OnBtnOk o=new Constantes.OnBtnOk() {
                @Override
                public void onSelected(Object sender, String id) {
                    finish();
                }
            };
            app.ut.MensagemAviso("Este agendamento não está mais disponível para interação.", o);
            return false;
        }
        return true;
    }

	/**
	 * Toggles OFICINA_STATUS_RECEBIMENTO_VEICULO from the server's DataRecebimento: empty asks to
	 * register receipt ("1"), filled asks to undo it ("0").
	 */
	private void registraRecebimento(){
	    if(!getAgendamentoValido()) return;
        if(Utils.StringEmpty(resultadoTemp.Agendamentos[0].DataRecebimento)) {
            TelaPergunta frm=new TelaPergunta(appDMS, "Confirma o recebimento do veículo?");
            frm.btnOklistener=new Constantes.OnBtnOk() {
                @Override
                public void onSelected(Object sender, String id) {
                    Geral.TParametro atualiza=new Geral.TParametro();
                    atualiza.Nome="OFICINA_STATUS_RECEBIMENTO_VEICULO";
                    atualiza.Valor="1";
                    AtualizaAtendimento(new Geral.TParametro[] {atualiza});
                }
            };
            frm.Show();
        } else {
            TelaPergunta frm=new TelaPergunta(app, "Desmarcar o recebimento do veículo?");
            frm.btnOklistener=new Constantes.OnBtnOk() {
                @Override
                public void onSelected(Object sender, String id) {
                    Geral.TParametro atualiza=new Geral.TParametro();
                    atualiza.Nome="OFICINA_STATUS_RECEBIMENTO_VEICULO";
                    atualiza.Valor="0";
                    AtualizaAtendimento(new Geral.TParametro[] {atualiza});
                }
            };
            frm.Show();
        }
	}

	/**
	 * Registers the chosen customer as driver ("C", "I") of the chassi under clienteProprietario.
	 * On success the server may ask to close the screen, otherwise the data is reloaded; the
	 * success toast shows in both cases.
	 */
	private void HandleNovoCondutor(final int codigoCliente) {
		progress.setVisibility(View.VISIBLE);
		final Handler handlerCondutor = new Handler(Looper.getMainLooper());
		Thread threadCondutor=new Thread(new Runnable() {
			@Override
			public void run() {
				final Geral.TIncluiSocioCondutorResultado res=app.IncluiSocioCondutor("C", "I", clienteProprietario, codigoCliente, resultado.DadosAtendimento.Veiculo.Chassi, true);
				handlerCondutor.post(new Runnable() {
					public void run() {
						if(app.ut.IsFinishing()) return;
						if(res.Erro){
							progress.setVisibility(View.GONE);
							app.ut.MensagemAviso(res.MensagemErro);
						} else {
							if(res.FecharTela) {
								finish();
							} else {
								BuscaDados(true, false);
							}
							app.ut.MensagemToast("Operação realizada com sucesso.", true);
						}
					}
				});
			}
		});
		threadCondutor.start();
	}

	/**
	 * A RESULT_OK from the vehicle record closes this screen too, with ignorarUpdate set so
	 * onResume does not start a fetch first.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==Constantes.TELA_MANUTENCAO_VEICULO) {
			if(resultCode== Activity.RESULT_OK) {
				ignorarUpdate=true;
				finish();
			}
		}
	}

	/**
	 * The broadcast's "data" extra must equal "Empresa,Revenda,Contato" of the loaded appointment
	 * to trigger a reload; broadcasts that arrive before the first load are ignored.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra("data");
			if(resultado == null) return;
			if(resultado.DadosAtendimento == null) return;
			String dados = resultado.DadosAtendimento.Empresa + "," + resultado.DadosAtendimento.Revenda + "," + resultado.DadosAtendimento.Contato;
			if(app.ut.IsEqual(dados, message)==false) return;
			BuscaDados(true, false);
		}
	};

	/**
	 * The receiver is registered on every resume and unregistered in onPause. The skip checks run
	 * in order: first resume, then ignorarUpdate (consumed once), then an open providência screen.
	 * Any other resume reloads without moving the contacts strip.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(mMessageReceiver, new IntentFilter(Aplicacao.getAppSignature(actDadosAtendimento.this) + "BROADCAST_AGENDA_OFICINA"));
		if(criandoTela) {
			criandoTela = false;
			return;
		}
		if(ignorarUpdate) {
			ignorarUpdate=false;
			return;
		}
		if(incluindoProvidencia) return;
		BuscaDados(false, false);
	}

	/**
	 * Balances the registration made in onResume, so the appointment broadcast is only handled
	 * while the screen is in the foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mMessageReceiver);
	}
}
