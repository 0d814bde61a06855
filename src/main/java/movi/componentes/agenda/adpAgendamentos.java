/*
 * Adapter that turns each appointment row from the DMS result into a list card and handles the
 * card's actions. getView inflates or reuses a cached ViewHolder and formats plate, store, date,
 * delivery forecast and consultant photo from the row's columns. Tapping the card opens
 * actDadosAtendimento. The call, map and chat buttons first find the local GER_EMPRESA record
 * matching the row's EMPRESA and REVENDA. AbreChat asks for confirmation, then reuses an ongoing
 * chat or creates one on a background thread before opening the conversation screen with a
 * prefilled message. The owning screen supplies the progress overlay shown during chat creation.
 */
package movi.componentes.agenda;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import componentes.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.Utils;
import movi.componentes.bdconcessionaria.DataBase;
import movi.componentes.bdutils.DBLocalOperacoes;
import movi.componentes.bdutils.DataTableFilterParameter;
import movi.componentes.bdutils.ERPDataTable;
import movi.componentes.oficina.actDadosAtendimento;
import movi.componentes.telas.TelaPergunta;

public class adpAgendamentos extends ArrayAdapter<ERPDataTable.ERPDataRow> {

    /**
     * Callback the owning screen sets so that it can reload its list; actAgendamentos points it at
     * BuscaAgendamentos.
     */
    public OnAtualizaListener listener;
    private Aplicacao app;
    private Aplicacao appDMS;
    private Geral.TResposta repPosition;
    private RelativeLayout content;
    private View progress;
    private boolean operacaook;
    /**
     * Result of ChatNovo, written on the worker thread and read in the runnable posted to the main
     * thread.
     */
    private Geral.TChatNovoResultado resultadoChat;
    /**
     * Prefilled chat text built by AbreChat and read later by the confirmation callback; being a
     * field, each AbreChat call overwrites it.
     */
    private String mensagemChat;
    private RelativeLayout gridParent;

