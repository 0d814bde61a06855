/*
 * Shows service-order history rows from an ERPDataTable in a RecyclerView. Each row copies text
 * columns into its labels; most are preformatted in the table (the *_STR columns), so no
 * formatting happens here. The situation label is coloured by SITUACAO_OS, and a tap hands the row
 * to the listener.
 */
package movi.componentes.oficina;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import componentes.R;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.bdutils.ERPDataTable;

public class adpHistoricoServico extends RecyclerView.Adapter<adpHistoricoServico.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView layHistoricoServicoLoja;
        public TextView layHistoricoServicoNroOS;
        public TextView layHistoricoServicoPlaca;
        public TextView layHistoricoServicoData;
        public TextView layHistoricoServicoKm;
        public TextView lblSolicitacoes;
        public TextView nomeDepto;
        public TextView lblDesModelo;
        public TextView lblConsultor;
        public TextView lblSituacao;
        public View parent;

        public ViewHolder(View itemView) {
            super(itemView);

            this.layHistoricoServicoLoja = itemView.findViewById(R.id.layHistoricoServicoLoja);
            this.layHistoricoServicoNroOS = itemView.findViewById(R.id.layHistoricoServicoNroOS);
            this.layHistoricoServicoPlaca = itemView.findViewById(R.id.layHistoricoServicoPlaca);
            this.layHistoricoServicoData = itemView.findViewById(R.id.layHistoricoServicoData);
            this.layHistoricoServicoKm = itemView.findViewById(R.id.layHistoricoServicoKm);
            this.lblSolicitacoes = itemView.findViewById(R.id.lblSolicitacoes);
            this.nomeDepto = itemView.findViewById(R.id.nomeDepto);
            this.lblDesModelo = itemView.findViewById(R.id.lblDesModelo);
            this.lblConsultor = itemView.findViewById(R.id.lblConsultor);
            this.lblSituacao = itemView.findViewById(R.id.lblSituacao);
            this.parent = itemView.findViewById(R.id.parent);



        }
    }

    /**
     * Read on every bind and by getItemCount, so it must stay non-null for as long as the adapter
     * is attached.
     */
    public ERPDataTable dt;
    /**
     * Must be set before rows are tapped, because onClick calls it without a null check.
     */
    public Constantes.RowSelectedListener listener;
    private Aplicacao app;

    public adpHistoricoServico(ERPDataTable dt, Aplicacao app){
        this.dt = dt;
        this.app = app;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lay_historico_servico_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Final so the click handler below captures the row bound at this position.
        final ERPDataTable.ERPDataRow row = this.dt.Rows.get(position);
        holder.layHistoricoServicoLoja.setText(row.AsString("NOME_FANTASIA"));
        holder.layHistoricoServicoNroOS.setText(row.AsString("NRO_OS_STR"));
        holder.layHistoricoServicoPlaca.setText(row.AsString("PLACA"));
        holder.layHistoricoServicoData.setText(row.AsString("DATA_STR"));
        holder.layHistoricoServicoKm.setText(row.AsString("KM_STR"));
        holder.nomeDepto.setText(row.AsString("NOME_DEPARTAMENTO"));
        holder.lblDesModelo.setText(row.AsString("DES_MODELO"));
        holder.lblConsultor.setText(row.AsString("NOME_VENDEDOR"));
        holder.lblSituacao.setText(row.AsString("SITUACAO_OS_STR"));
        holder.lblSolicitacoes.setText(row.AsString("SOLICITACOES"));

        // SITUACAO_OS "9" gets white text and any other value gets yellow. Both branches set the
        // colour because recycled holders keep their last one. equals is called on the returned
        // value, so this assumes AsString gives a non-null string.
        if(row.AsString("SITUACAO_OS").equals("9")) {
            holder.lblSituacao.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            holder.lblSituacao.setTextColor(Color.parseColor("#FFFF00"));
        }

        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The same key serves every row, so ValidClick treats taps on different rows as
                // one target.
                if (!app.ValidClick("rowselected")) return;
                // Passes the row with an empty reference string; what selecting a history entry
                // does is up to the listener.
                adpHistoricoServico.this.listener.onRowSelected(row, "");
            }
        });
    }

    @Override
    public int getItemCount() {
        return dt.Count();
    }
}
