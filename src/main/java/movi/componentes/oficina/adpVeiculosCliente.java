/*
 * Binds each row of an ERPDataTable to a vehicle card in a RecyclerView, filling the labels from
 * named columns. The cover image is loaded through the Glide RequestManager passed in. Rows
 * without an image link get a generic car or motorcycle drawable. Tapping a card hands that row to
 * the public listener, which the caller must assign before any tap because the click handler calls
 * it directly.
 */
package movi.componentes.oficina;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import componentes.R;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.Utils;
import movi.componentes.bdutils.ERPDataTable;

public class adpVeiculosCliente extends RecyclerView.Adapter<adpVeiculosCliente.ViewHolder> {

    private Aplicacao app;
    public Constantes.RowSelectedListener listener;
    private RequestManager glide;
    /**
     * Public so the owner can refill or replace the table; binding indexes straight into dt.Rows
     * and the item count comes from dt.
     */
    public ERPDataTable dt;

    public adpVeiculosCliente(RequestManager glide, ERPDataTable dt, Aplicacao app) {
        this.dt = dt;
        this.app = app;
        this.glide = glide;
    }

    // Provides a reference to each veiculo item
    // Caches the Child Views in each Item Layout
    // Takes in the parent view.
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView lblModelo;
        public TextView lblAnoModelo;
        public TextView lblChassi;
        public TextView lblPlaca;
        public TextView lblKmAtual;
        public TextView lblProximaRevisao;
        public ImageView imgVeiculo;
        public TextView btnSelecionar;
        public LinearLayout parent;

        public ViewHolder(View view) {
            super(view);

            lblModelo = view.findViewById(R.id.lblModelo);
            lblAnoModelo = view.findViewById(R.id.lblAnoModelo);
            lblChassi = view.findViewById(R.id.lblChassi);
            lblPlaca = view.findViewById(R.id.lblPlaca);
            lblKmAtual = view.findViewById(R.id.lblKmAtual);
            lblProximaRevisao = view.findViewById(R.id.lblProximaRevisao);
            imgVeiculo = view.findViewById(R.id.imgVeiculo);
            btnSelecionar = view.findViewById(R.id.btnSelecionar);
            parent = view.findViewById(R.id.parent);

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the custom layout
        View agendamentoView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lay_veiculos_cliente_item, parent, false);

        ViewHolder viewHolder = new ViewHolder(agendamentoView);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ERPDataTable.ERPDataRow row = dt.Rows.get(position);

        // With a white default action-button background, the button switches to the black drawable
        // so it stays visible. Black default text is turned white so it stays readable on that
        // black; other themes keep the layout's styling.
        String backDefault = app.ctx.getResources().getString(R.string.botao_acao_background_colorS);
        if (backDefault.equals("#FFFFFF")) {
            holder.btnSelecionar.setBackgroundResource(R.drawable.botao_acao_black);

            String textDefault = app.ctx.getResources().getString(R.string.botao_acao_text_colorS);
            if (textDefault.equals("#000000"))
                holder.btnSelecionar.setTextColor(Color.parseColor("#FFFFFF"));
        }

        holder.lblModelo.setText(row.AsString("DES_MODELO"));
        holder.lblAnoModelo.setText(row.AsString("ANO_VEICULO"));
        holder.lblChassi.setText(row.AsString("CHASSI"));

        // A plate made only of spaces counts as missing: "   " becomes "" and shows SEM PLACA.
        // "ABC 1234" passes the check but is shown with its original spacing, since the label
        // reads the column again.
        String placa = row.AsString("PLACA");
        if (!Utils.StringEmpty(placa))
            placa = placa.replace(" ", "");
        if (!Utils.StringEmpty(placa))
            holder.lblPlaca.setText(row.AsString("PLACA"));
        else
            holder.lblPlaca.setText("SEM PLACA");
        holder.lblKmAtual.setText(row.AsString("KM_ATUAL_STR"));
        holder.lblProximaRevisao.setText(row.AsString("PROXIMA_REVISAO"));

        String urlImagem = row.AsString("LINK_URL_CAPA");
        if (!Utils.StringEmpty(urlImagem)) {

            // The stored link becomes a full URL against the configured external folder. Image and
            // loading thumbnail are both center-cropped to 600 by 384 so the placeholder fills the
            // same box.
            String urlMontada = Utils.MontaUrl(urlImagem, app.Configuracoes.S3ExternalFolder, Geral.TMontaUrlTipo.DIVERSA, Geral.TTipoRecurso.IMAGEM);

            RequestOptions requestOptions;
            requestOptions = new RequestOptions()
                    .centerCrop()
                    .override(600, 384);

            glide.load(urlMontada)
                    .thumbnail(
                            glide.load(R.drawable.loading)
                                    .override(600, 384)
                                    .centerCrop()
                    )
                    .apply(requestOptions)
                    .into(holder.imgVeiculo);
        } else {
            // Clearing first cancels any Glide request left from the row this recycled holder
            // showed before, so a late image cannot replace the generic drawable set below.
            glide.clear(holder.imgVeiculo);

            // Concession type M gets the motorcycle placeholder; any other value gets the car.
            if (app.ut.IsEqual(app.Configuracoes.TipoConcessionaria, "M"))
                holder.imgVeiculo.setImageResource(R.drawable.moto_generico);
            else
                holder.imgVeiculo.setImageResource(R.drawable.carro_generico);
        }

        // Re-set on every bind and capturing the final row, so a recycled card reports the row it
        // currently shows; ValidClick can veto the tap first.
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!app.ValidClick("rowselected"))
                    return;

                listener.onRowSelected(row, "");

            }
        });

    }

    @Override
    public int getItemCount() {
        return dt.Count();
    }
}
