/*
 * Builds one list row for a request item from an ERPDataRow: the icon is chosen by TIPO, a kit
 * marker by KIT, and the code, quantity, unit value, discount and total are formatted through
 * app.ut. When clickeable is true, tapping the row hands the same row to listener, which must be
 * assigned before the first tap.
 */
package movi.componentes.oficina;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import componentes.R;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.bdutils.ERPDataTable;

public class SolicitacaoDadosItem
{
	private Aplicacao app;
	public View content;
	public Constantes.RowSelectedListener listener;
	private ERPDataTable.ERPDataRow row;
	
	public SolicitacaoDadosItem(Aplicacao app, ERPDataTable.ERPDataRow row, boolean clickeable)
	{
		this.app = app;
		this.row = row;

		LayoutInflater li = ((Activity)this.app.ctx).getLayoutInflater();
		this.content = li.inflate(R.layout.lay_solicitacao_dados_item, null);

		// Without clickeable no click handler is attached, so listener is never called and may
		// stay null.
		if (clickeable) {
			this.content.findViewById(R.id.slItem).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (!app.ValidClick("slitem")) { return; }
					listener.onRowSelected(row, "");
				}
			});
		}

		final ImageView imgIcon = (ImageView)this.content.findViewById(R.id.imgIcon);
		final ImageView imgKit = (ImageView)this.content.findViewById(R.id.imgKit);
		final TextView lblCodigo = (TextView)this.content.findViewById(R.id.lblCodigo);
		final TextView lblQuantidade = (TextView)this.content.findViewById(R.id.lblQuantidade);
		final TextView lblValorUni = (TextView)this.content.findViewById(R.id.lblValorUni);
		final TextView lblValorDesconto = (TextView)this.content.findViewById(R.id.lblValorDesconto);
		final TextView lblValorTotal = (TextView)this.content.findViewById(R.id.lblValorTotal);

		// "P" selects the tyre icon; every other TIPO value, including an empty one, selects the
		// mechanic icon.
		if (this.row.AsString("TIPO").equals("P")) {
			imgIcon.setImageResource(R.drawable.ic_pneu);
		} else {
			imgIcon.setImageResource(R.drawable.ic_mecanico_2);
		}

		// Any KIT value greater than zero shows the kit marker; zero or a negative value hides it.
		if (this.row.AsInteger("KIT") > 0) {
			imgKit.setVisibility(View.VISIBLE);
		} else {
			imgKit.setVisibility(View.GONE);
		}

		lblCodigo.setText(this.row.AsString("CODIGO_PUBLICO") + " - " + this.row.AsString("DESCRICAO"));
		lblQuantidade.setText(this.app.ut.FormatCurrency(this.row.AsFloat("QUANTIDADE").doubleValue()));
		lblValorUni.setText(this.app.ut.FormatCurrency(this.row.AsFloat("VAL_UNITARIO").doubleValue()));

		// The discount shows its value alone, or the value followed by "/" and the rounded
		// percentage with "%" in red when PER_DESCONTO is positive; otherwise the text is black.
		String txtDesc = this.app.ut.FormatCurrency(this.row.AsFloat("VAL_DESCONTO"));
		if (this.row.AsFloat("PER_DESCONTO") > 0) {
			txtDesc += "/" + this.app.ut.RoundUpValueIntStr(this.row.AsFloat("PER_DESCONTO")) + "%";
			lblValorDesconto.setTextColor(Color.RED);
		} else {
			lblValorDesconto.setTextColor(Color.BLACK);
		}
		lblValorDesconto.setText(txtDesc);

		lblValorTotal.setText(this.app.ut.FormatCurrency(this.row.AsFloat("VAL_TOTAL").doubleValue()));
	}
}
