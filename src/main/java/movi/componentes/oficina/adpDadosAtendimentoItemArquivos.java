/*
 * Binds an array of file attachments into a RecyclerView, one inflated
 * lay_dados_atendimento_item_arquivo per entry. Each cell shows an optional caption overlay. Types
 * W, X and F get a fixed icon, and every other type gets a Glide-loaded thumbnail from the file
 * URL. A tap hands the tapped TArquivo to OnTapTapped once the application's ValidClick check
 * passes.
 */
package movi.componentes.oficina;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import componentes.R;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.Utils;
import movi.componentes.objetos.ExtendedLayout;

public class adpDadosAtendimentoItemArquivos extends RecyclerView.Adapter<adpDadosAtendimentoItemArquivos.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ExtendedLayout slContent;
        public RelativeLayout slOverlay;
        public TextView lblLegenda;
        public ImageView imagem;

        ViewHolder(View itemView) {
            super(itemView);
            this.slContent   = itemView.findViewById(R.id.slContent);
            this.slOverlay    = itemView.findViewById(R.id.slOverlay);
            this.lblLegenda   = itemView.findViewById(R.id.lblLegenda);
            this.imagem       = itemView.findViewById(R.id.imagem);
        }
    }

    /**
     * Kept as passed in and never replaced; getItemCount reads its length, so it must not be null.
     */
    private Geral.TArquivo[] arquivos;
    /**
     * Must be assigned before any cell is tapped, because the click handler calls it without a
     * null check.
     */
    public Constantes.DataSelectedObject OnTapTapped;

    private Aplicacao app;
    private RequestManager glide;

    adpDadosAtendimentoItemArquivos(Aplicacao app, RequestManager glide, Geral.TArquivo[] arquivos){
        this.app = app;
        this.glide = glide;
        this.arquivos = arquivos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lay_dados_atendimento_item_arquivo, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Tipo is compared with equals further down, so an entry whose Tipo is null throws during
        // binding.
        Geral.TArquivo arquivo = this.arquivos[position];

        //Click
        holder.slContent.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // The click key includes the file Id, so ValidClick gets a separate key for each
                // file.
                if (!app.ValidClick("arquivo"+arquivo.Id)) return;
                OnTapTapped.onSelected(arquivo, "");
            }
        });

        //Legenda
        if(!Utils.StringEmpty(arquivo.Legenda)){
            // Both branches set visibility because holders are recycled and would otherwise keep
            // another file's caption overlay.
            holder.slOverlay.setVisibility(View.VISIBLE);
            holder.lblLegenda.setText(arquivo.Legenda);
        }else{
            holder.slOverlay.setVisibility(View.GONE);
        }

        //Imagem
        if(arquivo.Tipo.equals("W") || arquivo.Tipo.equals("X")){
            holder.imagem.setImageResource(R.drawable.ic_panel_attachment);
        }else if(arquivo.Tipo.equals("F")){ //PDF
            holder.imagem.setImageResource(R.drawable.ic_panel_pdf);
        }else{
            // Glide loads asynchronously into the ImageView and shows the primary dark colour
            // until the image arrives.
            RequestOptions placeHolder = new RequestOptions()
                    .placeholder(R.color.colorPrimaryDark)
                    .centerCrop()  //scale imagem
                    .override(426, 240); //reduzir tamanho da imagem

            glide.load(arquivo.Url)
                    .apply(placeHolder)
                    .into(holder.imagem);

        }
    }

    @Override
    public int getItemCount() {
        return this.arquivos.length;
    }
}
