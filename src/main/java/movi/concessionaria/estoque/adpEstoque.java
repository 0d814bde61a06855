package movi.concessionaria.estoque;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import concessionaria.R;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Utils;
import movi.componentes.bdutils.ERPDataTable;

/**
 * Rows of the stock list. A tap on a row opens actEstoqueDetalhe; a tap on the heart reports the
 * vehicle's ID to listener with "I" to add it to the favourites (VEI_INTERESSE, dtInteresse) or
 * "E" to remove it.
 */
public class adpEstoque extends RecyclerView.Adapter<adpEstoque.ViewHolder> {

	private RequestManager glide;
	public ERPDataTable dataTable;
	public ERPDataTable dtInteresse;
	private Aplicacao app;
	public Constantes.DataSelectedListener listener;

	public adpEstoque(RequestManager _glide, ERPDataTable _dataTable, Aplicacao _appGlobals, ERPDataTable _dtInteresse) {
		this.glide = _glide;
		this.dataTable = _dataTable;
		this.app = _appGlobals;
		this.dtInteresse = _dtInteresse;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {

		public View layout;
		public ImageView imgVeiculo;
		public TextView lblFavorito, lblModelo, lblVersao, lblAnoKm, lblPreco, lblLoja;

		public ViewHolder(View layout) {
			super(layout);
			this.layout = layout;
			imgVeiculo = layout.findViewById(R.id.imgVeiculo);
			lblFavorito = layout.findViewById(R.id.lblFavorito);
			lblModelo = layout.findViewById(R.id.lblModelo);
			lblVersao = layout.findViewById(R.id.lblVersao);
			lblAnoKm = layout.findViewById(R.id.lblAnoKm);
			lblPreco = layout.findViewById(R.id.lblPreco);
			lblLoja = layout.findViewById(R.id.lblLoja);
		}
	}

	@Override
	public adpEstoque.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.lay_estoque_item, parent, false);
		return new ViewHolder(layout);
	}

	/**
	 * Opens the vehicle's detail with the extras actEstoqueDetalhe reads.
	 */
	private void AbrirDetalhe(ERPDataTable.ERPDataRow row) {
		Intent intent = new Intent(app.ctx, actEstoqueDetalhe.class);
		intent.putExtra("PLACA", row.AsString("PLACA"));
		// The company group comes from the app's settings, not from the row.
		intent.putExtra("ID_EMPRESA_GRUPO", app.Configuracoes.IdEmpresaGrupo);
		intent.putExtra("ID_VEICULO", row.AsLong("ID"));
		app.ctx.startActivity(intent);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// The row is taken by position, so getItemCount and this lookup must read the same Rows
		// list.
		final ERPDataTable.ERPDataRow row = dataTable.Rows.get(position);
		final long id = row.AsLong("ID");
		// favorito is fixed when the row binds and the heart's listener captures it. After the
		// listener changes dtInteresse, the row must be bound again, or the heart keeps its old
		// look and the next tap sends the same "I" or "E" again.
		final boolean favorito = dtInteresse.ContainsLong(new String[]{"ID_ESTOQUE"}, new Long[]{id});

		holder.lblModelo.setText(row.AsString("NOME_MARCA") + " " + row.AsString("DES_MODELO_2"));
		holder.lblVersao.setText(row.AsString("VERSAO"));

		// An empty QUILOMETRAGEM shows "0 km". Any other value is grouped by thousands, so 12345
		// shows as "12.345 km".
		String km = "0 km";
		if (!Utils.StringEmpty(row.AsString("QUILOMETRAGEM"))) {
			km = app.ut.FormatThousandSeparator(row.AsInteger("QUILOMETRAGEM")) + " km";
		}
		holder.lblAnoKm.setText(row.AsString("ANO_FABRICACAO") + "/" + row.AsString("ANO_MODELO") + "  •  " + km);

		// A price of zero or below shows "CONSULTE PREÇO", as in the detail screen.
		if (row.AsFloat("PRECO_VENDA") <= 0) {
			holder.lblPreco.setText("CONSULTE PREÇO");
		} else {
			holder.lblPreco.setText("R$ " + app.ut.FormatCurrency(row.AsFloat("PRECO_VENDA")));
		}
		holder.lblLoja.setText(row.AsString("NOME_EMPRESA"));

		holder.lblFavorito.setText(favorito ? "♥" : "♡");
		holder.lblFavorito.setTextColor(favorito ? Color.parseColor("#E53935") : Color.WHITE);

		// LISTA_URL_V2 is the comma-separated list of the vehicle's photo URLs; the row shows the
		// first one.
		String urls = row.AsString("LISTA_URL_V2");
		if (!Utils.StringEmpty(urls)) {
			// A value with no comma is loaded whole as the only photo.
			glide.load(urls.split(",")[0])
					.apply(new RequestOptions().centerCrop())
					.into(holder.imgVeiculo);
		} else {
			// Clearing cancels a load still pending for a recycled row.
			glide.clear(holder.imgVeiculo);
			holder.imgVeiculo.setImageResource(android.R.drawable.ic_menu_gallery);
		}

		holder.lblFavorito.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If ValidClick refuses the tap, nothing is reported and there is no feedback.
				if (!app.ValidClick("favorito", 300)) return;
				app.ut.ToqueFeedback();
				// listener is not set by the constructor. It must be assigned before the first tap
				// on a heart, or this line throws.
				listener.onSelected(id, favorito ? "E" : "I");
			}
		});

		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!app.ValidClick("veiculo")) return;
				// row is the one captured at bind time, the same one the texts above were built
				// from.
				AbrirDetalhe(row);
			}
		});
	}

	@Override
	public int getItemCount() {
		// Count() must equal the size of Rows, since onBindViewHolder indexes Rows by position.
		return dataTable.Count();
	}
}
