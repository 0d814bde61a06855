/*
 * Builds and runs a vehicle record panel: it inflates a layout, wires its click handlers, and
 * fills labels, a photo carousel and a contact strip from the public resultado field whenever
 * AlimentaDados is called. Each write operation follows the same pattern. It shows the progress
 * overlay, runs an app or appDMS call on a new thread, stores success in the shared operacaook
 * flag, then posts to the main looper to hide the overlay and either warn with the error message
 * or signal updatedlistener. The flags posicionaUltima, posicaoMostrarFoto and zerarScroll are set
 * before such a signal and consumed by the next AlimentaDados. A broadcast receiver registered in
 * the constructor handles photo events, so callers must assign resultado before any tap or
 * AlimentaDados and call RemoveMessageReceiver when the panel is discarded.
 */
package movi.componentes.oficina;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import componentes.R;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.Utils;
import movi.componentes.bdutils.ERPDataTable;
import movi.componentes.classes.ExtendedActivity;
import movi.componentes.cliente.BuscaClienteDMS;
import movi.componentes.inicializacao;
import movi.componentes.objetos.ImageSlider;
import movi.componentes.objetos.InputBox2;
import movi.componentes.objetos.actImportaImagem;
import movi.componentes.telas.ActionSheet;
import movi.componentes.telas.TelaPergunta;
import movi.componentes.veiculo.actExcluiVeiculo;

public class FichaSeguimentoDados {

	// region ATRIBUTOS
	private Aplicacao app;
	/**
	 * Root view inflated with a null parent; the owner is responsible for attaching it to a
	 * container.
	 */
	public android.view.View content;
	/**
	 * Used for the DMS record updates, the plate and owner operations, the driver search, record
	 * maintenance and the contact views; app is used for the photo, km and driver inclusion calls.
	 */
	private Aplicacao appDMS;
    private RelativeLayout gridContent, gridParent;
    private String chassi;
	private LinearLayout slContatos;
	private HorizontalScrollView scrollContatos;
	/**
	 * Read by every click handler, background thread and AlimentaDados, so it must be set before
	 * the panel is shown or tapped.
	 */
	public Geral.TMobBuscaDadosChassiResultado resultado;
	private ImageView imgPrincipal, semfoto;
	private LinearLayout lnDots;
	/**
	 * One indicator per photo, rebuilt on each AlimentaDados; index n matches pager page n.
	 */
	private ImageView dotsList[];
	private View slArrowLeft, slArrowRight;
	private ViewPager mPager;
	private ScrollView scroll;
	private RelativeLayout panelImagens;
	/**
	 * Written by each worker thread before it posts, then read by the posted runnable; all
	 * operations share this single flag.
	 */
	private boolean operacaook;
	private View progress;
	/**
	 * Photo index taken from the last OPCOES_FOTO broadcast; ExcluirImagem and FotoCapa act on
	 * this index.
	 */
	private int posicaoSelecionada = 0;
	/**
	 * -1 means no request; a value of 0 or more overrides the starting page on the next
	 * AlimentaDados and is then reset to -1.
	 */
	private int posicaoMostrarFoto = -1;
	private TextView lblDesModelo, lblKmAtual, lblChassi, lblAnoModelo, lblDesCor, lblTipoPintura, lblCombustivel,
			lblTipoVeiculo, lblDetalheEngenharia, lblRenavam, lblNomeProprietario, lblPrimeiraVenda,
			lblUltimaAtualizacaoKm;
	private TextView lblPlaca;
	public Constantes.DataRefreshedListener updatedlistener;
	/**
	 * Set after a photo is included, so the next AlimentaDados opens the carousel on the last
	 * photo, where the new one is expected.
	 */
	private boolean posicionaUltima = false;
	/**
	 * Photo URLs in the order of resultado.Dados.Fotos; stays null until AlimentaDados sees at
	 * least one photo, and AtualizaArrows, the adapter and onFotoClick all index it.
	 */
	private String[] listaUrl;
	/**
	 * Suffix of the receiver's action, which is the app signature followed by this text; it is
	 * also handed to the import screen and to every carousel fragment.
	 */
	private String broadcastName = "broadcastFichaSeguimentoDadosImagem";
	/**
	 * Set after a driver is included, so the next AlimentaDados scrolls the contact strip back to
	 * its start.
	 */
	private boolean zerarScroll = false;
	// endregion

