/*
 * Loads one message on a background thread into the resultado field and builds the screen from it
 * on the main thread. The scroll area is hidden in onCreate and shown only at the end of
 * MostraMensagem, so a half-filled layout never appears during the load. The click listeners set
 * in MostraMensagem read resultado when tapped, not when they are created.
 */
package movi.componentes.correio;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import componentes.R;

import java.util.ArrayList;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.Utils;
import movi.componentes.classes.ExtendedActivity;
import movi.componentes.objetos.ImageSlider;
import movi.componentes.objetos.PanelTopo;
import movi.componentes.telas.Conteudo;

/**
 * Shows one message of the inbox (extras TIPO_MODULO and ID_MENSAGEM) through
 * Aplicacao.BuscaMensagem, which also records it in the local GER_MENSAGEM table: subject, sender
 * and time, the picture (a tap opens it full screen), the text in the message's own colours, and
 * the linked content when there is one. An error is shown and the screen closes.
 */
public class actMensagem extends ExtendedActivity {
    private Aplicacao app;
    private long idMensagem;
    private View progress;
    /**
     * Written on the background thread and read on the main thread only after the post, both by
     * MostraMensagem and by its click listeners.
     */
    private Geral.TBuscaMensagemResultado resultado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_mensagem);
        Bundle extras = getIntent().getExtras();
        app = new Aplicacao(this, Geral.TModuloApp.values()[extras.getInt("TIPO_MODULO")]);
        // Sent by actCorreio.AbrirMensagem from the ID column of the tapped row.
        idMensagem = extras.getLong("ID_MENSAGEM");

        PanelTopo topo = new PanelTopo(actMensagem.this, "Mensagem", app);
        topo.closeListener = new Constantes.OnBtnCancel() {
            @Override
            public void onSelected(Object obj, String texto) {
                finish();
            }
        };

        progress = findViewById(R.id.layProgressOverlay);
        // Kept invisible, not gone, until MostraMensagem has filled every field.
        findViewById(R.id.slMensagem).setVisibility(View.INVISIBLE);

        BuscaMensagem();
    }

    private void BuscaMensagem() {
        progress.setVisibility(View.VISIBLE);

        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                resultado = app.BuscaMensagem(idMensagem);
                handler.post(new Runnable() {
                    public void run() {
                        // A result arriving after the screen started finishing is dropped.
                        if (app.ut.IsFinishing()) return;
                        progress.setVisibility(View.GONE);

                        // On an error the dialog's OK closes the screen and nothing of the message
                        // is shown.
                        if (resultado.Erro) {
                            app.ut.MensagemAviso(resultado.MensagemErro, new Constantes.OnBtnOk() {
                                @Override
                                public void onSelected(Object selectedItem, String texto) {
                                    finish();
                                }
                            });
                            return;
                        }
                        MostraMensagem();
                    }
                });
            }
        }).start();
    }

    private void MostraMensagem() {
        View slMensagem = findViewById(R.id.slMensagem);
        TextView lblAssunto = findViewById(R.id.lblAssunto);
        TextView lblOrigem = findViewById(R.id.lblOrigem);
        TextView lblMensagem = findViewById(R.id.lblMensagem);
        ImageView imgMensagem = findViewById(R.id.imgMensagem);

        lblAssunto.setText(resultado.Assunto);
        // With NomeUsuarioOrigem "Vendas" and DtaHora "10:30" the line reads "Vendas - 10:30";
        // with no sender it is just "10:30", and the time string is shown as received.
        String origem = Utils.StringEmpty(resultado.NomeUsuarioOrigem) ? "" : resultado.NomeUsuarioOrigem;
        if (!Utils.StringEmpty(resultado.DtaHora)) {
            origem += (Utils.StringEmpty(origem) ? "" : " - ") + resultado.DtaHora;
        }
        lblOrigem.setText(origem);
        lblMensagem.setText(resultado.Mensagem);

        // CorFundo and CorTexto are "#RRGGBB" colours chosen by the sender; empty keeps the
        // layout's colours.
        if (!Utils.StringEmpty(resultado.CorFundo)) {
            // A value that Color.parseColor cannot read throws here.
            slMensagem.setBackgroundColor(Color.parseColor(resultado.CorFundo));
        }
        if (!Utils.StringEmpty(resultado.CorTexto)) {
            // One parsed colour is applied to all three labels.
            int cor = Color.parseColor(resultado.CorTexto);
            lblAssunto.setTextColor(cor);
            lblOrigem.setTextColor(cor);
            lblMensagem.setTextColor(cor);
        }

        // The picture stays hidden unless a URL came with the message; Glide loads it in the
        // background, tied to app.ctx.
        if (!Utils.StringEmpty(resultado.UrlImagem)) {
            imgMensagem.setVisibility(View.VISIBLE);
            Glide.with(app.ctx).load(resultado.UrlImagem).into(imgMensagem);
            imgMensagem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!app.ValidClick("imagem")) return;
                    ArrayList<String> urls = new ArrayList<>();
                    urls.add(resultado.UrlImagem);
                    // The slider gets a one-item list opened at index 0.
                    new ImageSlider(app, urls, 0, true).Show();
                }
            });
        }

        // Content sent along with the message is shown as is; without its items Conteudo fetches
        // it by IdConteudo.
        if (resultado.IdConteudo > 0) {
            View btnConteudo = findViewById(R.id.btnConteudo);
            btnConteudo.setVisibility(View.VISIBLE);
            btnConteudo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!app.ValidClick("conteudo")) return;
                    Geral.TBuscaConteudoResultado dados = resultado.DadosConteudo != null && resultado.DadosConteudo.Itens != null ? resultado.DadosConteudo : null;
                    new Conteudo(app, resultado.Assunto, resultado.IdConteudo, dados).Show();
                }
            });
        }

        // Revealed last, after all text, colours, picture and content button are set.
        slMensagem.setVisibility(View.VISIBLE);
    }
}
