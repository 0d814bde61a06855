/*
 * Shows a vehicle's periodic maintenance milestones in a list, each with a status star, status
 * text, due date and loading indicator. The rows are the ERPDataTable's own Rows list handed to
 * ArrayAdapter, and views are reused through a ViewHolder stored in the view tag. When swipe is
 * disabled, a tap runs click and permission checks and then opens an action sheet. The chosen
 * option is reported through listener as the milestone's kilometres plus a status letter: P, R or
 * N.
 */
package movi.componentes.oficina;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import componentes.R;

import java.util.ArrayList;
import java.util.List;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.Utils;
import movi.componentes.bdutils.ERPDataTable;
import movi.componentes.telas.ActionSheet;

public class adpPeriodicos extends ArrayAdapter<ERPDataTable.ERPDataRow> {

    private Aplicacao app;
    private boolean swipeEnabled;
    /**
     * Must be set when swipeEnabled is false, because the action-sheet callback calls it without a
     * null check.
     */
    public Constantes.DataRefreshedListener listener;

    public adpPeriodicos(ERPDataTable dt, Aplicacao app, boolean swipeEnabled) {
        // The base class never inflates resource id 0, because getView is overridden and inflates
        // lay_veiculo_ciclo itself.
        super(app.ctx, 0, dt.Rows);
        this.app = app;
        this.swipeEnabled = swipeEnabled;
    }

    public static class ViewHolder {
        TextView lblKm;
        TextView lblStatus;
        TextView lblData;
        ImageView imgEstrela;
        RelativeLayout panelProgress;
        View parent;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ERPDataTable.ERPDataRow row = this.getItem(position);
        ViewHolder viewHolder;
        View view;

       // A new view stores its holder as its tag, and a recycled convertView returns that same
       // holder, so the findViewById lookups run once per view.
       if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(this.getContext());
            view = inflater.inflate(R.layout.lay_veiculo_ciclo, parent, false);

            viewHolder.lblKm = view.findViewById(R.id.lblKm);
            viewHolder.lblStatus = view.findViewById(R.id.lblStatus);
            viewHolder.lblData = view.findViewById(R.id.lblData);
            viewHolder.imgEstrela = view.findViewById(R.id.imgEstrela);
            viewHolder.panelProgress = view.findViewById(R.id.panelProgress);
            viewHolder.parent = view.findViewById(R.id.parent);

            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) convertView.getTag();
        }

       // When swipe is enabled, no click listener is attached to the row at all.
       if(!swipeEnabled){
           viewHolder.parent.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   // The kilometre value is the click key, so ValidClick gets a separate key for
                   // each milestone.
                   if (!app.ValidClick(row.AsString("KILOMETRAGEM"))) return;
                   // Without the edit permission for periodic items, the tap stops here and no
                   // sheet opens.
                   if (!app.PermissaoFuncao(Geral.TDicFuncao.FuncaoEditarPeriodicoFicha, false)) return;

                   ArrayList<Geral.TBotao> menuItens = new ArrayList<Geral.TBotao>(){{
                       add(new Geral.TBotao(){{Texto = "Pendente"; CorTexto = "#000000"; CorFundo = "#ffffff"; CorBorda = ""; IconeInt = R.drawable.ic_estrela_pendente; CornerRadious = 5;}});
                       add(new Geral.TBotao(){{Texto = "Realizado"; CorTexto = "#000000"; CorFundo = "#ffffff"; CorBorda = ""; IconeInt = R.drawable.ic_estrela_realizado; CornerRadious = 5;}});
                       add(new Geral.TBotao(){{Texto = "Não realizado"; CorTexto = "#000000"; CorFundo = "#ffffff"; CorBorda = ""; IconeInt = R.drawable.ic_estrela_nao_realizado; CornerRadious = 5;}});
                   }};

                   ActionSheet actionSheet = new ActionSheet(app, app.ut.FormatThousandSeparator(row.AsInteger("KILOMETRAGEM")) + " KM", menuItens, "Cancelar", false);
                   actionSheet.listener = new Constantes.DataSelectedInteger() {
                       @Override public void onSelected(int selected, String objReference) {
                           // The index follows menuItens order: 0 Pendente sends P, 1 Realizado
                           // sends R, 2 Não realizado sends N. Any other index reports nothing.
                           if(selected == 0) { listener.onDataRefreshed(row.AsInteger("KILOMETRAGEM"), "P"); }
                           if(selected == 1) { listener.onDataRefreshed(row.AsInteger("KILOMETRAGEM"), "R"); }
                           if(selected == 2) { listener.onDataRefreshed(row.AsInteger("KILOMETRAGEM"), "N"); }
                       }
                   };
                   actionSheet.Show();
               }
           });
       }

        //Kilometragem
        if(row.AsInteger("KILOMETRAGEM") > 0) viewHolder.lblKm.setText(app.ut.FormatThousandSeparator(row.AsInteger("KILOMETRAGEM")) + " Km");

        //Status
        if(row.AsString("STATUS").equals("P")){
            // These status letters are the same ones the action sheet sends back, so a refreshed
            // row shows the star chosen in the sheet.
            viewHolder.imgEstrela.setImageResource(R.drawable.ic_estrela_pendente);
            viewHolder.lblStatus.setText("Pendente");
        }
        if(row.AsString("STATUS").equals("R")){
            viewHolder.imgEstrela.setImageResource(R.drawable.ic_estrela_realizado);
            viewHolder.lblStatus.setText("Realizado");
        }
        if(row.AsString("STATUS").equals("N")){
            viewHolder.imgEstrela.setImageResource(R.drawable.ic_estrela_nao_realizado);
            viewHolder.lblStatus.setText("Não Realizado");
        }

        //Data
        if(!Utils.StringEmpty(row.AsString("DTA_PREVISTA"))) viewHolder.lblData.setText(app.ut.dateToString(row.AsDate("DTA_PREVISTA"),"dd/MM/yyyy"));

        //Carregando
        if(app.ut.IsEqual(row.AsString("LOADING"),"S")) viewHolder.panelProgress.setVisibility(View.VISIBLE); else viewHolder.panelProgress.setVisibility(View.GONE);



        // The progress panel is visible only while LOADING is "S". The km label is filled only for
        // a positive KILOMETRAGEM, and the date only when DTA_PREVISTA is a non-empty string.
        return view;
    }
}
