/*
 * Binds ERPDataTable rows to list items that show only the promotional image. The image's aspect
 * ratio is set from the row's NUMERO_3 and NUMERO_2 columns, so its height follows its width.
 * Glide then loads the image, at that same size and over a loading thumbnail, from a URL built
 * from CAMPO_1 and NUMERO_1. Tapping the image passes through app.ValidClick and then hands the
 * row to the listener field, which must be assigned before the first tap.
 */
package movi.concessionaria.alertasepromocoes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import concessionaria.R;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.Utils;
import movi.componentes.bdutils.ERPDataTable;

public class adpOfertasLista extends RecyclerView.Adapter<adpOfertasLista.ViewHolder> {
    /**
     * Never assigned in this class; an accepted tap with it unset throws a NullPointerException.
     */
    Constantes.RowSelectedListener listener;
    public ERPDataTable dt;

    private RequestManager glide;

    private Aplicacao app;
    /**
     * Package-private, so only classes in this package can create the adapter.
     */
    adpOfertasLista(RequestManager glide, ERPDataTable dt, Aplicacao app)
    {
        this.dt = dt;
        this.app = app;
        this.glide = glide;

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {


        public ImageView imagem;

        ViewHolder(View view)
        {
            super(view);
            this.imagem =  (ImageView)view.findViewById(R.id.imagem);
        }
    }

    @Override
    public adpOfertasLista.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lay_promocoes_item_2, parent, false);
        adpOfertasLista.ViewHolder viewHolder = new adpOfertasLista.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(adpOfertasLista.ViewHolder holder, int position) {

        // Rows is indexed by position, so it must hold at least dt.Count() entries.
        final ERPDataTable.ERPDataRow row = this.dt.Rows.get(position);

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) holder.imagem.getLayoutParams();
        // The "H," prefix makes ConstraintLayout derive height from width; with NUMERO_3 = 1080
        // and NUMERO_2 = 540 the string is "H,1080:540", so the height is half the width.
        layoutParams.dimensionRatio ="H," + row.AsInteger("NUMERO_3") + ":" + row.AsInteger("NUMERO_2");
        // Reassigning the params makes the view lay out again with the new ratio, which recycled
        // holders need.
        holder.imagem.setLayoutParams(layoutParams);



        holder.imagem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!app.ValidClick("imagemClick")) return;
                listener.onRowSelected(row, "");
            }
        });

        // Width comes from NUMERO_3 and height from NUMERO_2, matching the ratio above.
        RequestOptions opcoesImagem = new RequestOptions()
                .override(row.AsInteger("NUMERO_3"), row.AsInteger("NUMERO_2"));

        // NUMERO_1 is an ordinal into TTipoRecurso and throws if out of range. The loading
        // thumbnail is given the same override and center-cropped, so it fills the same box as the
        // final image.
        this.glide.load(
                Utils.MontaUrl(row.AsString("CAMPO_1"),
                        this.app.Configuracoes.S3ExternalFolder,
                        Geral.TMontaUrlTipo.PROMOCAO,
                        Geral.TTipoRecurso.values()[row.AsInteger("NUMERO_1")]))
                .thumbnail(
                        this.glide.load(R.drawable.loading)
                                .override(row.AsInteger("NUMERO_3"), row.AsInteger("NUMERO_2"))
                                .centerCrop()
                )
                .apply(opcoesImagem)
                .into(holder.imagem);

    }

    @Override
    public int getItemCount() {
        return this.dt.Count();
    }

}