	// region CONSTRUTOR
	public FichaSeguimentoDados(final Aplicacao AppAtivo, final Aplicacao AppTela, final String Chassi, RelativeLayout GridParent) {
		this.app = AppAtivo;
		this.appDMS = AppTela;
		this.chassi = Chassi;
		this.gridParent = GridParent;

		// app.ctx must be an Activity, because its inflater is used here and it starts the child
		// screens below.
		content = ((Activity) app.ctx).getLayoutInflater().inflate(R.layout.lay_ficha_seguimento_dados, null);
		// Not exported, so only broadcasts from this app reach the receiver; the registration
		// stays active until RemoveMessageReceiver runs.
		ContextCompat.registerReceiver(app.ctx, mMessageReceiver,
				new IntentFilter(Aplicacao.getAppSignature(app.ctx) + broadcastName),
				ContextCompat.RECEIVER_NOT_EXPORTED);
		Button btnAtualizaKm = content.findViewById(R.id.btnAtualizaKm);
        // When the action button colour resource is white, the button gets the black drawable, and
        // black text is switched to white so the label stays readable.
        if(appDMS.ctx.getResources().getString(R.string.botao_acao_background_colorS).equals("#FFFFFF")) {
			btnAtualizaKm.setBackgroundResource(R.drawable.botao_acao_black);
			if(appDMS.ctx.getResources().getString(R.string.botao_acao_text_colorS).equals("#000000")) {
				btnAtualizaKm.setTextColor(Color.parseColor("#FFFFFF"));
			}
        }

		scrollContatos = content.findViewById(R.id.scrollContatos);
		slContatos = content.findViewById(R.id.slContatos);
		lblDesModelo = content.findViewById(R.id.lblDesModelo);
		lblPlaca = content.findViewById(R.id.lblPlaca);
		lblKmAtual = content.findViewById(R.id.lblKmAtual);
		lblChassi = content.findViewById(R.id.lblChassi);
		lblAnoModelo = content.findViewById(R.id.lblAnoModelo);
		lblDesCor = content.findViewById(R.id.lblDesCor);
		lblTipoPintura = content.findViewById(R.id.lblTipoPintura);
		lblCombustivel = content.findViewById(R.id.lblCombustivel);
		lblTipoVeiculo = content.findViewById(R.id.lblTipoVeiculo);
		lblDetalheEngenharia = content.findViewById(R.id.lblDetalheEngenharia);
		lblRenavam = content.findViewById(R.id.lblRenavam);
		lblPrimeiraVenda = content.findViewById(R.id.lblPrimeiraVenda);
		lblNomeProprietario = content.findViewById(R.id.lblNomeProprietario);
		lblUltimaAtualizacaoKm = content.findViewById(R.id.lblUltimaAtualizacaoKm);
		gridContent = content.findViewById(R.id.gridContent);

		// region CAROUSEL
		semfoto = content.findViewById(R.id.SemFoto);

		lnDots = content.findViewById(R.id.lnDots);
		mPager = content.findViewById(R.id.Pager);
		scroll = content.findViewById(R.id.scroll);
		panelImagens = content.findViewById(R.id.panelImagens);
		slArrowLeft = content.findViewById(R.id.slArrowLeft);
		// Both arrows start hidden; AtualizaArrows shows them only once AlimentaDados has loaded
		// photos.
		slArrowLeft.setVisibility(View.GONE);
		slArrowLeft.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				app.ut.ToqueFeedback();
				AtualizaPager(false);
			}
		});
		slArrowRight = content.findViewById(R.id.slArrowRight);
		slArrowRight.setVisibility(View.GONE);
		slArrowRight.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				app.ut.ToqueFeedback();
				AtualizaPager(true);
			}
		});

		imgPrincipal = content.findViewById(R.id.imgPrincipal);
		imgPrincipal.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				// ValidClick gates each tap under a per-control key.
				if (!app.ValidClick("imgprincipal")) return;
				// With no photos, tapping the main image starts an import; otherwise it opens the
				// full-screen slider at the first photo.
				if (resultado.Dados.Fotos == null || resultado.Dados.Fotos.length == 0) {
					IncluirImagem();
				} else {
					onFotoClick(0);
				}
			}
		});
		// endregion

		content.findViewById(R.id.btnAtualizaKm).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				if (!app.ValidClick("btnatualizakm")) return;
				HandleAtualizaKm();
			}
		});

		// Uses the same ValidClick key as the km button, so the panel and the button are gated
		// together.
		content.findViewById(R.id.panelKm).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				if (!app.ValidClick("btnatualizakm")) return;
				HandleAtualizaKm();
			}
		});

		android.widget.Button btnVeiculoVendido = content.findViewById(R.id.btnVeiculoVendido);
		// Dealership type "M" only relabels the button; the action is unchanged.
		if (app.ut.IsEqual(app.Configuracoes.TipoConcessionaria, "M"))
			btnVeiculoVendido.setText("Moto Vendida");
		btnVeiculoVendido.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				if (!app.ValidClick("btnveiculoexcluido")) return;
				// In the Concessionaria module this opens the exclusion screen, and the Activity
				// receives its result under TELA_EXCLUIR_VEICULO. In other modules it needs the
				// owner-change permission and a confirmation, then sends operation "V" for the
				// chassis.
				if (app.Modulo == Geral.TModuloApp.Concessionaria) {
					Intent intent = new Intent(appDMS.ctx, actExcluiVeiculo.class);
					// Cliente is cast so the extra is stored as a double.
					intent.putExtra("ID_CLIENTE_DMS", (double) resultado.Dados.Cliente);
					intent.putExtra("CHASSI", resultado.Dados.Chassi);
					intent.putExtra("PLACA", resultado.Dados.Placa);
					intent.putExtra("DES_MODELO", resultado.Dados.DesModelo);
					intent.putExtra("TIPO_MODULO", appDMS.Modulo.ordinal());
					((Activity) app.ctx).startActivityForResult(intent, Constantes.TELA_EXCLUIR_VEICULO);
				}
				else {
					if (!app.PermissaoFuncao(Geral.TDicFuncao.FuncaoAlterarProprietarioVeiculo, false)) {
						app.ut.MensagemAviso("Usuário não possui permissão para esta operação.");
						return;
					}
					TelaPergunta Msgbox = new TelaPergunta(appDMS, "Confirma a alteração do proprietário?");
					Msgbox.btnOklistener = new Constantes.OnBtnOk() {
						@Override
						public void onSelected(Object objeto, String texto) {
							progress.setVisibility(View.VISIBLE);
							final Handler updateBarHandler = new Handler(Looper.getMainLooper());
							new Thread(new Runnable() {
								public void run() {
									// Operation "V" carries only the chassis; every other argument
									// is zero or empty.
									operacaook = appDMS.AtualizaFichaVeiculoDMS("V", resultado.Dados.Chassi,
											0,
											0,
											"",
											"",
											"",
											"",
											"",
											"",
											"",
											"",
											"",
											0,
											0,
											0);
									updateBarHandler.post(new Runnable() {
										public void run() {
											// The post runs after the thread finishes, so the UI
											// is left alone if the screen is already closing.
											if (appDMS.ut.IsFinishing()) return;
											progress.setVisibility(View.GONE);
											if (!operacaook) {
												appDMS.ut.MensagemAviso(appDMS.getMensagemErro());
												return;
											}
											if (updatedlistener != null)
												updatedlistener.onDataRefreshed(0, "");
											appDMS.ut.MensagemToast("Operação realizada com sucesso.", true);
										}
									});
								}
							}).start();
						}
					};
					Msgbox.Show();
				}
			}
		});

		content.findViewById(R.id.slImageAdd).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				if (!app.ValidClick("slimageadd")) return;
				if (Utils.StringEmpty(resultado.Dados.Chassi)) {
					app.ut.MensagemAviso("Chassi não informado.\nNão é possível continuar.");
					return;
				}
				// Opens a customer search tagged "CONDUTOR"; the chosen id becomes a new driver
				// through HandleNovoCondutor.
				BuscaClienteDMS buscaCliente = new BuscaClienteDMS(appDMS, "CONDUTOR");
				buscaCliente.listener = new Constantes.DataSelectedListener() {
					@Override
					public void onSelected(long IdCliente, String Texto) {
						HandleNovoCondutor((int) IdCliente);
					}
				};
				buscaCliente.Show(gridParent);
			}
		});

		progress = content.findViewById(R.id.layProgressOverlay);
		progress.setVisibility(View.GONE);

		// Editing is hidden in the Concessionaria module, and editarChassi also returns there
		// without acting.
		if (app.Modulo == Geral.TModuloApp.Concessionaria)
			content.findViewById(R.id.slEditarFicha).setVisibility(View.GONE);

		// region EDITAR CHASSI
        android.view.View.OnClickListener editarChassi = new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				if (!app.ValidClick("manutencaochassi")) return;
				if (app.Modulo != Geral.TModuloApp.Concessionaria) {
					if (!app.PermissaoFuncao(Geral.TDicFuncao.FuncaoEditarFichaSeguimento, false)) {
						app.ut.MensagemAviso("Usuário não possui permissão para esta operação.");
						return;
					}
				} else return;
				// Maintenance is opened with zero ids; its refresh is forwarded to updatedlistener
				// with an empty action.
				FichaSeguimentoManutencao manutencao = new FichaSeguimentoManutencao(appDMS, chassi, gridParent, 0, 0, 0);
				manutencao.updatedListener = new Constantes.DataRefreshedListener() {
					@Override
					public void onDataRefreshed(int IdModulo, String AcaoRetorno) {
						if (updatedlistener != null)
							updatedlistener.onDataRefreshed(0, "");
					}
				};
				manutencao.Show();
			}
		};

		content.findViewById(R.id.slModelo).setOnClickListener(editarChassi);
		content.findViewById(R.id.slDadosVeiculo).setOnClickListener(editarChassi);
		content.findViewById(R.id.slPrimeiraVenda).setOnClickListener(editarChassi);
		// endregion


		content.findViewById(R.id.panelAddImagem).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				if (!app.ValidClick("paneladdimagem")) return;
				IncluirImagem();
			}
		});

		lblPlaca.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				if (!app.ValidClick("lblplaca")) return;
				// Acts only while there is no plate; tapping an existing plate does nothing.
				if (!Utils.StringEmpty(resultado.Dados.Placa)) return;

				Geral.TMobInputBox param = new Geral.TMobInputBox();
				param.Titulo = "Cadastrar Placa";
				param.Mensagem = "Informe a placa do seu veículo.";
				param.TipoString = true;
				param.Mascara = "###-####";
				// Seven characters entered under the "###-####" mask, upper case only.
				param.Length = 7;
				param.IgnorarSugestaoTexto = true;
				param.ApenasMaiusculas = true;

				InputBox2 inputBox = new InputBox2(appDMS, param);
				inputBox.listener = new InputBox2.InputBoxOkListener() {
					@Override
					public void onBtnOk(String texto, double valor) {
						AtualizaPlaca(texto);
					}
				};
				inputBox.Show();
			}
		});
	}
	// endregion

	// region PAGER
	private void AtualizaPager(boolean Frente) {
		// ViewPager keeps the requested page inside 0..count-1, so pressing at either end leaves
		// the page unchanged; AtualizaArrows then re-evaluates both arrows.
		if (Frente)
			mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
		else
			mPager.setCurrentItem(mPager.getCurrentItem() - 1, true);

		AtualizaArrows();
	}

	/**
	 * With 3 photos, page 0 shows only the right arrow, page 1 shows both and page 2 shows only
	 * the left; a single photo shows neither. Requires listaUrl to be filled.
	 */
	private void AtualizaArrows() {
		int pagerLength = listaUrl.length;
		int itemAtual = mPager.getCurrentItem();
		boolean mostraEsquerda, mostraDireita;
		if (itemAtual == 0) {
			mostraEsquerda = false;
			mostraDireita = pagerLength == 1 ? false : true;
		}
		else if (itemAtual + 1 == pagerLength) {
			mostraDireita = false;
			mostraEsquerda = true;
		}
		else {
			mostraEsquerda = true;
			mostraDireita = true;
		}
		if (mostraEsquerda)
			slArrowLeft.setVisibility(View.VISIBLE);
		else
			slArrowLeft.setVisibility(View.GONE);

		if (mostraDireita)
			slArrowRight.setVisibility(View.VISIBLE);
		else
            slArrowRight.setVisibility(View.GONE);
	}
	// endregion

	// region ATUALIZA PLACA
	private void AtualizaPlaca(final String Placa) {
		progress.setVisibility(View.VISIBLE);
		final Handler updateBarHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				// Operation "P" sends the typed plate in its argument slot; all other fields are
				// zero or empty.
				operacaook = appDMS.AtualizaFichaVeiculoDMS(
						"P",
						resultado.Dados.Chassi,
						0,
						0,
						"",
						"",
						"",
						"",
						Placa,
						"",
						"",
						"",
						"",
						0,
						0,
						0
				);
				updateBarHandler.post(new Runnable() {
					public void run() {
						if (appDMS.ut.IsFinishing()) return;
						progress.setVisibility(View.GONE);
						if (!operacaook) {
							appDMS.ut.MensagemAviso(appDMS.getMensagemErro());
							return;
						}
						if (updatedlistener != null)
							updatedlistener.onDataRefreshed(0, "");
						appDMS.ut.MensagemToast("Operação realizada com sucesso.", true);
					}
				});
			}
		}).start();
	}
	// endregion

	// region HANDLE NOVO CONDUTOR
	private void HandleNovoCondutor(int IdNovoCondutor) {
		progress.setVisibility(View.VISIBLE);
		final int idNovoCondutor = IdNovoCondutor;
		final Handler updateBarHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				// The local resultado shadows the field, so the record is reached through
				// FichaSeguimentoDados.this.
				final Geral.TIncluiSocioCondutorResultado resultado = app.IncluiSocioCondutor("C", "I",
						FichaSeguimentoDados.this.resultado.Dados.Cliente,
						idNovoCondutor, FichaSeguimentoDados.this.resultado.Dados.Chassi, true);
				updateBarHandler.post(new Runnable() {
					public void run() {
						if (app.ut.IsFinishing()) return;
						// The overlay is hidden here only on error; on success it stays visible
						// until the refresh reaches AlimentaDados, which hides it.
						if (resultado.Erro) {
							progress.setVisibility(View.GONE);
							app.ut.MensagemAviso(resultado.MensagemErro);
							return;
						}
						if (updatedlistener != null) {
							// FecharTela becomes action "S" for the listener; otherwise the action
							// is empty.
							String AcaoRetorno = resultado.FecharTela ? "S" : "";
							zerarScroll = true;
							updatedlistener.onDataRefreshed(0, AcaoRetorno);
						}
						app.ut.MensagemToast("Operação realizada com sucesso.", true);
					}
				});
			}
		}).start();
	}
	// endregion

	// region INCLUIR IMAGEM
	private void IncluirImagem() {
		// The permission check applies only in the Geral module; other modules go straight to the
		// import screen.
		if (app.Modulo == Geral.TModuloApp.Geral)
			if (!app.PermissaoFuncao(Geral.TDicFuncao.FuncaoEditaFotoFicha, false)) {
				app.ut.MensagemAviso("Usuário não possui permissão para editar as fotos da ficha.");
				return;
			}
		
		// The import screen gets broadcastName; the receiver's FOTO branch expects an ID_ARQUIVO
		// extra to attach the file to the record.
		Intent intent = new Intent(app.ctx, actImportaImagem.class);
		intent.putExtra("TIPO_MODULO", app.Modulo.ordinal());
		intent.putExtra("TIPO_ARQUIVO", "D");
		intent.putExtra("ALTA_QUALIDADE", true);
		intent.putExtra("BROADCAST_NAME", broadcastName);
		intent.putExtra("TABELA", Geral.TEnviaArquivoTabela.NENHUMA.ordinal());
		intent.putExtra("COLUNA", Geral.TEnviaArquivoColuna.NENHUM.ordinal());
		((inicializacao) app.ctx.getApplicationContext()).setAppAtivo(true);
		((Activity) app.ctx).startActivityForResult(intent, Constantes.TELA_IMPORTA_IMAGEM);
	}
	// endregion

	// region VISUALIZAR FOTO
	public void onFotoClick(int position) {
		// Copies listaUrl into a list for the slider; position indexes that list.
		ArrayList<String> listaImagens = new ArrayList();
		listaImagens.addAll(Arrays.asList(listaUrl));
		ImageSlider slider = new ImageSlider(app, listaImagens, position, true);
		slider.Show();
	}
	// endregion

	// region MOSTRA MENU CONTEXTO
	@SuppressWarnings("serial")
	private void mostraMenuContexto() {

		if (app.Modulo == Geral.TModuloApp.Geral)
			if (!app.PermissaoFuncao(Geral.TDicFuncao.FuncaoEditaFotoFicha, false)) {
				app.ut.MensagemAviso("Usuário não possui permissão para editar as fotos da ficha.");
				return;
			}
		
		// Button order matters: the listener treats index 0 as Excluir and index 1 as Foto de
		// Capa.
		ArrayList<Geral.TBotao> listaBotoes = new ArrayList<Geral.TBotao>() {{
			add(new Geral.TBotao() {{
				Texto = "Excluir";
				CorTexto = "#FF0000";
				CorFundo = "#ffffff";
				CorBorda = "";
				IconeInt = 0;
				CornerRadious = 5;
			}});
			add(new Geral.TBotao() {{
				Texto = "Foto de Capa";
				CorTexto = "#000000";
				CorFundo = "#ffffff";
				CorBorda = "";
				IconeInt = 0;
				CornerRadious = 5;
			}});
			
		}};

		ActionSheet sheet = new ActionSheet(app, "Editar Imagem", listaBotoes, "Cancelar", false);
		sheet.listener = new Constantes.DataSelectedInteger() {
			@Override
			public void onSelected(int buttonIndex, String texto) {
				if (buttonIndex == 0) ExcluirImagem();
				if (buttonIndex == 1) FotoCapa();
			}
		};
		sheet.Show();
	}
	// endregion

	// region FOTO DE CAPA
	private void FotoCapa() {

		progress.setVisibility(View.VISIBLE);
		final Handler updateBarHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				// Builds the new order with the selected photo first and the rest in their
				// original order. For example, ids [A,B,C,D] with posicaoSelecionada 2 become
				// [C,A,B,D]. Requires at least one photo.
				double[] listaFotos = new double[resultado.Dados.Fotos.length];
				int i = -1;
				int j = 0;

				// Slot 0 is reserved for the selected photo; j starts at 0 and is incremented
				// before each store, so the others fill slots 1 to n-1.
				listaFotos[0] = resultado.Dados.Fotos[posicaoSelecionada].IdArquivo;

				for (Geral.TMobBuscaDadosChassiResultadoItemFoto item : resultado.Dados.Fotos) {
					i++;
					if (i == posicaoSelecionada)
						continue;//É o elemento selecionado
					else {
						j++;
						listaFotos[j] = item.IdArquivo;
					}
				}

				operacaook = app.OperacaoFichaFoto(
						resultado.Dados.IdFicha,
						listaFotos,
						"O");
				updateBarHandler.post(new Runnable() {
					public void run() {
						if (app.ut.IsFinishing()) return;
						progress.setVisibility(View.GONE);
						if (!operacaook) {
							app.ut.MensagemAviso(app.getMensagemErro());
							return;
						} else {
							// The success toast appears only when a listener is set.
							if (updatedlistener != null) {
								updatedlistener.onDataRefreshed(0, "");
								app.ut.MensagemToast("Operação realizada com sucesso", true);
							}
						}
					}
				});
			}
		}).start();
	}
	// endregion

	// region EXCLUIR IMAGEM
	private void ExcluirImagem() {
		progress.setVisibility(View.VISIBLE);
		final Handler updateBarHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				// Operation "E" removes the file at posicaoSelecionada.
				operacaook = app.OperacaoFichaFoto(
						resultado.Dados.IdFicha,
						new double[]{resultado.Dados.Fotos[posicaoSelecionada].IdArquivo},
						"E");
				updateBarHandler.post(new Runnable() {
					public void run() {
						if (app.ut.IsFinishing()) return;
						progress.setVisibility(View.GONE);
						if (!operacaook) {
							app.ut.MensagemAviso(app.getMensagemErro());
							return;
						} else {
							if (updatedlistener != null) {
								updatedlistener.onDataRefreshed(0, "");
								app.ut.MensagemToast("Operação realizada com sucesso", true);
							}
						}
					}
				});
			}
		}).start();

	}
	// endregion

	// region HANDLE ATUALIZA KM
	private void HandleAtualizaKm() {
		Geral.TMobInputBox param = new Geral.TMobInputBox();
		param.Titulo = "Atualização de KM";
		param.Mensagem = "Informe a quilometragem atual do veículo.";
		param.TipoNumerico = true;
		param.ComSeparadorMilhar = true;

		InputBox2 inputBox = new InputBox2(app, param);
		inputBox.listener = new InputBox2.InputBoxOkListener() {
			@Override
			public void onBtnOk(String texto, double valor) {
				HandleAtualizaKmOk(texto);
			}
		};
		inputBox.Show();
	}

	private void HandleAtualizaKmOk(String Texto) {
		// The mask is stripped, then commas are removed, and the default-locale NumberFormat
		// parses the rest, so that locale decides how any remaining dot is read. A parse failure
		// leaves x at 0.
		String valor = app.ut.RemoveMascara(Texto);
		valor = valor.replaceAll(",", "");
		NumberFormat n = NumberFormat.getInstance();
		Number x = 0;
		try {
			x = n.parse(valor);
		} catch (ParseException e) {
		}
		int km = x.intValue();
		// Zero, negative or unparsable values are dropped silently, with no request sent.
		if (km <= 0) return;
		CalculaPeriodicos(km);
	}
	// endregion

	// region CALCULA PERIODICOS
	public void CalculaPeriodicos(final int Km) {
		final Handler updateBarHandler = new Handler(Looper.getMainLooper());
		progress.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			public void run() {
				ERPDataTable dtContatos = new ERPDataTable(app.ctx, app.Modulo);
				// Sends the record id, the chassis and the new km for the periodic calculation.
				operacaook = app.CalculaPeriodicosDMS(
						dtContatos,
						resultado.Dados.IdFicha,
						resultado.Dados.Chassi,
						Km,
						0,
						"",
						false);
				updateBarHandler.post(new Runnable() {
					public void run() {
						if (app.ut.IsFinishing()) return;
						progress.setVisibility(View.GONE);
						if (!operacaook) {
							app.ut.MensagemAviso(app.getMensagemErro());
							return;
						} else {
							if (updatedlistener != null)
								updatedlistener.onDataRefreshed(0, "");
							app.ut.MensagemToast("Operação realizada com sucesso.", true);
						}
					}
				});
			}
		}).start();
	}
	// endregion

	// region ALIMENTA DADO
	public void AlimentaDados() {
		// Clears the overlay left visible by operations that do not hide it themselves on success,
		// such as driver inclusion.
		progress.setVisibility(View.GONE);
		lblDesModelo.setText(resultado.Dados.DesModelo);
		lblKmAtual.setText(app.ut.FormatThousandSeparator(resultado.Dados.KmAtual));
		lblChassi.setText(resultado.Dados.Chassi);
		lblAnoModelo.setText(resultado.Dados.AnoFabricacao + " / " + resultado.Dados.AnoModelo);
		lblDesCor.setText(resultado.Dados.DesCor);
		lblTipoPintura.setText(resultado.Dados.TipoPinturaDescricao);
		lblCombustivel.setText(resultado.Dados.DesCombustivel);

		lblTipoVeiculo.setText(resultado.Dados.TipoVeiculoDescricao);
		lblDetalheEngenharia.setText(resultado.Dados.DetalhamentoEngenhariaDescricao);
		lblRenavam.setText(resultado.Dados.Renavam);
		if (Utils.StringEmpty(resultado.Dados.NomeProprietario))
			lblNomeProprietario.setText("Não informado");
		else
			lblNomeProprietario.setText(app.ut.PrimeiraLetraPalavraMaiuscula(resultado.Dados.NomeProprietario));

		if (Utils.StringEmpty(resultado.Dados.DataVenda))
			lblPrimeiraVenda.setText("Não informado");
		else
			lblPrimeiraVenda.setText(resultado.Dados.DataVenda.substring(0,10));
		if (!Utils.StringEmpty(resultado.Dados.Placa)) {
			lblPlaca.setText(app.ut.FormataPlaca(resultado.Dados.Placa));
		}
		else {
			lblPlaca.setText("CADASTRAR PLACA");
		}

		if (!Utils.StringEmpty(resultado.Dados.DataAtualizacaoKm))
			lblUltimaAtualizacaoKm.setText("Atualizado em " + resultado.Dados.DataAtualizacaoKm);
		else
			lblUltimaAtualizacaoKm.setText("Nunca atualizado");

		//------------- IMAGENS ----------------
		if (resultado.Dados.Fotos != null) {
			if (resultado.Dados.Fotos.length > 0) {
				panelImagens.setVisibility(View.VISIBLE);
				int position = 0;
				boolean recarregadoCarousel = false;
				// The starting page is 0 by default, the last photo after an inclusion, and
				// posicaoMostrarFoto overrides both. Either non-default case also scrolls the main
				// view to the top. For example, 5 photos after an inclusion start on page 4.
				if (posicionaUltima) {
					posicionaUltima = false;
					position = resultado.Dados.Fotos.length - 1;
					recarregadoCarousel = true;
				} else {
					position = 0;
				}
				if (posicaoMostrarFoto >= 0) {
					position = posicaoMostrarFoto;
					posicaoMostrarFoto = -1;
					recarregadoCarousel = true;
				}

				//------------ IMAGEM PRINCIPAL -------------
                String url = resultado.Dados.Fotos[0].Url;
				RequestOptions options = new RequestOptions().centerCrop();
				options = options.override(300, 300);
				Glide.with(app.ctx)
						.load(url)
						.thumbnail(Glide.with(app.ctx).load(R.drawable.loading).override(300, 300).centerCrop())
						.apply(options)
						.into(imgPrincipal);

				// Rebuilt on every call, so the adapter, arrows and slider see the current photo
				// list.
				listaUrl = new String[resultado.Dados.Fotos.length];
				int i = -1;
				for (Geral.TMobBuscaDadosChassiResultadoItemFoto item : resultado.Dados.Fotos) {
					i++;
					listaUrl[i] = item.Url;
				}
				dotsList = new ImageView[listaUrl.length];
				lnDots.removeAllViews();

				semfoto.setVisibility(View.INVISIBLE);

				for (int n = 0; n < listaUrl.length; n++) {
					ImageView dot = new ImageView(app.ctx);
					if (n == position)
						dot.setImageResource(R.drawable.dot_selected);
					else
						dot.setImageResource(R.drawable.dot_unselected);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(app.ut.UnitDPtoInt(10), app.ut.UnitDPtoInt(10));
					params.setMargins(app.ut.UnitDPtoInt(2), 0, app.ut.UnitDPtoInt(2), 0);
					lnDots.addView(dot, params);
					dotsList[n] = dot;
				}

				// A new adapter is built on every call; it reads listaUrl and resultado when pages
				// are created.
				ScreenSlidePagerAdapter customPagerAdapter = new ScreenSlidePagerAdapter(((ExtendedActivity) app.ctx).getSupportFragmentManager());
				// Keeps up to 4 pages on each side of the current page alive.
				mPager.setOffscreenPageLimit(4);
				mPager.setAdapter(customPagerAdapter);
				mPager.setCurrentItem(position);

				mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrollStateChanged(int arg0) {
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageSelected(int position) {
						// Highlights only the dot whose index equals the selected page.
						for (int i = 0; i < dotsList.length; i++) {
							if (i == position) {
								dotsList[i].setImageResource(R.drawable.dot_selected);
							} else
								dotsList[i].setImageResource(R.drawable.dot_unselected);

						}
						AtualizaArrows();
					}
				});

				AtualizaArrows();
				if (recarregadoCarousel) scroll.scrollTo(0, 0);
			} else {
				// An empty photo array also hides the arrows; both the empty and the null case
				// show the camera icon, whose tap starts an import.
				slArrowLeft.setVisibility(View.GONE);
				slArrowRight.setVisibility(View.GONE);
				panelImagens.setVisibility(View.GONE);
				imgPrincipal.setImageResource(R.drawable.ic_camera_circle);
			}
		}
		else {
			panelImagens.setVisibility(View.GONE);
			imgPrincipal.setImageResource(R.drawable.ic_camera_circle);
		}

		//-------------- CONTATOS -----------------
		boolean ehConcessionaria = app.Modulo == Geral.TModuloApp.Concessionaria;

		slContatos.removeAllViews();
		// Only clients with origin "U" become contact views, and Clientes must be non-null. Each
		// view's update is forwarded with action "S" when it asks to close the screen.
		for (Geral.TCliente item : resultado.Dados.Clientes) {
			if (item.Origem.equals("U")) {
				DadosContato dados = new DadosContato(
						app,
						appDMS,
						item.Nome,
						item.TelCelular,
						item.EnderecoEmail,
						item.Origem,
						item.CodigoCliente,
						item.IdUsuario,
						item.IdCliente,
						item.Principal,
						gridParent,
						progress,
						appDMS.Configuracoes.IdEmpresaPadrao,
						appDMS.Configuracoes.IdEmpresaGrupo,
						resultado.Dados.Chassi,
						resultado.Dados.Cliente,
						ehConcessionaria
				);
				dados.listener = new DadosContato.OnAtualizaListener() {
					@Override
					public void onUpdated(boolean FecharTela) {
						if (updatedlistener != null) {
							String AcaoRetorno = FecharTela ? "S" : "";
							updatedlistener.onDataRefreshed(0, AcaoRetorno);
						}
					}
				};
				slContatos.addView(dados.content);
			}
		}
		if (zerarScroll) {
			zerarScroll = false;
			scrollContatos.scrollTo(0, 0);
		}
	}
	// endregion

	// region CAROUSEL
	private class ScreenSlidePagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
		public ScreenSlidePagerAdapter(androidx.fragment.app.FragmentManager fm) {
			// Only the fragment of the current page reaches RESUMED; the other pages stay STARTED.
			super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		}

		@Override
		public androidx.fragment.app.Fragment getItem(int position) {
			androidx.fragment.app.Fragment curFrag = frgFichaFoto.criarInstancia(
					listaUrl,
					position,
					broadcastName,
					app.Modulo.ordinal(),
					resultado.Dados.Fotos[position].Caption,
					(long) resultado.Dados.Fotos[position].IdArquivo);
			return curFrag;
		}

		@Override
		public int getCount() {
			return listaUrl.length;
		}
	}
	
	/**
	 * Dispatches on OPERACAO, which defaults to "FOTO" when absent. VISUALIZAR_FOTO opens the
	 * slider, OPCOES_FOTO records the position and then shows the edit menu, and FOTO attaches
	 * ID_ARQUIVO to the record with operation "I". The intent must carry extras.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			Bundle bundle = intent.getExtras();
			String operacao = bundle.getString("OPERACAO", "FOTO");

			if (operacao.equals("VISUALIZAR_FOTO")) {
				int position = bundle.getInt("POSITION");
				onFotoClick(position);
			}

			if (operacao.equals("OPCOES_FOTO")) {
				posicaoSelecionada = bundle.getInt("POSITION");
				mostraMenuContexto();
			}
			if (operacao.equals("FOTO")) {
				final double idArquivo = bundle.getDouble("ID_ARQUIVO");
				progress.setVisibility(View.VISIBLE);
				final Handler updateBarHandler = new Handler(Looper.getMainLooper());
				new Thread(new Runnable() {
					public void run() {
						operacaook = app.OperacaoFichaFoto(
								resultado.Dados.IdFicha,
								new double[]{idArquivo},
								"I");
						updateBarHandler.post(new Runnable() {
							public void run() {
								if (app.ut.IsFinishing()) return;
								progress.setVisibility(View.GONE);
								if (!operacaook) {
									app.ut.MensagemAviso(app.getMensagemErro());
									return;
								} else {
									if (updatedlistener != null) {
										// Set only when a listener exists, so the refresh it
										// triggers opens the carousel on the last photo.
										posicionaUltima = true;
										updatedlistener.onDataRefreshed(0, "");
									}
								}
							}
						});
					}
				}).start();
			}

		}
	};

	public void RemoveMessageReceiver() {
		try {
			// Unregisters from the same context used to register. The exception that unregistering
			// an already removed receiver throws is swallowed, so repeated calls are ignored.
			app.ctx.unregisterReceiver(mMessageReceiver);
		} catch (Exception e) {
		}
	}
	// endregion

}
