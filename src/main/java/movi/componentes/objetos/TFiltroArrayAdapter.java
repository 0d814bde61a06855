/*
 * ArrayAdapter that shows each TFiltro's Descricao in a layout and TextView id chosen by the
 * caller, reusing recycled row views through a holder stored in the view's tag.
 */
package movi.componentes.objetos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import movi.componentes.classes.TFiltro;

public class TFiltroArrayAdapter extends ArrayAdapter<TFiltro> {
    private int ViewID;
    private int Layout;

    public TFiltroArrayAdapter(Context context, ArrayList<TFiltro> rows, int layout, int viewID) {
        // Resource 0 is passed because getView inflates Layout itself instead of relying on the
        // base class.
        super(context, 0, rows);
        this.Layout = layout;
        this.ViewID = viewID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TFiltro row = getItem(position);

        ViewHolder viewHolder;
        // A row is inflated and its TextView looked up only when no recycled view is offered;
        // otherwise the cached holder is reused.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(Layout, parent, false);
            viewHolder.textView = (TextView) convertView.findViewById(ViewID);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.textView.setText(row.Descricao);

        return convertView;
    }

    public static class ViewHolder {
        TextView textView;
    }
}
