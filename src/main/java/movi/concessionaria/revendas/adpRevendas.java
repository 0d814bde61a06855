/*
 * Binds store rows to list items that show the name, address, city, phone and a photo loaded with
 * Glide. Views are reused through a ViewHolder kept in each item's tag. When redeAtendimento is
 * true, the phone area opens the dialer and the address area starts navigation; otherwise this
 * class sets no listeners on those areas.
 */
package movi.concessionaria.revendas;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import concessionaria.R;

import java.util.ArrayList;

import movi.componentes.Aplicacao;
import movi.componentes.Geral;
import movi.componentes.Utils;
import movi.componentes.bdutils.ERPDataTable;

public class adpRevendas extends ArrayAdapter<ERPDataTable.ERPDataRow> {
    private Context ctx;
    private Aplicacao app;
    /**
     * True for the service-network listing; it enables the phone and address click actions set in
     * getView.
     */
    private boolean redeAtendimento;
    private RequestManager glide;

    /**
     * Caches the child views of one inflated item so that recycled items skip the findViewById
     * lookups.
     */
    public static class ViewHolder {
        TextView txtTitulo;
        TextView txtEndereco;
        TextView txtCidade;
        TextView txtTelefone;
        ImageView image;
        RelativeLayout rlEndereco;
        RelativeLayout rlTelefone;
    }

    public adpRevendas(RequestManager _glide, Context context, ArrayList<ERPDataTable.ERPDataRow> data, Aplicacao appGlobals, boolean _redeAtendimento) {
        super(context, 0, data);
        ctx = context;
        app = appGlobals;
        redeAtendimento = _redeAtendimento;
        glide = _glide;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ERPDataTable.ERPDataRow item = getItem(position);
        ViewHolder viewHolder;
        final View result;

        // A new item is inflated against parent but not attached, and its holder is stored as the
        // tag; the else branch reads that tag back from a recycled convertView.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            result = LayoutInflater.from(getContext()).inflate(R.layout.lay_seleciona_revenda_item, parent, false);

            viewHolder.txtTitulo = (TextView) result.findViewById(R.id.revAgeNomeLoja);
            viewHolder.txtEndereco = (TextView) result.findViewById(R.id.revAgeLojaBody);
            viewHolder.txtCidade = (TextView) result.findViewById(R.id.revAgeLojaBody2);
            viewHolder.txtTelefone = (TextView) result.findViewById(R.id.revAgeLojaFone);
            viewHolder.image = result.findViewById(R.id.layAgendaRevendaItemImagemRevenda);

            viewHolder.rlEndereco = (RelativeLayout) result.findViewById(R.id.layAgendaRevendaItemrlEndereco);
            viewHolder.rlTelefone = (RelativeLayout) result.findViewById(R.id.layAgendaRevendaItempnlFone);

            result.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }

        viewHolder.txtTitulo.setText(item.AsString("NOME"));
        viewHolder.txtEndereco.setText(item.AsString("ENDERECO"));
        viewHolder.txtCidade.setText(item.AsString("NOME_CIDADE"));

        viewHolder.txtTelefone.setText(item.AsString("TEL_RESIDENCIAL"));

        // Listeners are set again on each bind so they capture the current position, and each one
        // rereads the row with getItem(position) at click time.
        if (redeAtendimento) {
            viewHolder.rlTelefone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!app.ValidClick("rltelefone"))
                        return;

                    // Also returns without dialing when app.ut.TelefoneHabilitado returns false.
                    if (!app.ut.TelefoneHabilitado())
                        return;

                    ERPDataTable.ERPDataRow item = getItem(position);

                    // The dial URI is "tel:0" followed by whatever RemoveMascara returns for
                    // TEL_RESIDENCIAL; ACTION_DIAL opens the dialer with the number filled in and
                    // does not place the call.
                    Uri call = Uri.parse("tel:0" + app.ut.RemoveMascara(item.AsString("TEL_RESIDENCIAL")));
                    Intent dial = new Intent(Intent.ACTION_DIAL, call);
                    ctx.startActivity(dial);
                }
            });

            viewHolder.rlEndereco.setOnClickListener(new View.OnClickListener() {
                                                         @Override
                                                         public void onClick(View view) {
                                                             if (!app.ValidClick("rlendereco"))
                                                                 return;

                                                             ERPDataTable.ERPDataRow item = getItem(position);
                                                             // Address and city are joined with a space into one
                                                             // string for NavegarGPS.
                                                             String endereco = item.AsString("ENDERECO") + " " + item.AsString("NOME_CIDADE");
                                                             app.ut.NavegarGPS(endereco);
                                                         }
                                                     }
            );
        }

        // A photo is loaded only when VERSAO_FOTO is above 0. Its key joins ID_ARQUIVO and
        // VERSAO_FOTO with a dash, so ID 42 with version 3 gives "42-3" before MontaUrl builds the
        // address.
        if (item.AsInteger("VERSAO_FOTO") > 0) {
            String url = Utils.MontaUrl(item.AsString("ID_ARQUIVO") + "-" + item.AsString("VERSAO_FOTO"), app.Configuracoes.S3ExternalFolder, Geral.TMontaUrlTipo.LOJA, Geral.TTipoRecurso.IMAGEM);

            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.ic_loja_loading_2)
                    .centerCrop()
                    .override(800, 284);

            glide.load(url).apply(options).into(viewHolder.image);
        } else {
            // Clearing cancels a pending load left from an earlier row on this recycled view, so
            // another store's photo cannot overwrite the placeholder.
            glide.clear(viewHolder.image);
            viewHolder.image.setImageResource(R.drawable.ic_loja_loading_2);
        }

        return result;
    }

}
