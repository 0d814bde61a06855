/*
 * Displays each row of the ERPDataTable in dt as a contact card and opens actDadosAtendimento for
 * the row that was tapped. dt is public and is replaced by actContatos before it calls
 * notifyDataSetChanged, so getItemCount and onBindViewHolder always read rows from the same table
 * by position. Origin icons load through the Glide RequestManager supplied by the activity.
 */
package movi.componentes.cliente;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;

import componentes.R;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.bdutils.ERPDataTable;
import movi.componentes.oficina.actDadosAtendimento;

public class adpContatos extends RecyclerView.Adapter<adpContatos.ViewHolder> {
    public ERPDataTable dt;
    private Aplicacao app;
    private RequestManager glide;

    adpContatos(ERPDataTable dt, Aplicacao app, RequestManager glide) {
        this.dt = dt;
        this.app = app;
        this.glide = glide;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lay_contato_item_cell, parent, false);

        return new ViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ERPDataTable.ERPDataRow row = dt.Rows.get(position);

        // The listener is set again on every bind because holders are recycled, and each listener
        // captures the row for the current position.
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("dadosatendimento")) return;

                // The module ordinal and the row's EMPRESA_DMS, REVENDA_DMS and CODIGO_DMS values
                // are sent as extras. app.ctx must be an Activity for the cast, and the result
                // comes back with the DEMAIS_TELAS request code.
                Intent in = new Intent(app.ctx, actDadosAtendimento.class);
                in.putExtra("TIPO_MODULO", app.Modulo.ordinal());
                in.putExtra("EMPRESA", row.AsInteger("EMPRESA_DMS"));
                in.putExtra("REVENDA", row.AsInteger("REVENDA_DMS"));
                in.putExtra("CONTATO", row.AsLong("CODIGO_DMS"));
                ((Activity) app.ctx).startActivityForResult(in, Constantes.DEMAIS_TELAS);
            }
        });

        holder.lblNomeCliente.setText(row.AsString("NOME_CLIENTE"));
        holder.lblNomeVendedor.setText(row.AsString("NOME_USUARIO_ENCAMINHADO"));
        holder.lblDescricao.setText(row.AsString("DESCRICAO"));
        holder.lblEmpresaRevenda.setText(row.AsString("EMP_REV"));
        holder.lblNroContato.setText(row.AsString("CODIGO_DMS"));
        // The opening time is shown as day/month/year with 24-hour hours and minutes.
        holder.lblDataAbertura.setText(app.ut.dateToString(row.AsDateTime("DTA_ABERTURA"), "dd/MM/yyyy HH:mm"));
        holder.lblOrigemStr.setText(row.AsString("ORIGEM_STR"));
        holder.lblDesProvidenciaTipo.setText(row.AsString("DES_PROVIDENCIA_TIPO"));

        // Glide replaces any earlier request on the same ImageView, so a recycled holder does not
        // keep showing the previous row's icon.
        glide.load(row.AsString("ORIGEM_ICON_URL")).into(holder.imgIconOrigem);
    }

    @Override
    public int getItemCount() {
        return dt.Count();
    }

    /**
     * Looks up the card's views once per inflated layout, so binding does not repeat findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View parent;
        public TextView lblNomeCliente, lblNomeVendedor, lblDescricao, lblEmpresaRevenda, lblNroContato, lblDataAbertura, lblOrigemStr, lblDesProvidenciaTipo;
        public ImageView imgIconOrigem;

        ViewHolder(View itemLayoutView) {
            super(itemLayoutView);

            parent = itemLayoutView.findViewById(R.id.parent);
            lblNomeCliente = (TextView) itemLayoutView.findViewById(R.id.lblNomeCliente);
            lblNomeVendedor = (TextView) itemLayoutView.findViewById(R.id.lblNomeVendedor);
            lblDescricao = (TextView) itemLayoutView.findViewById(R.id.lblDescricao);
            lblEmpresaRevenda = (TextView) itemLayoutView.findViewById(R.id.lblEmpresaRevenda);
            lblNroContato = (TextView) itemLayoutView.findViewById(R.id.lblNroContato);
            lblDataAbertura = (TextView) itemLayoutView.findViewById(R.id.lblDataAbertura);
            lblOrigemStr = (TextView) itemLayoutView.findViewById(R.id.lblOrigemStr);
            imgIconOrigem = (ImageView) itemLayoutView.findViewById(R.id.imgIconOrigem);
            lblDesProvidenciaTipo = (TextView) itemLayoutView.findViewById(R.id.lblDesProvidenciaTipo);
        }
    }
}
