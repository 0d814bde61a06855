/*
 * Builds the row view for one ongoing chat: the client's photo or a default icon, the name, the
 * subject, a badge for new messages and the last message prefixed with its simplified local time.
 * Tapping the row checks the MenuLead permission and then starts the conversation activity by
 * class name, passing idAtendimento as "ID_CHAT".
 */
package movi.componentes.cliente;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import componentes.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Date;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.Utils;

public class ChatAndamentoItem {
    private Aplicacao app;
    /**
     * Kept as a double and sent as a double extra, so the receiving screen has to read "ID_CHAT"
     * as a double.
     */
    private double idAtendimento;

    public View content;

    public ChatAndamentoItem(Aplicacao app, double idAtendimento, String nomeCliente, String assunto, String icone, String ultimaData, String ultimaMensagem, boolean novasMensagens){
        this.app = app;
        this.idAtendimento = idAtendimento;

        // infla container usado para mostrar objeto
        content = ((Activity) app.ctx).getLayoutInflater().inflate(R.layout.lay_chat_andamento_item, null);

        content.findViewById(R.id.parent).setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(!app.ValidClick("chat")) return;
                AbreChat();
            }
        });

        CircleImageView imgPerfil = (CircleImageView) content.findViewById(R.id.imgPerfil);
        TextView lblNomeCliente = (TextView) content.findViewById(R.id.lblNomeCliente);
        TextView lblAssunto = (TextView) content.findViewById(R.id.lblAssunto);

        if(!Utils.StringEmpty(icone)) {
            // The URL image is loaded centre-cropped at 600x600, with the loading drawable at
            // 200x200 as a thumbnail until it arrives; an empty icone shows the default user icon
            // instead.
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .override(600, 600);
            RequestBuilder<Drawable> thumbnail = Glide.with(this.app.ctx).load(R.drawable.loading).override(200, 200).centerCrop();

            Glide.with(this.app.ctx).load(icone).thumbnail(thumbnail).apply(options).into(imgPerfil);

        }
        else imgPerfil.setImageResource(R.drawable.ic_user_2);

        // preenche label
        lblNomeCliente.setText(nomeCliente);
        lblAssunto.setText(assunto);

        View slQtdMensagemPendente = content.findViewById(R.id.slQtdMensagemPendente);
        TextView lblUltimaMensagem = (TextView) content.findViewById(R.id.lblUltimaMensagem);

        // The badge only shows or hides; no message count is put into it here.
        if(novasMensagens)
            slQtdMensagemPendente.setVisibility(View.VISIBLE);
        else
            slQtdMensagemPendente.setVisibility(View.GONE);

        if(!Utils.StringEmpty(ultimaMensagem)) {
            // ultimaData is parsed only when there is a last message, using the dd/MM/yyyy
            // HH:mm:ss pattern, then converted to local time and simplified before being joined as
            // "time - message".
            Date dataReal = app.ConverteHoraLocal(this.app.ut.StringToDate(ultimaData, "dd/MM/yyyy HH:mm:ss"));
            lblUltimaMensagem.setText(this.app.ut.SimplificaDataHora(dataReal) + " - " + ultimaMensagem);
            lblUltimaMensagem.setVisibility(View.VISIBLE);
        }
        else lblUltimaMensagem.setVisibility(View.GONE);

    }

    private void AbreChat(){
        // Without the MenuLead permission a warning is shown and no screen is opened.
        if(!app.PermissaoFuncao(Geral.TDicFuncao.MenuLead, false)) {
            app.ut.MensagemAviso("Usuário não possui permissão para esta operação.");
            return;
        }

        // EVENTO PARA CHAT
        Intent intentChat = new Intent(Intent.ACTION_MAIN);
        // The target activity is addressed by the app's own package name plus a fixed class name,
        // and it is started for a result under Constantes.DEMAIS_TELAS.
        intentChat.setComponent(new ComponentName(app.ctx.getApplicationContext().getPackageName(), "movi.admin.leads.actLeadConversa"));
        intentChat.putExtra("ID_CHAT", this.idAtendimento);
        ((Activity) app.ctx).startActivityForResult(intentChat, Constantes.DEMAIS_TELAS);
    }
}
