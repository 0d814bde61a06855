package movi.componentes.objetos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import componentes.R;

import java.util.ArrayList;

import movi.componentes.Aplicacao;
import movi.componentes.bdutils.ERPDataTable;

/** Classe responsável por alimentar o gridview da tela consulta */
public class adpDadosGrade extends ArrayAdapter<ERPDataTable.ERPDataRow> {

    private Aplicacao app ;

    public adpDadosGrade(Context context, ArrayList<ERPDataTable.ERPDataRow> rows, Aplicacao app) {
        // Resource 0 is passed because getView always inflates its own row layout, so the
        // adapter's default view is never used.
        super(context, 0, rows);
        this.app = app;
    }

    /**
     * Each row shows TEXTO_1 and TEXTO_2, plus DTA formatted as "dd/MM/yyyy HH:mm:ss".
     */
    public View getView(int position, View view, ViewGroup parent) {

        /** Define a váriavel row com o respectivo valor da row **/
        ERPDataTable.ERPDataRow row = getItem(position);

        /** Definindo a viewHolder e a váriavel de inflater para preencher a linha do listview/gridview **/
        ViewHolder viewHolder;
        final View result;

        /** Verificando se a view está vazia, se não ele pega os valores da viewHolder e os preenche para exibição do listview/gridview **/
        if (view == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // attachToRoot is false because the list attaches the row itself.
            view = inflater.inflate(R.layout.lay_grade_modelo_1_item, parent, false);
            
            viewHolder.txtLinha1 = (TextView) view.findViewById(R.id.layGradeModelo1Itemtxt1);
            viewHolder.txtLinha2 = (TextView) view.findViewById(R.id.layGradeModelo1Itemtxt2);
            viewHolder.txtLinha3 = (TextView) view.findViewById(R.id.layGradeModelo1Itemtxt3);
            
            result = view;

            // The holder is stored in the tag. Recycled views then skip the three findViewById
            // lookups in the else branch below.
            view.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) view.getTag();
            result = view;
        }

        /** Preenchendo todos os textview da row com o respectivo valor **/
        viewHolder.txtLinha1.setText(row.AsString("TEXTO_1"));
        viewHolder.txtLinha2.setText(row.AsString("TEXTO_2"));
        viewHolder.txtLinha3.setText(app.ut.dateToString(row.AsDateTime("DTA"), "dd/MM/yyyy HH:mm:ss"));

        return result;
    }

    public static class ViewHolder {

        TextView txtLinha1;
        TextView txtLinha2;
        TextView txtLinha3;

    }
}
