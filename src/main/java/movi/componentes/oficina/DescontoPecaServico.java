/*
 * Shows a popup where the user enters a discount for parts and one for services, each as a
 * percentage or as an amount, over request item totals read from the local SQLite database. The
 * constructor inflates the layout, wires the back key, the background and the cancel button to
 * RemoverTela, and reads both totals once. Show must run before RemoverTela, since only Show
 * creates popupWindow. On confirm the four fields are parsed and sent in one
 * app.OperacaoPecaServico call on a worker thread, and the result is handled back on the main
 * looper. Paired text watchers keep only one field of each percentage/amount pair filled.
 */
package movi.componentes.oficina;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import componentes.R;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.bdconcessionaria.DataBase;
import movi.componentes.bdutils.DBLocalOperacoes;
import movi.componentes.classes.PopupFadeSpeed;
import movi.componentes.classes.StatusBarColorStack;
import movi.componentes.inicializacao;
import movi.componentes.objetos.ExtendedPopupWindow;

/**
 * Not a View itself: it owns the inflated content and hands it to ExtendedPopupWindow in Show.
 */
public class DescontoPecaServico {

	private Aplicacao app;
	private ExtendedPopupWindow popupWindow;
	private View content;
	private TextView lblTotalPecas;
	private TextView lblTotalServicos;
	private TextView edtPctPeca;
	private TextView edtVlrPeca;
	private TextView edtPctServico;
	private TextView edtVlrServico;
	private View progress;
	private int empresa;
	private int revenda;
	private long contato;
	/**
	 * When zero or below, the totals cover every request of the empresa/revenda/contato instead of
	 * one request number.
	 */
	private int nroSolicitacao;
	
	/**
	 * Optional callback, called with ("", "") only after the operation succeeds and the popup has
	 * been removed.
	 */
	public Constantes.OnBtnOk OnConfirma;
	/**
	 * These four are filled from the fields on the main thread before the worker starts, so the
	 * worker never reads views.
	 */
	private double pctPeca;
	private double vlrPeca;
	private double pctServico;
	private double vlrServico;
	/**
	 * Reentrancy guard: clearing the partner field fires that field's watcher, which without this
	 * flag would clear back the field being typed in.
	 */
	private boolean atualizando = false;
	/**
	 * Written on the worker thread and read in the runnable it posts afterwards to the main
	 * looper.
	 */
	private boolean operacaook;
	
