/*
 * Binds chat messages from an ERPDataTable into RecyclerView rows. Each row is laid out as a
 * right-side green bubble when ID_USUARIO matches the current user in app.Configuracoes, or a
 * left-side gray one otherwise. TIPO picks the content: 1 shows an image loaded through Glide that
 * opens in an ImageSlider on tap, 2 shows bold text, and other values show normal text. A long
 * press copies text messages to the clipboard. Each bind sets margins, alignment, indicators and
 * image state in both branches because RecyclerView reuses holders across rows.
 */
package movi.concessionaria.chat;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import concessionaria.R;

import java.util.ArrayList;

import movi.componentes.Aplicacao;
import movi.componentes.Geral;
import movi.componentes.Utils;
import movi.componentes.bdutils.ERPDataTable;
import movi.componentes.objetos.ImageSlider;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {

    private Aplicacao app;
    public ERPDataTable dt;

    private RequestManager glide;

    /**
     * Bubble paddings converted once in the constructor instead of on every bind; the horizontal
     * side uses un5 and the vertical side un7.
     */
    private int un5;
    private int un7;

    public ChatAdapter(RequestManager glide, ERPDataTable dt, Aplicacao app) {
        this.app = app;
        this.dt = dt;
        this.glide = glide;

        un5 = app.ut.UnitDPtoInt(5);
        un7 = app.ut.UnitDPtoInt(7);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lay_chat_conversa_mensagem, parent, false);

        return new ChatAdapter.ViewHolder(v);
        
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
    
        final ERPDataTable.ERPDataRow row = this.dt.Rows.get(position);


        holder.imagem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Looks the row up again by the position captured at bind time and hands the
                // slider a one-item list opened at index 0.
                String strUrl = Utils.MontaUrl(dt.Rows.get(position).AsString("ID_ARQUIVO"), app.Configuracoes.S3ExternalFolder, Geral.TMontaUrlTipo.DIVERSA, Geral.TTipoRecurso.IMAGEM);
                ArrayList<String> urls = new ArrayList<>();
                urls.add(strUrl);

                new ImageSlider(app, urls, 0, true).Show();

            }
        });

        // A new params object on each bind, with top margin UnitDPtoInt(5) and bottom
        // UnitDPtoInt(2). Only the side rule added in the branches below differs.
        RelativeLayout.LayoutParams layoutFundo = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutFundo.setMargins(0, app.ut.UnitDPtoInt(5), 0, app.ut.UnitDPtoInt(2));


        // Own messages get a start margin of UnitDPtoInt(60) and an end margin of UnitDPtoInt(10),
        // which pushes the bubble right; the else branch swaps the two values.
        if (row.AsFloat("ID_USUARIO").equals(app.Configuracoes.IdUsuario)) {

            holder.llFundo.setBackgroundResource(componentes.R.drawable.rounded_green_dark);
            holder.llFundo.setPadding(un5, un7, un5, un7);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(app.ut.UnitDPtoInt(60),0,app.ut.UnitDPtoInt(10),0);
            holder.rlPrincipal.setLayoutParams(params);

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.txtMensagem.getLayoutParams();
            lp.gravity = Gravity.END;
            holder.txtMensagem.setLayoutParams(lp);
            holder.txtMensagem.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);

            lp = (LinearLayout.LayoutParams) holder.llLinha2.getLayoutParams();
            lp.gravity = Gravity.END;
            holder.llLinha2.setLayoutParams(lp);

            layoutFundo.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            // PENDENTE "1" shows the progress spinner in place of the check; any other value shows
            // the check.
            if (row.AsString("PENDENTE").equals("1")) {
                holder.imgCheck.setVisibility(View.GONE);
                holder.pgr.setVisibility(View.VISIBLE);
            } else {
                holder.imgCheck.setVisibility(View.VISIBLE);
                holder.pgr.setVisibility(View.GONE);
            }


        } else {
            holder.llFundo.setBackgroundResource(componentes.R.drawable.rounded_dark_gray);
            holder.llFundo.setPadding(un5, un7, un5, un7);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(app.ut.UnitDPtoInt(10), 0, app.ut.UnitDPtoInt(60), 0);
            holder.rlPrincipal.setLayoutParams(params);

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.txtMensagem.getLayoutParams();
            lp.gravity = Gravity.START;
            holder.txtMensagem.setLayoutParams(lp);
            holder.txtMensagem.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

            lp = (LinearLayout.LayoutParams) holder.llLinha2.getLayoutParams();
            lp.gravity = Gravity.START;
            holder.llLinha2.setLayoutParams(lp);

            layoutFundo.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            // Other users' messages never show send status, so both indicators are hidden to clear
            // any state left by a recycled own message.
            holder.imgCheck.setVisibility(View.GONE);
            holder.pgr.setVisibility(View.GONE);

        }

        holder.llFundo.setLayoutParams(layoutFundo);

        holder.llFundo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                // Only non-image messages (TIPO other than 1) copy MENSAGEM with touch feedback
                // and consume the long press. For images it returns false, so the press is not
                // consumed.
                final ERPDataTable.ERPDataRow linha = dt.Rows.get(position);
                if (linha.AsInteger("TIPO") != 1) {

                    app.ut.ToqueFeedback();
                    app.ut.CopiaAreaTransferencia(linha.AsString("MENSAGEM"));

                    return true;

                } else {
                    return false;
                }
            }
        });

        holder.txtMensagem.setText(row.AsString("MENSAGEM"));

        // TIPO 2 text is bold at size 14 and every other type normal at 15. This also runs for
        // images, whose text view is hidden just after.
        if (row.AsInteger("TIPO") == 2) {
            //negrito
            app.FonteBold(holder.txtMensagem, 14);
        } else {
            app.FonteNormal(holder.txtMensagem, 15);
        }

        if (row.AsInteger("TIPO") == 1) {
            holder.txtMensagem.setVisibility(View.GONE);

            holder.imagem.setVisibility(View.VISIBLE);
            String strUrl = Utils.MontaUrl(row.AsString("ID_ARQUIVO"), app.Configuracoes.S3ExternalFolder, Geral.TMontaUrlTipo.DIVERSA, Geral.TTipoRecurso.IMAGEM);

            RequestOptions requestOptions = new RequestOptions();

            // The loading drawable is shown as a thumbnail until the full image arrives.
            glide .load(strUrl)
                    .thumbnail(glide.load(R.drawable.loading))
                    .apply(requestOptions)
                    .into(holder.imagem);
        } else {

            holder.txtMensagem.setVisibility(View.VISIBLE);
            // Clearing cancels any image load left from an earlier row before the view is hidden.
            glide.clear(holder.imagem);
            holder.imagem.setVisibility(View.GONE);

        }

        // DTA_MENSAGEM is shown as day/month/year with 24-hour time, e.g. "05/03/2024 14:07".
        holder.txtHora.setText(row.AsStringFromLocalDate("DTA_MENSAGEM", "dd/MM/yyyy HH:mm", false));

    }

    @Override
    public int getItemCount() {
        return dt.Count();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView txtMensagem;
        public TextView txtHora;

        public LinearLayout llFundo;
        public RelativeLayout rlPrincipal;
        public ProgressBar pgr;
        public ImageView imgCheck;
        public LinearLayout llLinha2;

        public ImageView imagem;

        public ViewHolder(View itemView) {
            super(itemView);
            this.txtMensagem = (TextView) itemView.findViewById(R.id.layChatConversaMensagemtxtConteudo);
            this.txtHora = (TextView) itemView.findViewById(R.id.layChatConversaMensagemdataHora);
            this.llFundo = (LinearLayout) itemView.findViewById(R.id.layChatConversaMensagemllfundo);
            this.rlPrincipal = (RelativeLayout) itemView.findViewById(R.id.layChatConversaMensagemrlPrincipal);
            this.pgr = (ProgressBar) itemView.findViewById(R.id.layChatConversaMensagemprogress);
            this.imgCheck = (ImageView) itemView.findViewById(R.id.layChatConversaMensagempcheck);
            this.llLinha2 = (LinearLayout) itemView.findViewById(R.id.layChatConversaMensagemllLinha2);

            this.imagem = (ImageView) itemView.findViewById(R.id.layChatConversaMensagemimagem);

        }
    }

}
