/*
 * Lists stock items that can be added to a workshop order, taken from an ERPDataTable, in a
 * RecyclerView. TIPO picks the icons and the price: P and K show PRECO, and S shows PRECO times
 * DISPONIVEL. Every row also shows availability, an edition code coloured by whether anything is
 * available, and a banner when the item has a substitute. Tapping a row hands it to the listener.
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

import componentes.R;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.bdutils.ERPDataTable;

public class adpIncluiItemOficina extends RecyclerView.Adapter<adpIncluiItemOficina.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgTipoImagem;
        public ImageView imgInfo;
        public TextView lblEdicao;
        public TextView lblDescricao;
        public TextView lblPreco;
        public TextView lblDisponivel;
        public LinearLayout slSubstituido;
        public View parent;

        public ViewHolder(View itemView) {
            super(itemView);

            this.imgTipoImagem = itemView.findViewById(R.id.imgTipoImagem);
            this.imgInfo = itemView.findViewById(R.id.imgInfo);
            this.lblEdicao = itemView.findViewById(R.id.lblEdicao);
            this.lblDescricao = itemView.findViewById(R.id.lblDescricao);
            this.lblPreco = itemView.findViewById(R.id.lblPreco);
            this.lblDisponivel = itemView.findViewById(R.id.lblDisponivel);
            this.parent = itemView.findViewById(R.id.parent);
            this.slSubstituido  = itemView.findViewById(R.id.slSubstituido);
        }
    }

    public ERPDataTable dt;
    /**
     * Must be assigned before rows are tapped, because the click handler calls it without a null
     * check.
     */
    public Constantes.RowSelectedListener listener;
    private Aplicacao app;

    public adpIncluiItemOficina(Aplicacao app, ERPDataTable dt){
        this.app = app;
        this.dt = dt;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lay_inclui_item_oficina_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Final so the click handler captures the row bound at this position.
        final ERPDataTable.ERPDataRow row = this.dt.get(position);

        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (!app.ValidClick("rowselected")) return;
                listener.onRowSelected(row, "");
            }
        });

        //Tipo
        if(row.AsString("TIPO").equals("P")) {
            // P rows use the engine icon with an info icon and show PRECO as it is.
            holder.imgTipoImagem.setImageResource(R.drawable.ic_motor_white_3);
            holder.imgInfo.setImageResource(R.drawable.ic_info_2_white);

            Double preco = row.AsFloat("PRECO");
            holder.lblPreco.setText(app.ut.FormatCurrency(preco));

        }
        // For services the shown amount is PRECO times DISPONIVEL. For example, PRECO 80.0 and
        // DISPONIVEL 1.5 give 120.0, formatted as currency.
        if(row.AsString("TIPO").equals("S")){
            holder.imgTipoImagem.setImageResource(R.drawable.ic_build_white);
            holder.imgInfo.setImageResource(R.drawable.ic_clock_2_white);

            Double preco = row.AsFloat("PRECO");
            Double qtd = row.AsFloat("DISPONIVEL");
            holder.lblPreco.setText(app.ut.FormatCurrency(preco*qtd));
        }
        if(row.AsString("TIPO").equals("K")){
            holder.imgTipoImagem.setImageResource(R.drawable.ic_box_white);
            holder.imgInfo.setImageResource(R.drawable.ic_info_2_white);

            Double preco = row.AsFloat("PRECO");
            holder.lblPreco.setText(app.ut.FormatCurrency(preco));
        }

        //Descrição
        holder.lblDescricao.setText(row.AsString("DES_ITEM_ESTOQUE"));

        //Disponivel
        Double disponivel = row.AsFloat("DISPONIVEL");
        // DISPONIVEL goes through FormatCurrency, the same formatter used for the prices.
        holder.lblDisponivel.setText(app.ut.FormatCurrency(disponivel));

        //Edicao
        String edicao = app.ut.Coalesce(new String[]{row.AsString("ITEM_EDICAO"), row.AsString("ITEM_ESTOQUE_PUB")}).trim();
        // The edition text comes from app.ut.Coalesce over ITEM_EDICAO and then ITEM_ESTOQUE_PUB,
        // trimmed before display.
        holder.lblEdicao.setText(edicao);

        //Cor do Edicao
        if(row.AsFloat("DISPONIVEL") > 0){
            // Green when DISPONIVEL is above zero, otherwise pinkish red, so zero and negative
            // quantities look the same.
            holder.lblEdicao.setTextColor(Color.parseColor("#00D854"));
        }else{
            holder.lblEdicao.setTextColor(Color.parseColor("#f3929a"));
        }

        // Exibi a faixa item foi substituido
        if(row.AsInteger("ITEM_ESTOQUE_SUBSTITUTO") > 0){
            // Any positive ITEM_ESTOQUE_SUBSTITUTO shows the banner, and zero or below hides it.
            // Setting both ways also clears the banner on recycled holders.
            holder.slSubstituido.setVisibility(View.VISIBLE);
        } else {
            holder.slSubstituido.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return dt.Count();
    }
}
