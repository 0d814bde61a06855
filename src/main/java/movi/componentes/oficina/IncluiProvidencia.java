/*
 * Builds a full-screen popup for creating a providência. The constructor inflates the layout,
 * loads from the local database the types whose TIPOS_ORIGEM contains the given origin, and
 * renders one tappable row per type. Tapping a row selects it. The first press of the save button
 * shows the description and image panel, and the second sends the record on a background thread
 * and passes the result to OnProvidenciaCriada. Images are added through actImportaImagem, whose
 * results arrive by broadcast. Callers construct the object, set both public callbacks, then call
 * Show, because closing dismisses the popup created there and invokes both callbacks without null
 * checks.
 */
package movi.componentes.oficina;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import componentes.R;

import java.util.ArrayList;
import java.util.HashMap;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.Utils;
import movi.componentes.bdconcessionaria.DataBase;
import movi.componentes.bdutils.DBLocalOperacoes;
import movi.componentes.bdutils.ERPDataTable;
import movi.componentes.classes.PopupFadeSpeed;
import movi.componentes.classes.StatusBarColorStack;
import movi.componentes.inicializacao;
import movi.componentes.objetos.ExtendedImageButton;
import movi.componentes.objetos.ExtendedPopupWindow;
import movi.componentes.objetos.ImageEdit;
import movi.componentes.objetos.PanelTopo;
import movi.componentes.objetos.actImportaImagem;

public class IncluiProvidencia {

    private View content;
    private ExtendedPopupWindow popupWindow;
    private ScrollView     scrollTipos;
    private LinearLayout   slTipos;
    /**
     * Layouts and labels are appended in the same loop that walks the table rows, so index i
     * refers to the same type in listaLayouts, listaLabels and dtProvidenciaTipo.
     */
    private ArrayList<LinearLayout> listaLayouts = new ArrayList<>();
    private ArrayList<TextView>     listaLabels = new ArrayList<>();
    private View progress;
    private HorizontalScrollView scrollImagens;
    private LinearLayout      slImagens;
    private EditText          edtDescricao;
    private EditText          edtDescricaoInterna;
    private PanelTopo         pnlTopo;
    private View              slDados;
    private ExtendedImageButton btnGravar;
    private Aplicacao app;

    private int empresa;
    private int revenda;
    private long contato;

    private ERPDataTable dtProvidenciaTipo;
    /**
     * Index of the chosen type in those three lists, or -1 when none is chosen. At -1 the save
     * button is grey and handle_gravarClicked refuses to continue.
     */
    private int posTipoSelecionado = -1;

    public Constantes.DataSelectedObject OnProvidenciaCriada;
    public Constantes.OnBtnOk OnTelaFechada;

    private Geral.TBuscaDadosAtendimentoResultado resultado;

    /**
     * Package id reported by the image import. It stays 0 until the first image arrives, and its
     * current value is sent with the next import request and with the saved record.
     */
    private double idPacote = 0;
    /**
     * Keyed by the file id written as the text of a double. For example, id 15 becomes "15.0",
     * which is the same text HandleImagemApagada builds, so deletes find their entry.
     */
    private HashMap<String, ImageEdit> listaImagens = new HashMap<>();
    /**
     * Set when an image arrives so the next layout pass of slImagens scrolls to the end. The
     * layout listener clears it after that pass.
     */
    private boolean atualizarScroll = false;

    /**
     * Suffix of the broadcast action. The receiver listens on the app signature plus this name,
     * and the same name is handed to actImportaImagem as BROADCAST_NAME.
     */
    private String broadcastName = "broadcastIncluiProvidencia";

