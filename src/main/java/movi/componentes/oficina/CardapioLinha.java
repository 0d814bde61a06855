/*
 * Shows one saved schedule line with a title and an optional subtitle. Its delete button removes
 * the matching GER_TEMP row by ID and then calls deleteListener, so the owner can refresh its
 * list.
 */
package movi.componentes.oficina;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import componentes.R;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Utils;
import movi.componentes.bdconcessionaria.DataBase;
import movi.componentes.bdutils.DBLocalOperacoes;

public class CardapioLinha{
	// VARIAVEIS GLOBAIS
	private Aplicacao appDMS;
	/**
	 * The ID of the GER_TEMP row this line stands for, used by the delete command.
	 */
	private int idLinha;

	//--- ELEMENTOS DE TELA
	public View content;

	//--- LISTENERS
	public Constantes.OnBtnOk deleteListener;

	public CardapioLinha(Aplicacao app, int id, String titulo1, String titulo2, double preco)
	{
		//--- DEFINE O DMS
		appDMS = app;

		//--- INICIALIZA VARIAVEIS
		idLinha = id;

		//--- INICIALIZA A TELA
		content = ((Activity) appDMS.ctx).getLayoutInflater().inflate(R.layout.lay_cardapio_linha, null);

		TextView lblTitulo1 = (TextView)content.findViewById(R.id.lblTitulo1);
		TextView lblTitulo2 = (TextView)content.findViewById(R.id.lblTitulo2);

		lblTitulo1.setText(titulo1);

		// An empty subtitle hides its label entirely.
		if (!Utils.StringEmpty(titulo2)) {
			lblTitulo2.setVisibility(View.VISIBLE);
			lblTitulo2.setText(titulo2);
		}
		else
			lblTitulo2.setVisibility(View.GONE);

		//--- EVENTOS
		content.findViewById(R.id.slApagar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The key includes the row id, so each line's delete button is checked separately.
				if (!appDMS.ValidClick("slapagar" + idLinha))
					return;

				//--- ABRE O BANCO DE DADOS
				SQLiteDatabase db = DataBase.getInstance(appDMS.ctx,appDMS.configApp.DominioLogin,appDMS.Modulo).getWritableDatabase();
				DBLocalOperacoes dbLocal = new DBLocalOperacoes(db);

				// The row is deleted before deleteListener is called, and deleteListener must be
				// assigned or the call fails.
				dbLocal.ExecutaComando("delete from GER_TEMP where ID = "+idLinha);

				//--- AVISA QUE A LINHA FOI EXCLUIDA
				deleteListener.onSelected("","");
			}
		});
	}
}
