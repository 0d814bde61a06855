/*
 * Builds one contact card for a vehicle's owner, partner, company or driver: the constructor
 * inflates a layout, shows the name and phone, picks which action buttons are visible from the
 * registration id, the type code and the read-only flag, and wires the click handlers. Opening a
 * chat, removing a driver and switching a driver between main and secondary each show the shared
 * progress view, run an app call on a new thread, then post the outcome to the main looper.
 * Results reach the owner through OnAtualizaListener. After construction, principal is the only
 * field that changes, flipped when a driver switch succeeds.
 */
package movi.componentes.oficina;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import componentes.R;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.Utils;
import movi.componentes.cliente.AtualizaCadastroCliente;
import movi.componentes.telas.TelaPergunta;

public class DadosContato {
	private Aplicacao app,appDMS;
	private View progress;
	private RelativeLayout gridContent;
	/**
	 * Public root of the card, inflated from lay_dados_contato in the constructor with no parent.
	 */
	public View content;
	/**
	 * Must be set before a driver removal or switch succeeds, since those paths call it without a
	 * null check; the edit path does check it.
	 */
	public OnAtualizaListener listener;
	private ImageView imgStatusCadastro;
	private TextView lblContatoTipo, lblNome, lblTelefone;
	private LinearLayout slChat, slLigar, slWhats, slPerfil;
	private long cliente;
	private double idCliente;
	private String telCelular;
	private Geral.TChatNovoResultado resultadoChat;
	private int idEmpresa, idEmpresaGrupo;
	private String nome,email,chassi;
	/**
	 * principal tracks whether this driver is the main one and flips after a successful switch;
	 * somenteLeitura hides editing and contact actions.
	 */
	private boolean principal,somenteLeitura;
	private long clienteProprietario;
	private LinearLayout slCondutor,slExcluirCondutor;
	private ImageView imgCondutor;
	private TextView lblCondutor;