    /**
     * Handles an imported image: it records the package id, builds the image control in slImagens
     * from the file id, and routes that control's delete action to HandleImagemApagada.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            atualizarScroll = true;
            Bundle bundle = intent.getExtras();
            idPacote = bundle.getDouble("ID_PACOTE", 0);
            String imagemUrl = Utils.MontaUrl("" + bundle.getDouble("ID_ARQUIVO", 0), app.Configuracoes.S3ExternalFolder, Geral.TMontaUrlTipo.DIVERSA, Geral.TTipoRecurso.IMAGEM);
            ImageEdit imgEdit = new ImageEdit(app, imagemUrl, bundle.getDouble("ID_ARQUIVO", 0), slImagens, false, true);
            imgEdit.listener = new ImageEdit.ImageDeleteListner() {
                @Override
                public void onDeletaImagem(double idArquivo) {
                    HandleImagemApagada(idArquivo);
                }
            };
            listaImagens.put("" + bundle.getDouble("ID_ARQUIVO", 0), imgEdit);
        }
    };

    /**
     * Registers the image receiver, wires the views and builds the type list. The origem value is
     * matched as a substring of TIPOS_ORIGEM.
     */
    public IncluiProvidencia(Aplicacao appx, String origem, int empresax, int revendax, long contatox){
        app = appx;
        empresa = empresax;
        revenda = revendax;
        contato = contatox;

        // Shared by the root view and both text fields, so releasing the back key anywhere steps
        // back or closes, the same way as the close button.
        View.OnKeyListener onKeyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == android.view.KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    RemoverTela(false);
                    return true;
                }
                return false;
            }
        };

        // Stays registered until RemoveMessageReceiver, which RemoverTela calls only on a full
        // close.
        app.ctx.registerReceiver(mMessageReceiver, new IntentFilter(Aplicacao.getAppSignature(app.ctx) + broadcastName));

        content = ((Activity)app.ctx).getLayoutInflater().inflate(R.layout.lay_inclui_providencia, null, false);
        // Giving the root view focus lets it receive the back key through onKeyListener.
        content.setFocusableInTouchMode(true);
        content.requestFocus();
        content.setOnKeyListener(onKeyListener);


        slTipos = content.findViewById(R.id.slTipos);
        scrollTipos = content.findViewById(R.id.scrollTipos);
        progress = content.findViewById(R.id.layProgressOverlay);

        scrollImagens = content.findViewById(R.id.scrollImagens);
        slImagens = content.findViewById(R.id.slImagens);
        // Scrolling waits for a layout pass because the new image's width is only known after
        // layout. Scrolling to the full width of slImagens lands at its right end.
        slImagens.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (atualizarScroll) {
                    scrollImagens.smoothScrollTo(slImagens.getWidth(), 0);
                }
                atualizarScroll = false;
            }
        });


        edtDescricao = content.findViewById(R.id.edtDescricao);
        edtDescricao.setOnKeyListener(onKeyListener);
        edtDescricaoInterna = content.findViewById(R.id.edtDescricaoInterna);
        edtDescricaoInterna.setOnKeyListener(onKeyListener);

        pnlTopo = new PanelTopo(content, "Incluir Providência", app);
        pnlTopo.closeListener = new Constantes.OnBtnCancel() {
            @Override
            public void onSelected(Object obj, String tag) {
                RemoverTela(false);
            }
        };

        SQLiteDatabase db = DataBase.getInstance(app.ctx, app.configApp.DominioLogin, app.Modulo).getWritableDatabase();
        DBLocalOperacoes dbOperacoes = new DBLocalOperacoes(db);
        // Types come back ordered by ORDEM, and that order becomes the index stored in each row's
        // tag.
        String sql = "select * from ATE_PROVIDENCIA_TIPO  where TIPOS_ORIGEM like '%" + origem + "%' order by ORDEM " ;
        dtProvidenciaTipo = dbOperacoes.BuscaDados(app.ctx, sql);
        slTipos.removeAllViews();
        // With no types, the constructor warns and returns before the save button, the clear
        // buttons, the details panel and the image button are wired.
        if (dtProvidenciaTipo.Count() ==0) {
            app.ut.MensagemAviso("Não foi possível carregar os tipos de providência.");
            return;
        }

        int index = -1;
        for (ERPDataTable.ERPDataRow row : dtProvidenciaTipo.Rows) {
            index++;
            LinearLayout layPrincipal = new LinearLayout(app.ctx);
            layPrincipal.setPadding(app.ut.UnitDPtoInt(15),app.ut.UnitDPtoInt(15),app.ut.UnitDPtoInt(15),app.ut.UnitDPtoInt(15));
            // The tag holds the row's position, which the click handler copies into
            // posTipoSelecionado before repainting.
            layPrincipal.setTag(index);
            layPrincipal.setBackgroundColor(Color.BLACK);
            listaLayouts.add(layPrincipal);

            layPrincipal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LinearLayout layClicked = (LinearLayout) v;
                    posTipoSelecionado = (Integer) layClicked.getTag();
                    AtualizaCores();
                }
            });

            TextView lblTipo = new TextView(app.ctx);
            lblTipo.setText(row.AsString("DESCRICAO"));
            lblTipo.setTextColor(Color.WHITE);
            app.FonteBold(lblTipo, 18);
            listaLabels.add(lblTipo);
            layPrincipal.addView(lblTipo);

            slTipos.addView(layPrincipal, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        btnGravar = content.findViewById(R.id.btnGravar);
        btnGravar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("btngravar")) return;
                handle_gravarClicked();
            }
        });

        content.findViewById(R.id.slCancelDescricao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtDescricao.setText("");
            }
        });
        content.findViewById(R.id.slCancelDescricaoInterna).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtDescricaoInterna.setText("");
            }
        });

        // The details panel starts hidden. Its visibility is what separates the choose-type step
        // from the fill-in step in handle_gravarClicked and RemoverTela.
        slDados = content.findViewById(R.id.slDados);
        slDados.setVisibility(View.GONE);

        content.findViewById(R.id.slImageAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("slImageAdd")) return;
                handle_addimagem();
            }
        });

        AtualizaCores();

    }

    /**
     * Opens the image import activity with the camera. It passes the broadcast name to report back
     * on, the current idPacote, and GERAR_PACOTE set to true.
     */
    private void handle_addimagem() {
        Intent i = new Intent(app.ctx, actImportaImagem.class);
        i.putExtra("TIPO_MODULO", app.Modulo.ordinal());
        i.putExtra("TIPO_ARQUIVO",  "D");
        i.putExtra("ALTA_QUALIDADE", true);
        i.putExtra("ABRIR_CAMERA", true);
        i.putExtra("BROADCAST_NAME", broadcastName);
        i.putExtra("ID_PACOTE", idPacote);
        i.putExtra("TABELA", Geral.TEnviaArquivoTabela.NENHUMA.ordinal());
        i.putExtra("COLUNA",Geral.TEnviaArquivoColuna.NENHUM.ordinal());
        i.putExtra("GERAR_PACOTE",true);

        inicializacao appInit = (inicializacao) app.ctx.getApplicationContext();
        appInit.setAppAtivo(true);
        app.ctx.startActivity(i);
    }

    /**
     * Exceptions are swallowed, so a call made when the receiver is not registered, or a second
     * call, does not throw.
     */
    public void RemoveMessageReceiver() {
        try {
            app.ctx.unregisterReceiver(mMessageReceiver);
        } catch (Exception ex) {}
    }

    /**
     * Written by the worker thread and read in the runnable it posts to the main thread.
     * HandleImagemApagada resets it before each delete.
     */
    private boolean operacaook = false;
    /**
     * Deletes the image remotely with operation "E" off the main thread. On success it removes the
     * image's view from slImagens and its entry from listaImagens; on failure the image stays and
     * the app's error message is shown.
     */
    private void HandleImagemApagada(final double idArquivo) {
        progress.setVisibility(View.VISIBLE);
        operacaook = false;
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                operacaook = app.OperacaoImagem(new double[]{idArquivo}, "E");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skips all UI work if the activity is already finishing when the result
                        // arrives.
                        if (app.ut.IsFinishing()) return;
                        progress.setVisibility(View.GONE);
                        if (!operacaook) {
                            app.ut.MensagemAviso(app.getMensagemErro());
                        } else {
                            ImageEdit imgControl = listaImagens.get("" + idArquivo);
                            View viewImg = imgControl.view;
                            slImagens.removeView(viewImg);
                            listaImagens.remove("" + idArquivo);
                        }
                    }
                });
            }
        }).start();
    }


    /**
     * Works in two presses. With a type chosen and the panel hidden, it fades the panel in, puts
     * the type's label in the title and renames the button. With the panel showing, it saves.
     */
    private void handle_gravarClicked() {
        if (posTipoSelecionado < 0) {
            app.ut.MensagemAviso("Selecione um tipo para continuar.");
            return;
        }
        if (slDados.getVisibility() == View.GONE) {
            slDados.setAlpha(0);
            slDados.setVisibility(View.VISIBLE);
            slDados.animate().alpha(1).setDuration(250);
            pnlTopo.lblTitulo.setText(listaLabels.get(posTipoSelecionado).getText());

            btnGravar.setText("Gravar");
            return;
        }

        progress.setVisibility(View.VISIBLE);
        final Handler handlerBusca = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {

                Geral.TOperacaoProvidencia operacao = new Geral.TOperacaoProvidencia();
                operacao.TipoOperacao = "I";
                operacao.FormaContato = 3;
                // The internal text field feeds Descricao and edtDescricao feeds
                // ObservacaoPublica.
                operacao.Descricao = edtDescricaoInterna.getText().toString();
                operacao.ObservacaoPublica = edtDescricao.getText().toString();
                // The cast truncates the double id to a long. When no image was added it is 0.
                operacao.IdArquivoPacote = (long)idPacote;
                // The selected index picks the matching row of dtProvidenciaTipo, and that row
                // supplies the type ID.
                operacao.IdTipoProvidencia = dtProvidenciaTipo.get(posTipoSelecionado).AsInteger("ID");
                // Kept in a field so the posted runnable on the main thread can read it.
                resultado = app.BuscaDadosAtendimento(0, empresa, revenda, contato, 0, 0, true, true, false, operacao);

                handlerBusca.post(new Runnable() {
                    @Override
                    public void run() {
                        if (app.ut.IsFinishing()) return;
                        progress.setVisibility(View.GONE);
                        // On error the screen stays open with the typed data, so the user can
                        // retry.
                        if (resultado.Erro) {
                            app.ut.MensagemAviso(resultado.MensagemErro);
                            return;
                        }

                        // Passing true skips the step-back branch. The screen closes
                        // (unregistering the receiver and dismissing the popup) before the result
                        // is reported.
                        RemoverTela(true);
                        OnProvidenciaCriada.onSelected(resultado,"");
                    }
                });
            }
        }).start();
    }

    /**
     * Paints the selected row white with black text and every other row black with white text. The
     * save button is green only while a type is selected.
     */
    private void AtualizaCores() {
        if (posTipoSelecionado >= 0) {
            btnGravar.setColorsList("#2d8d41");
        } else {
            btnGravar.setColorsList("#b2b2b2");
        }

        for (int i=0; i<listaLayouts.size(); i++) {

            if (i == posTipoSelecionado) {
                listaLayouts.get(i).setBackgroundColor(Color.WHITE);
               listaLabels.get(i).setTextColor(Color.BLACK);
            } else {
                listaLayouts.get(i).setBackgroundColor(Color.BLACK);
                listaLabels.get(i).setTextColor(Color.WHITE);
            }
        }
    }

    /**
     * With fechar false and the details panel showing, it only returns to the type list, clearing
     * the selection, scroll position, title, button text and keyboard. Otherwise it unregisters
     * the receiver, dismisses the popup and calls OnTelaFechada.
     */
    public void RemoverTela(boolean fechar) {
        // slDados is still null when the constructor returned early for lack of types, so such a
        // call goes straight to the full close.
        if (!fechar && slDados != null && slDados.getVisibility() == View.VISIBLE) {
            posTipoSelecionado = -1;
            AtualizaCores();
            scrollTipos.scrollTo(0,0);
            pnlTopo.lblTitulo.setText("Incluir Providência");
            slDados.setVisibility(View.GONE);
            btnGravar.setText("Continuar");
            app.ut.HideKeyboardFromView(edtDescricao);
            app.ut.HideKeyboardFromView(edtDescricaoInterna);
            return;
        }

        RemoveMessageReceiver();
        popupWindow.Dismiss();
        OnTelaFechada.onSelected(null,"");

    }

    /**
     * Builds the popup around the inflated content. RemoverTela depends on popupWindow being
     * assigned here.
     */
    public void Show() {
        inicializacao appInit = (inicializacao) app.ctx.getApplicationContext();
        popupWindow = new ExtendedPopupWindow(app.ctx, app.ut, content,
                StatusBarColorStack.DefaultTheme, appInit.getStatusColor(), false, PopupFadeSpeed.Fade200, "IncluiProvidencia", null);
    }

}
