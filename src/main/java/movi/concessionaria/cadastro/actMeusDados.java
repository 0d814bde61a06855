/*
 * Shows the signed-in customer's profile on one screen and lets them edit it. BuscaDadosCadastro
 * reads the customer, categories and visible stores from the local SQLite database and fills the
 * read-only labels, and AtualizaContasConectadas loads linked company accounts in the background.
 * Editing happens in an overlay panel: PreparaDadosAlteracao copies the current row into the
 * inputs, ValidaCampos checks them, and AtualizaCadastro sends the changes through
 * app.SincronizaClienteDMS, logs in again and reloads the screen. Background work runs on plain
 * threads and returns to the main looper through a Handler, with shared fields such as operacaoOK
 * carrying the result. Results from the store picker, image import and company-registration
 * screens come back through onActivityResult.
 */
package movi.concessionaria.cadastro;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import concessionaria.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.Utils;
import movi.componentes.bdconcessionaria.DataBase;
import movi.componentes.bdutils.DBLocalOperacoes;
import movi.componentes.bdutils.ERPDataTable;
import movi.componentes.bdutils.RowValues;
import movi.componentes.classes.ExtendedActivity;
import movi.componentes.classes.StatusBarColorStack;
import movi.componentes.inicializacao;
import movi.componentes.mascaras.Mascara;
import movi.componentes.objetos.InputBox2;
import movi.componentes.objetos.actImportaImagem;
import movi.componentes.telas.AtivarCadastro;
import movi.componentes.telas.TelaPergunta;
import movi.concessionaria.revendas.actSelecionaRevenda;

@SuppressWarnings("all")
public class actMeusDados extends ExtendedActivity {

	/**
	 * Session and service helper for most calls; appDMS below is built with LOCAL_DMS and is used
	 * only for the linked-company query in AtualizaContasConectadas.
	 */
	private Aplicacao app;
	private Aplicacao appDMS;

	private RelativeLayout gridParent;
	private LinearLayout slTop;

	private TextView lblLojaNome;
	private TextView lblNome;
	private TextView lblCategoria;
	private TextView lblCPF;
	private TextView lblEmail;
	private TextView lblDataNascimento;
	private TextView lblValidadeHabilitacao;
	private TextView lblTelefone;
	private TextView lblLojaEndereco, lblLojaTelefone, lblLojaCidade;

	private View slDataNascimento;
	private View slValidadeHabilitacao;
	private EditText edtDataNascimento;
	private EditText edtValidadeHabilitacao;
	private EditText edtEmail;
	private View slLeituraDataNasc;
	private View slLeituraValidadeHab;
	private Spinner pickCategoria;

	private ProgressBar indicatorContas;

	private EditText edtTelefone;

	private ProgressDialog pd;
	private Handler handlerLogOff;
	private RelativeLayout gridAtualizaDados;

	/**
	 * Store chosen in the picker, or -1 when none; AtualizaCadastro sends it only when above zero,
	 * and BuscaDadosCadastro resets it so a choice is sent at most once.
	 */
	private int idRevendaSelecionada = -1;

	private View progress;

	/**
	 * Local FAT_CLIENTE table; every reader uses only row 0, so the code relies on it holding at
	 * least one row, and BuscaDadosCadastro finishes the activity when it is empty.
	 */
	private ERPDataTable dtClienteLocal;
	private ERPDataTable dtCategorias;
	private ERPDataTable dtRevendas;
	/**
	 * Store row matching the customer's preferred company; stays null when nothing matches, which
	 * makes the navigate and dial actions return without doing anything.
	 */
	private ERPDataTable.ERPDataRow rowRevenda;

	private CircleImageView imgPerfil;
	/**
	 * Result flag written by whichever background task ran last and read in the runnable it posts
	 * back to the main thread.
	 */
	private boolean operacaoOK;
	private String lcMensagemErro;
	private Handler handlerSincroniza;
	private Handler updateBarHandler3;
	private Handler updateBarHandler;
	private ERPDataTable dtAprovacoes;
	private ERPDataTable dtContasConectadas;
	private LinearLayout slContas;
	private TextView slSemContas;
	/**
	 * Views for the linked-account rows, indexed in the same order AddContaConectada receives
	 * rows; they are resized to the account count once the data arrives.
	 */
	private LinearLayout[] listaSLConta;
	private TextView[] listaLabel2Conta;
	private TextView[] listaLabel1Conta;

	/**
	 * Request code checked in onActivityResult; any result for it reloads the profile, whatever
	 * the result code.
	 */
	private int TELA_CPF = 101;

