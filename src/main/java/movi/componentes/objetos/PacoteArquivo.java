/*
 * Builds an overlay screen that shows the images attached to a package, lets the user add new ones
 * through a separate import activity, and lets them delete images or edit an observation when the
 * package is editable. The constructor inflates the layout and registers a broadcast receiver. It
 * then either loads an existing package on a background thread or, for an id of zero or less,
 * opens the import screen at once. Import results arrive through the receiver, which queues ids
 * while a load runs, starts the first load once a new package id comes back, or adds the image
 * directly. The caller must call Show to attach the view; RemoverTela unregisters the receiver,
 * reports the package id (or 0) and removes the view after a fade.
 */
package movi.componentes.objetos;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import componentes.R;

import java.util.ArrayList;
import java.util.HashMap;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.Utils;
import movi.componentes.inicializacao;

public class PacoteArquivo
{
    private Aplicacao app;
    private RelativeLayout gridParent;
    public View content;
    private View progress;
    private View slAnexos;
    private View llObservacao;
    private LinearLayout slImagens;
    private TextView lblObservacao;
    private ScrollView scroll;
    /**
     * Optional close callback; it receives the loaded package id, or 0 when no image is shown or
     * no package was loaded.
     */
    public Constantes.DataSelectedObject OnFecharTela;
    /**
     * Package to load; zero or less means a new package whose id is learned from the first import
     * broadcast.
     */
    private double idPacote;
    /**
     * Loaded package; stays null until the first load finishes, and its Editando flag gates
     * adding, deleting and annotating.
     */
    private Geral.TBuscaPacoteResultado resultado;
    /**
     * Holds the answer of an observation update so that a failed update does not overwrite
     * resultado.
     */
    private Geral.TBuscaPacoteResultado resultadoTemp;
    /**
     * Shown images keyed by the id concatenated to a string, e.g. 15.0 becomes "15.0"; lookups and
     * removals must build the key the same way.
     */
    private HashMap<String,ImageEdit> listaImagens = new HashMap<String,ImageEdit>();
    private boolean operacaook;
    /**
     * True while a load is in flight; broadcasts received meanwhile are queued in
     * arquivosPendentes instead of being added.
     */
    private boolean buscandoPacote = false;
    private ArrayList<Double> arquivosPendentes = new ArrayList<Double>();
    /**
     * Passed to the import activity as BROADCAST_NAME; the receiver listens on the app signature
     * followed by this suffix.
     */
    private String broadcastName = "broadcastPacoteArquivo";
    /**
     * Set by each broadcast so that the next layout change of slImagens scrolls to the bottom; it
     * is then cleared.
     */
    private boolean atualizarScroll = false;
    private boolean animando = true;

