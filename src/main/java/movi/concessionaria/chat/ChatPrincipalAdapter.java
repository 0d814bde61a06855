/*
 * Binds each row of an ERPDataTable of chats to a list item showing the consultant name, the last
 * message with its time, the subject, a pending count, the open or closed status and a user photo
 * loaded through Glide. The owning screen supplies the table, the Glide request manager, the
 * Aplicacao helper and the dark-mode flag at construction. It can later replace the public dt
 * field and call notifyDataSetChanged, so every bind reads dt afresh. Tapping an item starts the
 * conversation screen for that row's ID for result, so the caller can reload when it returns.
 */
package movi.concessionaria.chat;

import android.app.Activity;
import android.content.Intent;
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

import java.util.Date;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.Utils;
import movi.componentes.bdutils.ERPDataTable;

public class ChatPrincipalAdapter extends RecyclerView.Adapter<ChatPrincipalAdapter.ViewHolder>{
    /**
     * Public so the owning screen can swap in a freshly queried table; getItemCount and
     * onBindViewHolder both read it, so it must be replaced before the adapter is notified.
     */
    public ERPDataTable dt;
    private Aplicacao app;
    private RequestManager glide;
    /**
     * Fixed at construction; it only chooses the name color for rows that already have a
     * consultant.
     */
    private boolean darkMode;

    //construtor do adaptador
    public ChatPrincipalAdapter(RequestManager glide, ERPDataTable dt, Aplicacao app, boolean darkMode) {
        this.dt = dt;
        this.app = app;
        this.glide = glide;
        this.darkMode = darkMode;
    }

    @Override
    public ChatPrincipalAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        //--- INFLANDO LAYOUT -----------------------------------------------------------------
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lay_chat_principal_item, parent, false);

        ChatPrincipalAdapter.ViewHolder vh = new ChatPrincipalAdapter.ViewHolder(view);
        return vh;
    }
    @Override
    public void onBindViewHolder(ChatPrincipalAdapter.ViewHolder holder, int position) {
        // The row is final so the click listener created below keeps the row that was bound here;
        // the listener is replaced on every bind, so recycled holders never open a stale chat.
        final ERPDataTable.ERPDataRow row = dt.Rows.get(position);

        holder.ll.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {

                        // When ValidClick returns false for this key, the tap is ignored and no
                        // screen is opened.
                        if (! (app.ValidClick("ll") )) {
                            return;
                        }

                        //abre tela do item selecionado
                        Intent it = new Intent(app.ctx, actChatConversa.class);
                        // The chat ID is put as a float, so the conversation screen must read
                        // ID_CHAT as a float extra.
                        it.putExtra("ID_CHAT", row.AsFloat("ID"));
                        ((Activity) app.ctx).startActivityForResult(it, Constantes.DEMAIS_TELAS);
                    }
                });

        holder.lblConsultor.setText(app.ut.PrimeiraLetraPalavraMaiuscula(row.AsString("NOME_USUARIO")));

        // Only a user name exactly equal to the placeholder text gets the highlight color, in
        // either theme; the test is case-sensitive and uses the raw value, not the capitalized
        // text shown above.
        if (row.AsString("NOME_USUARIO").equals("Aguardando Consultor")) {
            holder.lblConsultor.setTextColor(Color.parseColor("#ff67b1"));
        } else {
            if (darkMode)
                holder.lblConsultor.setTextColor(Color.parseColor("#c4ebfb"));
            else
                holder.lblConsultor.setTextColor(Color.parseColor("#1a97f0"));
        }

        // The subject is the fallback preview; a non-empty ULTIMA_MENSAGEM replaces it, so a chat
        // with no messages shows its subject in both labels.
        String txtResposta = row.AsString("ASSUNTO");

        if (!(Utils.StringEmpty(row.AsString("ULTIMA_MENSAGEM"))))
            txtResposta = row.AsString("ULTIMA_MENSAGEM");

        // The stored last-message time is converted to local time before SimplificaDataHora
        // shortens it, and the label reads as that time, a dash, then the preview.
        Date horaMsg = app.ConverteHoraLocal(row.AsDateTime("DTA_ULT_MENSAGEM"));

        String dataMsg = app.ut.SimplificaDataHora(horaMsg);

        holder.lblMensagem.setText(dataMsg + " - " + txtResposta);

        holder.lblAssunto.setText(row.AsString("ASSUNTO"));

        // A count of zero or less hides the badge; since holders are recycled, the else branch
        // must reset a badge an earlier row made visible.
        if (row.AsInteger("QTD_PENDENTE") > 0) {
            holder.txtQtd.setVisibility(View.VISIBLE);
            holder.txtQtd.setText(row.AsString("QTD_PENDENTE"));
        } else
            holder.txtQtd.setVisibility(View.GONE);


        // ANDAMENTO counts as open only when it is "1" or "true"; any other value, including other
        // capitalizations, shows the chat as closed.
        if (row.AsString("ANDAMENTO").equals("1") || row.AsString("ANDAMENTO").equals("true")) {
            holder.imgStatus.setImageResource(componentes.R.drawable.ic_chat_online);
            holder.lblStatus.setText("Atendimento em Andamento");
        } else {
            holder.imgStatus.setImageResource(componentes.R.drawable.ic_chat_offline);
            holder.lblStatus.setText("Atendimento Encerrado");
        }


        // A non-null photo ID triggers a load from the built URL; the loading drawable is used as
        // thumbnail, and both it and the final image are center-cropped to 600x600.
        if (row.GetValue("ID_ARQUIVO_FOTO") != null) {
            String urlFoto = Utils.MontaUrl(row.AsLongString("ID_ARQUIVO_FOTO"), app.Configuracoes.S3ExternalFolder, Geral.TMontaUrlTipo.USUARIO, Geral.TTipoRecurso.IMAGEM);

            RequestOptions options = new RequestOptions()
                .centerCrop()
                .override(600, 600);

            glide.load(urlFoto)
                    .thumbnail(glide.load(R.drawable.loading)
                            .override(600, 600)
                            .centerCrop())
                    .apply(options)
                    .into(holder.img);
        } else {
            // Clearing cancels any Glide request still aimed at this recycled ImageView, so a late
            // photo for an earlier row cannot replace the default icon.
            glide.clear(holder.img);
            holder.img.setImageResource(R.drawable.ic_user_2);
        }
    }
    @Override
    public int getItemCount() {
        return dt.Count();
    }


    /**
     * Looks up the item's views once per inflated layout so each bind only sets values.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView img;
        public TextView lblAssunto, lblMensagem, lblConsultor, lblStatus, txtQtd;
        public ImageView imgStatus;
        public LinearLayout ll;

        public ViewHolder(View view) {
            super(view);
            ll = view.findViewById(R.id.layDadosPrincipalItemll);

            //fotos
            img = view.findViewById(R.id.layLeadsPrincipalItemimage);

            //nomes
            lblAssunto = view.findViewById(R.id.layLeadsPrincipalItemlblAssunto);
            lblMensagem = view.findViewById(R.id.layLeadsPrincipalItemlblMensagem);
            lblConsultor = view.findViewById(R.id.layLeadsPrincipalItemlblConsultor);

            //status
            imgStatus = view.findViewById(R.id.layLeadsPrincipalItemimgStatus);
            lblStatus = view.findViewById(R.id.layLeadsPrincipalItemlblStatus);

            //qtd
            txtQtd = view.findViewById(R.id.layChatPrincipalItemtxtQtd);
        }
    }
}
