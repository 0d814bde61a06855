/*
 * Shows a popup that lists each consultant returned by app.BuscaAgendamentosDMS for one date, with
 * the start times they have free, and reports a confirmed choice through OnHorarioSelecionado. The
 * constructor builds the view and immediately starts BuscarHorarios, which fetches on a worker
 * thread and posts the result back to the main looper. DesenhaHorarios then builds one block per
 * consultant and starts a second worker query for their photos. listaVendedores and listaImagens
 * are filled in the same order as Consultores, and the photo callback relies on that index
 * alignment. Show must run before RemoverTela, since only Show assigns popupWindow.
 */
package movi.componentes.agenda;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import componentes.R;

import java.util.ArrayList;
import java.util.Date;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.Utils;
import movi.componentes.bdutils.ERPDataTable;
import movi.componentes.classes.PopupFadeSpeed;
import movi.componentes.classes.StatusBarColorStack;
import movi.componentes.cliente.ImagemPerfil;
import movi.componentes.inicializacao;
import movi.componentes.objetos.ExtendedPopupWindow;
import movi.componentes.objetos.PanelTopo;
import movi.componentes.telas.TelaPergunta;

public class SelecaoHorarioVendedor
{
    /**
     * Receives the chosen TMobBlocoHorario, with an empty string as text, after the user confirms
     * a time; it must be assigned before any slot is confirmed.
     */
    public Constantes.DataSelectedObject OnHorarioSelecionado;

    /**
     * appDMS supplies the context, utilities and fonts for the views; app runs the schedule fetch,
     * the finishing check after it and the error message, and in Show gives the application
     * context.
     */
    private Aplicacao appDMS, app;
    private ExtendedPopupWindow popupWindow;
    /**
     * progress is the overlay shown while the schedule request runs; slContentDisp receives
     * consultants with free slots and slContentNaoDisp those without.
     */
    private View content, progress;
    private LinearLayout slContent, slContentDisp, slContentNaoDisp;

    private int idEmpresa, empresa, revenda;
    private Date dataSelecionada;
    /**
     * tempoServico and idFicha are only passed on, unchanged, to BuscaAgendamentosDMS.
     */
    private double tempoServico, idFicha;

    /**
     * Written on the worker thread and read only inside the main-looper post that follows that
     * assignment, and later by the photo callback.
     */
    private Geral.TMobBuscaAgendamentosResultado retornoAgendamentos;
    /**
     * Entry i holds the ImagemPerfil drawn for Consultores[i]; the photo callback sets images by
     * that index.
     */
    private ArrayList<ImagemPerfil> listaImagens = new ArrayList<>();
    /**
     * Entry i is the seller code of Consultores[i] as text; the list is joined into the IN clause
     * of the photo query.
     */
    private ArrayList<String> listaVendedores = new ArrayList<>();

