/*
 * Registers a vehicle for a DMS client. It loads every model with its brand on a worker thread,
 * fills a brand spinner from that data and lets the user pick a model filtered by brand. On
 * submit, btnIncluirClick checks plate, model, km and first-sale date in that order and stops at
 * the first failure, then calls IncluiChassiDMS on another worker thread. Each background result
 * travels in the shared operacaoOK flag to a Runnable posted on the main looper, which checks
 * isFinishing before touching views. On success the screen returns RESULT_OK with the plate in the
 * PLACA extra.
 */
package movi.componentes.veiculo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import componentes.R;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.Utils;
import movi.componentes.bdutils.DataTableFilterParameter;
import movi.componentes.bdutils.ERPDataTable;
import movi.componentes.classes.ExtendedActivity;
import movi.componentes.classes.StatusBarColorStack;
import movi.componentes.mascaras.Mascara;
import movi.componentes.mascaras.MascaraSepMilhar;
import movi.componentes.objetos.PanelTopo;
import movi.componentes.objetos.SelRegistro;
import movi.componentes.objetos.SelRegistroAdapter;

public class actIncluiVeiculo extends ExtendedActivity {
	/**
	 * Parsed km, set by btnIncluirClick just before the insert thread reads it.
	 */
	private int KmVeiculo = 0;
	/**
	 * Plates already registered for the client, from the LISTA_PLACA extra, or empty when that
	 * extra is absent.
	 */
	private String listaPlacas = "";
	private long cliente;
	private TextView edtIncluiVeiculoModelo;
	private EditText edtIncluiVeiculoPlaca;
	private EditText edtIncluiVeiculoKm, edtIncluiVeiculoDataVenda;
	private Spinner pickMarca;
	private ERPDataTable dtModelos, dtMarcas;
	/**
	 * Row picked in the model selector; the insert thread reads it only after the model text has
	 * been checked as non-empty.
	 */
	private ERPDataTable.ERPDataRow modeloSelecionado;
	private Aplicacao app;
	private View progress;
	private RelativeLayout gridParent;
	private Handler handler;
	/**
	 * Written by each worker thread and read by the Runnable that thread posts to the main looper.
	 */
	private boolean operacaoOK;
	private Handler updateBarHandler;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_inclui_veiculo);
		setStatusBarColor(StatusBarColorStack.WhiteTitle);

		Bundle extras = getIntent().getExtras();
		// The module ordinal indexes TModuloApp.values(), so the caller must send an ordinal of
		// that same enum.
		int tipoModulo = extras.getInt("TIPO_MODULO");
		app = new Aplicacao(this, Geral.TModuloApp.values()[tipoModulo], Geral.TTipoLocalServicos.LOCAL_DMS);

		String sMensagem = "Inclusão de Veículo";
		TextView lblTitulo = findViewById(R.id.lblTitulo);
		lblTitulo.setText("Faça o cadastro e comece agora a movimentar seu veículo");
		// Dealers configured as "M" get motorcycle wording in both the title and the header panel.
		if (app.ut.IsEqual(app.Configuracoes.TipoConcessionaria, "M")) {
			lblTitulo.setText("Faça o cadastro e comece agora a movimentar sua moto");
			sMensagem = "Inclusão de Moto";
		}

		PanelTopo panel = new PanelTopo(this, sMensagem, app);
		panel.closeListener = new Constantes.OnBtnCancel() {
			@Override
			public void onSelected(Object sender, String texto) {
				finish();
			}
		};

		panel.AlterarCores(Color.WHITE, 0);

		gridParent = findViewById(R.id.gridParent);
		progress = findViewById(R.id.layProgressOverlay);
		progress.setVisibility(View.GONE);

		pickMarca = findViewById(R.id.layIncluiVeiculopickMarca);
		edtIncluiVeiculoModelo = findViewById(R.id.edtIncluiVeiculoModelo);
		edtIncluiVeiculoPlaca = findViewById(R.id.edtIncluiVeiculoPlaca);
		// Caps the plate at seven upper-case characters, so the length check in btnIncluirClick
		// can only fail on shorter input.
		edtIncluiVeiculoPlaca.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(7)});

		edtIncluiVeiculoKm = findViewById(R.id.edtIncluiVeiculoKm);
		// Thousand-separator mask of up to nine digits; its separators are stripped again before
		// the km is parsed.
		TextWatcher kmMask = MascaraSepMilhar.create(9, edtIncluiVeiculoKm);
		edtIncluiVeiculoKm.addTextChangedListener(kmMask);

		edtIncluiVeiculoDataVenda = findViewById(R.id.edtIncluiVeiculoDataVenda);
		TextWatcher iDateMask = Mascara.create("##/##/####", edtIncluiVeiculoDataVenda, true);
		edtIncluiVeiculoDataVenda.addTextChangedListener(iDateMask);


		findViewById(R.id.btnModelo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ValidClick gates each button by its key before the handler runs.
				if (!app.ValidClick("btnModelo"))
					return;
				btnModeloClick();
			}
		});

		findViewById(R.id.btnIncluir).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!app.ValidClick("btnIncluir"))
					return;
				btnIncluirClick();
			}
		});

		cliente = extras.getLong("ID_CLIENTE_DMS");
		listaPlacas = extras.getString("LISTA_PLACA","");

		// Loading starts only after the extras are read and every view is bound, because the
		// posted callback uses them.
		BuscaModelos();
	}

	private void BuscaModelos() {
		dtModelos = new ERPDataTable(this, app.Modulo);
		dtModelos.ColunaToString = "DES_MODELO";
		// The overlay is hidden only in the success branch of the posted callback.
		progress.setVisibility(View.VISIBLE);
		operacaoOK = false;
		handler = new Handler(Looper.getMainLooper());
		(new Thread(new Runnable() {
			@Override
			public void run() {
				// Ordered by brand name, then model description, so brands enter dtMarcas
				// alphabetically and models stay sorted within each brand.
				String SQL = "select MC.MARCA, MC.NOME_MARCA, MD.MODELO, MD.DES_MODELO " +
						" from VEI_MODELO MD, VEI_FAMILIA FAM, GER_MARCA MC " +
						"where MD.EMPRESA = FAM.EMPRESA " +
						"  and MD.FAMILIA = FAM.FAMILIA " +
						"  and FAM.MARCA = MC.MARCA " +
						"  and MD.EMPRESA = " + app.Configuracoes.EmpresaPadraoDMS + " order by MC.NOME_MARCA, MD.DES_MODELO ";

				operacaoOK = app.BuscaDados(
						new String[] { SQL },
						new ERPDataTable[] { dtModelos },
						new String[]{"DES_MODELO"}, null);
				if (operacaoOK){
					// Clone then Clear gives an empty table with the same columns, and each MARCA
					// is added once, on its first row; model rows with brands A, A, B give two
					// brand rows, A then B.
					dtMarcas = dtModelos.Clone();
					dtMarcas.Clear();
					for (ERPDataTable.ERPDataRow row : dtModelos.Rows) {
						if (!dtMarcas.Contains(new String[]{"MARCA"}, new String[]{row.AsString("MARCA")})) {
							ERPDataTable.ERPDataRow newRow = dtMarcas.NewRow();
							newRow.SetValue("MARCA", row.AsString("MARCA"));
							newRow.SetValue("NOME_MARCA", row.AsString("NOME_MARCA"));
							dtMarcas.Rows.add(newRow);
						}
					}
				}

				handler.post(new Runnable() {
					@Override
					public void run() {
						// The activity may have closed while the query ran; its views are then
						// left untouched.
						if (isFinishing()) return;
						if (operacaoOK) {
							progress.setVisibility(View.GONE);
							// Montar o lookup de Marca
							dtMarcas.ColunaToString = "NOME_MARCA";
							ArrayAdapter<ERPDataTable.ERPDataRow> adapter = new ArrayAdapter<>(app.ctx, R.layout.simple_spinner_16);
							adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							adapter.addAll(dtMarcas.Rows);
							pickMarca.setAdapter(adapter);
							pickMarca.setOnFocusChangeListener(new View.OnFocusChangeListener() {
								@Override
								public void onFocusChange(View v, boolean hasFocus) {
									if (hasFocus)
										app.ut.HideKeyboardFromView(pickMarca);
								}
							});
							pickMarca.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								@Override
								public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
									// Spinner position i indexes dtMarcas.Rows directly because
									// the adapter was filled with those rows in the same order.
									String marca = dtMarcas.Rows.get(i).AsString("MARCA");
									dtModelos.UtilizarProcessoFilter = true;
									dtModelos.ClearFilter(false);
									dtModelos.AddFilterParameter(new DataTableFilterParameter(DataTableFilterParameter.condicao.STRING_IGUAL, "MARCA", marca));
									dtModelos.ApplyFilter();
									// The previous model may belong to another brand, so its text
									// is cleared, and the model check in btnIncluirClick fails
									// until a new model is picked.
									edtIncluiVeiculoModelo.setText("");
								}

								@Override
								public void onNothingSelected(AdapterView<?> adapterView) {

								}
							});

							// Selecionar a marca com base na configuração
							for (int i = 0; i < dtMarcas.Count(); i++){
								if (dtMarcas.Rows.get(i).AsString("MARCA").equals(app.Configuracoes.Marca)){
									pickMarca.setSelection(i);
									break;
								}
							}

							app.ut.ShowKeyboardFromView(edtIncluiVeiculoPlaca);
						} else {
							app.ut.MensagemAviso(app.getMensagemErro());
						}
					}
				});
			}
		})).start();
	}

	public void btnIncluirClick() {
		// Each failed check sets an error on its own field and returns, so only one problem is
		// reported per click.
		if (Utils.StringEmpty(edtIncluiVeiculoPlaca.getText().toString())) {
			edtIncluiVeiculoPlaca.setError("Preencha a placa");
			edtIncluiVeiculoPlaca.requestFocus();
			return;
		}

		// The cleaned plate is written back so the length and space checks, and the insert, all
		// see the same text.
		String sPlaca = app.ut.RemoveMascara(edtIncluiVeiculoPlaca.getText().toString());
		edtIncluiVeiculoPlaca.setText(sPlaca);
		if (edtIncluiVeiculoPlaca.getText().toString().length() < 7) {
			if (!Utils.StringEmpty(sPlaca))
				edtIncluiVeiculoPlaca.setSelection(sPlaca.length());
			edtIncluiVeiculoPlaca.setError("Placa incompleta");
			edtIncluiVeiculoPlaca.requestFocus();
			return;
		}
		if (edtIncluiVeiculoPlaca.getText().toString().contains(" ")) {
			edtIncluiVeiculoPlaca.setError("Placa inválida");
			edtIncluiVeiculoPlaca.requestFocus();
			return;
		}
		if (Utils.StringEmpty(edtIncluiVeiculoModelo.getText().toString())) {
			app.ut.MensagemAviso("Selecione o modelo");
			return;
		}
		if (Utils.StringEmpty(edtIncluiVeiculoKm.getText().toString())) {
			edtIncluiVeiculoKm.setError("Preencha a KM");
			edtIncluiVeiculoKm.requestFocus();
			return;
		}
		// This is a substring test against the LISTA_PLACA text, run on the normalized plate.
		if (listaPlacas.contains(app.ut.RemoveMascara(edtIncluiVeiculoPlaca.getText().toString()))){
			edtIncluiVeiculoPlaca.setError("Placa informada já cadastrada.");
			edtIncluiVeiculoPlaca.requestFocus();
			return;
		}
		// Processar a KM Informada
		{
			String kmVeiculo = edtIncluiVeiculoKm.getText().toString();

			// O EditText está configurado com máscara de milhar. É necessário remover antes de converter.
			kmVeiculo = app.ut.RemoveMascara(kmVeiculo).replaceAll(",", "");

			java.text.NumberFormat localizedFormat = NumberFormat.getInstance();
			Number number = 0;
			try {
				number = localizedFormat.parse(kmVeiculo);
			} catch (ParseException e) {
				// sem ação
			}
			try {
				KmVeiculo = number.intValue();
			} catch (Exception e) {
				KmVeiculo = 0;
			}

			// Zero, negative and unparsed km values are all refused here.
			if (KmVeiculo <= 0) {
				edtIncluiVeiculoKm.setError("KM inválida");
				edtIncluiVeiculoKm.requestFocus();
				return;
			}
		}
		if (Utils.StringEmpty(edtIncluiVeiculoDataVenda.getText().toString())) {
			edtIncluiVeiculoDataVenda.setError("Preencha a data");
			edtIncluiVeiculoDataVenda.requestFocus();
			return;
		}
		Date dataPriVenda = app.ut.StringToDate(edtIncluiVeiculoDataVenda.getText().toString(), "dd/MM/yyyy");
		// A null result is treated as a date that could not be read as dd/MM/yyyy.
		if (dataPriVenda == null){
			edtIncluiVeiculoDataVenda.setError("Informe uma data válida");
			edtIncluiVeiculoDataVenda.requestFocus();
			return;
		}else {
			int anosDiferenca = app.ut.AnosEntreDatas(dataPriVenda, app.ut.DataAtual());
			if (anosDiferenca > 50 || anosDiferenca < 0) {
				edtIncluiVeiculoDataVenda.setError("Informe uma data válida");
				edtIncluiVeiculoDataVenda.requestFocus();
				return;
			}else if (app.ut.CompareDateTime(dataPriVenda, app.ut.DataAtual()) > 0){
				edtIncluiVeiculoDataVenda.setError("Informe uma data válida");
				edtIncluiVeiculoDataVenda.requestFocus();
				return;
			}
		}

		updateBarHandler = new Handler(Looper.getMainLooper());
		pd = ProgressDialog.show(this, "Por favor, aguarde...", "Incluindo veículo...");
		// Because the dialog is not cancelable, it blocks the form until the posted callback
		// dismisses it.
		pd.setCancelable(false);
		(new Thread(new Runnable() {
			@Override
			public void run() {
				// The plate is read from the field, which already holds the normalized value
				// written during validation.
				operacaoOK = app.IncluiChassiDMS(
						cliente,
						edtIncluiVeiculoPlaca.getText().toString(),
						modeloSelecionado.AsString("MODELO"),
						KmVeiculo,
						dataPriVenda);

				updateBarHandler.post(new Runnable() {
					@Override
					public void run() {
						if (isFinishing()) return;
						pd.dismiss();
						if (!operacaoOK)
							app.ut.MensagemAviso(app.getMensagemErro());
						else {
							// The caller receives the new plate in the PLACA extra.
							Intent result = new Intent();
							result.putExtra("PLACA", edtIncluiVeiculoPlaca.getText().toString());
							setResult(RESULT_OK, result);
							finish();
						}
					}
				});
			}
		})).start();
	}

	public void btnModeloClick() {
		SelRegistro select = new SelRegistro(
				app, gridParent, "Selecione o Modelo",
				null,
				dtModelos.ToStringArray("DES_MODELO", true),
				null,
				null, null,
				null, null,
				false, null, null, true);
		select.listener = new SelRegistroAdapter.SelRegistroListener() {
			@Override
			public void onSelected(String rowKey) {
				// The chosen key is parsed as a position in FilteredRows, the rows left by the
				// current brand filter.
				modeloSelecionado = dtModelos.FilteredRows.get(Integer.valueOf(rowKey));
				edtIncluiVeiculoModelo.setText(modeloSelecionado.toString());
				// Moves focus to the km field only while it is still empty.
				if (Utils.StringEmpty(edtIncluiVeiculoKm.getText().toString()))
					app.ut.ShowKeyboardFromView(edtIncluiVeiculoKm);
			}
		};
		select.Show();
	}

}
