/*
 * Hosts a FichaSeguimento view for the chassis given in the intent and closes with RESULT_OK when
 * that view signals it is done or when a vehicle removal comes back confirmed. TIPO_MODULO
 * defaults to ordinal 2 when it is missing and selects the module for both Aplicacao instances,
 * the second bound to the DMS service location. onDestroy passes the teardown on to the view.
 */
package movi.componentes.oficina;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import componentes.R;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.classes.ExtendedActivity;
import movi.componentes.objetos.PanelTopo;

public class actFichaSeguimento extends ExtendedActivity {
	private Aplicacao app;
	private Aplicacao appDMS;
	private FichaSeguimento ficha;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_ficha_seguimento_form);

		//region parâmetro
		Bundle e = getIntent().getExtras();
		String chassi = e.getString("CHASSI");
		int tipoModulo = e.getInt("TIPO_MODULO", 2);
		this.app = new Aplicacao(this, Geral.TModuloApp.values()[tipoModulo]);
		this.appDMS = new Aplicacao(this, Geral.TModuloApp.values()[tipoModulo], Geral.TTipoLocalServicos.LOCAL_DMS);
		//endregion

		//region Topo
		PanelTopo panelTopo = new PanelTopo(this, "Ficha de Seguimento", app);
		panelTopo.closeListener = new Constantes.OnBtnCancel() {
			@Override
			public void onSelected(Object Sender, String Texto) {
				finish();
			}
		};
		//endregion

		//region Cria Objeto
		RelativeLayout gridContent = (RelativeLayout)findViewById(R.id.gridContent);
		RelativeLayout gridParent = (RelativeLayout)findViewById(R.id.gridParent);
		this.ficha = new FichaSeguimento(this.app,this.appDMS, chassi, gridParent, gridContent);
		this.ficha.onFechar = new Constantes.DataUpdatedListener() {
			@Override
			public void onUpdated() {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		};
		this.ficha.Show();
		//endregion
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		//region Alterado
		if ((requestCode == Constantes.TELA_EXCLUIR_VEICULO) && (resultCode == RESULT_OK)) {
			Constantes.OnBtnOk okExclusao = new Constantes.OnBtnOk() {
				@Override
				public void onSelected(Object Sender, String Texto) {
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					finish();
				}
			};
			this.appDMS.ut.MensagemConfirmacao("Veículo excluído com sucesso.", okExclusao);
			return;
		}
		//endregion
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// ficha is null if onCreate ended before creating it, so the check prevents a call on
		// null.
		if (this.ficha!=null) {
			this.ficha.OnDestroy();
		}
	}
}
