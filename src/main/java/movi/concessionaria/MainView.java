/*
 * Builds the app's main menu from one inflated layout, tinting its titles with a configured color
 * and showing only the brand tiles listed in a resource string. Each tile opens a screen, or hands
 * an offer type and title to the OnPromoTapped callback. Tiles for vehicles, deliveries, service
 * history, chat and scheduling first reload configuration and, when no CPF is registered, show a
 * registration dialog instead. Worker threads wait or fetch, then post view changes to the main
 * looper for the chat banner, the update panel and the radio song title. A web-radio tile drives a
 * bound StreamService, with playback state mirrored in radioIsPlaying, segundosBuffer and
 * buscandoNome; onClose stops and releases it.
 */
package movi.concessionaria;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import componentes.R;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.Utils;
import movi.componentes.agenda.actAgendamentos;
import movi.componentes.bdconcessionaria.DataBase;
import movi.componentes.bdutils.DBLocalOperacoes;
import movi.componentes.bdutils.ERPDataTable;
import movi.componentes.correio.actCorreio;
import movi.componentes.objetos.actNavegador;
import movi.componentes.telas.AtivarCadastro;
import movi.componentes.telas.actNovoAtendimento;
import movi.componentes.veiculo.actHistoricoServico;
import movi.componentes.veiculo.actVeiculo;
import movi.concessionaria.cadastro.actMeusDados;
import movi.concessionaria.chat.actChatConversa;
import movi.concessionaria.chat.actChatPrincipal;
import movi.concessionaria.entrega.actAcompanhaEntrega;
import movi.concessionaria.estoque.actEstoque;
import movi.concessionaria.modelos.actModelos;
import movi.concessionaria.revendas.actSelecionaRevenda;
import movi.concessionaria.telas.actSobre;

/**
 * Every navigation method and the constructor cast app.ctx to Activity, so the Aplicacao passed in
 * must carry an Activity context or those calls throw ClassCastException.
 */
public class MainView
{
	private Aplicacao app;
	/**
	 * Root of the inflated menu; every view field below is looked up inside it during
	 * construction.
	 */
	public View layout;
	private RelativeLayout gridParent;
	private TextView lblMeusVeiculos, lblQtdVeiculos, lblQtdHistorico, lblQtdAgendamentos;

	public View slQtdMensagens;
	public TextView lblQtdMensagens;
	public TextView lblQtdUpdate, lblQtdEntrega;

	private ImageView imgMeusVeiculos, imgUser;
	private TextView lblAssunto, lblNomeVendedor;
	public RelativeLayout slDadosChat, menuPanelEntrega, menuPanelOsAndamento, menuPanelVendaDireta, menuPanelConsorcio;
	private RelativeLayout menuPanelAtualizacao;
	public RelativeLayout slAcessorios, slSeguro, menuPanelParceiros, menuPanelPecas, menuPanelPCD;
	private View slSeminovos;

	/**
	 * Pending count stored by AtualizaChatPrincipal and read later, on the main thread, when the
	 * badge is drawn.
	 */
	private int qtdChatPendente = 0;
	public TextView lblChatqtdAlertas;

	private TextView lblPecas, lblParceiros, lblNomeRadio;

	private LinearLayout slRadio;

	// WEBRADIO PLAYER
	private ImageView imgPlayerStatus;
	/**
	 * Set by RadioPlay and RadioStop and synced from the service when it binds; the radio tile's
	 * click branches on it, and AtualizaNomeMusica fetches nothing while it is false.
	 */
	private boolean radioIsPlaying = false;
	/**
	 * True while one title request is in flight, so AtualizaNomeMusica never starts a second one;
	 * cleared when the reply is posted or when playback stops.
	 */
	private boolean buscandoNome = false;
	/**
	 * Number of AtualizaNomeMusica calls still to skip before the first title fetch; RadioPlay
	 * sets it to 10.
	 */
	private int segundosBuffer = 0;

