/*
 * Binds rows of an ERPDataTable to model cards, each showing DES_MODELO and an image loaded with
 * Glide. Tapping the image opens a Conteudo screen. The owner can replace dataTable and call
 * notifyDataSetChanged, so each bind and count reads whichever table is current.
 */
package movi.concessionaria.modelos;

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
import movi.componentes.Geral;
import movi.componentes.Utils;
import movi.componentes.bdutils.ERPDataTable;
import movi.componentes.telas.Conteudo;

public class adpModelos extends RecyclerView.Adapter<adpModelos.ViewHolder> {

	private RequestManager glide;
	/**
	 * Public so the activity can swap in a newly filtered table; getItemCount and onBindViewHolder
	 * read it directly.
	 */
	public ERPDataTable dataTable;
	private Aplicacao app;

	public adpModelos(RequestManager _glide, ERPDataTable _dataTable, Aplicacao _appGlobals) {
		this.dataTable = _dataTable;
		this.app = _appGlobals;
		this.glide = _glide;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {

		public ImageView imgModelo;
		public TextView txtModelo;

		public ViewHolder(View layout) {
			super(layout);
			imgModelo = layout.findViewById(R.id.layModelosItemImagem);
			txtModelo = layout.findViewById(R.id.layModelosItemModelo);
		}
	}

	@Override
	public adpModelos.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View layout = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.lay_modelos_item, parent, false);
		return new ViewHolder(layout);
	}

	/**
	 * Builds a Conteudo titled with DES_MODELO for the row's ID_CONTEUDO and shows it.
	 */
	public void AbrirDadosModelo(ERPDataTable.ERPDataRow row) {

		Conteudo conteudo = new Conteudo(app, row.AsString("DES_MODELO"), row.AsFloat("ID_CONTEUDO"), null);
		conteudo.Show();

	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {

		final ERPDataTable.ERPDataRow row = dataTable.Rows.get(position);

		holder.imgModelo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!app.ValidClick("imgmodelo"))
					return;

				// Looks the row up again by the bound position at click time, in the table that is
				// current at that moment.
				ERPDataTable.ERPDataRow row = dataTable.Rows.get(position);
				AbrirDadosModelo(row);
			}
		});

		holder.txtModelo.setText(row.AsString("DES_MODELO"));

		if (!Utils.StringEmpty(row.AsString("URL"))) {

			// The stored value is "<file>.<resource type index>"
			String Url = row.AsString("URL");
			// Splits at the first dot: "abc.1" gives Url "abc" and Extension "1", which selects
			// Geral.TTipoRecurso.values()[1]; the value must contain a dot followed by an integer.
			String Extension = Url.substring(Url.indexOf(".") + 1);

			Url = Url.substring(0, Url.indexOf("."));
			Url = Utils.MontaUrl(Url, app.Configuracoes.S3ExternalFolder, Geral.TMontaUrlTipo.MODELO, Geral.TTipoRecurso.values()[Integer.parseInt(Extension)]);

			RequestOptions options = new RequestOptions()
					.centerCrop()
					.override(850, 441);
			// The bundled loading drawable is shown as a thumbnail, at the same size and crop,
			// until the remote image arrives.
			glide.load(Url)
					.thumbnail(
							glide.load(R.drawable.loading).override(850, 441).centerCrop()
					)
					.apply(options)
					.into(holder.imgModelo);
		} else {
			// Clearing cancels any load still pending for this recycled holder, so it cannot
			// replace the fallback image.
			glide.clear(holder.imgModelo);
			holder.imgModelo.setImageResource(R.drawable.sem_imagem);
		}
	}

	@Override
	public int getItemCount() {
		return dataTable.Count();
	}
}
