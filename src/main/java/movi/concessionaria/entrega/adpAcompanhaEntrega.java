/*
 * Binds delivery schedule items to list rows showing model, proposal date, chassis, delivery
 * situation, a new or used label, manufacture and model years and a stage icon. The owning
 * activity may replace the public itens list and then notify the adapter; getItemCount and binding
 * both read it. Tapping a row starts the delivery detail screen for that item's Id for result.
 */
package movi.concessionaria.entrega;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import concessionaria.R;

import java.util.ArrayList;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.Utils;

public class adpAcompanhaEntrega extends RecyclerView.Adapter<adpAcompanhaEntrega.ViewHolder>{
    /**
     * Shared with the activity, which assigns a new list before calling notifyDataSetChanged.
     */
    public ArrayList<Geral.TBuscaAgendaEntregaResultadoItem> itens;
    private Aplicacao app;

    public adpAcompanhaEntrega(ArrayList<Geral.TBuscaAgendaEntregaResultadoItem> itens, Aplicacao app) {
        this.itens = itens;
        this.app = app;
    }

    @Override
    public adpAcompanhaEntrega.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lay_acompanha_entrega_item, parent, false);

        ViewHolder vh = new ViewHolder(view);
        return vh;
    }
    @Override
    public void onBindViewHolder(adpAcompanhaEntrega.ViewHolder holder, int position) {
        // The stage icon below is chosen in order: a real delivery date gives the third icon;
        // otherwise a forecast date together with ProntoEntrega gives the second; anything else
        // gives the first.
        final Geral.TBuscaAgendaEntregaResultadoItem item = itens.get(position);

        holder.parent.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        if (! (app.ValidClick("entregaitem") ))
                            return;

                        // The item is read again at click time from the position captured when
                        // this row was bound.
                        Geral.TBuscaAgendaEntregaResultadoItem itemClick = itens.get(position);
                        Intent it = new Intent(app.ctx, actAcompanhaEntregaDetalhe.class);
                        it.putExtra("ID_AGENDAMENTO", itemClick.Id);
                        ((Activity) app.ctx).startActivityForResult(it, Constantes.DEMAIS_TELAS);
                    }
                });

        //definindo status da entrega
        if (!Utils.StringEmpty(item.DataEntregaReal))
            holder.imagem.setImageResource(componentes.R.drawable.ic_entrega_3);
        else if ((!Utils.StringEmpty(item.DataEntregaPrevista)) && (item.ProntoEntrega))
            holder.imagem.setImageResource(componentes.R.drawable.ic_entrega_2);
        else
            holder.imagem.setImageResource(componentes.R.drawable.ic_entrega_1);

        //definindo demais parâmetros
        holder.desModelo.setText(item.DescricaoModelo);
        // Shows only the first ten characters of the proposal date text; the string must hold at
        // least ten characters or substring throws.
        holder.DataVenda.setText(item.DataEmissaoProposta.substring(0,10));
        holder.chassi.setText(item.Chassi);
        holder.situacaoEntrega.setText(item.SituacaoEntrega);

        // Only an exact "N" reads as new; any other value, lowercase included, is labeled as used.
        if (item.NovoUsado.equals("N"))
            holder.novoUsado.setText("Novo");
        else
            holder.novoUsado.setText("Seminovo");

        //ano fabricacao/ ano modelo
        holder.anoModelo.setText(item.AnoFabricacao + "/" + item.AnoModelo);
    }

    @Override
    public int getItemCount() {
        return itens.size();
    }
    /**
     * Looks up each row view once when the row layout is inflated.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView DesModelo;
        public View parent;
        private ImageView imagem;
        private TextView DataVenda;
        private TextView desModelo;
        private TextView situacaoEntrega;
        private TextView chassi;
        private TextView novoUsado;
        private  TextView anoModelo;

        public ViewHolder(View v) {
            super(v);
            this.parent = v.findViewById(R.id.layAcompanhaEntregaItemparent);
            this.imagem = v.findViewById(R.id.layAgendaEntregaItemimagem);
            this.DataVenda = v.findViewById(R.id.layAcompanhaEntregaItemDataVenda);
            this.desModelo = v.findViewById(R.id.layAcompanhaEntregaItemdesModelo);
            this.situacaoEntrega = v.findViewById(R.id.layAcompanhaEntregaItemsituacaoEntrega);
            this.chassi = v.findViewById(R.id.layAcompanhaEntregaItemChassi);
            this.novoUsado = v.findViewById(R.id.layAcompanhaEntregaItemNovoUsado);
            this.anoModelo = v.findViewById(R.id.layAcompanhaEntregaItemAnoModelo);
        }
    }
}