    public SelecaoHorarioVendedor(Aplicacao app, Aplicacao appDMS, int idEmpresa, int empresa, int revenda, Date dataSelecionada, double tempoServico, double idFicha)
    {
        this.app = app;
        this.appDMS = appDMS;
        this.idEmpresa = idEmpresa;
        this.empresa = empresa;
        this.revenda = revenda;
        this.dataSelecionada = dataSelecionada;
        this.tempoServico = tempoServico;
        this.idFicha = idFicha;

        // The context must be an Activity, because the inflater is taken from it.
        LayoutInflater inflater = ((Activity)this.appDMS.ctx).getLayoutInflater();

        content = inflater.inflate(R.layout.lay_selecao_horario_vendedor, null, false);
        // Focus is taken so the key listener below receives the back key.
        content.setFocusableInTouchMode(true);
        content.requestFocus();
        content.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Acting only on ACTION_UP closes once per back press instead of on both the down
                // and the up event.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
                {
                    RemoverTela();
                    return true;
                }
                return false;
            }
        });

        PanelTopo topo = new PanelTopo(content, "Seleção de Horário", this.appDMS);
        // The header's close button closes the popup the same way as the back key.
        topo.closeListener = new Constantes.OnBtnCancel()
        {
            @Override
            public void onSelected(Object Id, String text)
            {
                RemoverTela();
            }
        };

        progress = content.findViewById(R.id.layProgressOverlay);
        progress.setVisibility(View.GONE);

        TextView lblData = content.findViewById(R.id.lblData);
        // The header reads day/month, a dash and the uppercased weekday; for example, 5 March
        // gives "05/03 - " followed by the weekday name.
        lblData.setText(this.appDMS.ut.dateToString(this.dataSelecionada, "dd/MM") + " - " + this.appDMS.ut.DataParaDiaSemanaString(this.dataSelecionada).toUpperCase());

        slContent = content.findViewById(R.id.slContent);
        slContentDisp = content.findViewById(R.id.slContentDisp);
        slContentNaoDisp = content.findViewById(R.id.slContentNaoDisp);

        // The fetch starts here, before Show, so the request may still be running or may already
        // be finished when the popup appears.
        BuscarHorarios();
    }

    /**
     * Wraps the prepared content in an ExtendedPopupWindow with the application's status colour;
     * this is the only place popupWindow is assigned.
     */
    public void Show()
    {
        appDMS.ut.HideSoftKeyBoard();

        inicializacao initApplication = (inicializacao) app.ctx.getApplicationContext();
        this.popupWindow = new ExtendedPopupWindow(appDMS.ctx, appDMS.ut, content,
                StatusBarColorStack.DefaultTheme, initApplication.getStatusColor(),
                false, PopupFadeSpeed.Fade200, "SelecaoHorarioVendedor", null);
    }

    /**
     * Closes the popup; it is reached from the back key, the header close button and a failed
     * fetch.
     */
    public void RemoverTela()
    {
        this.popupWindow.Dismiss();
    }

    private void BuscarHorarios()
    {
        // The overlay stays visible until the result is posted back to the main thread.
        progress.setVisibility(View.VISIBLE);

        android.os.Handler screenHandler = new android.os.Handler(Looper.getMainLooper());
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // This blocking request runs off the main thread, and its result is stored in
                // retornoAgendamentos for the post below.
                retornoAgendamentos = app.BuscaAgendamentosDMS(idEmpresa, empresa, revenda, dataSelecionada, tempoServico, true, idFicha, false);

                screenHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // If the screen is finishing, the result is dropped and no views are
                        // touched.
                        if (app.ut.IsFinishing())
                            return;

                        progress.setVisibility(View.GONE);

                        // On error the message is shown and the popup is closed without drawing
                        // anything.
                        if (retornoAgendamentos.Erro)
                        {
                            app.ut.MensagemAviso(retornoAgendamentos.MensagemErro);
                            RemoverTela();
                        }
                        else
                        {
                            DesenhaHorarios();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Builds one vertical block per consultant: a photo placeholder, the name, then either a
     * warning row or a horizontally scrolling row of time buttons. When Consultores is null
     * nothing is drawn, and when it is empty no photo query runs.
     */
    private void DesenhaHorarios()
    {
        // Spacings are converted from dp once and reused for every block.
        int padding5 = appDMS.ut.UnitDPtoInt(5);
        int padding7 = appDMS.ut.UnitDPtoInt(7);
        int padding10 = appDMS.ut.UnitDPtoInt(10);
        int padding20 = appDMS.ut.UnitDPtoInt(20);
        int imageSize = appDMS.ut.UnitDPtoInt(24);
        int minWidthButton = appDMS.ut.UnitDPtoInt(30);

        if (this.retornoAgendamentos.Consultores != null)
        {
            for (Geral.TMobItemConsultor vendedor : this.retornoAgendamentos.Consultores)
            {
                LinearLayout slVendedor = new LinearLayout(appDMS.ctx);
                slVendedor.setOrientation(LinearLayout.VERTICAL);

                LinearLayout.LayoutParams slParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                slParams.setMargins(0, 0, 0, padding7);

                // Appended in loop order, so index i here matches Consultores[i] when the photo
                // callback runs.
                listaVendedores.add(vendedor.Vendedor + "");
                // Starts as a placeholder with no image; the photo callback later replaces it by
                // index.
                ImagemPerfil foto = new ImagemPerfil(appDMS, "", 0, 80, true);
                LinearLayout.LayoutParams plp = (LinearLayout.LayoutParams) foto.content.getLayoutParams();
                plp.gravity = Gravity.CENTER_HORIZONTAL;
                plp.setMargins(0, padding10, 0, 0);
                slVendedor.addView(foto.content);
                listaImagens.add(foto);

                String nomeConsultor = vendedor.Nome;

                TextView lblConsultor = new TextView(appDMS.ctx);
                lblConsultor.setText(nomeConsultor);
                lblConsultor.setTextColor(Color.WHITE);
                appDMS.FonteBold(lblConsultor, 16);
                lblConsultor.setGravity(Gravity.CENTER);
                lblConsultor.setMaxLines(2);
                // Long names wrap to at most two lines and are cut with an ellipsis.
                lblConsultor.setEllipsize(TextUtils.TruncateAt.END);
                LinearLayout.LayoutParams lblLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lblLP.gravity = Gravity.CENTER_HORIZONTAL;
                lblLP.setMargins(padding10, padding5, padding10, 0);
                slVendedor.addView(lblConsultor, lblLP);

                boolean temDisponibilidade = false;

                // A null or empty slot list counts as no availability, and the block goes to
                // slContentNaoDisp.
                if (vendedor.HorariosDisponivel == null || vendedor.HorariosDisponivel.length <= 0)
                {
                    plp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    plp.gravity = Gravity.CENTER_HORIZONTAL;
                    plp.setMargins(0, 0, 0, padding10);

                    LinearLayout slNaoDisponivel = new LinearLayout(appDMS.ctx);
                    slNaoDisponivel.setOrientation(LinearLayout.HORIZONTAL);

                    LinearLayout.LayoutParams ivParam = new LinearLayout.LayoutParams(imageSize, imageSize);
                    // The gap between the icon and the text is the converted 7 dp spacing minus
                    // the converted 5 dp spacing.
                    ivParam.setMargins(0, 0, padding7 - padding5, 0);
                    ivParam.gravity = Gravity.CENTER_VERTICAL;

                    ImageView ivAlerta = new ImageView(appDMS.ctx);
                    ivAlerta.setImageResource(R.drawable.ic_warning);

                    slNaoDisponivel.addView(ivAlerta, ivParam);

                    TextView lblSemDisponibilidade = new TextView(appDMS.ctx);
                    lblSemDisponibilidade.setText("Sem disponibilidade de horário");
                    appDMS.FonteNormal(lblSemDisponibilidade, 18);
                    lblSemDisponibilidade.setTextColor(Color.parseColor("#f1d2cc"));
                    lblSemDisponibilidade.setGravity(Gravity.CENTER_VERTICAL);
                    slNaoDisponivel.addView(lblSemDisponibilidade);

                    slVendedor.addView(slNaoDisponivel, plp);
                }
                else
                {
                    temDisponibilidade = true;

                    plp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    plp.gravity = Gravity.CENTER_HORIZONTAL;

                    LinearLayout slHorarios = new LinearLayout(appDMS.ctx);
                    slHorarios.setOrientation(LinearLayout.HORIZONTAL);
                    slHorarios.setPadding(padding10, padding10, padding10, padding10);

                    // The scroll view lets any number of slots fit without wrapping, and its bar
                    // is hidden.
                    HorizontalScrollView scrollHorarios = new HorizontalScrollView(appDMS.ctx);
                    scrollHorarios.setHorizontalScrollBarEnabled(false);
                    scrollHorarios.addView(slHorarios);

                    int qtdeBtns = 0;
                    for (final Geral.TMobBlocoHorario horario : vendedor.HorariosDisponivel)
                    {
                        qtdeBtns++;
                        // Each slot is stamped with the consultant's seller code, department and
                        // external code, so the block handed to OnHorarioSelecionado identifies
                        // its consultant. These writes change the objects held in
                        // retornoAgendamentos.
                        horario.CodigoCliente = vendedor.Vendedor;
                        horario.Contato = vendedor.Departamento;
                        horario.Index = vendedor.CodigoExterno;

                        Button btnHora = new Button(appDMS.ctx);
                        // Shows the first five characters of HoraIni, so "08:30:00" becomes
                        // "08:30"; a value shorter than five characters throws
                        // StringIndexOutOfBoundsException.
                        btnHora.setText(horario.HoraIni.substring(0, 5));
                        appDMS.FonteBold(btnHora, 18);
                        btnHora.setTextColor(appDMS.ctx.getResources().getColor(R.color.botao_acao_text_color));
                        btnHora.setBackgroundResource(R.drawable.botao_acao);
                        btnHora.setPadding(minWidthButton, padding20, minWidthButton, padding20);
                        // The slot travels on the button tag and is read back from the clicked
                        // view.
                        btnHora.setTag(horario);
                        btnHora.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // All slot buttons share one ValidClick key, and clicks it rejects
                                // are ignored.
                                if (!appDMS.ValidClick("horarioclick"))
                                    return;

                                final Geral.TMobBlocoHorario horaSel = (Geral.TMobBlocoHorario) v.getTag();

                                // Only the OK listener of the question dialog reports the slot, so
                                // nothing is reported without confirmation.
                                TelaPergunta telaPergunta = new TelaPergunta(appDMS, "Confirma o agendamento para as " + horaSel.HoraIni.substring(0, 5) + "h?");
                                telaPergunta.btnOklistener = new Constantes.OnBtnOk()
                                {
                                    @Override
                                    public void onSelected(Object Id, String text)
                                    {
                                        OnHorarioSelecionado.onSelected(horaSel, "");
                                    }
                                };
                                telaPergunta.Show();
                            }
                        });

                        LinearLayout.LayoutParams btnParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // Every button except the last gets a right margin: with three slots,
                        // counts 1 and 2 are below 3 and get padding10, and the third does not.
                        if (qtdeBtns < vendedor.HorariosDisponivel.length)
                            btnParam.setMargins(0, 0, padding10, 0);

                        slHorarios.addView(btnHora, btnParam);
                    }

                    LinearLayout.LayoutParams sParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    sParam.gravity = Gravity.CENTER_HORIZONTAL;

                    slVendedor.addView(scrollHorarios, sParam);
                }

                // The container depends only on whether the consultant has any slot.
                if (temDisponibilidade)
                {
                    slContentDisp.addView(slVendedor, slParams);
                }
                else
                {
                    slContentNaoDisp.addView(slVendedor, slParams);
                }
            }

            // Photos load only when there is at least one consultant, on a separate worker thread
            // after all blocks are drawn.
            if (this.retornoAgendamentos.Consultores.length > 0)
            {
                final ERPDataTable dtFotosVendedores = new ERPDataTable(appDMS.ctx, appDMS.Modulo);
                android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Limits rows to this screen's empresa and revenda and to the collected
                        // seller codes joined by commas; for example, codes 12 and 40 give
                        // "VENDEDOR in (12,40)".
                        String sql = "select EMPRESA, REVENDA, VENDEDOR, FOTO_VENDEDOR " +
                                "  from FAT_VENDEDOR " +
                                " where EMPRESA = " + empresa +
                                "   and REVENDA = " + revenda +
                                "   and VENDEDOR in (" + TextUtils.join(",", listaVendedores) + ")";

                        // Fills dtFotosVendedores on this worker thread before the post below
                        // reads it.
                        appDMS.BuscaDados(new String[]{sql}, new ERPDataTable[]{dtFotosVendedores}, null, null);

                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (appDMS.ut.IsFinishing())
                                    return;

                                // When no rows come back, every placeholder is left as it was
                                // created.
                                if (dtFotosVendedores.Count() > 0)
                                {
                                    int seqVendedor = -1;
                                    // seqVendedor advances in the same order in which listaImagens
                                    // was filled, so it selects this consultant's image.
                                    for(Geral.TMobItemConsultor vendedor : retornoAgendamentos.Consultores)
                                    {
                                        seqVendedor++;

                                        boolean vendedorOK = false;
                                        for(ERPDataTable.ERPDataRow row : dtFotosVendedores.Rows)
                                        {
                                            // A row matches only when its EMPRESA, REVENDA and
                                            // VENDEDOR equal the consultant's Empresa, Revenda and
                                            // Vendedor.
                                            if (row.AsInteger("EMPRESA") != vendedor.Empresa)
                                                continue;
                                            if (row.AsInteger("REVENDA") != vendedor.Revenda)
                                                continue;
                                            if (row.AsInteger("VENDEDOR") != vendedor.Vendedor)
                                                continue;

                                            // A matching row with an empty photo does not end the
                                            // search; later rows are still checked.
                                            if (!Utils.StringEmpty(row.AsString("FOTO_VENDEDOR")))
                                            {
                                                // The stored photo is Base64 text, decoded first
                                                // into bytes and then into a Bitmap.
                                                byte[] decodedString = Base64.decode(row.AsString("FOTO_VENDEDOR"), Base64.DEFAULT);
                                                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                                                BitmapDrawable bd = new BitmapDrawable(appDMS.ctx.getResources(), decodedByte);

                                                listaImagens.get(seqVendedor).image.setImageDrawable(bd);

                                                vendedorOK = true;
                                                break;
                                            }
                                        }
                                        // Consultants with no matching row, or only rows with
                                        // empty photos, get the ic_user_2 drawable.
                                        if (!vendedorOK)
                                        {
                                            listaImagens.get(seqVendedor).image.setImageResource(R.drawable.ic_user_2);
                                        }
                                    }
                                }
                            }
                        });
                    }
                }).start();
            }
        }
    }
}
