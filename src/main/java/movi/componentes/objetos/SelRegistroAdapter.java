/*
 * RecyclerView adapter that lists TFiltro descriptions for SelRegistro's single-choice mode. A tap
 * hides the keyboard and reports the row's ValorInt, either as a broadcast when broadcastName is
 * set or through listener otherwise.
 */
package movi.componentes.objetos;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import componentes.R;

import java.util.ArrayList;

import movi.componentes.Aplicacao;
import movi.componentes.Utils;
import movi.componentes.classes.TFiltro;

public class SelRegistroAdapter extends RecyclerView.Adapter<SelRegistroAdapter.ViewHolder> {

    /**
     * Public so SelRegistro can reassign the list before calling notifyDataSetChanged.
     */
    public ArrayList<TFiltro> rows;

    public SelRegistroListener listener;
    public interface SelRegistroListener {
        void onSelected(String value);
    }

    private Aplicacao app;
    private View edtSearch;
    private String broadcastName;

    public SelRegistroAdapter(ArrayList<TFiltro> rows, Aplicacao app, View edtSearch, String broadcastName){
        this.rows = rows;
        this.app = app;
        this.edtSearch = edtSearch;
        this.broadcastName = broadcastName;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.lay_sel_registro_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemLayout);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TFiltro row = rows.get(position);
        holder.textView.setText(row.Descricao);

        holder.llParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!app.ValidClick("selregistroItem")) return;

                app.ut.HideKeyboardFromView(edtSearch);

                // Looks the row up at click time, at the position captured when the holder was
                // bound.
                TFiltro row = rows.get(position);

                // The broadcast action is the app signature plus broadcastName, carrying ValorInt
                // under "position"; listener is then not called, so SelRegistro does not close its
                // overlay on this tap.
                if(!Utils.StringEmpty(broadcastName)) {
                    Intent myIntent = new Intent(Aplicacao.getAppSignature(app.ctx) + broadcastName);
                    myIntent.putExtra("position", row.ValorInt);
                    app.ctx.sendBroadcast(myIntent);
                } else {
                    // ValorInt is sent as its decimal string, e.g. 3 becomes "3".
                    listener.onSelected("" + row.ValorInt);
                }
            }
        });
    }

    @Override
    public int getItemCount() { return rows.size(); }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout llParent;
        private TextView textView;

        public ViewHolder(View v) {
            super(v);

            textView = v.findViewById(R.id.txtSelRegistroItem);
            llParent = v.findViewById(R.id.laySelRegistroParent);
        }
    }
}