    public adpAgendamentos(ArrayList<ERPDataTable.ERPDataRow> p_lparray, Aplicacao p_app, Geral.TResposta p_repPosition, RelativeLayout p_content, View p_progress, Aplicacao p_appdms, RelativeLayout p_gridParent) {
        // Resource id 0 is passed because getView inflates lay_agendamentos_item itself and never
        // relies on the default ArrayAdapter view.
        super(p_app.ctx, 0, p_lparray);
        this.app = p_app;
        this.appDMS = p_appdms;
        this.content = p_content;
        this.progress = p_progress;
        this.repPosition = p_repPosition;
        this.gridParent = p_gridParent;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final ERPDataTable.ERPDataRow row = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        final ViewHolder viewHolder; // view lookup cache stored in tag

        // Views are looked up once per inflated item and cached in the tag, so recycled views skip
        // the findViewById calls.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.lay_agendamentos_item, parent, false);
            viewHolder.txtDataHora = (TextView) convertView.findViewById(R.id.layAgendamentosedtDataHora);
            viewHolder.txtConsultor = (TextView) convertView.findViewById(R.id.layAgendamentosedtConsultor);
            viewHolder.txtVeiculo = (TextView) convertView.findViewById(R.id.layAgendamentosedtVeiculo);
            viewHolder.txtLoja = (TextView) convertView.findViewById(R.id.layAgendamentosedtLoja);
            viewHolder.txtPrevisao = (TextView) convertView.findViewById(R.id.layAgendamentosedtPrevisao);
            viewHolder.lnMapa = (LinearLayout) convertView.findViewById(R.id.layAgendamentosItemlnMapa);
            viewHolder.lnChat = (LinearLayout) convertView.findViewById(R.id.layAgendamentosItemlnChat);
            viewHolder.lnLigar = (LinearLayout) convertView.findViewById(R.id.layAgendamentosItemlnLigar);
            viewHolder.imagem = (CircleImageView) convertView.findViewById(R.id.layAgendamentosItemimagem);
            viewHolder.parent = convertView.findViewById(R.id.parent);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String veiculo = "";
        // Seven-character plates get a dash after the third character, e.g. "ABC1234" becomes
        // "ABC-1234"; any other length is shown as is. If the plate is empty but the model is set,
        // the text starts with " - ".
        if(!Utils.StringEmpty(row.AsString("PLACA"))) {
            if(row.AsString("PLACA").length() == 7)
                veiculo = row.AsString("PLACA").substring(0, 3) + "-" + row.AsString("PLACA").substring(3, 7);
            else
                veiculo = row.AsString("PLACA");
        }
        if (!Utils.StringEmpty(row.AsString("DES_MODELO")))
            veiculo += " - " + row.AsString("DES_MODELO");

        String loja = row.AsString("NOME_FANTASIA") + " - " +
                row.AsString("BAIRRO") + " - " + row.AsString("CIDADE");

        // Produces "dd/MM/yyyy HH:mm - (weekday)" from DTA_AGENDAMENTO, with the weekday text
        // supplied by DataParaDiaSemanaString.
        String data = app.ut.dateToString(row.AsDateTime("DTA_AGENDAMENTO"), "dd/MM/yyyy HH:mm") + " - (" + app.ut.DataParaDiaSemanaString(row.AsDateTime("DTA_AGENDAMENTO")) + ")";

        String previsao = "";
        // The forecast stays an empty string when DTA_ENTREGA is empty, which blanks the label on
        // a recycled view.
        if (!Utils.StringEmpty(row.AsString("DTA_ENTREGA")))
            previsao = app.ut.dateToString(row.AsDateTime("DTA_ENTREGA"), "dd/MM/yyyy HH:mm");
        // The consultant photo arrives Base64-encoded and is decoded into a bitmap; the else
        // branch sets the default icon so a recycled view does not keep the previous row's photo.
        if (!Utils.StringEmpty(row.AsString("FOTO_VENDEDOR"))) {
            byte[] decodedString = Base64.decode(row.AsString("FOTO_VENDEDOR"), Base64.DEFAULT);
            Bitmap foto = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            BitmapDrawable background = new BitmapDrawable(getContext().getResources(), foto);
            viewHolder.imagem.setImageDrawable(background);
            viewHolder.imagem.setBorderWidth(app.ut.UnitDPtoInt(1));
            viewHolder.imagem.setBorderColor(getContext().getResources().getColor(R.color.colorWhite));
        } else {
            viewHolder.imagem.setImageResource(R.drawable.ic_camera_profile);
        }
        viewHolder.txtPrevisao.setText(previsao);
        viewHolder.txtVeiculo.setText(veiculo);
        viewHolder.txtConsultor.setText(row.AsString("NOME_VENDEDOR"));
        viewHolder.txtLoja.setText(loja);
        viewHolder.txtDataHora.setText(data);

        // All listeners are reassigned on every bind so that they capture the current row and
        // position rather than those of the item the view last showed.
        viewHolder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!app.ValidClick("parent"))
                    return;
                // Passes EMPRESA, REVENDA and CONTATO of the row and starts the screen from
                // appDMS's context, which must be an Activity for the cast to work.
                Intent intent = new Intent(app.ctx, actDadosAtendimento.class);
                intent.putExtra("TIPO_MODULO", appDMS.Modulo.ordinal());
                intent.putExtra("EMPRESA", row.AsInteger("EMPRESA"));
                intent.putExtra("REVENDA", row.AsInteger("REVENDA"));
                intent.putExtra("CONTATO", row.AsLong("CONTATO"));
                ((Activity)appDMS.ctx).startActivityForResult(intent, Constantes.DEMAIS_TELAS);
            }
        });
        viewHolder.lnLigar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(!app.ValidClick("lnligar"))
                    return;
                ERPDataTable.ERPDataRow rowItem = getItem(position);
                AbreRevendas(rowItem, true);
            }
        });
        viewHolder.lnChat.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(!app.ValidClick("lnchat"))
                    return;
                // Chat is not offered in the Geral module; the tap is ignored there.
                if (app.Modulo == Geral.TModuloApp.Geral)
                    return;
                ERPDataTable.ERPDataRow rowItem = getItem(position);
                AbreChat(rowItem);
            }
        });
        viewHolder.lnMapa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(!app.ValidClick("lnmapa"))
                    return;
                ERPDataTable.ERPDataRow rowItem = getItem(position);
                AbreRevendas(rowItem, false);
            }
        });
        // Return the completed view to render on screen
        return convertView;
    }

    /**
     * Looks up the local company record for the row, builds the chat message, and shows a
     * confirmation; nothing happens when no record matches.
     */
    private void AbreChat(ERPDataTable.ERPDataRow row) {
        SQLiteDatabase db = DataBase.getInstance(app.ctx, app.configApp.DominioLogin, app.Modulo).getWritableDatabase();
        DBLocalOperacoes operacoes = new DBLocalOperacoes(db);
        ERPDataTable dtGerEmpresa = operacoes.BuscaDados(app.ctx, "select * from GER_EMPRESA");
        // Both columns are filtered with STRING_LIKE against the row's EMPRESA and REVENDA values
        // before ApplyFilter fills FilteredRows.
        dtGerEmpresa.AddFilterParameter(new DataTableFilterParameter(DataTableFilterParameter.condicao.STRING_LIKE, "EMPRESA_DMS", row.AsString("EMPRESA")));
        dtGerEmpresa.AddFilterParameter(new DataTableFilterParameter(DataTableFilterParameter.condicao.STRING_LIKE, "REVENDA_DMS", row.AsString("REVENDA")));
        dtGerEmpresa.ApplyFilter();
        if (dtGerEmpresa.FilteredRows.size() == 0)
            return;
        // The first match's ID_ARQUIVO becomes the company id used when a new chat has to be
        // created.
        final int idEmpresa = dtGerEmpresa.FilteredRows.get(0).AsInteger("ID_ARQUIVO");
        // Example: EMPRESA 1, REVENDA 2 and plate "ABC1234" give "Agendamento na empresa 1.2 -
        // <date> - Consultor: <name> - Placa: ABC-1234".
        mensagemChat = "Agendamento na empresa " + row.AsString("EMPRESA") + "." + row.AsString("REVENDA") + " - ";
        mensagemChat += app.ut.dateToString(row.AsDateTime("DTA_AGENDAMENTO"), "dd/MM/yyyy HH:mm") + " - Consultor: " + row.AsString("NOME_VENDEDOR");
        if (!Utils.StringEmpty(row.AsString("PLACA"))){
            String placa = row.AsString("PLACA");
            if(row.AsString("PLACA").length() == 7)
                placa = row.AsString("PLACA").substring(0, 3) + "-" + row.AsString("PLACA").substring(3, 7);
            mensagemChat += " - Placa: " + placa;
        }
        TelaPergunta tela = new TelaPergunta(app, "Confirma abertura de chat para este agendamento?");
        tela.btnOklistener = new Constantes.OnBtnOk(){
            @Override
            public void onSelected(Object pObject, String pMensagem) {
                // A positive id from BuscaChatAndamento means a chat is already under way, so it
                // is opened directly and no new one is created.
                double idChat = app.BuscaChatAndamento(1, 0);
                if(idChat > 0){
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    // The chat screen is addressed by the package name resource plus a fixed class
                    // name, not by a class reference.
                    intent.setComponent(new ComponentName(app.ctx.getString(R.string.PACKAGE_NAME), "movi.concessionaria.chat.actChatConversa"));
                    intent.putExtra("ID_CHAT", idChat);
                    intent.putExtra("MENSAGEM", mensagemChat);
                    ((Activity)app.ctx).startActivityForResult(intent, Constantes.DEMAIS_TELAS);
                }
                else {
                    // No ongoing chat: the overlay is shown and ChatNovo runs off the main thread,
                    // with its outcome handled on the main looper.
                    progress.setVisibility(View.VISIBLE);
                    final Handler updateBarHandlerChat =new Handler(Looper.getMainLooper());
                    new Thread(new Runnable() {
                        public void run() {
                            // The new chat uses the subject "Dúvidas Agendamento", the matched
                            // company id and the DMS user's client id.
                            resultadoChat = app.ChatNovo(0, idEmpresa, "Dúvidas Agendamento", -1, 1,0, appDMS.Configuracoes.IdClienteUsuario, null, false);
                            updateBarHandlerChat.post(new Runnable() {
                                public void run() {
                                    // Skips UI work if the screen is finishing; the overlay is
                                    // then left as it is.
                                    if(app.ut.IsFinishing())
                                        return;
                                    progress.setVisibility(View.GONE);
                                    if (resultadoChat.Erro)
                                        app.ut.MensagemAviso(resultadoChat.MensagemErro);
                                    else {
                                        Intent intent = new Intent(Intent.ACTION_MAIN);
                                        intent.setComponent(new ComponentName(app.ctx.getString(R.string.PACKAGE_NAME), "movi.concessionaria.chat.actChatConversa"));
                                        intent.putExtra("ID_CHAT", resultadoChat.IdChat);
                                        intent.putExtra("MENSAGEM", mensagemChat);
                                        ((Activity)app.ctx).startActivityForResult(intent, Constantes.DEMAIS_TELAS);
                                    }
                                }
                            });
                        }
                    }).start();
                }
            }
        };
        tela.Show();
    }

    /**
     * Finds the local company record for the row as AbreChat does; ligar true opens the dialer,
     * false starts GPS navigation, and nothing happens if no record matches.
     */
    private void AbreRevendas(ERPDataTable.ERPDataRow row, boolean ligar) {
        SQLiteDatabase db = DataBase.getInstance(app.ctx, app.configApp.DominioLogin, app.Modulo).getWritableDatabase();
        DBLocalOperacoes operacoes = new DBLocalOperacoes(db);
        ERPDataTable dtGerEmpresa = operacoes.BuscaDados(app.ctx, "select * from GER_EMPRESA");
        dtGerEmpresa.AddFilterParameter(new DataTableFilterParameter(DataTableFilterParameter.condicao.STRING_LIKE, "EMPRESA_DMS", row.AsString("EMPRESA")));
        dtGerEmpresa.AddFilterParameter(new DataTableFilterParameter(DataTableFilterParameter.condicao.STRING_LIKE, "REVENDA_DMS", row.AsString("REVENDA")));
        dtGerEmpresa.ApplyFilter();
        if (dtGerEmpresa.FilteredRows.size() == 0)
            return;
        ERPDataTable.ERPDataRow row1 = dtGerEmpresa.FilteredRows.get(0);
        if (ligar) {
            // Dialing is attempted only when the device reports telephony as enabled; ACTION_DIAL
            // opens the dialer with the number filled in and does not place the call.
            if (app.ut.TelefoneHabilitado()) {
                // The number is TEL_RESIDENCIAL with its mask removed and a leading "0" added in
                // front of it.
                Uri number = Uri.parse("tel:0" + app.ut.RemoveMascara(row1.AsString("TEL_RESIDENCIAL")));
                Intent dial = new Intent(Intent.ACTION_DIAL, number);
                app.ctx.startActivity(dial);
            }
        } else {
            // The destination is the record's street address followed by its city name, joined
            // with a space.
            String endereco = row1.AsString("ENDERECO") + " " + row1.AsString("NOME_CIDADE");
            app.ut.NavegarGPS(endereco);
        }
    }

    // View lookup cache
    public static class ViewHolder {
        TextView txtDataHora;
        TextView txtVeiculo;
        TextView txtLoja;
        TextView txtPrevisao;
        TextView txtConsultor;
        LinearLayout lnLigar;
        LinearLayout lnMapa;
        LinearLayout lnChat;
        CircleImageView imagem;
        View parent;
    }

    /**
     * Implemented by the owning screen to reload its data.
     */
    public interface OnAtualizaListener {
        void onAtualiza();
    }
}