	/**
	 * Counts consecutive empty reads of the local customer table; BuscaDadosCadastro resets it to
	 * 0 on success, and its value 0 also marks a fresh call that should reload the linked
	 * accounts.
	 */
	private int tentativaBusca = 0;
	/**
	 * Main-thread handler that schedules the delayed retries of BuscaDadosCadastro.
	 */
	private final Handler handlerBusca = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lay_meus_dados);

		this.setStatusBarColor(StatusBarColorStack.WhiteTitle);

		app = new Aplicacao(this, Geral.TModuloApp.Concessionaria);
		appDMS = new Aplicacao(this, Geral.TModuloApp.Concessionaria, Geral.TTipoLocalServicos.LOCAL_DMS);

		slLeituraDataNasc = findViewById(R.id.slLeituraDataNasc);
		slLeituraValidadeHab = findViewById(R.id.slLeituraValidadeHab);
		slValidadeHabilitacao = findViewById(R.id.slValidadeHabilitacao);
		slDataNascimento = findViewById(R.id.slDataNascimento);

		gridAtualizaDados = (RelativeLayout) findViewById(R.id.layMeusDadosgridAtualizaDados);
		indicatorContas = (ProgressBar) findViewById(R.id.layMeusDadosindicatorContas);
		slContas = (LinearLayout) findViewById(R.id.layMeusDadosslContas);
		slSemContas = (TextView) findViewById(R.id.layMeusDadosslSemContas);
		lblNome = (TextView) findViewById(R.id.layMeusDadoslblNome);
		lblTelefone = (TextView) findViewById(R.id.layMeusDadoslblTelefone);
		lblCPF = (TextView) findViewById(R.id.layMeusDadoslblCPF);
		lblEmail = (TextView) findViewById(R.id.layMeusDadoslblEmail);
		lblDataNascimento = (TextView) findViewById(R.id.layMeusDadoslblDataNascimento);
		lblValidadeHabilitacao = (TextView) findViewById(R.id.layMeusDadoslblValidadeHabilitacao);

		imgPerfil = (CircleImageView) findViewById(R.id.layMeusDadosimgPerfil);
		lblCategoria = (TextView) findViewById(R.id.layMeusDadoslblCategoria);

		lblLojaCidade = (TextView) findViewById(R.id.layMeusDadoslblLojaCidade);
		lblLojaEndereco = (TextView) findViewById(R.id.layMeusDadoslblLojaEndereco);
		lblLojaNome = (TextView) findViewById(R.id.layMeusDadoslblLojaNome);
		lblLojaTelefone = (TextView) findViewById(R.id.layMeusDadoslblLojaTelefone);

		pickCategoria = (Spinner) findViewById(R.id.layMeusDadospickCategoria);

		edtEmail = (EditText) findViewById(R.id.layMeusDadosedtEmail);

		gridParent = (RelativeLayout) findViewById(R.id.gridParent);
		slTop = (LinearLayout) findViewById(R.id.slTop);

		// When a status bar height is reported, the header is grown by that height and padded down
		// by it, so its 60dp content starts below the bar; with a 24px bar and 60dp equal to
		// 120px, the header becomes 144px tall.
		int statusBarHeight = app.ut.getStatusBarHeight();

		if (statusBarHeight > 0) {

			RelativeLayout pnlTopo = (RelativeLayout) findViewById(R.id.layMeusDadospnlTopo);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, app.ut.UnitDPtoInt(60) + statusBarHeight);

			pnlTopo.setGravity(Gravity.CENTER_VERTICAL);
			pnlTopo.setLayoutParams(params);
			pnlTopo.setPadding(0, statusBarHeight, 0, 0);

			RelativeLayout.LayoutParams imgPerfilLayout = (RelativeLayout.LayoutParams) imgPerfil.getLayoutParams();

			// The profile picture is pushed down by the same status-bar height plus 10dp, keeping
			// its offset from the header contents.
			imgPerfilLayout.setMargins(0, statusBarHeight + app.ut.UnitDPtoInt(10), 0, 0);

			// slTop becomes a spacer exactly as tall as the status bar.
			RelativeLayout.LayoutParams paramsTop = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, statusBarHeight);

			slTop.setLayoutParams(paramsTop);

		}

		progress = findViewById(R.id.layProgressOverlay);
		// The overlay starts hidden and is shown only while a background operation runs.
		progress.setVisibility(View.GONE);

		edtTelefone = (EditText) findViewById(R.id.layMeusDadosedtTelefone);
		// The phone mask formats 11 digits as 15 characters, which is the minimum length
		// ValidaCampos accepts.
		TextWatcher mask = Mascara.create("(##) #####-####", edtTelefone, false);

		edtTelefone.addTextChangedListener(mask);

		edtDataNascimento = (EditText) findViewById(R.id.layMeusDadosedtDataNascimento);
		// Both date inputs use a dd/MM/yyyy mask, matching the pattern ValidaCampos parses and the
		// pattern PreparaDadosAlteracao writes.
		TextWatcher maskDataNascimento = Mascara.create("##/##/####", edtDataNascimento, false);

		edtDataNascimento.addTextChangedListener(maskDataNascimento);

		edtValidadeHabilitacao = (EditText) findViewById(R.id.layMeusDadosedtValidadeHabilitacao);
		TextWatcher maskValidade = Mascara.create("##/##/####", edtValidadeHabilitacao, false);

		edtValidadeHabilitacao.addTextChangedListener(maskValidade);

		// The edit panel is hidden until Handle_AlterarDados fades it in.
		gridAtualizaDados.setVisibility(View.GONE);

		findViewById(R.id.layMeusDadospnlTopo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each listener passes its own key to app.ValidClick and does nothing when that
				// returns false.
				if (!app.ValidClick("pnltopo")) return;

				finish();
			}
		});

		findViewById(R.id.layMeusDadosllCelular).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!app.ValidClick("llcelular")) return;

				Handle_AlterarDados();
			}
		});

		findViewById(R.id.layMeusDadosllNomeEmail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!app.ValidClick("llnomeemail")) return;

				Handle_AlterarDados();
			}
		});

		findViewById(R.id.layMeusDadostxtAlterarDados).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!app.ValidClick("txtalterardados")) return;

				Handle_AlterarDados();
			}
		});

		findViewById(R.id.layMeusDadoslblAtualizar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!app.ValidClick("lblatualizar")) return;

				AtualizaCadastro(true);
			}
		});

		findViewById(R.id.layMeusDadospnlDark).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!app.ValidClick("paneldark")) return;

				EscondeAlteracoes();
			}
		});

		findViewById(R.id.layMeusDadoslblCancelar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!app.ValidClick("lblcancelar")) return;

				EscondeAlteracoes();
			}
		});

		findViewById(R.id.layMeusDadoslblAlterarLoja).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!app.ValidClick("lblalterarloja")) return;

				Handle_AlterarLoja();
			}
		});

		findViewById(R.id.layMeusDadoslblNavegar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!app.ValidClick("lblnavegar")) return;

				Handle_Navegar();
			}
		});

		findViewById(R.id.layMeusDadoslblDiscar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!app.ValidClick("lbldiscar")) return;

				Handle_Discar();
			}
		});

		findViewById(R.id.layMeusDadoslblAdicionarPJ).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!app.ValidClick("lbladicionarpj")) return;

				Handle_AddPJ();
			}
		});

		imgPerfil.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!app.ValidClick("imgperfil")) return;

				Handle_Imagem();
			}
		});

		findViewById(R.id.layMeusDadoslblDesconectar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!app.ValidClick("lbldesconectar")) return;

				Handle_desconectar();
			}
		});

		findViewById(R.id.layMeusDadoslblAlterarSenha).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!app.ValidClick("lblalterarsenha")) return;

				Handle_senha();
			}
		});

		findViewById(R.id.panelCPF).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!app.ValidClick("panelcpf")) return;

				// The CPF panel only acts when no CPF is registered; after the activation dialog
				// is confirmed, the profile is read again so the new document shows up.
				if (!app.PossuiCPFCadastrado()) {

					AtivarCadastro ativacao = new AtivarCadastro(app);
					ativacao.OnConfirma = (Object sender, String Menu) -> BuscaDadosCadastro();
					ativacao.Show();

				}

			}
		});

		findViewById(R.id.layMeusDadoslblSincronizar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!app.ValidClick("lblsincronizar")) return;

				// Manual sync first empties three local tables, then runs the DMS sync off the
				// main thread.
				SQLiteDatabase db = DataBase.getInstance(app.ctx, app.configApp.DominioLogin, app.Modulo).getWritableDatabase();

				DBLocalOperacoes dbLocal = new DBLocalOperacoes(db);

				dbLocal.ExecutaComando("delete from GER_HISTORICO");
				dbLocal.ExecutaComando("delete from GER_TEMP");
				dbLocal.ExecutaComando("delete from GER_PROMOCOES_APP");

				progress.setVisibility(View.VISIBLE);

				handlerSincroniza = new Handler(Looper.getMainLooper());

				Thread thr = new Thread(new Runnable() {
					@Override
					public void run() {
						ERPDataTable dtCliente = new ERPDataTable(app.ctx, app.Modulo);

						// Sync with no parameters array, so it reads the customer from DMS rather
						// than sending changes.
						operacaoOK = app.SincronizaClienteDMS(dtCliente, app.Configuracoes.IdEmpresaGrupo, (long) app.Configuracoes.IdClienteDMS, null, false);

						if (operacaoOK) {

							// After a successful sync, the session is closed, the stored login is
							// cleared and a login is done with empty credentials, refreshing the
							// local data; a failed login turns the whole operation into a failure.
							app.FecharSessao(false);

							app.LimpaLogin();

							operacaoOK = app.EfetuaLogin("", "", "");

						}

						handlerSincroniza.post(new Runnable() {
							@Override
							public void run() {
								// The result is dropped if the activity has started finishing
								// while the thread ran, since its views are no longer in use.
								if (isFinishing()) return;

								progress.setVisibility(View.GONE);

								if (!operacaoOK) {
									app.ut.MensagemAviso(app.getMensagemErro());
								} else {
									BuscaDadosCadastro();
									app.ut.MensagemToast("Dados sincronizados com sucesso.", false);

								}

							}
						});

					}
				});

				thr.start();

			}
		});

		// Initial load; tentativaBusca is 0 here, so the linked accounts are also requested.
		BuscaDadosCadastro();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The picker returns a RowValues under VALUES; its ID_ARQUIVO becomes the preferred store,
		// and the form is prepared before saving because AtualizaCadastro reads the spinner and
		// text inputs that PreparaDadosAlteracao fills.
		if (requestCode == Constantes.TELA_SELECAO_LOJA && resultCode == RESULT_OK) {

			RowValues rowRevenda = (RowValues) data.getExtras().get("VALUES");

			idRevendaSelecionada = rowRevenda.AsInteger("ID_ARQUIVO");

			PreparaDadosAlteracao();
			// Saving without validation, so only the store change drives this update.
			AtualizaCadastro(false);

		}

		if (requestCode == TELA_CPF) {

			BuscaDadosCadastro();

		}

		// After a company-account request is sent, the profile and linked-account list are
		// reloaded, and the list can then show the request as pending.
		if (requestCode == Constantes.TELA_INCLUSAO_PJ && resultCode == RESULT_OK) {

			app.ut.MensagemConfirmacao("Solicitação realizada com sucesso.\n\nNossa equipe está analisando seu pedido e você será notificado assim que concluído.");

			BuscaDadosCadastro();

		}

		// A new photo is saved through the same path as a store change, which reloads the profile
		// and shows the new picture.
		if (requestCode == Constantes.TELA_IMPORTA_IMAGEM && resultCode == RESULT_OK) {

			PreparaDadosAlteracao();
			AtualizaCadastro(false);

		}

	}

	/**
	 * Changes only the password: the email argument is empty and the current user id is passed,
	 * and the outcome is reported by toast or warning from the posted runnable.
	 */
	private void conclui_alterasenha(final String novaSenha) {

		// The flag is cleared before the thread starts so a stale success from an earlier
		// operation cannot be shown.
		operacaoOK = false;
		updateBarHandler3 = new Handler(Looper.getMainLooper());

		progress.setVisibility(View.VISIBLE);

		final Thread threadUpdate = new Thread(new Runnable() {
			@Override
			public void run() {

				operacaoOK = app.AlteraSenha(novaSenha, "", (long) app.Configuracoes.IdUsuario);

				updateBarHandler3.post(new Runnable() {
					@Override
					public void run() {
						if (isFinishing()) return;

						progress.setVisibility(View.GONE);

						if (operacaoOK) {
							app.ut.MensagemToast("Senha alterada com sucesso!", true);
						} else {
							app.ut.MensagemAviso(app.getMensagemErro());
						}

					}
				});

			}
		});

		threadUpdate.start();
	}

	/**
	 * Logs out by closing the session and replacing the stored configuration with a fresh
	 * TConfigMobile, then closes the screen; a non-cancelable dialog blocks input meanwhile.
	 */
	private void conclui_Desconectar() {

		pd = ProgressDialog.show(this, "Por favor, aguarde...", "Finalizando sessão...");
		pd.setCancelable(false);

		handlerLogOff = new Handler(Looper.getMainLooper());

		new Thread(new Runnable() {
			@Override
			public void run() {

				app.FecharSessao(false);

				// TokenId is kept across the reset; every other configuration field goes back to
				// the defaults of a new TConfigMobile before being saved.
				String tokenGoogleCloudMessage = app.Configuracoes.TokenId;

				app.Configuracoes = new Geral.TConfigMobile();
				app.Configuracoes.TokenId = tokenGoogleCloudMessage;

				app.CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.GRAVAR);

				handlerLogOff.post(new Runnable() {
					@Override
					public void run() {
						if (isFinishing()) return;

						pd.dismiss();

						finish();

					}
				});

			}
		}).start();

	}

	/**
	 * Asks for a new password in a masked input box and passes the typed text to
	 * conclui_alterasenha; the numeric value from the box is ignored.
	 */
	private void Handle_senha() {

		Geral.TMobInputBox inputBox = new Geral.TMobInputBox();
		inputBox.Titulo = "Alteração de Senha";
		inputBox.Mensagem = "Informe a nova senha de acesso ao aplicativo.";
		inputBox.TipoSenha = true;

		InputBox2 cx = new InputBox2(app, inputBox);

		cx.listener = new InputBox2.InputBoxOkListener() {
			@Override
			public void onBtnOk(String Digitado, double valor) {

				conclui_alterasenha(Digitado);

			}
		};

		cx.Show();

	}

	/**
	 * Logs out only after the user confirms the question.
	 */
	private void Handle_desconectar() {

		TelaPergunta pergunta = new TelaPergunta(app, "Deseja desconectar de sua conta?");

		pergunta.btnOklistener = (Object sender, String valor) -> {

			conclui_Desconectar();

		};

		pergunta.Show();

	}

	/**
	 * Fills the form from the current data, then fades the panel in over 500 ms; alpha is set to 0
	 * before it is made visible so it does not flash at full opacity.
	 */
	private void Handle_AlterarDados() {

		PreparaDadosAlteracao();

		gridAtualizaDados.setAlpha(0f);
		gridAtualizaDados.setVisibility(View.VISIBLE);
		gridAtualizaDados.animate().alpha(1f).setDuration(500);

	}

	/**
	 * Copies customer row 0 into the edit inputs and rebuilds the category spinner, which
	 * AtualizaCadastro later reads by position; it must run before any save.
	 */
	private void PreparaDadosAlteracao() {

		ERPDataTable.ERPDataRow row = dtClienteLocal.Rows.get(0);

		// Birth date and license fields are offered only when a CPF/CNPJ exists, the same
		// condition AtualizaCadastro uses before sending them.
		if (!Utils.StringEmpty(dtClienteLocal.Rows.get(0).AsString("CPF_CNPJ"))) {
			slDataNascimento.setVisibility(View.VISIBLE);
			slValidadeHabilitacao.setVisibility(View.VISIBLE);
		} else {
			slDataNascimento.setVisibility(View.GONE);
			slValidadeHabilitacao.setVisibility(View.GONE);
		}

		edtEmail.setText(row.AsString("E_MAIL"));
		edtTelefone.setText(row.AsString("TEL_CELULAR"));

		// Null dates produce empty inputs, which ValidaCampos accepts as not filled in.
		if (row.GetValue("DTA_NASCIMENTO") != null) {
			String dataNasc = app.ut.dateToString(row.AsDate("DTA_NASCIMENTO"), "dd/MM/yyyy");
			edtDataNascimento.setText(dataNasc);
		} else {
			edtDataNascimento.setText("");
		}

		if (row.GetValue("DTA_VENCIMENTO_HABILITACAO") != null) {
			String dataVenc = app.ut.dateToString(row.AsDate("DTA_VENCIMENTO_HABILITACAO"), "dd/MM/yyyy");
			edtValidadeHabilitacao.setText(dataVenc);
		} else {
			edtValidadeHabilitacao.setText("");
		}

		// The column is set before the rows go into the ArrayAdapter, which labels items with
		// their toString.
		dtCategorias.ColunaToString = "DES_CATEGORIA";
		ArrayAdapter<ERPDataTable.ERPDataRow> adapterCategoria = new ArrayAdapter<ERPDataTable.ERPDataRow>(this, componentes.R.layout.simple_spinner_12);

		adapterCategoria.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapterCategoria.addAll(dtCategorias.Rows);

		pickCategoria.setAdapter(adapterCategoria);

		// Focusing the spinner hides the soft keyboard left open by the text inputs.
		pickCategoria.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) app.ut.HideKeyboardFromView(pickCategoria);
			}
		});

		// The first category whose ID equals the customer's ID_CATEGORIA is selected; with no
		// match the spinner keeps its default first item, and a save would then send that item's
		// ID.
		for (int i = 0; i < dtCategorias.Count(); i++) {
			if (dtCategorias.Rows.get(i).AsInteger("ID") == row.AsInteger("ID_CATEGORIA")) {
				pickCategoria.setSelection(i);
				break;
			}

		}

	}

	/**
	 * Reads the local tables and fills the read-only labels. Each pass of the loop either returns
	 * after scheduling a retry or breaks, so the waits come from the delayed re-call. After the
	 * last empty read the activity is closed.
	 */
	private void BuscaDadosCadastro() {

		// The linked accounts are reloaded only on a fresh call, not on the delayed retries.
		if (tentativaBusca == 0) AtualizaContasConectadas();

		// Any store picked earlier has already been saved or abandoned, so the selection is
		// cleared here.
		idRevendaSelecionada = -1;

		// até 4 tentativas de ler o cliente local, aguardando entre elas
		for (int i = 0; i < 4; i++) {

			SQLiteDatabase db = DataBase.getInstance(this, app.configApp.DominioLogin, app.Modulo).getWritableDatabase();
			DBLocalOperacoes dbLocal = new DBLocalOperacoes(db);

			dtClienteLocal = dbLocal.BuscaDados(this, "FAT_CLIENTE", null);
			dtCategorias = dbLocal.BuscaDados(this, "FAT_CATEGORIA_CLIENTE", null);
			dtRevendas = dbLocal.BuscaDados(this, "select * from GER_EMPRESA where VISIVEL_CLIENTE = 1");

			if (dtClienteLocal.Count() < 1) {

				// aguarda fora da thread de UI e tenta de novo
				if (++tentativaBusca < 4) {
					// Each empty read raises the counter; reads one to three schedule another call
					// after 1500 ms, and the fourth empty read makes it 4, skips the retry and
					// falls through to finish, so at most four reads happen over about 4.5
					// seconds.
					handlerBusca.postDelayed(() -> { if (!isFinishing()) BuscaDadosCadastro(); }, 1500);
					return;
				}

				break;

			}

			// Success ends the retry sequence, so the next call is treated as fresh again.
			tentativaBusca = 0;

			lblNome.setText(dtClienteLocal.Rows.get(0).AsString("NOME"));

			String Telefone = dtClienteLocal.Rows.get(0).AsString("TEL_CELULAR");

			if (Utils.StringEmpty(Telefone)) {
				lblTelefone.setText("Não informado");
			} else {
				lblTelefone.setText(Telefone);
			}

			String CPF = dtClienteLocal.Rows.get(0).AsString("CPF_CNPJ");

			// Without a CPF, the label shows a placeholder and the birth date and license rows are
			// hidden.
			if (Utils.StringEmpty(CPF)) {

				slLeituraDataNasc.setVisibility(View.GONE);
				slLeituraValidadeHab.setVisibility(View.GONE);
				CPF = "NÃO INFORMADO";

			} else {

				slLeituraDataNasc.setVisibility(View.VISIBLE);
				slLeituraValidadeHab.setVisibility(View.VISIBLE);

			}

			lblCPF.setText(CPF);
			lblEmail.setText(dtClienteLocal.Rows.get(0).AsString("E_MAIL"));

			if (dtClienteLocal.Rows.get(0).GetValue("DTA_NASCIMENTO") != null) {
				String dataNasc = app.ut.dateToString(dtClienteLocal.Rows.get(0).AsDate("DTA_NASCIMENTO"), "dd/MM/yyyy");
				lblDataNascimento.setText(dataNasc);
			} else {
				lblDataNascimento.setText("Não informado");
			}

			if (dtClienteLocal.Rows.get(0).GetValue("DTA_VENCIMENTO_HABILITACAO") != null) {
				String dataVenc = app.ut.dateToString(dtClienteLocal.Rows.get(0).AsDate("DTA_VENCIMENTO_HABILITACAO"), "dd/MM/yyyy");
				lblValidadeHabilitacao.setText(dataVenc);
			} else {
				lblValidadeHabilitacao.setText("Não informado");
			}

			// The photo is loaded only when ID_ARQUIVO_FOTO is set; the URL is built from that id
			// and the S3 folder setting, and a loading drawable cropped to 300x300 is shown until
			// the full image arrives.
			if (dtClienteLocal.Rows.get(0).GetValue("ID_ARQUIVO_FOTO") != null) {

				String url = Utils.MontaUrl(dtClienteLocal.Rows.get(0).AsString("ID_ARQUIVO_FOTO"), app.Configuracoes.S3ExternalFolder,
						Geral.TMontaUrlTipo.PERFIL, Geral.TTipoRecurso.IMAGEM);

				RequestOptions reqOpt = new RequestOptions()
						.centerCrop()
						.override(300, 300);

				Glide.with(app.ctx)
						.load(url)
						.thumbnail(Glide.with(app.ctx).load(R.drawable.loading).override(300, 300).centerCrop())
						.apply(reqOpt)
						.into(imgPerfil);

			}

			// The category label is set from the first matching ID and otherwise keeps its
			// previous text.
			for (ERPDataTable.ERPDataRow categoria : dtCategorias.Rows) {
				if (categoria.AsInteger("ID") == dtClienteLocal.Rows.get(0).AsInteger("ID_CATEGORIA")) {
					lblCategoria.setText(categoria.AsString("DES_CATEGORIA"));
					break;
				}
			}

			// The first visible store whose ID_ARQUIVO equals the preferred company becomes
			// rowRevenda; with no match, rowRevenda and the store labels keep their earlier
			// values.
			for (ERPDataTable.ERPDataRow revenda : dtRevendas.Rows) {
				if (revenda.AsInteger("ID_ARQUIVO") == dtClienteLocal.Rows.get(0).AsInteger("ID_EMPRESA_PREFERENCIA")) {
					rowRevenda = revenda;
					lblLojaEndereco.setText(rowRevenda.AsString("ENDERECO"));
					lblLojaNome.setText(rowRevenda.AsString("NOME"));
					lblLojaCidade.setText(rowRevenda.AsString("NOME_CIDADE"));
					lblLojaTelefone.setText(rowRevenda.AsString("TEL_RESIDENCIAL"));
					break;
				}
			}

			break;

		}

		// Reached after the fourth empty read, or whenever the table came back empty without a
		// retry being scheduled.
		if (dtClienteLocal.Count() <= 0) {

			finish();

		}

	}

	/**
	 * Loads the customer's linked company accounts: pending approvals from the app service and
	 * partner companies from the DMS service, both on a background thread, then rebuilds the list
	 * on the main thread.
	 */
	private void AtualizaContasConectadas() {

		indicatorContas.setVisibility(View.VISIBLE);

		slContas.setVisibility(View.GONE);
		slSemContas.setVisibility(View.GONE);

		slContas.removeAllViews();

		// The arrays are emptied before the thread starts and replaced with correctly sized ones
		// once the data arrives.
		listaSLConta = new LinearLayout[0];
		listaLabel1Conta = new TextView[0];
		listaLabel2Conta = new TextView[0];

		dtAprovacoes = new ERPDataTable(this, app.Modulo);
		dtContasConectadas = new ERPDataTable(this, app.Modulo);

		operacaoOK = false;

		updateBarHandler = new Handler(Looper.getMainLooper());

		new Thread(new Runnable() {
			@Override
			public void run() {
				String comandoSql;

				// Pending company requests: approvals of type 0 in situation 0 for this customer,
				// with name and document in the two CAMPO_AUX columns.
				comandoSql = "select CAMPO_AUX_1, CAMPO_AUX_2 " +
						"  from GER_APROVACAO " +
						" where ID_CLIENTE = " + app.Configuracoes.IdClienteUsuario + " " +
						"  and ID_TIPO = 0 " +
						"  and SITUACAO = 0 " +
						"order by CAMPO_AUX_1 ";

				app.BuscaDados(new String[]{

						comandoSql

				}, new ERPDataTable[]{

						dtAprovacoes

				}, null, null);

				// Companies where the customer's DMS id is a partner, with the columns aliased to
				// the same CAMPO_AUX names so one row builder handles both lists.
				comandoSql = "select CC.NOME CAMPO_AUX_1, FPJ.CGC CAMPO_AUX_2 " +
						"  from FAT_CLIENTE_SOCIO SOC, FAT_CLIENTE CC, FAT_PESSOA_JURIDICA FPJ " +
						" where CC.CLIENTE = SOC.CLIENTE " +
						"   and CC.CLIENTE = FPJ.CLIENTE " +
						"   and SOC.CLIENTE_SOCIO = " + app.Configuracoes.IdClienteDMS + " order by CC.NOME";

				appDMS.BuscaDados(new String[]{

						comandoSql

				}, new ERPDataTable[]{

						dtContasConectadas

				}, null, null);

				updateBarHandler.post(new Runnable() {
					@Override
					public void run() {
						if (isFinishing()) return;

						// Both lists share one index range: with 2 approvals and 3 companies the
						// arrays hold 5 entries, approvals at 0 and 1 and companies at 2 to 4.
						int qtdContas = dtAprovacoes.Count() + dtContasConectadas.Count();
						int indice;

						slContas.removeAllViews();

						listaSLConta = new LinearLayout[qtdContas];
						listaLabel1Conta = new TextView[qtdContas];
						listaLabel2Conta = new TextView[qtdContas];

						// Starts at -1 because each loop increments before use, so the first row
						// lands at index 0.
						indice = -1;

						for (ERPDataTable.ERPDataRow linha : dtAprovacoes.Rows) {

							indice++;

							AddContaConectada(true, linha, indice);

						}

						for (ERPDataTable.ERPDataRow linha : dtContasConectadas.Rows) {

							indice++;

							AddContaConectada(false, linha, indice);

						}

						indicatorContas.setVisibility(View.GONE);
						slContas.setVisibility(View.VISIBLE);

						if (qtdContas > 0) {
							slSemContas.setVisibility(View.GONE);
						} else {
							slSemContas.setVisibility(View.VISIBLE);
						}

					}
				});

			}
		}).start();

	}

	/**
	 * Builds one two-line entry, the name in bold and the document below it, stores its views at
	 * indice and appends it to slContas.
	 */
	private void AddContaConectada(boolean aprovacao, ERPDataTable.ERPDataRow linha, int indice) {

		int P2 = app.ut.UnitDPtoInt(4);

		// Returns for an index outside the arrays instead of throwing.
		if (listaSLConta.length - 1 < indice) return;

		listaSLConta[indice] = new LinearLayout(app.ctx);

		listaSLConta[indice].setOrientation(LinearLayout.VERTICAL);
		listaSLConta[indice].setPadding(0, P2, 0, P2);

		listaLabel1Conta[indice] = new TextView(app.ctx);
		listaLabel1Conta[indice].setLines(1);
		listaLabel1Conta[indice].setEllipsize(TextUtils.TruncateAt.END);
		listaLabel1Conta[indice].setTextColor(Color.BLACK);
		listaLabel1Conta[indice].setText(linha.AsString("CAMPO_AUX_1"));

		// Pending approvals are told apart by a different text color and a trailing asterisk on
		// the name.
		if (aprovacao) {
			listaLabel1Conta[indice].setTextColor(Color.parseColor("#5d0934"));
			listaLabel1Conta[indice].setText(linha.AsString("CAMPO_AUX_1") + "*");
		}

		app.FonteBold(listaLabel1Conta[indice], 14);

		listaSLConta[indice].addView(listaLabel1Conta[indice]);

		listaLabel2Conta[indice] = new TextView(app.ctx);
		listaLabel2Conta[indice].setTextColor(Color.BLACK);

		// The document is shown with the 14-digit mask.
		listaLabel2Conta[indice].setText(app.ut.Mascara(linha.AsString("CAMPO_AUX_2"), "##.###.###/####-##"));
		app.FonteNormal(listaLabel2Conta[indice], 14);

		listaSLConta[indice].addView(listaLabel2Conta[indice]);

		slContas.addView(listaSLConta[indice]);

	}

	/**
	 * Checks the edit inputs in order and stops at the first failure, setting its error and focus;
	 * returns true only when all checks pass.
	 */
	private boolean ValidaCampos() {

		if (!app.ut.EmailValido(edtEmail.getText().toString())) {
			edtEmail.setError("Endereço de e-mail não é válido");
			edtEmail.requestFocus();
			return (false);
		}

		if (Utils.StringEmpty(edtTelefone.getText().toString())) {
			edtTelefone.setError("Preencha seu telefone");
			edtTelefone.requestFocus();
			return (false);
		}

		// A length below 15 means fewer digits than the mask fills; for example, a 10-digit number
		// masks to 14 characters and is rejected.
		if (edtTelefone.getText().toString().length() < 15) {
			edtTelefone.setError("Informe um telefone válido");
			edtTelefone.requestFocus();
			return (false);
		}

		if (!Utils.StringEmpty(edtDataNascimento.getText().toString())) {

			Date dtaNascimento = app.ut.StringToDate(edtDataNascimento.getText().toString(), "dd/MM/yyyy");

			if (dtaNascimento == null) {
				edtDataNascimento.setError("Informe uma data válida");
				edtDataNascimento.requestFocus();
				return (false);
			}

			// Whole years from the birth date to today must be between 10 and 200; a date 5 years
			// ago gives 5 and is rejected.
			int idade = app.ut.AnosEntreDatas(dtaNascimento, app.ut.DataAtual());

			if (idade < 10 || idade > 200) {
				edtDataNascimento.setError("Informe uma data válida");
				edtDataNascimento.requestFocus();
				return (false);

			}

		}

		if (!Utils.StringEmpty(edtValidadeHabilitacao.getText().toString())) {

			Date dtaValidade = app.ut.StringToDate(edtValidadeHabilitacao.getText().toString(), "dd/MM/yyyy");

			if (dtaValidade == null) {
				edtValidadeHabilitacao.setError("Informe uma data válida");
				edtValidadeHabilitacao.requestFocus();
				return (false);
			}

			// Counted from today to the expiry date, so past dates give negative values; results
			// from -1 to 10 pass, and an expiry 11 years ahead gives 11 and is rejected.
			int anosContar = app.ut.AnosEntreDatas(app.ut.DataAtual(), dtaValidade);

			if (anosContar < -1 || anosContar > 10) {
				edtValidadeHabilitacao.setError("Informe uma data válida");
				edtValidadeHabilitacao.requestFocus();
				return (false);

			}

		}

		return (true);

	}

	/**
	 * Saves the edited profile on a background thread: email change first, then the DMS update
	 * with the form values, then a new login; on success the screen reloads and the panel closes,
	 * otherwise the stored error is shown.
	 */
	private void AtualizaCadastro(boolean validar) {

		// Store and photo updates pass false and skip validation.
		if (validar && !ValidaCampos()) return;

		progress.setVisibility(View.VISIBLE);

		final Handler handler = new Handler(Looper.getMainLooper());

		new Thread(new Runnable() {
			@Override
			public void run() {

				operacaoOK = true;

				// The email is updated only when the trimmed, lower-cased input differs from the
				// displayed one, through AlteraSenha with an empty password; a failure here skips
				// the DMS update.
				if (!edtEmail.getText().toString().trim().toLowerCase().equals(lblEmail.getText().toString())) {

					operacaoOK = app.AlteraSenha("", edtEmail.getText().toString().trim().toLowerCase(), (long) app.Configuracoes.IdUsuario);

					if (!operacaoOK) lcMensagemErro = app.getMensagemErro();

				}

				if (operacaoOK) {

					List<Geral.TParametro> lstParametros = new ArrayList<>();

					// The spinner position maps straight to a dtCategorias row because the adapter
					// was filled from those rows in the same order.
					int idCategoria = dtCategorias.Rows.get(pickCategoria.getSelectedItemPosition()).AsInteger("ID");

					Geral.TParametro param = new Geral.TParametro();
					param.Nome = "ID_CATEGORIA";
					param.Valor = "" + idCategoria;

					lstParametros.add(param);

					if (idRevendaSelecionada > 0) {

						param = new Geral.TParametro();
						param.Nome = "ID_EMPRESA_PREFERENCIA";
						param.Valor = "" + idRevendaSelecionada;

						lstParametros.add(param);

					}

					param = new Geral.TParametro();
					param.Nome = "TEL_CELULAR";
					param.Valor = edtTelefone.getText().toString();

					lstParametros.add(param);

					// Dates are sent only when a CPF/CNPJ exists, matching when their inputs are
					// visible; their masked dd/MM/yyyy text is sent unchanged and may be empty.
					if (!Utils.StringEmpty(dtClienteLocal.Rows.get(0).AsString("CPF_CNPJ"))) {

						param = new Geral.TParametro();
						param.Nome = "DTA_NASCIMENTO";
						param.Valor = edtDataNascimento.getText().toString();

						lstParametros.add(param);

						param = new Geral.TParametro();
						param.Nome = "DTA_VENCIMENTO_HABILITACAO";
						param.Valor = edtValidadeHabilitacao.getText().toString();

						lstParametros.add(param);

					}

					ERPDataTable dtClienteDMS = new ERPDataTable(app.ctx, Geral.TModuloApp.Geral);

					// Sends the collected parameters to DMS for this customer; as with manual
					// sync, success is followed by closing the session, clearing the login and
					// logging in again.
					operacaoOK = app.SincronizaClienteDMS(dtClienteDMS, app.Configuracoes.IdEmpresaGrupo,
							(long) app.Configuracoes.IdClienteDMS, lstParametros.toArray(new Geral.TParametro[0]), false);

					if (operacaoOK) {

						app.FecharSessao(false);

						app.LimpaLogin();

						operacaoOK = app.EfetuaLogin("", "", "");

					}

					if (!operacaoOK) lcMensagemErro = app.getMensagemErro();

				}

				handler.post(new Runnable() {
					@Override
					public void run() {

						// If the screen is closing, the result is dropped.
						if (app.ut.IsFinishing()) return;

						progress.setVisibility(View.GONE);

						// On success the labels are read again from the refreshed local data
						// before the panel is hidden.
						if (operacaoOK) {
							BuscaDadosCadastro();
							EscondeAlteracoes();
						} else {
							app.ut.MensagemAviso(lcMensagemErro);
						}

					}
				});

			}
		}).start();

	}

	/**
	 * Fades the panel out over 500 ms and then sets it GONE after a 500 ms sleep, so it stops
	 * catching touches only after the fade ends; returns at once when the panel is already hidden.
	 */
	private void EscondeAlteracoes() {

		if (gridAtualizaDados.getVisibility() == View.GONE) return;

		app.ut.HideSoftKeyBoard();

		updateBarHandler3 = new Handler(Looper.getMainLooper());

		gridAtualizaDados.animate().alpha(0f).setDuration(500);

		new Thread(new Runnable() {
			@Override
			public void run() {

				SystemClock.sleep(500);

				updateBarHandler3.post(new Runnable() {
					@Override
					public void run() {
						if (isFinishing()) return;

						gridAtualizaDados.setVisibility(View.GONE);

					}
				});

			}
		}).start();

	}

	/**
	 * Opens the store picker for this customer; the choice comes back in onActivityResult under
	 * TELA_SELECAO_LOJA.
	 */
	private void Handle_AlterarLoja() {

		Intent in = new Intent(app.ctx, actSelecionaRevenda.class);
		in.putExtra("ID_CLIENTE", app.Configuracoes.IdClienteUsuario);

		startActivityForResult(in, Constantes.TELA_SELECAO_LOJA);

	}

	private void Handle_Navegar() {

		if (rowRevenda == null) return;

		// The navigation target is the store's address followed by its city name.
		String EnderecoCompleto = rowRevenda.AsString("ENDERECO") + " " + rowRevenda.AsString("NOME_CIDADE");

		app.ut.NavegarGPS(EnderecoCompleto);

	}

	private void Handle_Discar() {

		if (rowRevenda == null) return;

		if (app.ut.TelefoneHabilitado()) {

			// Dials the store's residential phone with its mask removed and "0" put in front; the
			// dialer opens only when app.ut.TelefoneHabilitado returns true.
			Uri number = Uri.parse("tel:0" + app.ut.RemoveMascara(rowRevenda.AsString("TEL_RESIDENCIAL")));

			Intent dial = new Intent(Intent.ACTION_DIAL, number);

			startActivity(dial);

		}

	}

	private void Handle_AddPJ() {

		// Adding a company needs a registered CPF, so without one the activation dialog opens and
		// nothing else happens.
		if (!app.PossuiCPFCadastrado()) {

			AtivarCadastro ac = new AtivarCadastro(app);
			ac.Show();

			return;

		}

		// The stored configuration is loaded again before the company form opens, which receives
		// the displayed name.
		app.CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);

		Intent in = new Intent(this, actCadastroPJ.class);

		in.putExtra("NOME", lblNome.getText().toString());

		startActivityForResult(in, Constantes.TELA_INCLUSAO_PJ);

	}

	private void Handle_Imagem() {

		Intent intent = new Intent(this, actImportaImagem.class);

		// The importer receives the module, file type U, cropping, and the FAT_CLIENTE table and
		// ID_ARQUIVO_FOTO column as enum ordinals, plus the customer id as the record to attach
		// the image to.
		intent.putExtra("TIPO_MODULO", app.Modulo.ordinal());
		intent.putExtra("TIPO_ARQUIVO", "U");
		intent.putExtra("CROP", true);
		intent.putExtra("TABELA", Geral.TEnviaArquivoTabela.FAT_CLIENTE.ordinal());
		intent.putExtra("COLUNA", Geral.TEnviaArquivoColuna.ID_ARQUIVO_FOTO.ordinal());
		intent.putExtra("ID_REGISTRO", app.Configuracoes.IdClienteUsuario);

		((inicializacao) getApplicationContext()).setAppAtivo(true);

		startActivityForResult(intent, Constantes.TELA_IMPORTA_IMAGEM);

	}

}