    public PacoteArquivo(Aplicacao app, RelativeLayout gridParent, double idPacote, boolean mostrarIntro) {
        this.app = app;
        this.gridParent = gridParent;
        this.idPacote = idPacote;

        // Registered before any load so that an import result arriving at any time is caught;
        // RemoveMessageReceiver undoes it.
        app.ctx.registerReceiver(mMessageReceiver, new IntentFilter(Aplicacao.getAppSignature(app.ctx) + broadcastName));

        app.ut.HideSoftKeyBoard();

        LayoutInflater li = ((Activity)app.ctx).getLayoutInflater();
        content = li.inflate(R.layout.lay_pacote_arquivo, null);

        if (mostrarIntro) {
            // Starts transparent so that Show can fade it in.
            content.setAlpha(0);

            // Focus is needed for the key listener to get the back key; only ACTION_UP closes the
            // screen, so the down and up events of one press do not close it twice.
            content.setFocusableInTouchMode(true);
            content.requestFocus();
            content.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View arg0, int keyCode, KeyEvent event) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (event.getAction() == KeyEvent.ACTION_UP) {
                                RemoverTela();
                                return true;
                            }
                            break;
                    }
                    return false;
                }
            });
        }

        slAnexos = content.findViewById(R.id.slAnexos);
        slImagens = content.findViewById(R.id.slImagens);
        scroll = content.findViewById(R.id.scroll);
        lblObservacao = content.findViewById(R.id.lblObservacao);
        llObservacao = content.findViewById(R.id.llobservacao);

        // The scroll waits for a layout pass because a new image only changes the height of
        // slImagens after layout; the flag is cleared on every layout change, even when nothing
        // scrolled.
        slImagens.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Atualizar Scroll
                if (atualizarScroll) {
                    scroll.smoothScrollTo(0, slImagens.getHeight());
                }
                atualizarScroll = false;
            }
        });

        // The top bar is looked up inside the inflated layout; tapping it closes this screen.
        PanelTopo pnltopo = new PanelTopo(content, "Galeria de Imagens", app);
        pnltopo.closeListener = new Constantes.OnBtnCancel() {
            @Override
            public void onSelected(Object sender, String s) {
                RemoverTela();
            }
        };

        progress = content.findViewById(R.id.layProgressOverlay);
        progress.setVisibility(View.GONE);

        content.findViewById(R.id.slImageAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PacoteArquivo.this.app.ValidClick("imageadd")) {
                    return;
                }

                Handle_addImageTapped();
            }
        });

        llObservacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PacoteArquivo.this.app.ValidClick("observacao")) {
                    return;
                }

                HandleObservacao();
            }
        });

        if (mostrarIntro) {
            pnltopo.content.setVisibility(View.VISIBLE);
        } else {
            pnltopo.content.setVisibility(View.GONE);
        }

        // Buscar Pacote
        if (idPacote > 0) {
            BuscaPacote();
        } else {
            // Ocultar Observação
            llObservacao.setVisibility(View.GONE);

            // Abrir direto o popup de inclusão de novo anexo
            Handle_addImageTapped();
        }
    }

    /**
     * Refuses only when a package is loaded and is not editable; with no package it sends 0 as
     * ID_PACOTE together with GERAR_PACOTE.
     */
    private void Handle_addImageTapped() {
        if (resultado != null)
            if (!resultado.Editando) {
                app.ut.MensagemAviso("Não é possível editar as informações.");
                return;
            }

        double idPacoteAtual = resultado != null ? resultado.IdPacote : 0;

        // Abrir tela nativa
        Intent intent = new Intent(app.ctx, actImportaImagem.class);
        intent.putExtra("TIPO_MODULO", app.Modulo.ordinal());
        intent.putExtra("TIPO_ARQUIVO", "D");
        intent.putExtra("ALTA_QUALIDADE", true);
        intent.putExtra("ABRIR_CAMERA", true);
        intent.putExtra("BROADCAST_NAME", broadcastName);
        intent.putExtra("ID_PACOTE", idPacoteAtual);
        intent.putExtra("TABELA", Geral.TEnviaArquivoTabela.NENHUMA.ordinal());
        intent.putExtra("COLUNA", Geral.TEnviaArquivoColuna.NENHUM.ordinal());
        intent.putExtra("GERAR_PACOTE", true);
        ((inicializacao) app.ctx.getApplicationContext()).setAppAtivo(true);
        app.ctx.startActivity(intent);
    }

    /**
     * Fetches the package off the main thread and applies the result on the main looper, skipping
     * the UI work when app.ut.IsFinishing is true. An error shows the server message; otherwise
     * the observation and every returned image are shown, followed by the queued ids.
     */
    private void BuscaPacote() {
        buscandoPacote = true;
        progress.setVisibility(View.VISIBLE);

        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                resultado = app.BuscaPacote("C", idPacote, "");

                handler.post(new Runnable() {
                    public void run() {
                        if (app.ut.IsFinishing()) {
                            return;
                        }

                        // Matar Progress
                        progress.setVisibility(View.GONE);
                        buscandoPacote = false;

                        if (resultado.Erro) {
                            app.ut.MensagemAviso(resultado.MensagemErro);
                        } else {
                            // Atualizar Observação
                            AtualizaObservacao();

                            // Atualizar Imagens
                            if (resultado.Arquivos != null) {
                                for (Geral.TBuscaPacoteResultadoItem item : resultado.Arquivos) {
                                    AddImagem(item.Id);
                                }
                            }

                            // Ids that arrived by broadcast during the fetch; containsKey skips
                            // those the server already returned, e.g. 15.0 present in both lists
                            // is added once.
                            for (Double idPendente : arquivosPendentes) {
                                if (!listaImagens.containsKey("" + idPendente)) {
                                    AddImagem(idPendente);
                                }
                            }
                        }
                        // Cleared after a failed load as well, so the queued ids are dropped in
                        // that case.
                        arquivosPendentes.clear();
                    }
                });

            }
        }).start();
    }

    /**
     * Shows the observation in white, or a gray placeholder that invites a tap only when editable;
     * the bottom add bar slAnexos is visible only when editable.
     */
    private void AtualizaObservacao() {
        // Exibir Controle
        llObservacao.setVisibility(View.VISIBLE);

        // Inserir texto do objeto
        if (!Utils.StringEmpty(resultado.Observacao)) {
            lblObservacao.setText(resultado.Observacao);
            lblObservacao.setTextColor(Color.WHITE);
        } else {
            if (resultado.Editando) {
                lblObservacao.setText("Toque para incluir uma observação");
            } else {
                lblObservacao.setText("");
            }

            lblObservacao.setTextColor(Color.LTGRAY);
        }

        // Exibir Ou Não Tarja Inferior
        if (resultado.Editando) {
            slAnexos.setVisibility(View.VISIBLE);
        } else {
            slAnexos.setVisibility(View.GONE);
        }
    }

    /**
     * Opens an input box prefilled with the current observation, with empty input allowed; does
     * nothing when the package is not editable.
     */
    private void HandleObservacao() {
        if (!resultado.Editando)
            return;

        Geral.TMobInputBox inputBox = new Geral.TMobInputBox();
        inputBox.Titulo = "Atualizar Descrição";
        inputBox.Mensagem = "Insira a observação desejada";
        inputBox.TipoString = true;
        inputBox.PermiteNulo = true;
        inputBox.TextoOriginal = resultado.Observacao;
        InputBox2 objinputbox = new InputBox2(app, inputBox);
        objinputbox.listener = new InputBox2.InputBoxOkListener() {
            @Override
            public void onBtnOk(String textostring, double textovalor) {
                HandleAtualizaOk(textostring);
            }
        };
        objinputbox.Show();
    }

    /**
     * Sends the new observation in the background; resultado.Observacao changes only after the
     * call reports no error, so a failed update leaves the shown text unchanged.
     */
    private void HandleAtualizaOk(final String observacao) {
        progress.setVisibility(View.VISIBLE);

        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                resultadoTemp = app.BuscaPacote("O", resultado.IdPacote, observacao);

                handler.post(new Runnable() {
                    public void run() {
                        if (app.ut.IsFinishing()) {
                            return;
                        }

                        // Matar Progress
                        progress.setVisibility(View.GONE);

                        if (resultadoTemp.Erro) {
                            app.ut.MensagemAviso(resultadoTemp.MensagemErro);
                        } else {
                            // Gravar Observacao
                            resultado.Observacao = observacao;

                            // Atualizar Observação
                            AtualizaObservacao();
                        }
                    }
                });

            }
        }).start();
    }

    /**
     * Builds the image URL from the id and the configured external folder and passes slImagens to
     * ImageEdit as the container. Its delete callback routes to HandleImagemApagada. It reads
     * resultado.Editando, so it is only called once a package is loaded.
     */
    private void AddImagem(double id) {
        String url = Utils.MontaUrl("" + id, app.Configuracoes.S3ExternalFolder, Geral.TMontaUrlTipo.DIVERSA, Geral.TTipoRecurso.IMAGEM);
        ImageEdit objImageEdit = new ImageEdit(app, url, id, slImagens, true, resultado.Editando);
        objImageEdit.listener = new ImageEdit.ImageDeleteListner() {
            @Override
            public void onDeletaImagem(double id) {
                HandleImagemApagada(id);
            }
        };
        listaImagens.put("" + id, objImageEdit);
    }

    /**
     * Deletes one image on the server in the background; the view and its map entry are removed
     * only when the call succeeds, otherwise app.getMensagemErro is shown.
     */
    private void HandleImagemApagada(final double idexc) {
        // Checar se está editando
        if (!resultado.Editando)
            return;

        // Excluir
        progress.setVisibility(View.VISIBLE);

        final Handler handler = new Handler(Looper.getMainLooper());
        // Reset before the thread starts so that a success from an earlier deletion is not read.
        operacaook = false;
        new Thread(new Runnable() {
            public void run() {
                operacaook = app.OperacaoImagem(new double[]{idexc}, "E");

                handler.post(new Runnable() {
                    public void run() {
                        if (app.ut.IsFinishing()) {
                            return;
                        }

                        // Matar Progress
                        progress.setVisibility(View.GONE);

                        if (!operacaook) {
                            app.ut.MensagemAviso(app.getMensagemErro());
                        } else {
                            // Buscar Arquivo
                            ImageEdit objImage = listaImagens.get("" + idexc);
                            View view = objImage.view;

                            // Remover View
                            slImagens.removeView(view);

                            // Remover Objeto
                            listaImagens.remove("" + idexc);
                        }
                    }
                });

            }
        }).start();
    }

    /**
     * Runs on the main thread for each import result. During a load the file id is queued; before
     * any package exists, the returned ID_PACOTE becomes idPacote and starts the first load;
     * otherwise the file is added at once. A missing extra reads as 0.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Atualizar Scroll
            atualizarScroll = true;

            // Get extra data included in the Intent
            Bundle bundle = intent.getExtras();

            // Checar se é o primeiro arquivo inserido
            if (buscandoPacote) {
                arquivosPendentes.add(bundle.getDouble("ID_ARQUIVO", 0));
            } else if (resultado == null) {
                idPacote = bundle.getDouble("ID_PACOTE", 0);
                BuscaPacote();
            } else {
                double id = bundle.getDouble("ID_ARQUIVO", 0);
                AddImagem(id);
            }
        }
    };

    /**
     * Swallows the exception unregisterReceiver throws when the receiver is not registered, so a
     * second call does nothing.
     */
    public void RemoveMessageReceiver() {
        try {
            app.ctx.unregisterReceiver(mMessageReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Unregisters first so that no import result arrives after closing. The callback gets the
     * package id only when an image is shown and a package is loaded; e.g. a new package whose
     * only image was deleted reports 0. The view leaves gridParent after a 100 ms fade.
     */
    private void RemoverTela() {
        // Remover Receiver
        RemoveMessageReceiver();

        if (OnFecharTela != null) {
            double id = 0;
            if (listaImagens.size() > 0 && resultado != null) {
                id = resultado.IdPacote;
            }
            OnFecharTela.onSelected(id, "");
        }

        content.animate().alpha(0).setDuration(100)
                .setListener(
                        new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);

                                gridParent.removeView(content);
                            }
                        }
                );
    }

    /**
     * Adds the overlay to fill gridParent and fades it to full opacity over 100 ms; animando turns
     * false when the fade ends.
     */
    public void Show() {
        /* addview */
        RelativeLayout.LayoutParams contentParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );

        gridParent.addView(content, contentParam);

        content.animate().alpha(1).setDuration(100)
                .setListener(
                        new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);

                                animando = false;
                            }
                        }
                );
    }
}
