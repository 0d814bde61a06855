/*
 * Lists checklist and budget records from an ERPDataTable in a RecyclerView, one row per record.
 * Each row shows an icon and title chosen by ORCAMENTO, the completion time in local time, the
 * odometer reading and the user name. Tapping a row opens actCheckin for that record's ID, started
 * for a result with Constantes.DEMAIS_TELAS.
 */
package movi.componentes.oficina;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import componentes.R;

import java.util.Date;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.bdutils.ERPDataTable;

public class adpFichaSeguimentoChecklist extends RecyclerView.Adapter<adpFichaSeguimentoChecklist.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View parent;
        public ImageView image;
        public TextView lblTitulo;
        public TextView lblDataConclusao;
        public TextView lblKmAtual;
        public TextView lblNomeUsuario;

        public ViewHolder(View itemView) {
            super(itemView);

            this.parent = itemView.findViewById(R.id.parent);
            this.image = itemView.findViewById(R.id.image);
            this.lblTitulo = itemView.findViewById(R.id.lblTitulo);
            this.lblDataConclusao = itemView.findViewById(R.id.lblDataConclusao);
            this.lblKmAtual = itemView.findViewById(R.id.lblKmAtual);
            this.lblNomeUsuario = itemView.findViewById(R.id.lblNomeUsuario);


        }
    }

    private Aplicacao app;
    /**
     * Public so callers can replace the table. Binding and getItemCount both read it, so after a
     * swap the adapter must be notified before the list redraws.
     */
    public ERPDataTable dt;

    public adpFichaSeguimentoChecklist(Aplicacao app, ERPDataTable dt){
        this.app = app;
        this.dt = dt;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lay_ficha_seguimento_checklist_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        ERPDataTable.ERPDataRow row = this.dt.Rows.get(position);

        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The key is the same for every row, so ValidClick treats all rows as one target.
                if (!app.ValidClick("itemclick")) return;

                // app.ctx is cast to Activity to start the screen for a result, so this only works
                // when that context is an Activity.
                Intent intent = new Intent(app.ctx, actCheckin.class);
                // The module is sent as its enum ordinal and the ID is read with AsFloat, so the
                // receiving screen has to read both extras with matching types.
                intent.putExtra("TIPO_MODULO",app.Modulo.ordinal());
                intent.putExtra("ID_CHECKIN",row.AsFloat("ID"));
                ((Activity) app.ctx).startActivityForResult(intent, Constantes.DEMAIS_TELAS);
            }
        });

        if(row.AsBoolean("ORCAMENTO")) {
            holder.image.setImageResource(R.drawable.ic_orcamento_3_white);
            holder.lblTitulo.setText("Orçamento");
        }else{
            holder.image.setImageResource(R.drawable.ic_checklist_3_white);
            holder.lblTitulo.setText("Checklist");
        }

        // The stored completion time is passed through ConverteHoraLocal before being formatted as
        // day/month/year hour:minute.
        Date dataConclusao = app.ConverteHoraLocal(row.AsDateTime("DTA_CONCLUSAO"));
        String strDataConclusa = app.ut.dateToString(dataConclusao, "dd/MM/yyyy HH:mm");
        holder.lblDataConclusao.setText(strDataConclusa);

        // Example: a KM_ATUAL of 45000 is shown with the separator from FormatThousandSeparator,
        // followed by " Km".
        holder.lblKmAtual.setText(app.ut.FormatThousandSeparator(row.AsInteger("KM_ATUAL")) + " Km");

        holder.lblNomeUsuario.setText(row.AsString("NOME_USUARIO"));


    }

    @Override
    public int getItemCount() {
        return dt.Count();
    }
}