	public DescontoPecaServico(Aplicacao application, int vEmpresa, int vRevenda, long vContato, int vNroSolicitacao) {
		app = application;
		empresa = vEmpresa;
		revenda = vRevenda;
		contato = vContato;
		nroSolicitacao = vNroSolicitacao;

        content = ((Activity)app.ctx).getLayoutInflater().inflate(R.layout.lay_desconto_peca_servico, null);
        // Focus on content lets its key listener receive the back key before any edit field is
        // focused.
        content.setFocusableInTouchMode(true);
        content.requestFocus();
        // Back is handled here and on each edit field because key events go to the focused view;
        // returning true on ACTION_UP consumes it so the activity does not also go back.
        content.setOnKeyListener( new View.OnKeyListener() {
            
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
            	if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            		RemoverTela();
            		return true;
            	}
            	
            	return false;
	        }
        });
        
        progress = content.findViewById(R.id.layProgressOverlay);
        progress.setVisibility(View.GONE);
        
        lblTotalPecas = (TextView)content.findViewById(R.id.lblTotalPecas);
        lblTotalServicos = (TextView)content.findViewById(R.id.lblTotalServicos);
        
        content.findViewById(R.id.slFundo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!app.ValidClick("fundo")) return;
			
				RemoverTela();
			}
		});

        edtPctPeca = (TextView)content.findViewById(R.id.edtPctPeca);
        edtPctPeca.setOnKeyListener( new View.OnKeyListener() {
            
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
            	if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            		RemoverTela();
            		return true;
            	}
            	
            	return false;
	        }
        });
        edtPctPeca.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Example: typing "5" here sets the guard, clears edtVlrPeca, whose watcher sees
				// atualizando true and returns, then the guard is reset.
				if (atualizando) return;
				
				atualizando = true;
				edtVlrPeca.setText("");
				atualizando = false;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});

        // The percentage watcher above uses this field, so no text may reach edtPctPeca before
        // this assignment.
        edtVlrPeca = (TextView)content.findViewById(R.id.edtVlrPeca);
        edtVlrPeca.setOnKeyListener( new View.OnKeyListener() {
            
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
            	if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            		RemoverTela();
            		return true;
            	}
            	
            	return false;
	        }
        });
        edtVlrPeca.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (atualizando) return;
				
				atualizando = true;
				edtPctPeca.setText("");
				atualizando = false;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});

        edtPctServico = (TextView)content.findViewById(R.id.edtPctServico);
        edtPctServico.setOnKeyListener( new View.OnKeyListener() {
            
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
            	if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            		RemoverTela();
            		return true;
            	}
            	
            	return false;
	        }
        });
        edtPctServico.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (atualizando) return;
				
				atualizando = true;
				edtVlrServico.setText("");
				atualizando = false;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});

        edtVlrServico = (TextView)content.findViewById(R.id.edtVlrServico);
        edtVlrServico.setOnKeyListener( new View.OnKeyListener() {
            
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
            	if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            		RemoverTela();
            		return true;
            	}
            	
            	return false;
	        }
        });
        edtVlrServico.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (atualizando) return;
				
				atualizando = true;
				edtPctServico.setText("");
				atualizando = false;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});

        content.findViewById(R.id.btnCancelar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!app.ValidClick("btncancelar")) return;
				
				RemoverTela();
			}
		});

        content.findViewById(R.id.btnConfirmar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!app.ValidClick("btnconfirmar")) return;
				
				BtnConfirmar_Clicked();
			}
		});

        content.findViewById(R.id.slPctPeca).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!app.ValidClick("slpctpeca")) return;
				
				app.ut.ShowKeyboardFromView(edtPctPeca);
			}
		});

        content.findViewById(R.id.slVlrPeca).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!app.ValidClick("slVlrPeca")) return;
				
				app.ut.ShowKeyboardFromView(edtVlrPeca);
			}
		});

        content.findViewById(R.id.slPctServico).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!app.ValidClick("slPctServico")) return;
				
				app.ut.ShowKeyboardFromView(edtPctServico);
			}
		});

        content.findViewById(R.id.slVlrServico).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!app.ValidClick("slVlrServico")) return;
				
				app.ut.ShowKeyboardFromView(edtVlrServico);
			}
		});
        
        // The database is opened only to compute the two totals and closed right after them.
        DataBase dbbase = DataBase.getInstance(app.ctx, app.configApp.DominioLogin, app.Modulo);
        SQLiteDatabase dbase = dbbase.getWritableDatabase();
        DBLocalOperacoes dbOper = new DBLocalOperacoes(dbase);
        String strQuery;
        
        // Subquery of request IDs, reused as the IN list of both sums below.
        strQuery = "select ID from OFI_SOLICITACAO "+
        		    							     " where EMPRESA = "+empresa+
        		    								 "   and REVENDA = "+revenda+
        		    								 "   and CONTATO = "+contato;
        if (nroSolicitacao > 0) {
        	strQuery = strQuery + " and NRO_SOLICITACAO = "+nroSolicitacao;
        }
        
        // Sums unit value times quantity over type 'P' items; e.g. items 2 × 10.00 and 1 × 5.50
        // give 25.50.
        double vlrPecas = dbOper.ExecutaSQLDouble("select sum(VAL_UNITARIO * QUANTIDADE) from OFI_SOLICITACAO_ITEM "+
        												   " where TIPO = 'P' "+
        												   "   and ID_SOLICITACAO in ("+strQuery+")");
        // Same sum over the same request IDs, for type 'S' items.
        double vlrServicos = dbOper.ExecutaSQLDouble("select sum(VAL_UNITARIO * QUANTIDADE) from OFI_SOLICITACAO_ITEM "+
        												   " where TIPO = 'S' "+
        												   "   and ID_SOLICITACAO in ("+strQuery+")");
        
        dbbase.close();

        lblTotalPecas.setText("Peças - R$ "+app.ut.FormatCurrency(vlrPecas));
        lblTotalServicos.setText("Serviços - R$ "+app.ut.FormatCurrency(vlrServicos));
	}

	/**
	 * All four values are passed on together; because of the watchers, each pair normally has one
	 * entered value and one empty field.
	 */
	private void BtnConfirmar_Clicked() {
		pctPeca = app.ut.StrToFloat(edtPctPeca.getText().toString());
		vlrPeca = app.ut.StrToFloat(edtVlrPeca.getText().toString());
		pctServico = app.ut.StrToFloat(edtPctServico.getText().toString());
		vlrServico = app.ut.StrToFloat(edtVlrServico.getText().toString());
		OperacaoPecaServico();
	}

	private void OperacaoPecaServico() {
		// The overlay stays visible until the posted runnable hides it.
		progress.setVisibility(View.VISIBLE);
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				operacaook = app.OperacaoPecaServico("A", "D", empresa, revenda, contato,
														 nroSolicitacao, 0, 0, 0.0, 0.0, "", "",
														 0.0, 0.0, true, vlrPeca, vlrServico, pctPeca, pctServico);

				handler.post(new Runnable() {
					@Override
					public void run() {
						// When app.ut.IsFinishing() reports true the result is dropped and no view
						// is touched.
						if (app.ut.IsFinishing()) return;
						
						progress.setVisibility(View.GONE);

						// On failure the popup stays open with the app's error message, so the
						// user can correct and confirm again.
						if (!operacaook) {
							app.ut.MensagemAviso(app.getMensagemErro());
						} else {
							// The popup is removed before OnConfirma runs, so the callback sees
							// the screen already closed.
							RemoverTela();
							if (OnConfirma != null) {
								OnConfirma.onSelected("", "");
							}
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Builds a new popup around the content each time it is called.
	 */
	public void Show() {
        inicializacao appConfig = (inicializacao)app.ctx.getApplicationContext();
		popupWindow = new ExtendedPopupWindow(app.ctx, app.ut, content, StatusBarColorStack.WhiteTitle, 
				appConfig.getStatusColor(), false, PopupFadeSpeed.Fade100, "DescontoPecaServico", null);
	}

	/**
	 * Requires Show to have run, since popupWindow is assigned only there.
	 */
	public void RemoverTela() {
		app.ut.HideSoftKeyBoard();
		popupWindow.Dismiss();
	}
}
