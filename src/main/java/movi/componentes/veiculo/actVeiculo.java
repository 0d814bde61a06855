/*
 * Shows a client's vehicles full screen through VeiculosCliente, built with one default Aplicacao
 * and one bound to the DMS service location. In scheduling mode the list is used as it is;
 * otherwise picking a vehicle opens the maintenance follow-up screen for that chassis. Results
 * from child screens either close this screen with RESULT_OK or hand a newly added plate to the
 * list. Every resume after the first reloads the list.
 */
package movi.componentes.veiculo;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import componentes.R;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.classes.ExtendedActivity;
import movi.componentes.oficina.VeiculosCliente;
import movi.componentes.oficina.actFichaSeguimento;

public class actVeiculo extends ExtendedActivity {
	private Aplicacao app;
	private Aplicacao appDMS;
	private VeiculosCliente veiculosCliente;
	private boolean criandoTela = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_veiculo);


		Bundle extras = getIntent().getExtras();
		int tipoModulo = extras.getInt("TIPO_MODULO");
		app = new Aplicacao(this, Geral.TModuloApp.values()[tipoModulo]);
		appDMS = new Aplicacao(this, Geral.TModuloApp.values()[tipoModulo], Geral.TTipoLocalServicos.LOCAL_DMS);

		// Client ids are read as doubles, and the DMS one is cast to int for VeiculosCliente.
		double cliente = extras.getDouble("ID_CLIENTE");
		double clienteDMS = extras.getDouble("ID_CLIENTE_DMS");
		int empresaGrupo = extras.getInt("ID_EMPRESA_GRUPO");

		String chassi = extras.getString("chassi", "");
		boolean agendamentoTela = false;
		if (extras.containsKey("TIPO_AGENDAMENTO"))
		{
			agendamentoTela = extras.getBoolean("TIPO_AGENDAMENTO", false);
		}

		RelativeLayout grid = findViewById(R.id.gridParent);
		// Runs before the constructor so that the preferred DMS company and reseller fields it
		// reads are loaded.
		appDMS.CarregaEmpresaRevendaPreferencia();
		veiculosCliente = new VeiculosCliente(
				app,
				appDMS,
				(int) clienteDMS,
				grid,
				appDMS.EmpresaDMSPreferencia,
				appDMS.RevendaDMSPreferencia,
				cliente,
				empresaGrupo, chassi);

		veiculosCliente.telaCheia = true;
		veiculosCliente.removerTelaSelecao = false;
		if (agendamentoTela)
			veiculosCliente.telaAgendamento = true;
		else
		{
			veiculosCliente.telaManutencao = true;
			veiculosCliente.listener = new Constantes.DataRefreshedListener() {
				@Override
				public void onDataRefreshed(int data, String info) {
					// The info argument is forwarded as the CHASSI extra.
					Intent intent = new Intent(appDMS.ctx, actFichaSeguimento.class);
					intent.putExtra("TIPO_MODULO", appDMS.Modulo.ordinal());
					intent.putExtra("CHASSI", info);
					startActivityForResult(intent, Constantes.TELA_MANUTENCAO_VEICULO);   //Solicitando solicitação de manutenção
				}
			};
		}

		veiculosCliente.Show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A confirmed scheduling closes this screen and passes RESULT_OK up to its caller.
		if (requestCode == Constantes.TELA_AGENDAMENTO){
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK, new Intent());
				finish();
			}
		}
		if(requestCode == Constantes.TELA_INCLUSAO_VEICULO){
			if (resultCode == RESULT_OK) {
				if(data != null){
					Bundle dadosPassados = data.getExtras();
					// The plate is stored on the list before onResume, which follows this
					// callback, reloads it.
					veiculosCliente.PlacaIncluida = dadosPassados.getString("PLACA", null);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onCreate already shows the list, so the first resume skips the reload.
		if (criandoTela) //para não carregar a lista 2 vezes quando cria a activity
		{
			criandoTela = false;
			return;
		}
		veiculosCliente.BuscaVeiculosCliente(false);
	}
}
