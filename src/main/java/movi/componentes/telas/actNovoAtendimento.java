/*
 * Opens a new support chat for a client. onCreate reads the client, company group and preferred
 * company from the launching Intent extras. It then fills a store spinner and a tappable
 * department list from local SQLite tables, preselects a store, and preselects a department when
 * one is configured. NovoAtendimento checks the subject and the chosen department, then on a
 * worker thread either creates a chat or, outside the Geral module, reuses one already in
 * progress, and posts the result back to the main looper. On success the screen finishes and a
 * conversation screen is started by class name with the chat id.
 */
package movi.componentes.telas;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import componentes.R;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.Utils;
import movi.componentes.bdconcessionaria.DataBase;
import movi.componentes.bdutils.DBLocalOperacoes;
import movi.componentes.bdutils.ERPDataTable;
import movi.componentes.classes.ExtendedActivity;
import movi.componentes.objetos.PanelTopo;

public class actNovoAtendimento extends ExtendedActivity {

	private Spinner pickLoja;
	private EditText edtAssunto;
	private ERPDataTable dtDepartamentos, dtRevendas;
	/**
	 * position is the index of the chosen department in dtDepartamentos.Rows and in
	 * listaSL/listaLabel; -1 means none is chosen and blocks NovoAtendimento.
	 */
	private int position = -1, idEmpresaGrupo, idEmpresaPreferencia;
	private Handler handler;
	private View progress;
	/**
	 * Stays true when neither the preferred company nor the default company is among the visible
	 * stores; onResume then shows a toast and closes the screen.
	 */
	private boolean empresaNaoLocalizada = true;
	/**
	 * Written on the worker thread in NovoAtendimento and read in the Runnable posted to the main
	 * looper.
	 */
	private Geral.TChatNovoResultado respostaChat;
	/**
	 * colunaDepartamento names the row column sent as the department id: "ID" in the Geral module
	 * and "ID_DEPARTAMENTO" otherwise. mensagemAssunto is filled only when an existing chat is
	 * reused, and it is passed on as the MENSAGEM extra.
	 */
	private String colunaDepartamento = "ID", mensagemAssunto = "";
	private Aplicacao app;
	private double idCliente;
	private LinearLayout[] listaSL;
	private TextView[] listaLabel;
	/**
	 * True until the first onResume, so the subject field takes focus only once.
	 */
	private boolean criandoTela = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_novo_atendimento); 

		Bundle b = getIntent().getExtras();
		int tipoModulo = b.getInt("TIPO_MODULO");
		// TIPO_MODULO is used as an ordinal, so it must be a valid index into TModuloApp.values()
		// or this line throws.
		this.app = new Aplicacao(this, Geral.TModuloApp.values()[tipoModulo]);
		getWindow().setBackgroundDrawableResource(R.drawable.fundo_tech);

		// Inicializa o cabeçalho da tela
		PanelTopo layTopo = new PanelTopo(this, "Novo Atendimento", this.app);
		layTopo.closeListener = new Constantes.OnBtnCancel() {
			@Override
			public void onSelected(Object sender, String decisao) { finish(); }
		};

		idCliente = b.getDouble("ID_CLIENTE");
		idEmpresaGrupo = b.getInt("ID_EMPRESA_GRUPO");
		idEmpresaPreferencia = b.getInt("ID_EMPRESA_PREFERENCIA");
		progress = findViewById(R.id.layProgressOverlay);
		progress.setVisibility(View.GONE);
		pickLoja = ((Spinner)findViewById(R.id.layNovoAtendimentopickLoja));
		edtAssunto = ((EditText)findViewById(R.id.layNovoAtendimentoedtAssunto));
		findViewById(R.id.layNovoAtendimentobtnAtendimento).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) { if(!app.ValidClick("btnAtendimento")) { return; } NovoAtendimento(); }
		});

		SQLiteDatabase dtb = DataBase.getInstance(  this.app.ctx, this.app.configApp.DominioLogin, this.app.Modulo).getWritableDatabase();
	    DBLocalOperacoes db = new DBLocalOperacoes(dtb);

	    // Carrega as lojas de acordo com o grupo de empresas
	    String sqlEmp = "select * from GER_EMPRESA where VISIVEL_CLIENTE = 1 ";
	    // Only the Geral module limits stores to the client's company group; other modules list
	    // every store with VISIVEL_CLIENTE = 1.
	    if(this.app.Modulo == Geral.TModuloApp.Geral) {
	    	sqlEmp += " and ID_EMPRESA_GRUPO = " + idEmpresaGrupo;
	    }
	    dtRevendas = new ERPDataTable(this, this.app.Modulo);
	    dtRevendas = db.BuscaDados(this.app.ctx, sqlEmp);
	    dtRevendas.ColunaToString = "NOME";

	    // Carrega os departamentos de acordo com o módulo
	    View painelLoja = findViewById(R.id.pnlLoja);
	    String sqlDep = "";
	    TextView lblAssunto = (TextView)findViewById(R.id.lblAssunto);
	    // In the Geral module, departments come from the whole company group and the store picker
	    // is shown. Otherwise they come from the preferred company only, the store panel is hidden
	    // and the subject label is shown. This query uses the preferred id as received, before the
	    // fallback to the default company below.
	    if(this.app.Modulo == Geral.TModuloApp.Geral) {
	    	sqlDep = "select * from GER_DEPARTAMENTO ";
	    	sqlDep = sqlDep + " where ID_EMPRESA_GRUPO = " + idEmpresaGrupo;
	    	lblAssunto.setVisibility(View.GONE);
	    	painelLoja.setVisibility(View.VISIBLE);
	    } else {
	    	painelLoja.setVisibility(View.GONE);
	    	lblAssunto.setVisibility(View.VISIBLE);
		    colunaDepartamento = "ID_DEPARTAMENTO";
		    sqlDep = "select * from GER_DEPARTAMENTO ";
	    	sqlDep = sqlDep + " where ID_EMPRESA = " + idEmpresaPreferencia;
	    }
		sqlDep = sqlDep + " order by DESCRICAO";
	    dtDepartamentos = db.BuscaDados(this.app.ctx, sqlDep);

	    ArrayAdapter<ERPDataTable.ERPDataRow> dataAdapter = new ArrayAdapter<ERPDataTable.ERPDataRow>(this.app.ctx, R.layout.simple_spinner_white);
	    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    // The spinner lists the store rows in query order, so a spinner position is also an index
	    // into dtRevendas.Rows, which NovoAtendimento relies on.
	    dataAdapter.addAll(dtRevendas.Rows);
	    pickLoja.setAdapter(dataAdapter);

	    // Seleciona a empresa
	    for(int p=0;p<dtRevendas.Count();p++) {
	    	ERPDataTable.ERPDataRow dr = dtRevendas.Rows.get(p);
	    	// Stores are matched by ID_ARQUIVO, and the first match wins.
	    	if(dr.AsInteger("ID_ARQUIVO") == idEmpresaPreferencia) {
	    		empresaNaoLocalizada = false;
	    		pickLoja.setSelection(p);
	    		break;
	    	}
	    }

	    // Se não encontrou a empresa de preferência, então seleciona a sede (empresa padrão)
	    if(empresaNaoLocalizada) {
		    for(int p=0;p<dtRevendas.Count();p++) {
		    	ERPDataTable.ERPDataRow dr = dtRevendas.Rows.get(p);
		    	if(dr.AsInteger("ID_ARQUIVO") == this.app.Configuracoes.IdEmpresaPadrao) {
		    		idEmpresaPreferencia = dr.AsInteger("ID_ARQUIVO");
		    		empresaNaoLocalizada = false;
		    		pickLoja.setSelection(p);
		    		break;
		    	}
		    }
		}

		// Carrega os departamentos
		AlimentaDepartamentos();

		// Seleciona o departamento padrão, se configurado
		int posDep = 0;
		// Matching uses the ID column in every module, and the first match is highlighted. For
		// example, if IdDepartamento is 7 and the third row has ID 7, position becomes 2. If
		// nothing matches, position stays -1 from AlimentaDepartamentos and the client must tap a
		// department.
		if(this.app.Configuracoes.IdDepartamento > 0) {
		    for (ERPDataTable.ERPDataRow dr : dtDepartamentos.Rows) {
				if(dr.AsInteger("ID") == this.app.Configuracoes.IdDepartamento) {
					this.position = posDep;
					AtualizaSelecao();
					return;
				}
				posDep++;
		    }
		}
	}

	// Inicia um novo atendimento
	private void NovoAtendimento() {
	    // Verifica se o cliente colocou o assunto do chamado
	    if(Utils.StringEmpty(edtAssunto.getText().toString())) {
			// The subject is checked before the department; both early returns leave the progress
			// overlay hidden.
			app.ut.MensagemAviso("Preencha o assunto para continuar.");
			app.ut.ShowKeyboardFromView(edtAssunto);
			return;
	    }

	    // Reached when no department was tapped and no default department matched.
	    if(this.position < 0) {
			app.ut.MensagemAviso("Selecione um departamento para continuar.");
	    	return;
	    }

	    // The overlay stays visible until the posted Runnable hides it.
	    progress.setVisibility(View.VISIBLE);
		handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() { @Override public void run() {
			// Loja selecionada
			int idEmpresa = dtRevendas.Rows.get(pickLoja.getSelectedItemPosition()).AsInteger("ID_ARQUIVO");
			int idDepartamento = dtDepartamentos.Rows.get(position).AsInteger(colunaDepartamento);
			if(idEmpresa == 0) { idEmpresa = idEmpresaPreferencia; }

		    // The Geral module always creates a new chat, passing the configured user id and true.
		    // Other modules first look up a chat in progress for the department, and create one
		    // with -1.0 and false only when the lookup returns 0 or less.
		    if(app.Modulo == Geral.TModuloApp.Geral) {
				respostaChat = app.ChatNovo(idDepartamento, idEmpresa, edtAssunto.getText().toString().trim(), app.Configuracoes.IdUsuario, 0, 0.0, idCliente, null, true);
			} else {
				// Verifica se o cliente já tem atendimento de chat para este departamento.
				// Se não tiver, cria um atendimento. O atendimento é aberto em outra tela.
				double idChat = app.BuscaChatAndamento(0, dtDepartamentos.Rows.get(position).AsInteger(colunaDepartamento));
				// A positive id means the chat is reused: the result is built here with Erro
				// false, and the typed subject is kept in mensagemAssunto so it reaches the
				// conversation screen as MENSAGEM.
				if(idChat > 0.0) {
					respostaChat = new Geral.TChatNovoResultado();
					respostaChat.Erro = false;
					respostaChat.IdChat = idChat;
					mensagemAssunto = edtAssunto.getText().toString().trim();
				} else {
					respostaChat = app.ChatNovo(idDepartamento, idEmpresa, edtAssunto.getText().toString().trim(), -1.0, 0, 0.0, idCliente, null, false);
				}
			}

			handler.post(new Runnable() { @Override public void run() {
				// Skips all UI work when the screen is already closing.
				if(app.ut.IsFinishing()) { return; }
				progress.setVisibility(View.GONE);
				if(respostaChat.Erro) {
					app.ut.MensagemAviso(respostaChat.MensagemErro);
				} else {
					// The conversation screen is started after finish, through app.ctx, by a class
					// name resolved in this app's package, and it always carries ID_CHAT.
					finish();

				    if(app.Modulo == Geral.TModuloApp.Geral) {
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.setComponent(new ComponentName(getApplicationContext().getPackageName(), "movi.admin.leads.actLeadConversa"));
						intent.putExtra("ID_CHAT", respostaChat.IdChat);
						((Activity)app.ctx).startActivityForResult(intent, Constantes.DEMAIS_TELAS);
					} else {
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.setComponent(new ComponentName(getApplicationContext().getPackageName(), "movi.concessionaria.chat.actChatConversa"));
						intent.putExtra("ID_CHAT", respostaChat.IdChat);
						intent.putExtra("MENSAGEM", mensagemAssunto);
						((Activity)app.ctx).startActivityForResult(intent, Constantes.DEMAIS_TELAS);
					}
				}
			}});
		}}).start();
	}

	// Atualiza a seleção do departamento
	private void AtualizaSelecao() {
		// Only the row at position gets a white background and black text; with position -1, every
		// row is shown unselected.
		for(int i=0;i<listaSL.length;i++) {
			if(i == position) {
				listaSL[i].setBackgroundColor(Color.WHITE);
				listaLabel[i].setTextColor(Color.BLACK);
			} else {
				listaSL[i].setBackgroundColor(Color.TRANSPARENT);
				listaLabel[i].setTextColor(Color.WHITE);
			}
		}
	}

	// Monta a lista de departamentos na tela
	private void AlimentaDepartamentos() {
		// Resets the selection and resizes both arrays to the current row count, so their indices
		// stay aligned with dtDepartamentos.Rows.
		this.position = -1;
		LinearLayout slItens = (LinearLayout)findViewById(R.id.layNovoAtendimentoslItens);
		listaSL = new LinearLayout[dtDepartamentos.Count()];
		listaLabel = new TextView[dtDepartamentos.Count()];
		slItens.removeAllViews();

		int pos = -1;
	    for (ERPDataTable.ERPDataRow dr : dtDepartamentos.Rows) {
	      pos++;

	      int padding = app.ut.UnitDPtoInt(16);
		  listaSL[pos] = new LinearLayout(this.app.ctx);
		  listaSL[pos].setPadding(padding, padding, padding, padding);
		  // The tag holds the row index so the shared click code can tell which department was
		  // tapped.
		  listaSL[pos].setTag(pos);
		  listaSL[pos].setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			  // A tap sets the selection, repaints every row and hides the keyboard from the
			  // subject field.
			  position = (int)v.getTag();
			  AtualizaSelecao();
			  app.ut.HideKeyboardFromView(edtAssunto);
		  }});
		  
		  listaLabel[pos] = new TextView(this.app.ctx);
		  listaLabel[pos].setTextColor(Color.WHITE);
		  listaLabel[pos].setText(dr.AsString("DESCRICAO"));
		  app.FonteBold(listaLabel[pos], 18);
		  listaSL[pos].addView(listaLabel[pos]);
		  
		  slItens.addView(listaSL[pos]);
	    }
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Tenta colocar o foco do teclado somente na abertura da tela
		if(criandoTela) {
			criandoTela = false;
			edtAssunto.requestFocus();
		}

		// Checked on every resume; empresaNaoLocalizada is set only in onCreate, so when no store
		// matched, the screen closes right after it opens.
		if(empresaNaoLocalizada) {
			this.app.ut.MensagemToast("Não é possível abrir atendimento para este cliente.", false);
			finish();
		}
	}



}
