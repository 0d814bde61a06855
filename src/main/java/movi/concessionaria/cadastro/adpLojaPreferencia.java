/*
 * Binds rows of an ERPDataTable as selectable store cards in a RecyclerView, each showing NOME and
 * a photo loaded through Glide. The selection is held as the row's ID_ARQUIVO in
 * idEmpresaSelecionada. A click stores it, rebinds every card so only the matching one is
 * highlighted, and reports the row to listener, which must be set before the first click.
 */
package movi.concessionaria.cadastro;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import concessionaria.R;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.Utils;
import movi.componentes.bdutils.ERPDataTable;
import movi.componentes.objetos.ExtendedLayout;

public class adpLojaPreferencia extends RecyclerView.Adapter<adpLojaPreferencia.ViewHolder> {


    private Aplicacao app;

    private RequestManager glide;
    public ERPDataTable dt;

    public Constantes.RowSelectedListener listener;
    /**
     * Compared with ID_ARQUIVO on each bind. It starts at 0, so no card is highlighted unless a
     * row has that id or the caller sets a value.
     */
    public int idEmpresaSelecionada;

    adpLojaPreferencia(RequestManager glide, Aplicacao app, ERPDataTable dt) {
        
        this.glide = glide;
        this.app = app;
        this.dt = dt;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lay_loja_preferencia_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

      final ERPDataTable.ERPDataRow row = dt.Rows.get(position);

      holder.slContent.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              
              // The guard key includes the row id, so clicks on different cards are checked under
              // separate keys.
              if (!app.ValidClick("selRev" + row.AsString("ID_ARQUIVO"))) return;
              
              idEmpresaSelecionada = row.AsInteger("ID_ARQUIVO");
              // A full rebind is needed because the previously highlighted card, wherever it sits
              // in the list, must lose its check and color.
              notifyDataSetChanged();
              
              listener.onRowSelected(row, "");
              
          }          
      });

      // Both branches set the back alpha, check visibility and bottom color, because a recycled
      // holder otherwise keeps the state of the last row bound to it.
      if (idEmpresaSelecionada == row.AsInteger("ID_ARQUIVO")) {

          holder.slBack.animate().alpha(0).setDuration(250);

          holder.imgCheck.setVisibility(View.VISIBLE);

          holder.slBottom.setBackgroundColor(app.ctx.getResources().getColor(R.color.botao_acao_background_color));

      } else {

          holder.slBack.setAlpha(0.5f);
          holder.imgCheck.setVisibility(View.GONE);

          holder.slBottom.setBackgroundColor(Color.parseColor("#000000"));
      }

      holder.lblTitulo.setText(row.AsString("NOME"));

      if (row.AsInteger("VERSAO_FOTO") > 0) {

          // The photo key is ID_ARQUIVO and VERSAO_FOTO joined by a hyphen, e.g. id 12 and version
          // 3 give "12-3". A version of 0 or less takes the placeholder branch instead.
          String strUrl = Utils.MontaUrl(row.AsString("ID_ARQUIVO") + "-" + row.AsString("VERSAO_FOTO"), app.Configuracoes.S3ExternalFolder, Geral.TMontaUrlTipo.LOJA, Geral.TTipoRecurso.IMAGEM);
          RequestOptions requestOptions = new RequestOptions()
                  .placeholder(R.drawable.ic_loja_loading_2)
                  .centerCrop()
                  .override(800, 284);

          glide .load(strUrl)
                .apply(requestOptions)
                .into(holder.imagem);

      } else {

          // Cancels any Glide load still bound to this recycled view before setting the
          // placeholder, so a late image from another store cannot replace it.
          glide.clear(holder.imagem);
          holder.imagem.setImageResource(R.drawable.ic_loja_loading_2);

      }

    }

    @Override
    public int getItemCount() {
        
        return dt.Count();
        
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ExtendedLayout slContent;
        public TextView lblTitulo;
        public LinearLayout slBottom;
        public ImageView imagem;
        public LinearLayout slBack;
        public ImageView imgCheck;

        ViewHolder(View itemView) {
            
            super(itemView);

            slContent = itemView.findViewById(R.id.slContent);
            imagem = (ImageView) itemView.findViewById(R.id.imagem);
            slBack = (LinearLayout) itemView.findViewById(R.id.slBack);
            slBottom = (LinearLayout) itemView.findViewById(R.id.slBottom);
            lblTitulo = (TextView) itemView.findViewById(R.id.lblTitulo);
            imgCheck = (ImageView) itemView.findViewById(R.id.imgCheck);

        }
    }

}