	public DadosContato(Aplicacao app, Aplicacao appDMS, String nome, String telCelular, String email, String tipo, long cliente, long idCadastro,
                        double idCliente, boolean principal, RelativeLayout gridContent, View progress, int idEmpresa, int idEmpresaGrupo,
                        String chassi, long clienteProprietario, boolean somenteLeitura) {
		this.app = app;
		this.appDMS = appDMS;
		this.cliente = cliente;
		this.idCliente = idCliente;
		this.telCelular = telCelular;
		this.gridContent = gridContent;
		this.progress = progress;
		this.idEmpresa = idEmpresa;
		this.idEmpresaGrupo=idEmpresaGrupo;
		this.nome=nome;
		this.email=email;
		this.chassi=chassi;
		this.clienteProprietario=clienteProprietario;
		this.principal=principal;
		this.somenteLeitura=somenteLeitura;

		// app.ctx must be an Activity; the layout is inflated without a parent, so content still
		// has to be attached elsewhere.
		this.content = ((Activity)app.ctx).getLayoutInflater().inflate(R.layout.lay_dados_contato, null);

		imgStatusCadastro = (ImageView) content.findViewById(R.id.imgStatusCadastro);
		lblContatoTipo = (TextView) content.findViewById(R.id.lblContatoTipo);
		lblNome = (TextView) content.findViewById(R.id.lblNome);
		lblTelefone = (TextView) content.findViewById(R.id.lblTelefone);

		slChat = (LinearLayout) content.findViewById(R.id.slChat);
		slWhats = (LinearLayout) content.findViewById(R.id.slWhats);
		slLigar = (LinearLayout) content.findViewById(R.id.slLigar);
		slPerfil = (LinearLayout) content.findViewById(R.id.slPerfil);

		ImageView imgWarning = (ImageView) content.findViewById(R.id.imgWarning);
		slCondutor = (LinearLayout) content.findViewById(R.id.slCondutor);
		imgCondutor = (ImageView) content.findViewById(R.id.imgCondutor);
		lblCondutor = (TextView) content.findViewById(R.id.lblCondutor);

		slExcluirCondutor = (LinearLayout) content.findViewById(R.id.slExcluirCondutor);
		slExcluirCondutor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			// Each handler first passes its own key to app.ValidClick and does nothing when that
			// returns false; removal only runs after the prompt's OK.
			if (!app.ValidClick("excluicondutor")) return;
			TelaPergunta telaPergunta = new TelaPergunta(app,"Excluir o condutor do veículo?");
			telaPergunta.btnOklistener=new Constantes.OnBtnOk() {
				@Override
				public void onSelected(Object obj, String resposta) {
					ExcluiCondutor();
				}
			};
			telaPergunta.Show();
			}
		});

		slPerfil.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!app.ValidClick("perfilcliente")) return;
				// There is no profile to open without a positive client id; the id goes as a
				// double extra to an activity in another package, named by an explicit component.
				if (idCliente <= 0) return;
				Intent i = new Intent("android.intent.action.MAIN");
				i.setComponent(new ComponentName("br.com.movisis.moviadmin", "movi.admin.gerencial.actPerfilCliente"));
				i.putExtra("ID_CLIENTE", idCliente);
				((Activity) app.ctx).startActivityForResult(i, Constantes.DEMAIS_TELAS);
			}
		});

		slCondutor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!app.ValidClick("slcondutor")) return;
				// The question names the opposite of the current state, because a confirmed switch
				// always toggles principal.
				String msg =DadosContato.this.principal?"Marcar como condutor secundário?":"Marcar como condutor principal?";
				TelaPergunta telaPergunta = new TelaPergunta(app,msg);
				telaPergunta.btnOklistener=new Constantes.OnBtnOk() {
					@Override
					public void onSelected(Object obj, String resposta) {
						HandleProcessarCondutor();
					}
				};
				telaPergunta.Show();
			}
		});


		content.findViewById(R.id.slEditar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!app.ValidClick("sleditar")) return;
				// Read-only cards ignore edits even though slEditar itself stays visible; only its
				// label is hidden further down.
				if (somenteLeitura) return;

				if (!app.PermissaoFuncao(Geral.TDicFuncao.FuncaoEditarFichaSeguimento,false)){
					app.ut.MensagemAviso("Usuário não possui permissão para esta operação.");
					return;
				}
				// The edit screen is shown inside gridContent, and a saved edit reports false to
				// the listener.
				AtualizaCadastroCliente telaEdicao = new AtualizaCadastroCliente(app,idEmpresaGrupo,cliente, false);
				telaEdicao.listener=new Constantes.DataUpdatedListener() {
					@Override
					public void onUpdated() {
						if (listener!=null){
							listener.onUpdated(false);
						}
					}
				};
				telaEdicao.Show(gridContent);
			}
		});

		slChat.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!app.ValidClick("slchat")) return;
				TelaPergunta telaPergunta = new TelaPergunta(app, "Confirma abertura de chat?");
				telaPergunta.btnOklistener = new Constantes.OnBtnOk() {
					@Override
					public void onSelected(Object o, String s) {
						HandleBtnChatOk();
					}
				};
				telaPergunta.Show();
			}
		});

		slLigar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!app.ValidClick("slligar")) return;
				// Calling and WhatsApp both strip the phone mask before handing the number on.
				app.ut.Discar(app.ut.RemoveMascara(telCelular));
			}
		});

		slWhats.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!app.ValidClick("slwhats")) return;
				app.ut.ChamarWhats(app.ut.RemoveMascara(telCelular),"");
			}
		});

		// A positive idCadastro enables chat and profile and shows the OK status icon with a black
		// name; otherwise both are hidden and the name turns dark red. The read-only block at the
		// end runs later and can hide them again.
		if(idCadastro > 0 ) {
			slChat.setVisibility(View.VISIBLE);
			slPerfil.setVisibility(View.VISIBLE);
			lblNome.setTextColor(Color.parseColor("#000000"));
			imgStatusCadastro.setImageResource(R.drawable.ic_mobile2_ok);
		} else {
			slChat.setVisibility(View.GONE);
			slPerfil.setVisibility(View.GONE);
			lblNome.setTextColor(Color.parseColor("#b20000"));
			imgStatusCadastro.setImageResource(R.drawable.ic_mobile2_nok);
		}

		// tipo must not be null because equals is called on it; P, S and E only set the label, and
		// any code other than these four keeps the layout's default label.
		if(tipo.equals("P")) {
			lblContatoTipo.setText("Proprietário");
		}

		if(tipo.equals("S")) {
			lblContatoTipo.setText("Sócio");
		}

		if(tipo.equals("E")) {
			lblContatoTipo.setText("Empresa");
		}

		// Only drivers (U) get the main/secondary toggle and the removal button, with the toggle's
		// look drawn from principal.
		if(tipo.equals("U")) {
			slCondutor.setVisibility(View.VISIBLE);
			slExcluirCondutor.setVisibility(View.VISIBLE);
			lblContatoTipo.setText("Condutor");
			AtualizaStatusPrincipal();
		} else {
			slCondutor.setVisibility(View.GONE);
			slExcluirCondutor.setVisibility(View.GONE);
		}

		lblNome.setText(this.nome);
		lblTelefone.setText(this.telCelular + " / " + this.cliente);
		// Aviso visível enquanto o celular não estiver completo (15 caracteres com máscara)
		if (!Utils.StringEmpty(this.telCelular) && this.telCelular.length()==15){
			imgWarning.setVisibility(View.GONE);
		} else {
			imgWarning.setVisibility(View.VISIBLE);
		}

		// Runs last, so read-only overrides the visibility set above for profile and chat.
		if (somenteLeitura){
			((TextView)content.findViewById(R.id.lblEditar)).setVisibility(View.GONE);
			slPerfil.setVisibility(View.GONE);
			slChat.setVisibility(View.GONE);
			slWhats.setVisibility(View.GONE);
			slLigar.setVisibility(View.GONE);
		}
	}

	/**
	 * Keeps the driver label and icon in line with principal; called at construction and after
	 * each successful switch.
	 */
	private void AtualizaStatusPrincipal() {
		if (principal){
			lblCondutor.setText("Principal");
			imgCondutor.setImageResource(R.drawable.ic_condutor_ok);
		} else {
			lblCondutor.setText("Secundário");
			imgCondutor.setImageResource(R.drawable.ic_condutor_nok);
		}
	}

	private void HandleBtnChatOk() {
		// The progress view stays up until the posted result runs on the main thread.
		progress.setVisibility(View.VISIBLE);
		final Handler handlerChat = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Blocking app call made off the main thread; the result is stored in the field
				// resultadoChat before the post, so the posted runnable reads this call's outcome.
				resultadoChat = app.ChatNovo(0,idEmpresa,
						"Passagem Oficina",
						app.Configuracoes.IdUsuario,
						1,
						0,
						idCliente,
						null,
						false);

				handlerChat.post(new Runnable() {
					@Override
					public void run() {
						// The result is dropped if the activity is finishing or destroyed, so no
						// view or message is touched after it goes away.
						if (((Activity) app.ctx).isFinishing()) return;
						if (((Activity) app.ctx).isDestroyed()) return;
						progress.setVisibility(View.GONE);

						if (resultadoChat.Erro) {
							app.ut.MensagemAviso(resultadoChat.MensagemErro);
						} else {
							Intent i = new Intent("android.intent.action.MAIN");
							// On success the new chat's IdChat is handed to a conversation
							// activity in another package.
							i.setComponent(new ComponentName("br.com.movisis.moviadmin", "movi.admin.leads.actLeadConversa"));
							i.putExtra("ID_CHAT", resultadoChat.IdChat);
							((Activity) app.ctx).startActivityForResult(i, Constantes.DEMAIS_TELAS);
						}
					}
				});
			}
		}).start();
	}

	private void ExcluiCondutor() {
		progress.setVisibility(View.VISIBLE);
		final Handler handlerCondutor = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Same call as the switch below but with E as the second code and false as the
				// last argument; the result is a final local, unlike the chat result field.
				final Geral.TIncluiSocioCondutorResultado resultadoCondutor = app.IncluiSocioCondutor("C","E",clienteProprietario ,cliente, chassi,false);

				handlerCondutor.post(new Runnable() {
					@Override
					public void run() {
						if (app.ut.IsFinishing()) return;
						if (resultadoCondutor.Erro) {
							progress.setVisibility(View.GONE);
							app.ut.MensagemAviso(resultadoCondutor.MensagemErro);
						} else {
							app.ut.MensagemToast("Operação realizada com sucesso.",true);
							listener.onUpdated(resultadoCondutor.FecharTela);
						}
					}
				});
			}
		}).start();
	}

	private void HandleProcessarCondutor() {
		progress.setVisibility(View.VISIBLE);
		final Handler handlerCondutor = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Sends !principal, the state being requested: a main driver (true) is sent false
				// to become secondary.
				final Geral.TIncluiSocioCondutorResultado resultadoCondutor = app.IncluiSocioCondutor("C","I",clienteProprietario ,cliente, chassi,!principal);

				handlerCondutor.post(new Runnable() {
					@Override
					public void run() {
						if (app.ut.IsFinishing()) return;
						progress.setVisibility(View.GONE);
						if (resultadoCondutor.Erro) {
							app.ut.MensagemAviso(resultadoCondutor.MensagemErro);
						} else {
							// principal flips only after the server accepts, so a failed call
							// leaves the card unchanged; for example true becomes false and the
							// label shows Secundário.
							principal=!principal;
							AtualizaStatusPrincipal();
							listener.onUpdated(resultadoCondutor.FecharTela);
							app.ut.MensagemToast("Operação realizada com sucesso.",true);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Callback for changes to this contact; fechar carries FecharTela from the driver calls, or
	 * false after an edit.
	 */
	public interface OnAtualizaListener{
		void onUpdated(boolean fechar);
	}
}