	public MainView(Aplicacao app, RelativeLayout gridParent)
	{
		this.app = app;
		this.gridParent = gridParent;

		// CARREGA OS CONTROLES DE TELA
		LayoutInflater li = ((Activity)app.ctx).getLayoutInflater();

		// Inflated with a null parent, so the view is not attached to any container here.
		layout = li.inflate(concessionaria.R.layout.lay_menu, null);
		RelativeLayout slLayMenu = layout.findViewById(concessionaria.R.id.layMenuLLBackground);
		slLayMenu.setBackground(null);

		// One color string drives every title below; Color.parseColor throws
		// IllegalArgumentException on an unparseable value, so construction fails unless
		// TITULO_COR holds a valid color.
		String corTitulo = this.app.ctx.getString(R.string.TITULO_COR);

		slQtdMensagens = layout.findViewById(concessionaria.R.id.slQtdMensagens);
		slQtdMensagens.setVisibility(View.GONE);
		lblQtdMensagens = layout.findViewById(concessionaria.R.id.lblQtdMensagens);

		lblNomeRadio = layout.findViewById(concessionaria.R.id.lblNomeRadio);
		// Placeholder text for the radio tile: "Rádio", a line break, then the first word of the
		// app name. It stays until AtualizaNomeMusica receives a non-empty song title.
		String nomeRadio = "Rádio\n" + this.app.ut.PrimeiraPalavra(this.app.configApp.NomeAplicativo);
		lblNomeRadio.setText(nomeRadio);

		// Every brand tile starts hidden; the loop below turns on only the ones named in
		// LISTA_MARCAS.
		View slMarcaVw = layout.findViewById(concessionaria.R.id.slMarcaVw);
		slMarcaVw.setVisibility(View.GONE);
		View slMarcaVwc = layout.findViewById(concessionaria.R.id.slMarcaVwc);
		slMarcaVwc.setVisibility(View.GONE);
		View slMarcaNiss = layout.findViewById(concessionaria.R.id.slMarcaNiss);
		slMarcaNiss.setVisibility(View.GONE);
		View slMarcaKia = layout.findViewById(concessionaria.R.id.slMarcaKia);
		slMarcaKia.setVisibility(View.GONE);
		View slMarcaToyo = layout.findViewById(concessionaria.R.id.slMarcaToyo);
		slMarcaToyo.setVisibility(View.GONE);
		View slMarcaHyun = layout.findViewById(concessionaria.R.id.slMarcaHyun);
		slMarcaHyun.setVisibility(View.GONE);
		View slMarcaHonv = layout.findViewById(concessionaria.R.id.slMarcaHonv);
		slMarcaHonv.setVisibility(View.GONE);
		View slMarcaCitr = layout.findViewById(concessionaria.R.id.slMarcaCitr);
		slMarcaCitr.setVisibility(View.GONE);
		View slMarcaCitf = layout.findViewById(concessionaria.R.id.slMarcaCitf);
		slMarcaCitf.setVisibility(View.GONE);
		View slMarcaMbbc = layout.findViewById(concessionaria.R.id.slMarcaMbbc);
		slMarcaMbbc.setVisibility(View.GONE);
		View slMarcaAmg = layout.findViewById(concessionaria.R.id.slMarcaAmg);
		slMarcaAmg.setVisibility(View.GONE);
		View slMarcaChry = layout.findViewById(concessionaria.R.id.slMarcaChry);
		slMarcaChry.setVisibility(View.GONE);
		View slMarcaGm = layout.findViewById(concessionaria.R.id.slMarcaGm);
		slMarcaGm.setVisibility(View.GONE);
		View slMarcaTemp = layout.findViewById(concessionaria.R.id.slMarcaTemp);
		slMarcaTemp.setVisibility(View.GONE);
		View slMarcaHonda = layout.findViewById(concessionaria.R.id.slMarcaHonda);
		slMarcaHonda.setVisibility(View.GONE);
		View slMarcaMbb = layout.findViewById(concessionaria.R.id.slMarcaMbb);
		slMarcaMbb.setVisibility(View.GONE);
		View slMarcaPeug = layout.findViewById(concessionaria.R.id.slMarcaPeug);
		slMarcaPeug.setVisibility(View.GONE);
		View slMarcaPeugeotFurg = layout.findViewById(concessionaria.R.id.slMarcaPeugeotFurg);
		slMarcaPeugeotFurg.setVisibility(View.GONE);
		View slMarcaRam = layout.findViewById(concessionaria.R.id.slMarcaRam);
		slMarcaRam.setVisibility(View.GONE);

		String revendaMarca = this.app.ctx.getString(R.string.LISTA_MARCAS);
		// Codes are split on "," with no trimming, so "VW,KIA" shows two tiles but "VW, KIA" shows
		// only VW, because " KIA" fails the exact, case-sensitive equals. An empty resource splits
		// to one empty string and leaves every tile hidden.
		String[] array = revendaMarca.split(",");
		for (String m : array)
		{
			// Unknown codes match nothing and are ignored; a repeated code just sets the same tile
			// visible again. Note that the code for slMarcaHonda is "HOND".
			if (m.equals("VW")) slMarcaVw.setVisibility(View.VISIBLE);
			if (m.equals("VWC")) slMarcaVwc.setVisibility(View.VISIBLE);
			if (m.equals("NISS")) slMarcaNiss.setVisibility(View.VISIBLE);
			if (m.equals("KIA")) slMarcaKia.setVisibility(View.VISIBLE);
			if (m.equals("TOYO")) slMarcaToyo.setVisibility(View.VISIBLE);
			if (m.equals("HYUN")) slMarcaHyun.setVisibility(View.VISIBLE);
			if (m.equals("HONV")) slMarcaHonv.setVisibility(View.VISIBLE);
			if (m.equals("CITR")) slMarcaCitr.setVisibility(View.VISIBLE);
			if (m.equals("CITF")) slMarcaCitf.setVisibility(View.VISIBLE);
			if (m.equals("MBBC")) slMarcaMbbc.setVisibility(View.VISIBLE);
			if (m.equals("GM")) slMarcaGm.setVisibility(View.VISIBLE);
			if (m.equals("TEMP")) slMarcaTemp.setVisibility(View.VISIBLE);
			if (m.equals("HOND")) slMarcaHonda.setVisibility(View.VISIBLE);
			if (m.equals("AMG")) slMarcaAmg.setVisibility(View.VISIBLE);
			if (m.equals("CHRY")) slMarcaChry.setVisibility(View.VISIBLE);
			if (m.equals("MBB")) slMarcaMbb.setVisibility(View.VISIBLE);
			if (m.equals("PEUG")) slMarcaPeug.setVisibility(View.VISIBLE);
			if (m.equals("PEUF")) slMarcaPeugeotFurg.setVisibility(View.VISIBLE);
			if (m.equals("RAM")) slMarcaRam.setVisibility(View.VISIBLE);
		}

		lblMeusVeiculos = layout.findViewById(concessionaria.R.id.lblMeusVeiculos);
		TextView lblMeuCadastro = layout.findViewById(concessionaria.R.id.lblMeuCadastro);
		TextView lblHistoricoOficina = layout.findViewById(concessionaria.R.id.lblHistoricoOficina);
		TextView lblAtendimentoOnline = layout.findViewById(concessionaria.R.id.lblAtendimentoOnline);
		TextView lblAgendarServico = layout.findViewById(concessionaria.R.id.lblAgendarServico);
		TextView lblAcompanharServico = layout.findViewById(concessionaria.R.id.lblAcompanharServico);
		TextView lblVeiculosNovosVw = layout.findViewById(concessionaria.R.id.lblVeiculosNovosVw);
		TextView lblVeiculosNovosVwc = layout.findViewById(concessionaria.R.id.lblVeiculosNovosVwc);
		TextView lblVeiculosNovosNiss = layout.findViewById(concessionaria.R.id.lblVeiculosNovosNiss);
		TextView lblVeiculosNovosKia = layout.findViewById(concessionaria.R.id.lblVeiculosNovosKia);
		TextView lblVeiculosNovosToyo = layout.findViewById(concessionaria.R.id.lblVeiculosNovosToyo);
		TextView lblVeiculosNovosHyun = layout.findViewById(concessionaria.R.id.lblVeiculosNovosHyun);
		TextView lblVeiculosNovosHonv = layout.findViewById(concessionaria.R.id.lblVeiculosNovosHonv);
		TextView lblVeiculosNovosCitr = layout.findViewById(concessionaria.R.id.lblVeiculosNovosCitr);
		TextView lblVeiculosNovosCitf = layout.findViewById(concessionaria.R.id.lblVeiculosNovosCitf);
		TextView lblVeiculosNovosMbbc = layout.findViewById(concessionaria.R.id.lblVeiculosNovosMbbc);
		TextView lblVeiculosNovosGm = layout.findViewById(concessionaria.R.id.lblVeiculosNovosGm);
		TextView lblVeiculosNovosTemp = layout.findViewById(concessionaria.R.id.lblVeiculosNovosTemp);
		TextView lblVeiculosNovosHonda = layout.findViewById(concessionaria.R.id.lblVeiculosNovosHonda);
		TextView lblVeiculosNovosAmg = layout.findViewById(concessionaria.R.id.lblVeiculosNovosAmg);
		TextView lblVeiculosNovosChry = layout.findViewById(concessionaria.R.id.lblVeiculosNovosChry);
		TextView lblVeiculosNovosMbb = layout.findViewById(concessionaria.R.id.lblVeiculosNovosMbb);
		TextView lblVeiculosNovosPeug = layout.findViewById(concessionaria.R.id.lblVeiculosNovosPeug);
		TextView lblVeiculosNovosPeugeotFurg = layout.findViewById(concessionaria.R.id.lblVeiculosNovosPeugeotFurg);
		TextView lblVeiculosNovosRam = layout.findViewById(concessionaria.R.id.lblVeiculosNovosRam);
		TextView lblVeiculosSeminovos = layout.findViewById(concessionaria.R.id.lblVeiculosSeminovos);
		TextView lblAcompanharEntrega = layout.findViewById(concessionaria.R.id.lblAcompanharEntrega);
		TextView lblVendaDireta = layout.findViewById(concessionaria.R.id.lblVendaDireta);
		TextView lblSeguro = layout.findViewById(concessionaria.R.id.lblSeguro);
		TextView lblAcessorios = layout.findViewById(concessionaria.R.id.lblAcessorios);
		lblParceiros = layout.findViewById(concessionaria.R.id.lblParceiros);
		TextView lblPCD = layout.findViewById(concessionaria.R.id.lblPCD);
		TextView lblOfertas = layout.findViewById(concessionaria.R.id.lblOfertas);
		lblPecas = layout.findViewById(concessionaria.R.id.lblPecas);
		TextView lblConsorcio = layout.findViewById(concessionaria.R.id.lblConsorcio);
		TextView lblNossasLojas = layout.findViewById(concessionaria.R.id.lblNossasLojas);
		TextView lblSobreApp = layout.findViewById(concessionaria.R.id.lblSobreApp);
		TextView lblAtualizacao = layout.findViewById(concessionaria.R.id.lblAtualizacao);

		// Every title label, including the brand labels of hidden tiles, gets the same configured
		// color.
		lblMeuCadastro.setTextColor(Color.parseColor(corTitulo));
		lblMeusVeiculos.setTextColor(Color.parseColor(corTitulo));
		lblHistoricoOficina.setTextColor(Color.parseColor(corTitulo));
		lblAtendimentoOnline.setTextColor(Color.parseColor(corTitulo));
		lblAgendarServico.setTextColor(Color.parseColor(corTitulo));
		lblAcompanharServico.setTextColor(Color.parseColor(corTitulo));
		lblVeiculosNovosVw.setTextColor(Color.parseColor(corTitulo));
		lblVeiculosNovosVwc.setTextColor(Color.parseColor(corTitulo));
		lblVeiculosNovosNiss.setTextColor(Color.parseColor(corTitulo));
		lblVeiculosNovosKia.setTextColor(Color.parseColor(corTitulo));
		lblVeiculosNovosToyo.setTextColor(Color.parseColor(corTitulo));
		lblVeiculosNovosHyun.setTextColor(Color.parseColor(corTitulo));
		lblVeiculosNovosHonv.setTextColor(Color.parseColor(corTitulo));
		lblVeiculosNovosCitr.setTextColor(Color.parseColor(corTitulo));
		lblVeiculosNovosCitf.setTextColor(Color.parseColor(corTitulo));
		lblVeiculosNovosMbbc.setTextColor(Color.parseColor(corTitulo));
		lblVeiculosNovosGm.setTextColor(Color.parseColor(corTitulo));
		lblVeiculosNovosTemp.setTextColor(Color.parseColor(corTitulo));
		lblVeiculosNovosHonda.setTextColor(Color.parseColor(corTitulo));
		lblVeiculosNovosAmg.setTextColor(Color.parseColor(corTitulo));
		lblVeiculosNovosChry.setTextColor(Color.parseColor(corTitulo));
		lblVeiculosNovosMbb.setTextColor(Color.parseColor(corTitulo));
		lblVeiculosNovosPeug.setTextColor(Color.parseColor(corTitulo));
		lblVeiculosNovosPeugeotFurg.setTextColor(Color.parseColor(corTitulo));
		lblVeiculosNovosRam.setTextColor(Color.parseColor(corTitulo));

		lblVeiculosSeminovos.setTextColor(Color.parseColor(corTitulo));
		lblAcompanharEntrega.setTextColor(Color.parseColor(corTitulo));
		lblVendaDireta.setTextColor(Color.parseColor(corTitulo));
		lblSeguro.setTextColor(Color.parseColor(corTitulo));
		lblAcessorios.setTextColor(Color.parseColor(corTitulo));
		lblParceiros.setTextColor(Color.parseColor(corTitulo));
		lblPCD.setTextColor(Color.parseColor(corTitulo));
		lblOfertas.setTextColor(Color.parseColor(corTitulo));
		lblPecas.setTextColor(Color.parseColor(corTitulo));
		lblConsorcio.setTextColor(Color.parseColor(corTitulo));
		lblNossasLojas.setTextColor(Color.parseColor(corTitulo));
		lblSobreApp.setTextColor(Color.parseColor(corTitulo));
		lblAtualizacao.setTextColor(Color.parseColor(corTitulo));

		// The match is exact, so "#ffffff" in lower case counts as non-white. A shadow radius of 0
		// removes the text shadow layer, so titles drawn in a non-white color lose any shadow the
		// layout gave them.
		if (!corTitulo.equals("#FFFFFF"))
		{
			lblMeuCadastro.setShadowLayer(0, 0, 0, R.color.colorAccent);
			lblMeusVeiculos.setShadowLayer(0, 0, 0, R.color.colorAccent);
			lblHistoricoOficina.setShadowLayer(0, 0, 0, R.color.colorAccent);
			lblAtendimentoOnline.setShadowLayer(0, 0, 0, R.color.colorAccent);
			lblAgendarServico.setShadowLayer(0, 0, 0, R.color.colorAccent);
			lblAcompanharServico.setShadowLayer(0, 0, 0, R.color.colorAccent);
			lblVeiculosNovosVw.setShadowLayer(0, 0, 0, R.color.colorAccent);
			lblVeiculosNovosVwc.setShadowLayer(0, 0, 0, R.color.colorAccent);
			lblVeiculosNovosNiss.setShadowLayer(0, 0, 0, R.color.colorAccent);
			lblVeiculosNovosKia.setShadowLayer(0, 0, 0, R.color.colorAccent);
			lblVeiculosNovosToyo.setShadowLayer(0, 0, 0, R.color.colorAccent);
			lblVeiculosNovosHyun.setShadowLayer(0, 0, 0, R.color.colorAccent);
			lblVeiculosNovosHonv.setShadowLayer(0, 0, 0, R.color.colorAccent);
			lblVeiculosNovosCitr.setShadowLayer(0, 0, 0, R.color.colorAccent);
			lblVeiculosNovosCitf.setShadowLayer(0, 0, 0, R.color.colorAccent);
			lblVeiculosNovosMbbc.setShadowLayer(0, 0, 0, R.color.colorAccent);
			lblVeiculosNovosGm.setShadowLayer(0, 0, 0, R.color.colorAccent);
			lblVeiculosNovosTemp.setShadowLayer(0, 0, 0, R.color.colorAccent);
			lblVeiculosNovosHonda.setShadowLayer(0, 0, 0, R.color.colorAccent);
			lblVeiculosNovosAmg.setShadowLayer(0, 0, 0, R.color.colorAccent);
			lblVeiculosNovosChry.setShadowLayer(0, 0, 0, R.color.colorAccent);
			lblVeiculosNovosMbb.setShadowLayer(0, 0, 0, R.color.colorAccent);
			lblVeiculosNovosPeug.setShadowLayer(0, 0, 0, R.color.colorAccent);
			lblVeiculosNovosPeugeotFurg.setShadowLayer(0, 0, 0, R.color.colorAccent);
			lblVeiculosNovosRam.setShadowLayer(0, 0, 0, R.color.colorAccent);

			lblVeiculosSeminovos.setShadowLayer(0, 0, 0, R.color.colorAccent);
			lblAcompanharEntrega.setShadowLayer(0, 0, 0, R.color.colorAccent);
			lblVendaDireta.setShadowLayer(0, 0, 0, R.color.colorAccent);
			lblSeguro.setShadowLayer(0, 0, 0, R.color.colorAccent);
			lblAcessorios.setShadowLayer(0, 0, 0, R.color.colorAccent);
			lblParceiros.setShadowLayer(0, 0, 0, R.color.colorAccent);
			lblPCD.setShadowLayer(0, 0, 0, R.color.colorAccent);
			lblOfertas.setShadowLayer(0, 0, 0, R.color.colorAccent);
			lblPecas.setShadowLayer(0, 0, 0, R.color.colorAccent);
			lblConsorcio.setShadowLayer(0, 0, 0, R.color.colorAccent);
			lblNossasLojas.setShadowLayer(0, 0, 0, R.color.colorAccent);
			lblSobreApp.setShadowLayer(0, 0, 0, R.color.colorAccent);
			lblAtualizacao.setShadowLayer(0, 0, 0, R.color.colorAccent);
		}

		lblQtdUpdate = layout.findViewById(concessionaria.R.id.menulblQtdUpdate);
		lblQtdEntrega = layout.findViewById(concessionaria.R.id.layMenulblQtdEntrega);
		lblQtdEntrega.setVisibility(View.GONE);
		imgMeusVeiculos = layout.findViewById(concessionaria.R.id.imgMeusVeiculos);

		// Photo, sender name and subject of the newest chat, filled in by AtualizaChatPrincipal.
		imgUser = layout.findViewById(concessionaria.R.id.menuimgUser);
		lblAssunto = layout.findViewById(concessionaria.R.id.menulblAssunto);
		lblNomeVendedor = layout.findViewById(concessionaria.R.id.menulblNomeVendedor);
		slDadosChat = layout.findViewById(concessionaria.R.id.menuSlDadosChat);
		// Starts gone, transparent and 100 px above its resting place, so the first show in
		// AtualizaChatPrincipal slides it down while fading it in.
		slDadosChat.setVisibility(View.GONE);
		slDadosChat.setAlpha(0);
		slDadosChat.setTranslationY(-100);

		slDadosChat.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Every tile handler starts the same way: it passes a key to app.ValidClick and
				// does nothing when that call rejects the click.
				if (!app.ValidClick("abrechat")) return;
				// The banner only opens a conversation once AtualizaChatPrincipal has stored a
				// table with at least one row.
				if (dtChat == null) return;
				if (dtChat.Count() == 0) return;

				Intent it = new Intent(app.ctx, actChatConversa.class);
				// The chat id is read with AsFloat and sent as a float extra, so the conversation
				// screen has to read ID_CHAT as a float.
				it.putExtra("ID_CHAT", dtChat.get(0).AsFloat("ID"));
				((Activity)app.ctx).startActivityForResult(it, Constantes.DEMAIS_TELAS);
			}
		});

		RelativeLayout menuPanelCadastro = layout.findViewById(concessionaria.R.id.menuPanelCadastro);
		menuPanelCadastro.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (!app.ValidClick("panelcadastro")) return;
				btnCadastroClick();
			}
		});

		// Meus veiculos
		RelativeLayout menuPanelMeusVeiculos = layout.findViewById(concessionaria.R.id.menuPanelMeusVeiculos);
		menuPanelMeusVeiculos.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (!app.ValidClick("meusveiculos")) return;
				btnVeiculosClick();
			}
		});

		// Chat principal
		RelativeLayout menuPanelChat = layout.findViewById(concessionaria.R.id.menuPanelChat);
		menuPanelChat.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (!app.ValidClick("chat")) return;
				btnChatPrincipal();
			}
		});

		// AGENDA DE SERVICOS
		RelativeLayout menuPanelAgendarServico = layout.findViewById(concessionaria.R.id.menuPanelAgendarServico);
		menuPanelAgendarServico.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (!app.ValidClick("agendar")) return;
				btnAgendaClick();
			}
		});

		// HISTORICO DE SERVICOS
		RelativeLayout menuPanelHistoricoServico = layout.findViewById(concessionaria.R.id.menuPanelHistoricoServico);
		menuPanelHistoricoServico.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (!app.ValidClick("historicoservico")) return;
				// Same history screen as the "OS em andamento" tile, which passes 0 instead of 1
				// as the situation.
				btnHistoricoServicoClick(1);
			}
		});

		// ENTREGA
		menuPanelEntrega = layout.findViewById(concessionaria.R.id.menuPanelEntrega);
		menuPanelEntrega.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (!app.ValidClick("entrega")) return;
				btnEntregaClick();
			}
		});

		// SEMINOVOS
		slSeminovos = layout.findViewById(concessionaria.R.id.slSeminovos);
		// Visibility of this tile is decided later by AtualizaSeminovosVisibility, not here.
		slSeminovos.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (!app.ValidClick("estoque")) return;
				btnEstoqueVeiculos();
			}
		});

		// GM
		slMarcaGm.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (!app.ValidClick("marca_gm")) return;
				// The code passed to btnModelos is the same code matched against LISTA_MARCAS
				// above, so a visible tile always opens the models screen for its own brand.
				btnModelos("GM");
			}
		});

		// VW
		slMarcaVw.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (!app.ValidClick("marca_vw")) return;
				btnModelos("VW");
			}
		});

		// VWC
		slMarcaVwc.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (!app.ValidClick("marca_vwc")) return;
				btnModelos("VWC");
			}
		});

		// NISS
		slMarcaNiss.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (!app.ValidClick("marca_niss")) return;
				btnModelos("NISS");
			}
		});

		// Kia Motors
		slMarcaKia.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (!app.ValidClick("marca_kia")) return;
				btnModelos("KIA");
			}
		});

		// Toyo
		slMarcaToyo.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (!app.ValidClick("marca_toyo")) return;
				btnModelos("TOYO");
			}
		});

		// HYUN
		slMarcaHyun.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (!app.ValidClick("marca_hyun")) return;
				btnModelos("HYUN");
			}
		});

		// HONV
		slMarcaHonv.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (!app.ValidClick("marca_honv")) return;
				btnModelos("HONV");
			}
		});

		// CITROEN
		slMarcaCitr.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (!app.ValidClick("marca_citr")) return;
				btnModelos("CITR");
			}
		});

		// CITF
		slMarcaCitf.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (!app.ValidClick("marca_citf")) return;
				btnModelos("CITF");
			}
		});

		// MBBC
		slMarcaMbbc.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (!app.ValidClick("marca_mbbc")) return;
				btnModelos("MBBC");
			}
		});

		// TEMP
		slMarcaTemp.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (!app.ValidClick("marca_temp")) return;
				btnModelos("TEMP");
			}
		});

		// HONDA
		slMarcaHonda.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (!app.ValidClick("marca_honda")) return;
				// The click key is "marca_honda", but the brand code sent is "HOND", matching the
				// entry in LISTA_MARCAS.
				btnModelos("HOND");
			}
		});

		// PEUG
		slMarcaPeug.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (!app.ValidClick("marca_peug")) return;
				btnModelos("PEUG");
			}
		});

		// PEUGEOT FURGAO
		slMarcaPeugeotFurg.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (!app.ValidClick("marca_peugeot_furg")) return;
				btnModelos("PEUF");
			}
		});

		// MBB
		slMarcaMbb.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (!app.ValidClick("marca_mbb")) return;
				btnModelos("MBB");
			}
		});

		// AMG
		slMarcaAmg.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (!app.ValidClick("marca_amg")) return;
				btnModelos("AMG");
			}
		});

		// Chrysler
		slMarcaChry.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (!app.ValidClick("marca_chry")) return;
				btnModelos("CHRY");
			}
		});

		// RAM
		slMarcaRam.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (!app.ValidClick("marca_ram")) return;
				btnModelos("RAM");
			}
		});

		// Nossas Lojas
		RelativeLayout menuPanelLojas = layout.findViewById(concessionaria.R.id.menuPanelLojas);
		menuPanelLojas.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (!app.ValidClick("lojas")) return;
				btnRevendasClick();
			}
		});

		// Sobre app
		RelativeLayout menuPanelSobre = layout.findViewById(concessionaria.R.id.menuPanelSobre);
		menuPanelSobre.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (!app.ValidClick("sobre")) return;
				btnSobreClick();
			}
		});

		// Ofertas
		RelativeLayout menuPanelOfertas = layout.findViewById(concessionaria.R.id.menuPanelOfertas);
		menuPanelOfertas.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (!app.ValidClick("ofertas")) return;
				// Offer-style tiles pass a type number and a screen title to btnOfertasClick,
				// which forwards both unchanged to OnPromoTapped.
				btnOfertasClick(7, "Ofertas");
			}
		});

		// oS em andamento
		menuPanelOsAndamento = layout.findViewById(concessionaria.R.id.menuPanelOsAndamento);
		menuPanelOsAndamento.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (!app.ValidClick("osandamento")) return;
				btnHistoricoServicoClick(0);
			}
		});

		// ACESSORIOS
		slAcessorios = layout.findViewById(concessionaria.R.id.slAcessorios);
		// This tile and the Venda Direta, Seguro, Parceiros, PCD and Consórcio tiles below start
		// hidden; no method in this class shows them again.
		slAcessorios.setVisibility(View.GONE);
		slAcessorios.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (!app.ValidClick("acessorios")) return;
				btnOfertasClick(14, "Acessórios");
			}
		});

		// Venda Direta
		menuPanelVendaDireta = layout.findViewById(concessionaria.R.id.menuPanelVendaDireta);
		menuPanelVendaDireta.setVisibility(View.GONE);
		menuPanelVendaDireta.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (!app.ValidClick("vendadireta")) return;
				btnOfertasClick(2, "Venda Direta");
			}
		});

		// Seguro
		slSeguro = layout.findViewById(concessionaria.R.id.slSeguro);
		slSeguro.setVisibility(View.GONE);
		slSeguro.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (!app.ValidClick("seguro")) return;
				btnOfertasClick(10, "Seguros");
			}
		});

		// Parceiros
		menuPanelParceiros = layout.findViewById(concessionaria.R.id.menuPanelParceiros);
		menuPanelParceiros.setVisibility(View.GONE);
		menuPanelParceiros.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (!app.ValidClick("parceiros")) return;
				// The title is read from the label at click time, so it carries whatever name
				// AtualizaConfiguracoes gave the partners tile.
				btnOfertasClick(12, lblParceiros.getText().toString());
			}
		});

		// PCD
		menuPanelPCD = layout.findViewById(concessionaria.R.id.menuPanelPCD);
		menuPanelPCD.setVisibility(View.GONE);
		menuPanelPCD.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (!app.ValidClick("pcd")) return;
				btnOfertasClick(9, "Ofertas PCD");
			}
		});

		// PECAS
		menuPanelPecas = layout.findViewById(concessionaria.R.id.menuPanelPecas);
		// Not hidden here; AtualizaPecasVisibility, run at the end of the constructor, shows it
		// only when URLPecas is set.
		menuPanelPecas.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (!app.ValidClick("pecas")) return;
				Intent it = new Intent(app.ctx, actNavegador.class);

				// The parts tile opens the in-app browser at URLPecas, titled with the label's
				// current text, which AtualizaConfiguracoes may have renamed.
				it.putExtra("URL", app.Configuracoes.URLPecas);
				it.putExtra("TITULO", lblPecas.getText().toString());
				((Activity)app.ctx).startActivityForResult(it, Constantes.DEMAIS_TELAS);
			}
		});

		// Consorcio
		menuPanelConsorcio = layout.findViewById(concessionaria.R.id.menuPanelConsorcio);
		menuPanelConsorcio.setVisibility(View.GONE);
		menuPanelConsorcio.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (!app.ValidClick("consorcio")) return;
				btnOfertasClick(8, "Consórcio");
			}
		});

		// Count badges start hidden and appear only when AtualizaHistorico or
		// AtualizaChatPrincipal supplies numbers.
		lblChatqtdAlertas = layout.findViewById(concessionaria.R.id.layMainlblChatqtdAlertas);
		lblChatqtdAlertas.setVisibility(View.GONE);
		lblQtdHistorico = layout.findViewById(concessionaria.R.id.layMenulblQtdHistorico);
		lblQtdHistorico.setVisibility(View.GONE);

		lblQtdAgendamentos = layout.findViewById(concessionaria.R.id.layMenulblQtdAgendamentos);
		lblQtdAgendamentos.setVisibility(View.GONE);

		lblQtdOsAndamento = layout.findViewById(concessionaria.R.id.layMenulblQtdOsAndamento);
		lblQtdOsAndamento.setVisibility(View.GONE);

		lblQtdVeiculos = layout.findViewById(concessionaria.R.id.layMenulblQtdVeiculos);
		lblQtdVeiculos.setVisibility(View.GONE);

		// With a non-white title color the three count badges switch to a black rounded background
		// with white text.
		if (!corTitulo.equals("#FFFFFF"))
		{
			lblQtdVeiculos.setBackgroundResource(R.drawable.rounded_black);
			lblQtdVeiculos.setTextColor(Color.parseColor("#ffffff"));
			lblQtdHistorico.setBackgroundResource(R.drawable.rounded_black);
			lblQtdHistorico.setTextColor(Color.parseColor("#ffffff"));
			lblQtdAgendamentos.setBackgroundResource(R.drawable.rounded_black);
			lblQtdAgendamentos.setTextColor(Color.parseColor("#ffffff"));
		}

		// Atualizacao
		menuPanelAtualizacao = layout.findViewById(concessionaria.R.id.menuPanelAtualizacao);
		// Hidden until MostraPanelAtualizacao is called; tapping it hands off to
		// app.AbreAppNaLoja.
		menuPanelAtualizacao.setVisibility(View.GONE);

		menuPanelAtualizacao.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (!app.ValidClick("atualizacao")) return;
				app.AbreAppNaLoja();
			}
		});

		// The mail icon and the bottom panel both open the notifications screen and share the
		// "toparea" click key.
		View cor = layout.findViewById(concessionaria.R.id.slCorreio);
		cor.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (!app.ValidClick("toparea")) return;
				AbreTelaNotificacoes();
			}
		});

		View aba = layout.findViewById(R.id.pnlBottom);
		aba.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (!app.ValidClick("toparea")) return;
				AbreTelaNotificacoes();
			}
		});

		// WEB RADIO
		slRadio = layout.findViewById(concessionaria.R.id.slRadio);
		imgPlayerStatus = layout.findViewById(concessionaria.R.id.imgPlayerStatus);

		slRadio.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (!app.ValidClick("radio")) return;

				// Tapping toggles between play and stop based on radioIsPlaying; the icon is
				// switched before the service is called.
				if (radioIsPlaying)
				{
					imgPlayerStatus.setImageResource(R.drawable.ic_play);
					RadioStop();
				} else
				{
					// RadioPlay returns without playing when the service is not bound yet, yet the
					// pause icon is shown anyway.
					imgPlayerStatus.setImageResource(R.drawable.ic_pause);
					RadioPlay();

					app.ut.MensagemToast("Carregando stream da rádio...", false);

					// The handler is bound to the main looper so the delayed toast is shown on the
					// UI thread, not on the sleeping worker.
					final Handler handler = new Handler(Looper.getMainLooper());
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{

							// About 11 seconds after play is tapped, a second toast reports
							// buffering, but only when the activity is still open and the radio
							// was not stopped in the meantime.
							SystemClock.sleep(11000);
							handler.post(new Runnable() // must through handler
							{
								@Override
								public void run()
								{
									if (app.ut.IsFinishing()) return;
									if (!radioIsPlaying) return;

									app.ut.MensagemToast("Armazenando buffer da rádio...", false);
								}
							});
						}
					}).start();
				}

			}
		});

		// HABILITA OU NAO AS PECAS
		AtualizaPecasVisibility();

		// Run only after every view field is assigned, so each method's null guard passes and it
		// reads the current configuration.
		AtualizaRadioVisibility();
		AtualizaEntregaVisibility();
		AtualizaSeminovosVisibility();
		AtualizaServicoAndamentoVisibility();

		try
		{
			// startService keeps the stream service running on its own, while bindService with
			// BIND_AUTO_CREATE hands its instance to mConnection. When either call throws, service
			// stays null and the radio tile does nothing.
			Intent sti = new Intent(this.app.ctx, StreamService.class);
			this.app.ctx.startService(sti);
			this.app.ctx.bindService(sti, mConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception ex)
		{
			// SE OCORRER ERROR AO INICIAR A RADIO, O BOTAO SIMPLESMENTE NAO FUNCIONARA
		}
	}

	/**
	 * Sends the ordinal of the current module so the mail screen can tell which module opened it.
	 */
	private void AbreTelaNotificacoes()
	{
		Intent it = new Intent(app.ctx, actCorreio.class);
		it.putExtra("TIPO_MODULO", app.Modulo.ordinal());

		((Activity)app.ctx).startActivityForResult(it, Constantes.DEMAIS_TELAS);
	}

	/**
	 * The handler is created on the main looper, so the panel is shown on the UI thread whichever
	 * thread calls this.
	 */
	public void MostraPanelAtualizacao()
	{
		handler4 = new Handler(Looper.getMainLooper());
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				if (menuPanelAtualizacao == null)
				{
					// Waits at most 100 × 100 ms = 10 s for the panel field; the post below
					// happens either way and re-checks for null.
					for (int t = 0; t < 100; t++)
					{
						SystemClock.sleep(100);
						if (menuPanelAtualizacao != null) break;
					}
				}
				handler4.post(new Runnable() // must through handler
				{
					@Override
					public void run()
					{
						if (menuPanelAtualizacao == null) return;
						// Repeat calls do nothing once the panel is visible.
						if (menuPanelAtualizacao.getVisibility() == View.VISIBLE) return;

						menuPanelAtualizacao.setVisibility(View.VISIBLE);
					}
				});
			}
		}).start();
	}

	private Handler handler2;
	private boolean initialStage = true;

	private ERPDataTable dtChat;

	/**
	 * Stores the chat table and pending count, then a worker waits for the badge view and posts
	 * the redraw to the main looper. The posted code reads the fields when it runs, so after two
	 * quick calls both redraws show the latest values.
	 */
	public void AtualizaChatPrincipal(ERPDataTable dtChat, int qtdPendente)
	{
		this.dtChat = dtChat;
		this.qtdChatPendente = qtdPendente;

		handler2 = new Handler(Looper.getMainLooper());
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				if (lblChatqtdAlertas == null)
				{
					// Polls every 100 ms for up to 10 s until the badge view exists, then posts
					// regardless.
					for (int t = 0; t < 100; t++)
					{
						SystemClock.sleep(100);
						if (lblChatqtdAlertas != null) break;
					}
				}
				handler2.post(new Runnable() // must through handler
				{
					@Override
					public void run()
					{
						if (lblChatqtdAlertas == null) return;
						// Skips the redraw when the activity is finishing or already destroyed, so
						// views of a closing screen are not touched.
						if (((Activity)app.ctx).isFinishing()) return;
						if (((Activity)app.ctx).isDestroyed()) return;

						boolean exibirChat = false;

						// Example: a count of 3 with one row shows "3" on the badge and fills the
						// banner from row 0. A count above zero with an empty table shows the
						// badge but keeps the banner hidden.
						if (qtdChatPendente > 0)
						{
							lblChatqtdAlertas.setText("" + qtdChatPendente);
							lblChatqtdAlertas.setVisibility(View.VISIBLE);

							if (MainView.this.dtChat.Count() > 0)
							{
								String nomeCompleto = MainView.this.dtChat.get(0).AsString("NOME_USUARIO");
								// The sender's full name is cut to its first word and reformatted
								// by the two helpers before display.
								String primeiraPalavra = app.ut.PrimeiraPalavra(nomeCompleto);
								String primeiraLetraMaiuscula = app.ut.PrimeiraLetraPalavraMaiuscula(primeiraPalavra);

								lblNomeVendedor.setText(primeiraLetraMaiuscula);
								lblAssunto.setText(MainView.this.dtChat.get(0).AsString("ASSUNTO"));

								if (!MainView.this.dtChat.get(0).IsNull("ID_ARQUIVO_FOTO"))
								{
									// The photo id may come back as a float such as 123.0;
									// AsLongString turns it into "123" before the URL is built.
									String urlFoto = Utils.MontaUrl(MainView.this.dtChat.get(0).AsLongString("ID_ARQUIVO_FOTO"), app.Configuracoes.S3ExternalFolder, Geral.TMontaUrlTipo.USUARIO, Geral.TTipoRecurso.IMAGEM);
									// The photo is loaded center-cropped at 300 × 300, with the
									// loading drawable at the same size as a thumbnail until the
									// real image arrives.
									RequestOptions requestOptions = new RequestOptions().centerCrop().override(300, 300);
									Glide.with(app.ctx).load(urlFoto).thumbnail(Glide.with(app.ctx).load(concessionaria.R.drawable.loading).override(300, 300).centerCrop()).apply(requestOptions).into(imgUser);
								} else
								{
									// A row with no photo id falls back to the default user icon.
									imgUser.setImageResource(concessionaria.R.drawable.ic_user_2);
								}

								exibirChat = true;
							}
						} else
							lblChatqtdAlertas.setVisibility(View.INVISIBLE);

						// With no pending chats the badge goes INVISIBLE, keeping its space. The
						// banner is animated only when its current visibility differs from
						// exibirChat, so repeated calls with the same state start no animation.
						boolean visible = (slDadosChat.getVisibility() == View.VISIBLE) ? true : false;
						if (visible != exibirChat)
						{
							if (!visible)
							{
								slDadosChat.setVisibility(View.VISIBLE);
								// Showing: the panel is made visible first so the 500 ms slide to
								// translationY 0 and fade to alpha 1 can be seen.
								slDadosChat.animate().translationY(0).alpha(1).setDuration(500).setListener(new AnimatorListenerAdapter()
								{
									@Override
									public void onAnimationEnd(Animator animation)
									{
										super.onAnimationEnd(animation);
										slDadosChat.setVisibility(View.VISIBLE);
									}
								});
							} else
							{
								// Hiding: slides back up 100 px and fades out over 500 ms, and
								// only when that ends is it set GONE so the layout reclaims its
								// space.
								slDadosChat.animate().translationY(-100).alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter()
								{
									@Override
									public void onAnimationEnd(Animator animation)
									{
										super.onAnimationEnd(animation);
										slDadosChat.setVisibility(View.GONE);
									}
								});
							}
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Updates the count badges directly, so it must run on the main thread. Service orders and
	 * vehicle counts are always shown, even when zero ("0"); scheduling and ongoing-order badges
	 * are shown only for counts above zero.
	 */
	public void AtualizaHistorico(final Geral.TMobBuscaUltimoServicoResultado result)
	{
		lblQtdHistorico.setVisibility(View.VISIBLE);
		lblQtdHistorico.setText("" + result.QuantidadeOs);

		lblQtdVeiculos.setVisibility(View.VISIBLE);
		lblQtdVeiculos.setText("" + result.QuantidadeVeiculos);
		if (result.QuantidadeAgendamentos > 0)
		{
			lblQtdAgendamentos.setText("" + result.QuantidadeAgendamentos);
			lblQtdAgendamentos.setVisibility(View.VISIBLE);
		} else
			lblQtdAgendamentos.setVisibility(View.GONE);

		if (result.QuantidadeOsAndamento > 0)
		{
			lblQtdOsAndamento.setVisibility(View.VISIBLE);
			lblQtdOsAndamento.setText("" + result.QuantidadeOsAndamento);
		} else
			lblQtdOsAndamento.setVisibility(View.GONE);

	}

	/**
	 * Badge for orders in progress, hidden in the constructor and set by AtualizaHistorico.
	 */
	public TextView lblQtdOsAndamento;

	//<editor-fold desc="SERVICE">
	private Handler handler4;
	/**
	 * Set by mConnection when the bind completes and cleared by onClose; null means no radio
	 * control is available.
	 */
	private StreamService service;

	/**
	 * Does nothing until the service has bound. Otherwise it marks the radio as playing, resets
	 * the title delay and hands URLRadio to the service.
	 */
	private void RadioPlay()
	{
		if (service == null) return;

		radioIsPlaying = true;
		// Example: with one AtualizaNomeMusica call per tick, calls 1 to 10 count this down from
		// 10 to 0 and call 11 makes the first title request.
		segundosBuffer = 10;
		service.play(app.Configuracoes.URLRadio);
	}

	public void RadioStop()
	{
		service.stop();
		radioIsPlaying = false;

	}

	/**
	 * Bridges the bound StreamService to this view. On connect it takes the instance from the
	 * local binder and copies its playing state, so a stream still running from an earlier session
	 * gets the pause icon.
	 */
	private ServiceConnection mConnection = new ServiceConnection()
	{

		//load the service
		public void onServiceConnected(ComponentName className, IBinder iBinder)
		{
			StreamService.LocalBinder myObj = (StreamService.LocalBinder)iBinder;

			service = myObj.getServiceInstance();
			radioIsPlaying = service.isplaying();
			if (radioIsPlaying) imgPlayerStatus.setImageResource(R.drawable.ic_pause);
			else
				imgPlayerStatus.setImageResource(R.drawable.ic_play);

		}

		//close the service
		public void onServiceDisconnected(ComponentName className)
		{

		}
	};
	//</editor-fold>

	public void AtualizaConfiguracoes()
	{
		// The partners label is reset to "Parceiros" before any group override, so calling this
		// again after a group change does not keep the previous group's name.
		lblParceiros.setText("Parceiros");

		// Promocoes para o chevrolet
		if (app.Configuracoes.IdEmpresaGrupo == 14)
			lblParceiros.setText("Amigos Chevrolet");

		if (app.Configuracoes.IdEmpresaGrupo == 15)
			lblParceiros.setText("Clube Amigo");

		// A concessionaire type of "M" renames the vehicles tile to "Minhas Motos".
		if (app.ut.IsEqual(app.Configuracoes.TipoConcessionaria, "M")) lblMeusVeiculos.setText("Minhas Motos");

		// Groups 19 and 20 rename the parts tile; the new text also becomes the browser title when
		// it is tapped.
		if (app.Configuracoes.IdEmpresaGrupo == 19) lblPecas.setText("Collection");
		if (app.Configuracoes.IdEmpresaGrupo == 20) lblPecas.setText("Jeep Gear");
	}

	/**
	 * Like the other Atualiza...Visibility methods, returns when the view is not assigned yet and
	 * otherwise shows or hides it from the current configuration. An empty radio URL hides the
	 * tile.
	 */
	public void AtualizaRadioVisibility()
	{
		if (slRadio == null) return;

		if (!Utils.StringEmpty(app.Configuracoes.URLRadio))
			slRadio.setVisibility(View.VISIBLE);
		else
			slRadio.setVisibility(View.GONE);
	}

	/**
	 * Shown only when ExibeAcompanhaServico is set.
	 */
	public void AtualizaServicoAndamentoVisibility()
	{
		if (menuPanelOsAndamento == null) return;
		if (app.Configuracoes.ExibeAcompanhaServico)
			menuPanelOsAndamento.setVisibility(View.VISIBLE);
		else
			menuPanelOsAndamento.setVisibility(View.GONE);
	}

	/**
	 * Shown only when URLPecas is non-empty, since the tile just opens that address.
	 */
	public void AtualizaPecasVisibility()
	{
		if (menuPanelPecas == null) return;
		if (!Utils.StringEmpty(app.Configuracoes.URLPecas))
			menuPanelPecas.setVisibility(View.VISIBLE);
		else
			menuPanelPecas.setVisibility(View.GONE);
	}

	/**
	 * Shown only when ExibeAcompanhaEntrega is set.
	 */
	public void AtualizaEntregaVisibility()
	{
		if (menuPanelEntrega == null) return;
		if (app.Configuracoes.ExibeAcompanhaEntrega)
			menuPanelEntrega.setVisibility(View.VISIBLE);
		else
			menuPanelEntrega.setVisibility(View.GONE);
	}

	/**
	 * Shown only when ExibeSeminovos is set.
	 */
	public void AtualizaSeminovosVisibility()
	{
		if (slSeminovos == null) return;
		if (app.Configuracoes.ExibeSeminovos)
			slSeminovos.setVisibility(View.VISIBLE);
		else
			slSeminovos.setVisibility(View.GONE);
	}

	/**
	 * Meant to be called repeatedly, about once per tick, while the menu is shown. The title the
	 * HTTP response brings is shown on the radio tile.
	 */
	public void AtualizaNomeMusica()
	{
		// Stopping the radio also clears buscandoNome, so a later play can start a fresh request.
		if (!radioIsPlaying)
		{
			buscandoNome = false;
			return;
		}

		// Each call during the buffer window only counts down, as set up in RadioPlay.
		if (segundosBuffer > 0)
		{
			segundosBuffer--;
			return;
		}

		// One request at a time; further calls return until the reply is posted back.
		if (buscandoNome) return;

		// SO BUSCA OS DADOS, SE ESTIVER TOCANDO
		buscandoNome = true;
		// The handler targets the main looper because the reply updates a label, while the request
		// itself runs on the worker, since Android rejects network calls on the main thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Extrai o trecho entre o segundo ":" e a primeira "/" seguinte da URL da radio
				String p1 = app.Configuracoes.URLRadio.substring(app.Configuracoes.URLRadio.indexOf(":") + 1);
				// indexOf returns -1 when no ":" is left, so p1 is kept whole instead of failing
				// here; likewise, without a "/" below the rest of p2 is kept whole.
				String p2 = p1.substring(p1.indexOf(":") + 1);
				String p3 = p2.indexOf("/") >= 0 ? p2.substring(0, p2.indexOf("/")) : p2;

				String url = Constantes.URL_BASE + "players/personalizado/RecuperaMusica.aspx?p=" + p3;
				final String nomeMusica = app.ut.HttpGet(url);

				handler.post(new Runnable() // must through handler
				{
					@Override
					public void run()
					{
						if (app.ut.IsFinishing()) return;

						// An empty reply keeps the current text, so the tile keeps the last title,
						// or the "Rádio" placeholder, instead of going blank.
						if (!Utils.StringEmpty(nomeMusica)) lblNomeRadio.setText(nomeMusica);
						buscandoNome = false;

					}
				});
			}
		}).start();
	}

	/**
	 * Returns at once when no service is bound, so a second call does nothing. Playback is stopped
	 * before unbinding, and the service is stopped explicitly because startService in the
	 * constructor keeps it alive after unbinding.
	 */
	public void onClose()
	{
		if (service == null) return;

		try
		{
			service.stop();
			app.ctx.unbindService(mConnection);
			app.ctx.stopService(new Intent(app.ctx, service.getClass()));
			service = null;
		} catch (IllegalArgumentException ex)
		{
			// unbindService throws IllegalArgumentException when the connection is not registered;
			// the service is still stopped and the reference dropped in that case.
			app.ctx.stopService(new Intent(app.ctx, service.getClass()));
			service = null;
			ex.printStackTrace();
		}
	}

	public void btnCadastroClick()
	{
		// Uses its own request code, TELA_MEUS_DADOS, so the activity can tell this result apart
		// from the DEMAIS_TELAS screens.
		Intent it = new Intent(app.ctx, actMeusDados.class);
		((Activity)app.ctx).startActivityForResult(it, Constantes.TELA_MEUS_DADOS);
	}

	public void btnSobreClick()
	{
		Intent it = new Intent(app.ctx, actSobre.class);
		((Activity)app.ctx).startActivityForResult(it, Constantes.DEMAIS_TELAS);
	}

	/**
	 * Must be assigned by the owner before any offer tile is tapped, since btnOfertasClick calls
	 * it without a null check.
	 */
	public Constantes.DataSelectedInteger OnPromoTapped;

	public void btnOfertasClick(int tipo, String titulo)
	{
		OnPromoTapped.onSelected(tipo, titulo);
	}

	public void btnRevendasClick()
	{
		// Opens the store list in browse mode: SELECAO_REVENDA false, with the DMS and user client
		// ids.
		Intent it = new Intent(app.ctx, actSelecionaRevenda.class);
		it.putExtra("ID_CLIENTE_DMS", app.Configuracoes.IdClienteDMS);
		it.putExtra("ID_CLIENTE", app.Configuracoes.IdClienteUsuario);
		it.putExtra("SELECAO_REVENDA", false);
		((Activity)app.ctx).startActivityForResult(it, Constantes.DEMAIS_TELAS);
	}

	public void btnVeiculosClick()
	{
		// Configuration is reloaded before the CPF check, and the check and the extras below both
		// read app.Configuracoes afterwards.
		app.CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
		if (!app.PossuiCPFCadastrado())
		{
			// Without a CPF, the registration dialog opens instead of the screen, and
			// OnCadastroAtualizado runs on confirmation; the same gate guards entregas, historico,
			// chat and agenda.
			AtivarCadastro dialog = new AtivarCadastro(app);
			dialog.OnConfirma = OnCadastroAtualizado;
			dialog.Show();
			return;
		}

		// Passes the group, DMS client, user client and module ordinal that the vehicle screen
		// needs.
		Intent it = new Intent(app.ctx, actVeiculo.class);
		it.putExtra("ID_EMPRESA_GRUPO", app.Configuracoes.IdEmpresaGrupo);
		it.putExtra("ID_CLIENTE_DMS", app.Configuracoes.IdClienteDMS);
		it.putExtra("ID_CLIENTE", app.Configuracoes.IdClienteUsuario);
		it.putExtra("TIPO_MODULO", app.Modulo.ordinal());

		((Activity)app.ctx).startActivityForResult(it, Constantes.DEMAIS_TELAS);
	}

	/**
	 * Same CPF gate as btnVeiculosClick; the delivery screen gets no extras.
	 */
	public void btnEntregaClick()
	{
		app.CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
		if (!app.PossuiCPFCadastrado())
		{
			AtivarCadastro dialog = new AtivarCadastro(app);
			dialog.OnConfirma = OnCadastroAtualizado;
			dialog.Show();
			return;
		}

		Intent it = new Intent(app.ctx, actAcompanhaEntrega.class);
		((Activity)app.ctx).startActivityForResult(it, Constantes.DEMAIS_TELAS);
	}

	/**
	 * The situation number comes straight from the tile: 1 for the history tile and 0 for the
	 * in-progress tile.
	 */
	public void btnHistoricoServicoClick(int situacao)
	{
		app.CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
		if (!app.PossuiCPFCadastrado())
		{
			AtivarCadastro dialog = new AtivarCadastro(app);
			dialog.OnConfirma = OnCadastroAtualizado;
			dialog.Show();
			return;
		}

		Intent it = new Intent(app.ctx, actHistoricoServico.class);
		it.putExtra("ID_CLIENTE_DMS", app.Configuracoes.IdClienteDMS);
		it.putExtra("TIPO_MODULO", app.Modulo.ordinal());
		it.putExtra("TIPO_SITUACAO_OS", situacao); // 0 Ativa / 1 Finalizada

		((Activity)app.ctx).startActivityForResult(it, Constantes.DEMAIS_TELAS);
	}

	/**
	 * Shares request code TELA_ESTOQUE_MODELO with btnModelos, so results from the stock and
	 * models screens arrive under the same code.
	 */
	public void btnEstoqueVeiculos()
	{
		Intent it = new Intent(app.ctx, actEstoque.class);
		((Activity) app.ctx).startActivityForResult(it, Constantes.TELA_ESTOQUE_MODELO);
	}

	public void btnChatPrincipal()
	{
		app.CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
		if (!app.PossuiCPFCadastrado())
		{
			AtivarCadastro dialog = new AtivarCadastro(app);
			dialog.OnConfirma = OnCadastroAtualizado;
			dialog.Show();
			return;
		}

		// Opens the module's local database through the DataBase singleton to count stored chat
		// headers.
		SQLiteDatabase db = DataBase.getInstance(app.ctx, app.configApp.DominioLogin, app.Modulo).getWritableDatabase();
		DBLocalOperacoes operacoes = new DBLocalOperacoes(db);
		int qtdCapa = operacoes.ExecutaSQLInteger("select count(*) from CHAT_CAPA");

		// Example: with zero rows in CHAT_CAPA the user is sent to start a new service request,
		// with group id 0 and the preferred store; with one or more rows the chat list opens
		// instead.
		if (qtdCapa == 0)
		{
			Intent it = new Intent(app.ctx, actNovoAtendimento.class);
			it.putExtra("TIPO_MODULO", app.Modulo.ordinal());
			it.putExtra("ID_CLIENTE", app.Configuracoes.IdClienteUsuario);
			it.putExtra("ID_EMPRESA_GRUPO", 0);
			it.putExtra("ID_EMPRESA_PREFERENCIA", app.Configuracoes.IdEmpresaPreferencia);
			((Activity)app.ctx).startActivityForResult(it, Constantes.DEMAIS_TELAS);
		} else
		{
			Intent it = new Intent(app.ctx, actChatPrincipal.class);
			((Activity)app.ctx).startActivityForResult(it, Constantes.DEMAIS_TELAS);
		}
	}

	/**
	 * The brand code is passed as MARCA exactly as it appears in LISTA_MARCAS, for example "HOND"
	 * or "PEUF".
	 */
	public void btnModelos(String marca)
	{
		Intent it = new Intent(app.ctx, actModelos.class);
		it.putExtra("MARCA", marca);

		((Activity) app.ctx).startActivityForResult(it, Constantes.TELA_ESTOQUE_MODELO);
	}

	public void btnAgendaClick()
	{
		app.CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
		if (!app.PossuiCPFCadastrado())
		{
			AtivarCadastro dialog = new AtivarCadastro(app);
			dialog.OnConfirma = OnCadastroAtualizado;
			dialog.Show();
			return;
		}

		// Same extras as the vehicle screen: group, DMS client, user client and module ordinal.
		Intent it = new Intent(app.ctx, actAgendamentos.class);
		it.putExtra("ID_EMPRESA_GRUPO", app.Configuracoes.IdEmpresaGrupo);
		it.putExtra("ID_CLIENTE_DMS", app.Configuracoes.IdClienteDMS);
		it.putExtra("ID_CLIENTE", app.Configuracoes.IdClienteUsuario);
		it.putExtra("TIPO_MODULO", app.Modulo.ordinal());
		((Activity)app.ctx).startActivityForResult(it, Constantes.DEMAIS_TELAS);
	}

	/**
	 * Given to each AtivarCadastro dialog as OnConfirma, so it runs when the user confirms
	 * registration from any CPF-gated tile.
	 */
	public Constantes.OnBtnOk OnCadastroAtualizado;

}
