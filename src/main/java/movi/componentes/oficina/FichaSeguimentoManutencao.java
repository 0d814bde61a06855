/*
 * Shows a full-screen vehicle form inside a host RelativeLayout, either to edit the vehicle whose
 * chassis is passed in or to register a new one for the owner client `clienteProprietario`. In
 * edit mode the constructor loads the vehicle with BuscaDadosChassi and fills the fields and the
 * owner list. In inclusion mode Show starts a chain of NavigationInput prompts: plate, chassis,
 * first-sale date, Renavam, then the two years. After the last prompt, `inclusaoAndamento` makes
 * the model, color, fuel and engineering pickers open one after another. Confirm validates the
 * form and sends AtualizaFichaVeiculoDMS. Each remote call runs on a new Thread and posts its
 * result to the main looper, sharing `operacaook`, `tempResultado`, `resultado` and the
 * `parametro*` codes between the two threads.
 */
package movi.componentes.oficina;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import componentes.R;

import java.util.ArrayList;
import java.util.Date;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.Utils;
import movi.componentes.bdutils.ERPDataTable;
import movi.componentes.cliente.BuscaClienteDMS;
import movi.componentes.mascaras.Mascara;
import movi.componentes.objetos.NavigationInput;
import movi.componentes.objetos.PanelTopo;
import movi.componentes.objetos.SelRegistro;
import movi.componentes.objetos.SelRegistroAdapter;
import movi.componentes.telas.ActionSheet;
import movi.componentes.telas.TelaPergunta;

public class FichaSeguimentoManutencao {


    /**
     * Application object used for the Android context, remote calls (BuscaDadosChassi,
     * AtualizaFichaVeiculoDMS, BuscaDados), permission checks and the `ut` helper for messages,
     * keyboard and dates.
     */
    private Aplicacao appDMS;
    /**
     * Chassis passed by the caller; a non-empty value selects edit mode. EditarChassi looks it up
     * again on each refresh, and the owner operations in AtualizaProprietario send this value
     * rather than the text shown in `edtChassi`.
     */
    private String chassi;
    /**
     * Client code sent as the owner in every AtualizaFichaVeiculoDMS call, and compared with the
     * looked-up vehicle's client in PopVeiculoLocalizado to decide whether the vehicle already
     * belongs to this owner.
     */
    private long clienteProprietario;
    /**
     * Container that receives the form's view and every prompt, picker and client search opened
     * from it.
     */
    private RelativeLayout gridParent;
    /**
     * The six inclusion prompts are kept in fields so that the last step (and the chassis step
     * when the vehicle is found) can remove the earlier screens still stacked in `gridParent`.
     */
    private NavigationInput nav01Placa;
    private NavigationInput nav02Chassi;
    private NavigationInput nav031Venda;
    private NavigationInput nav04Renavam;
    private NavigationInput nav05AnoFab;
    private NavigationInput nav06AnoMod;

    /**
     * Company and dealer sent with an inclusion or edit; `empresa` also filters the model, color
     * and engineering queries in inclusion mode. Both come from the application preferences when
     * the caller passes a company of zero or less.
     */
    private int empresa;
    private int revenda;

    /**
     * Result of the plate or chassis lookup during inclusion. It is written on a worker thread and
     * read in the posted runnable and in PopVeiculoLocalizado, so it must be assigned before those
     * run.
     */
    private Geral.TMobBuscaDadosChassiResultado tempResultado;

    /**
     * Edit-mode vehicle data from EditarChassi. The pickers read `resultado.Dados.Empresa` from it
     * whenever `modoEdicao` is true, so they rely on the load having finished successfully.
     */
    private Geral.TMobBuscaDadosChassiResultado resultado;

    /**
     * Codes chosen in the pickers or loaded in edit mode; an empty string means no choice yet and
     * blocks Confirm, except engineering, which is only required when `parametroMarca` is "GM".
     */
    private String parametroModelo = "";
    private String parametroCor = "";
    private String parametroCombustivel = "";
    private String parametroEngenharia = "";
    private String parametroMarca = "";

    /**
     * Form inputs; in inclusion mode the prompts write their answers into these fields, so Confirm
     * reads the same fields in both modes.
     */
    private EditText edtChassi;
    private EditText edtPlaca;
    private EditText edtRenavam;
    private EditText edtData1Venda;
    private EditText edtAnoFabricacao;
    private EditText edtAnoModelo;

    /**
     * Radio groups whose selected index maps to single-letter codes: painting 0 S, 1 M, 2 P, 3 E;
     * vehicle type 0 P, 1 C, 2 T.
     */
    private RadioGroup edtTipoPintura;
    private RadioGroup edtTipoVeiculo;

    private TextView lblDesModelo;
    private TextView lblDesCor;
    private TextView lblDesCombustivel;
    private TextView lblDesEngenharia;

    /**
     * Fixed in the constructor: true when a chassis was passed. It selects "A" or "I" on confirm,
     * skips the chassis checks and chooses the company used by the pickers.
     */
    private boolean modoEdicao;
    /**
     * Success flag shared by all background operations: a worker thread writes it and the posted
     * runnable reads it, so overlapping operations overwrite each other's result.
     */
    private boolean operacaook;
    /**
     * Root view inflated from the layout; `progress` is its overlay, shown while a background call
     * runs and hidden by the posted result.
     */
    private View content;
    private View progress;

    /**
     * Owner section, hidden until AlimentaProprietarios fills `slProprietariosItens` in edit mode.
     */
    private LinearLayout slProprietarios;
    private LinearLayout slProprietariosItens;

    /**
     * Each picker creates a new table before its query. The selection listener turns the returned
     * string into a row position in that table, so the list order and the table order must match.
     */
    private ERPDataTable dtModelos;
    private ERPDataTable dtCor;
    private ERPDataTable dtCombustivel;
    private ERPDataTable dtEngenharia;

    /**
     * True from the last inclusion prompt until an engineering row is chosen; while set, choosing
     * a model opens colors, a color opens fuels and a fuel opens engineering.
     */
    private boolean inclusaoAndamento = false;

    /**
     * Starts true and is set false when the fade-in started by Show ends.
     */
    private boolean animando = true;


    /**
     * Builds the whole form but does not attach it; the caller must call Show. In edit mode the
     * data load starts here, before the view is visible, and fills the fields when it returns.
     */
    public FichaSeguimentoManutencao(Aplicacao appDMS, String chassi, RelativeLayout gridParent, long clienteProprietario, int empresa, int revenda) {
        this.appDMS = appDMS;
        this.chassi = chassi;
        this.gridParent = gridParent;
        this.clienteProprietario = clienteProprietario;

        this.empresa = empresa;
        this.revenda  = revenda;

        // A non-positive company means the caller has none, so both company and dealer are
        // replaced by the stored preference pair; a positive company keeps the given dealer as is.
        if(empresa <= 0)
        {
            appDMS.CarregaEmpresaRevendaPreferencia();
            this.empresa = appDMS.EmpresaDMSPreferencia;
            this.revenda = appDMS.RevendaDMSPreferencia;
        }

        // Inflated with no parent because Show adds it to `gridParent` itself. Alpha starts at 0
        // so Show can fade it in.
        content =  ((Activity)appDMS.ctx).getLayoutInflater().inflate(R.layout.lay_ficha_seguimento_manutencao, null);
        content.setAlpha(0);

        // Taking focus in touch mode lets the key listener below receive the Back key while the
        // form is on screen.
        content.setFocusableInTouchMode(true);
        content.requestFocus();

        content.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only on ACTION_UP closes the form once per Back press instead of on
                // both the down and up events.
                if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_UP) {
                    RemoverTela();
                    return true;
                }
                return false;
            }
        });

        // The header text set here is replaced below by the edit or inclusion title; its close
        // button removes the form like Cancel does.
        PanelTopo topo = new PanelTopo(content, "Busca Cliente", appDMS);
        topo.closeListener = new Constantes.OnBtnCancel() {
            @Override
            public void onSelected(Object objeto, String valor) {
                RemoverTela();
            }
        };

        lblDesModelo = ((TextView)content.findViewById(R.id.lblDesModelo));
        lblDesCor = ((TextView)content.findViewById(R.id.lblDesCor));
        lblDesCombustivel = ((TextView)content.findViewById(R.id.lblDesCombustivel));
        lblDesEngenharia = ((TextView)content.findViewById(R.id.lblDesEngenharia));
        progress = ((View)content.findViewById(R.id.layProgressOverlay));
        progress.setVisibility(View.GONE);

        edtChassi = ((EditText)content.findViewById(R.id.edtChassi));
        // Chassis input is upper-cased and capped at 17 characters, the exact length Confirm
        // requires for a new vehicle.
        edtChassi.setFilters(new InputFilter[] { new InputFilter.AllCaps(), new InputFilter.LengthFilter(17) });

        edtPlaca = ((EditText)content.findViewById(R.id.edtPlaca));
        // Plate capped at 7 upper-case characters; Confirm accepts it empty or with exactly 7.
        edtPlaca.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(7)});

        edtRenavam = ((EditText)content.findViewById(R.id.edtRenavam));
        // Renavam is capped at 11 characters and, unlike the plate, is not checked on Confirm.
        edtRenavam.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(11)});

        edtData1Venda = ((EditText)content.findViewById(R.id.edtData1Venda));
        // The mask keeps the text in the dd/MM/yyyy shape that Confirm parses with StringToDate.
        edtData1Venda.addTextChangedListener(Mascara.create("##/##/####",edtData1Venda, false));

        edtAnoFabricacao = ((EditText)content.findViewById(R.id.edtAnoFabricacao));
        edtAnoModelo = ((EditText)content.findViewById(R.id.edtAnoModelo));
        edtTipoPintura = ((RadioGroup)content.findViewById(R.id.edtTipoPintura));
        edtTipoVeiculo = ((RadioGroup)content.findViewById(R.id.edtTipoVeiculo));
        slProprietarios = ((LinearLayout)content.findViewById(R.id.slProprietarios));

        // The owner list stays hidden in inclusion mode; AlimentaProprietarios makes it visible
        // once edit data is loaded.
        slProprietarios.setVisibility(View.GONE);

        slProprietariosItens = ((LinearLayout)content.findViewById(R.id.slProprietariosItens));
        content.findViewById(R.id.btnAdicionarProprietario).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button handler returns early unless appDMS.ValidClick accepts its key, then
                // delegates to the matching method.
                if(!appDMS.ValidClick("btnAdicionarProprietario")) return;
                Handle_adicionarProprietario();
            }
        });

        content.findViewById(R.id.btnCancelar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!appDMS.ValidClick("btncancelar")) return;
                RemoverTela();
            }
        });
        content.findViewById(R.id.btnConfirmar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!appDMS.ValidClick("btnconfirmar")) return;
                Handle_ConfirmarClicked();
            }
        });

        // The four selector rows open their pickers directly. In this case `inclusaoAndamento` is
        // false, so no chaining to the next picker happens.
        content.findViewById(R.id.slModelo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!appDMS.ValidClick("slmodelo")) return;
                BuscaModelos();
            }
        });
        content.findViewById(R.id.slCor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!appDMS.ValidClick("slcor")) return;
                BuscaCores();
            }
        });
        content.findViewById(R.id.slCombustivel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!appDMS.ValidClick("slcombustivel")) return;
                BuscaCombustivel();
            }
        });
        content.findViewById(R.id.slEngenharia).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!appDMS.ValidClick("slengenharia")) return;
                BuscaEngenharia();
            }
        });
        // The chassis cannot be typed in either mode: edit mode fills it from the loaded data and
        // inclusion fills it from the chassis prompt.
        edtChassi.setEnabled(false);
        // A non-empty chassis means edit mode, and the load starts at once; otherwise the
        // inclusion prompts wait until Show.
        if(!Utils.StringEmpty(chassi))
        {
            topo.lblTitulo.setText("Manuten\u00e7\u00e3o da Ficha");
            modoEdicao = true;
            EditarChassi();
        }
        else
        {
            topo.lblTitulo.setText("Inclus\u00e3o de Ve\u00edculo");
            modoEdicao = false;
        }
    }

    /**
     * Opens the client search and, on a selection, runs owner operation "I" for the chosen code
     * against this form's chassis. The long code is narrowed to int because AtualizaProprietario
     * takes an int.
     */
    private void Handle_adicionarProprietario()
    {
        BuscaClienteDMS buscaClienteDMS = new BuscaClienteDMS(appDMS, "CPFCNPJ");
        buscaClienteDMS.listener = new Constantes.DataSelectedListener() {
            @Override
            public void onSelected(long codigo, String valor) {
                AtualizaProprietario("I",(int)codigo);
            }
        };
        buscaClienteDMS.Show(gridParent);
    }

    /**
     * Checks the form in a fixed order and stops at the first failure with a message, focusing and
     * opening the keyboard for text fields. Only when all checks pass does it show the overlay and
     * send the record on a worker thread. For example, an empty plate passes, "ABC12" (5
     * characters) fails, and an edit never checks the chassis.
     */
    private void Handle_ConfirmarClicked()
    {
        if(!modoEdicao)
        {
            // The chassis is checked only for a new vehicle; in edit mode it comes from the loaded
            // record and the field is disabled.
            if(Utils.StringEmpty(edtChassi.getText().toString()))
            {
                appDMS.ut.MensagemAviso("Informe o chassi para continuar.");
                edtChassi.requestFocus();
                appDMS.ut.ShowKeyboardFromView(edtChassi);
                return;
            }
            if(edtChassi.getText().toString().length() != 17)
            {
                appDMS.ut.MensagemAviso("Chassi inv\u00e1lido.");
                edtChassi.requestFocus();
                appDMS.ut.ShowKeyboardFromView(edtChassi);
                return;
            }
        }
        // The model must be picked, since only the picker or the edit load sets this code.
        if(Utils.StringEmpty(parametroModelo))
        {
            appDMS.ut.MensagemAviso("Selecione o modelo para continuar.");
            return;
        }
        if(!Utils.StringEmpty(edtPlaca.getText().toString()) && edtPlaca.getText().toString().length() != 7)
        {
            appDMS.ut.MensagemAviso("Placa inv\u00e1lida.");
            edtPlaca.requestFocus();
            appDMS.ut.ShowKeyboardFromView(edtPlaca);
            return;
        }
        // The date must be present and parse as dd/MM/yyyy; a masked but impossible value makes
        // StringToDate return null and is rejected below.
        if(Utils.StringEmpty(edtData1Venda.getText().toString()))
        {
            appDMS.ut.MensagemAviso("Informe a data de 1\u00aa venda.");
            edtData1Venda.requestFocus();
            appDMS.ut.ShowKeyboardFromView(edtData1Venda);
            return;
        }
        Date Data1Venda = appDMS.ut.StringToDate(edtData1Venda.getText().toString(), "dd/MM/yyyy");
        if(Data1Venda == null)
        {
            appDMS.ut.MensagemAviso("Informe uma data v\u00e1lida para 1\u00aa venda.");
            edtData1Venda.requestFocus();
            appDMS.ut.ShowKeyboardFromView(edtData1Venda);
            return;
        }
        // The first sale is refused when AnosEntreDatas reports more than 50 years up to today, or
        // when DiasEntreDatas from it to today is negative.
        if(appDMS.ut.AnosEntreDatas(Data1Venda, appDMS.ut.DataAtual()) > 50 || appDMS.ut.DiasEntreDatas(Data1Venda, appDMS.ut.DataAtual()) < 0)
        {
            appDMS.ut.MensagemAviso("Data 1\u00aa venda fora do per\u00edodo permitido.");
            edtData1Venda.requestFocus();
            appDMS.ut.ShowKeyboardFromView(edtData1Venda);
            return;
        }

        if(Utils.StringEmpty(this.edtAnoFabricacao.getText().toString()))
        {
            appDMS.ut.MensagemAviso("Informe o ano de fabrica\u00e7\u00e3o para continuar.");
            edtAnoFabricacao.requestFocus();
            appDMS.ut.ShowKeyboardFromView(edtAnoFabricacao);
            return;
        }
        // Only the length is checked, with a minimum of 4 characters; the text is later parsed
        // with Integer.valueOf on the worker thread.
        if(this.edtAnoFabricacao.getText().toString().length() < 4)
        {
            appDMS.ut.MensagemAviso("Ano de fabrica\u00e7\u00e3o inv\u00e1lido.");
            edtAnoFabricacao.requestFocus();
            appDMS.ut.ShowKeyboardFromView(edtAnoFabricacao);
            return;
        }
        if(Utils.StringEmpty(this.edtAnoModelo.getText().toString()))
        {
            appDMS.ut.MensagemAviso("Informe o ano modelo para continuar.");
            edtAnoModelo.requestFocus();
            appDMS.ut.ShowKeyboardFromView(edtAnoModelo);
            return;
        }
        if(this.edtAnoModelo.getText().toString().length() < 4)
        {
            appDMS.ut.MensagemAviso("Ano modelo \u00e9 inv\u00e1lido.");
            edtAnoModelo.requestFocus();
            appDMS.ut.ShowKeyboardFromView(edtAnoModelo);
            return;
        }
        if(Utils.StringEmpty(parametroCor))
        {
            appDMS.ut.MensagemAviso("Selecione uma cor para continuar.");
            return;
        }
        // A negative index means no radio button is selected.
        int tipoPintura = appDMS.ut.GetRadioGroupSelectedIndex(edtTipoPintura);
        if(tipoPintura<0)
        {
            appDMS.ut.MensagemAviso("Selecione um tipo de pintura para continuar.");
            return;
        }
        int tipoVeiculo = appDMS.ut.GetRadioGroupSelectedIndex(edtTipoVeiculo);
        if(tipoVeiculo<0)
        {
            appDMS.ut.MensagemAviso("Selecione um tipo de ve\u00edculo para continuar.");
            return;
        }
        if(Utils.StringEmpty(parametroCombustivel))
        {
            appDMS.ut.MensagemAviso("Selecione um combust\u00edvel para continuar.");
            return;
        }
        // Engineering detail is required only for the "GM" brand, taken from the chosen model's
        // MARCA or the loaded record's Marca.
        if(parametroMarca.equals("GM"))
        {
            if(Utils.StringEmpty(this.parametroEngenharia))
            {
                appDMS.ut.MensagemAviso("Selecione um detalhamento de engenharia para continuar.");
                return;
            }
        }

        progress.setVisibility(View.VISIBLE);

        // Cleared before the worker starts so a stale success from an earlier call is not read if
        // this one fails.
        operacaook = false;

        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The radio indexes are read again on the worker thread and turned into codes. Any
                // index other than 1, 2 or 3 gives "S", and any other than 1 or 2 gives "P",
                // matching the reverse mapping in EditarChassi.
                int intTipoPintura = appDMS.ut.GetRadioGroupSelectedIndex(edtTipoPintura);
                String pintura = intTipoPintura == 3 ? "E" : intTipoPintura == 2 ? "P" : intTipoPintura == 1 ? "M" : "S";
                int intTipoVeiculo = appDMS.ut.GetRadioGroupSelectedIndex(edtTipoVeiculo);
                String tipoVeiculo = intTipoVeiculo == 2 ? "T" : intTipoVeiculo == 1 ? "C" : "P";

                // "A" updates the existing record and "I" inserts a new one; both send the same
                // field set, the owner client and the company and dealer.
                String op = modoEdicao ? "A" : "I";
                operacaook = appDMS.AtualizaFichaVeiculoDMS(op,
                        edtChassi.getText().toString(),
                        Integer.valueOf(edtAnoFabricacao.getText().toString()),
                        Integer.valueOf(edtAnoModelo.getText().toString()),
                        parametroCombustivel,
                        parametroCor,
                        parametroEngenharia,
                        parametroModelo,
                        edtPlaca.getText().toString(),
                        pintura,
                        tipoVeiculo,
                        edtData1Venda.getText().toString(),
                        edtRenavam.getText().toString(),
                        clienteProprietario,
                        empresa,
                        revenda);

                // Result handling is posted to the main looper because it touches views.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skips all UI work if the activity is finishing.
                        if(appDMS.ut.IsFinishing()) return;
                        progress.setVisibility(View.GONE);

                        // On success the listener receives 0 and the chassis before the form fades
                        // out; on failure the form stays open with the error message from the
                        // application.
                        if(operacaook) {
                            if(updatedListener != null)
                            {
                                updatedListener.onDataRefreshed(0,edtChassi.getText().toString());
                            }
                            RemoverTela();

                        }else{
                            appDMS.ut.MensagemAviso(appDMS.getMensagemErro());
                        }
                    }
                });
            }
        }).start();


    }

    /**
     * First inclusion step: asks for a 7-character plate and looks it up. Cancelling here abandons
     * the whole inclusion and closes the form, while the later prompts close only themselves.
     */
    private void Inclusao01Placa()
    {
        Geral.TMobInputBox mobInputBox = new Geral.TMobInputBox();
        mobInputBox.Titulo = "Inclus\u00e3o de Ve\u00edculo";
        mobInputBox.Mensagem = "Informe a placa do ve\u00edculo";
        mobInputBox.Mascara = "#######";
        mobInputBox.Length = 7;
        mobInputBox.TipoString = true;
        nav01Placa = new NavigationInput(appDMS, mobInputBox, gridParent);
        nav01Placa.onBtnCancel = new Constantes.OnBtnCancel() {
            @Override
            public void onSelected(Object objeto, String valor) {
                nav01Placa.RemoverTela();
                RemoverTela();
            }
        };
        nav01Placa.onBtnOk = new Constantes.OnBtnOk() {
            @Override
            public void onSelected(Object objeto, String valor) {
                // The plate is written into the form before the lookup, so it is kept even if the
                // vehicle is not found.
                edtPlaca.setText(objeto.toString());
                nav01Placa.progress.setVisibility(View.VISIBLE);
                final Handler handler = new Handler(Looper.getMainLooper());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Looks up by plate only, with an empty chassis.
                        tempResultado = appDMS.BuscaDadosChassi("", edtPlaca.getText().toString(),false,"");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (appDMS.ut.IsFinishing()) return;
                                nav01Placa.progress.setVisibility(View.GONE);
                                // Not found moves to the chassis prompt on top of this one. A
                                // lookup error leaves the prompt open for another try. A found
                                // vehicle closes the prompt and goes to PopVeiculoLocalizado.
                                if (tempResultado.NaoLocalizado) {
                                    Inclusao02Chassi();
                                } else {
                                    if (tempResultado.Erro) {
                                        appDMS.ut.MensagemAviso(tempResultado.MensagemErro);
                                    } else {
                                        nav01Placa.RemoverTela();
                                        PopVeiculoLocalizado();
                                    }
                                }
                            }
                        });

                    }
                }).start();



            }
        };
        nav01Placa.Show();
    }

    /**
     * Handles a plate or chassis that already exists during inclusion. If it already belongs to
     * `clienteProprietario`, the caller is notified with that chassis and the form closes. Without
     * permission to change owners, the form closes with a warning. Otherwise the user is asked
     * whether to move the vehicle to this owner.
     */
    private void PopVeiculoLocalizado()
    {
        if (tempResultado.Dados.Cliente == clienteProprietario) {
            if(updatedListener != null)
            {
                updatedListener.onDataRefreshed(0, tempResultado.Dados.Chassi);
            }
            RemoverTela();
            return;
        }
        // The second argument to PermissaoFuncao is false; a denied permission closes the form
        // before the warning is shown.
        if (!appDMS.PermissaoFuncao(Geral.TDicFuncao.FuncaoAlterarProprietarioVeiculo, false)) {
            RemoverTela();
            appDMS.ut.MensagemAviso("Este ve\u00edculo j\u00e1 est\u00e1 cadastrado para outro cliente.");
            return;
        }
        // The question lists model, years, plate, chassis and current owner name from the lookup,
        // so the user can confirm it is the same vehicle.
        String msg = "O ve\u00edculo informado encontra-se cadastrado para o seguinte cliente:" ;
        msg+="\n";
        msg+="\n- Modelo: " + tempResultado.Dados.DesModelo;
        msg+="\n- Ano/Modelo: " +  tempResultado.Dados.AnoFabricacao + "/" +  tempResultado.Dados.AnoModelo;
        msg+="\n- Placa: " + tempResultado.Dados.Placa;
        msg+="\n- Chassi: " + tempResultado.Dados.Chassi;
        msg+="\n- Propriet\u00e1rio: " + tempResultado.Dados.NomeProprietario;
        msg+="\n";
        msg+="\nDeseja atualizar o propriet\u00e1rio deste ve\u00edculo?";
        TelaPergunta telaPergunta = new TelaPergunta(appDMS, msg);


        // Declining closes the whole form without notifying the listener.
        telaPergunta.btnCancellistener = new Constantes.OnBtnCancel() {
            @Override
            public void onSelected(Object objeto, String valor) {
                RemoverTela();
            }
        };
        telaPergunta.btnOklistener = new Constantes.OnBtnOk() {
            @Override
            public void onSelected(Object objeto, String valor) {
                progress.setVisibility(View.VISIBLE);

                final Handler handler = new Handler(Looper.getMainLooper());
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // Operation "T" sends only the found chassis and the new owner; years,
                        // company and dealer are 0 and every other field is empty.
                        operacaook = appDMS.AtualizaFichaVeiculoDMS("T",
                                tempResultado.Dados.Chassi,
                                0,
                                0,
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                clienteProprietario,
                                0,
                                0);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (appDMS.ut.IsFinishing()) return;
                                progress.setVisibility(View.GONE);

                                if (operacaook) {
                                    if(updatedListener != null)
                                    {
                                        updatedListener.onDataRefreshed(0, tempResultado.Dados.Chassi);
                                    }
                                    RemoverTela();

                                } else {
                                    appDMS.ut.MensagemAviso(appDMS.getMensagemErro());
                                }
                            }
                        });
                    }
                }).start();





            }
        };
        telaPergunta.Show();
    }

    /**
     * Second inclusion step, reached only when the plate was not found: asks for the 17-character
     * chassis and looks it up. Cancel removes only this prompt, leaving the plate prompt under it.
     */
    private void Inclusao02Chassi()
    {
        Geral.TMobInputBox mobInputBox = new Geral.TMobInputBox();
        mobInputBox.Titulo = "Inclus\u00e3o de Ve\u00edculo";
        mobInputBox.Mensagem = "Informe o chassi";
        mobInputBox.TipoString = true;
        mobInputBox.Length = 17;
        nav02Chassi = new NavigationInput(appDMS, mobInputBox, gridParent);
        nav02Chassi.onBtnCancel = new Constantes.OnBtnCancel() {
            @Override
            public void onSelected(Object objeto, String valor) {
                nav02Chassi.RemoverTela();
            }
        };
        nav02Chassi.onBtnOk = new Constantes.OnBtnOk() {
            @Override
            public void onSelected(Object objeto, String valor) {
                nav02Chassi.progress.setVisibility(View.VISIBLE);
                // The chassis is written into the form field before the worker starts because the
                // lookup reads it from that field.
                edtChassi.setText(objeto.toString());

                final Handler handler = new Handler(Looper.getMainLooper());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        tempResultado = appDMS.BuscaDadosChassi(edtChassi.getText().toString(), "",false,"");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (appDMS.ut.IsFinishing()) return;
                                nav02Chassi.progress.setVisibility(View.GONE);
                                // Not found continues to the first-sale date. Found removes both
                                // this prompt and the plate prompt before the existing-vehicle
                                // flow. An error keeps the prompt open.
                                if (tempResultado.NaoLocalizado) {
                                    Inclusao031Venda();
                                } else {
                                    if (tempResultado.Erro) {
                                        appDMS.ut.MensagemAviso(tempResultado.MensagemErro);
                                    } else {
                                        nav02Chassi.RemoverTela();
                                        nav01Placa.RemoverTela();
                                        PopVeiculoLocalizado();
                                    }
                                }
                            }
                        });

                    }
                }).start();


            }
        };
        nav02Chassi.Show();
    }

    /**
     * Third inclusion step: asks for a date and copies it into `edtData1Venda`. No check is made
     * here; Confirm validates the date later.
     */
    private void Inclusao031Venda()
    {
        Geral.TMobInputBox mobInputBox = new Geral.TMobInputBox();
        mobInputBox.Titulo = "Inclus\u00e3o de Ve\u00edculo";
        mobInputBox.Mensagem = "Informe a data da 1\u00aa venda";
        mobInputBox.TipoData = true;
        nav031Venda = new NavigationInput(appDMS, mobInputBox, gridParent);
        nav031Venda.onBtnCancel = new Constantes.OnBtnCancel() {
            @Override
            public void onSelected(Object objeto, String valor) {
                nav031Venda.RemoverTela();
            }
        };
        nav031Venda.onBtnOk = new Constantes.OnBtnOk() {
            @Override
            public void onSelected(Object objeto, String valor) {
                edtData1Venda.setText(objeto.toString());
                Inclusao04Renavam();
            }
        };
        nav031Venda.Show();
    }

    /**
     * Fourth step: Renavam, which may be left empty (`PermiteNulo`) and is limited by MaxLength 11
     * instead of the fixed Length the other prompts use.
     */
    private void Inclusao04Renavam()
    {
        Geral.TMobInputBox mobInputBox = new Geral.TMobInputBox();
        mobInputBox.Titulo = "Inclus\u00e3o de Ve\u00edculo";
        mobInputBox.Mensagem = "Informe o Renavam";
        mobInputBox.TipoString = true;
        mobInputBox.PermiteNulo = true;
        mobInputBox.MaxLength = 11;
        nav04Renavam = new NavigationInput(appDMS, mobInputBox, gridParent);
        nav04Renavam.onBtnCancel = new Constantes.OnBtnCancel() {
            @Override
            public void onSelected(Object objeto, String valor) {
                nav04Renavam.RemoverTela();
            }
        };
        nav04Renavam.onBtnOk = new Constantes.OnBtnOk() {
            @Override
            public void onSelected(Object objeto, String valor) {
                edtRenavam.setText(objeto.toString());
                Inclusao05AnoFab();
            }
        };
        nav04Renavam.Show();
    }

    /**
     * Fifth step: the manufacturing year as a 4-digit number, copied into the form before the
     * model-year prompt opens.
     */
    private void Inclusao05AnoFab()
    {
        Geral.TMobInputBox mobInputBox = new Geral.TMobInputBox();
        mobInputBox.Titulo = "Inclus\u00e3o de Ve\u00edculo";
        mobInputBox.Mensagem = "Informe o ano fabrica\u00e7\u00e3o";
        mobInputBox.TipoNumerico = true;
        mobInputBox.Length = 4;
        nav05AnoFab = new NavigationInput(appDMS, mobInputBox, gridParent);
        nav05AnoFab.onBtnCancel = new Constantes.OnBtnCancel() {
            @Override
            public void onSelected(Object objeto, String valor) {
                nav05AnoFab.RemoverTela();
            }
        };
        nav05AnoFab.onBtnOk = new Constantes.OnBtnOk() {
            @Override
            public void onSelected(Object objeto, String valor) {
                edtAnoFabricacao.setText(objeto.toString());
                Inclusao06AnoMod();
            }
        };
        nav05AnoFab.Show();
    }

    /**
     * Last step: the model year. Its OK handler closes all six prompts, which are all set by this
     * point because this step is reached only through the chain.
     */
    private void Inclusao06AnoMod()
    {
        Geral.TMobInputBox mobInputBox = new Geral.TMobInputBox();
        mobInputBox.Titulo = "Inclus\u00e3o de Ve\u00edculo";
        mobInputBox.Mensagem = "Informe o ano modelo";
        mobInputBox.TipoNumerico = true;
        mobInputBox.Length = 4;
        nav06AnoMod = new NavigationInput(appDMS, mobInputBox, gridParent);
        nav06AnoMod.onBtnCancel = new Constantes.OnBtnCancel() {
            @Override
            public void onSelected(Object objeto, String valor) {
                nav06AnoMod.RemoverTela();
            }
        };
        nav06AnoMod.onBtnOk = new Constantes.OnBtnOk() {
            @Override
            public void onSelected(Object objeto, String valor) {
                edtAnoModelo.setText(objeto.toString());

                nav06AnoMod.RemoverTela();
                nav05AnoFab.RemoverTela();
                nav04Renavam.RemoverTela();
                nav031Venda.RemoverTela();
                nav02Chassi.RemoverTela();
                nav01Placa.RemoverTela();

                // Turns on chaining so that choosing a model opens the color, fuel and engineering
                // pickers in turn.
                inclusaoAndamento = true;

                BuscaModelos();


            }
        };
        nav06AnoMod.Show();
    }

    /**
     * Loads the vehicle by `chassi` on a worker thread and fills every field, code and the owner
     * list. It also runs again after each owner operation to refresh the screen. On a lookup
     * error, only the message is shown and the fields keep their previous values.
     */
    private void EditarChassi()
    {
        progress.setVisibility(View.VISIBLE);
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                resultado = appDMS.BuscaDadosChassi(chassi,"",false,"");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(appDMS.ut.IsFinishing()) return;
                        progress.setVisibility(View.GONE);

                        if(resultado.Erro)
                        {
                            appDMS.ut.MensagemAviso(resultado.MensagemErro);
                        }
                        else
                        {
                            // The codes are copied first so that Confirm and the "GM" rule work
                            // without reopening any picker.
                            parametroCor = resultado.Dados.Cor;
                            parametroModelo = resultado.Dados.Modelo;
                            parametroEngenharia = resultado.Dados.DetalhamentoEngenharia;
                            parametroCombustivel = resultado.Dados.Combustivel;
                            parametroMarca = resultado.Dados.Marca;

                            edtChassi.setText(resultado.Dados.Chassi);
                            lblDesModelo.setText(resultado.Dados.DesModelo);
                            edtPlaca.setText(resultado.Dados.Placa);
                            edtAnoFabricacao.setText(resultado.Dados.AnoFabricacao + "");
                            edtAnoModelo.setText(resultado.Dados.AnoModelo + "");
                            lblDesCor.setText(resultado.Dados.DesCor);
                            lblDesCombustivel.setText(resultado.Dados.DesCombustivel);
                            edtRenavam.setText(resultado.Dados.Renavam);

                            // Rebuilds the owner rows from `resultado`, which was just replaced.
                            AlimentaProprietarios();

                            if(!Utils.StringEmpty(resultado.Dados.DataVenda))
                            {
                                // Only the first 10 characters of the stored sale date are kept,
                                // the length of the dd/MM/yyyy mask.
                                edtData1Venda.setText(resultado.Dados.DataVenda.substring(0,10));
                            }
                            // The engineering label is set only when the record has a description;
                            // otherwise it keeps its current text.
                            if(!Utils.StringEmpty(resultado.Dados.DetalhamentoEngenhariaDescricao))
                            {
                                lblDesEngenharia.setText(resultado.Dados.DetalhamentoEngenhariaDescricao);
                            }

                            // Reverse of the mapping used on Confirm: S, M, P, E select indexes 0
                            // to 3. An unknown code leaves the group as it was.
                            String tipoPintura = resultado.Dados.TipoPintura;
                            if(!Utils.StringEmpty(tipoPintura))
                            {
                                if(tipoPintura.equals("S"))
                                {
                                    appDMS.ut.SetRadioGroupSelectedIndex(edtTipoPintura, 0);
                                }
                                if(tipoPintura.equals("M"))
                                {
                                    appDMS.ut.SetRadioGroupSelectedIndex(edtTipoPintura, 1);
                                }
                                if(tipoPintura.equals("P"))
                                {
                                    appDMS.ut.SetRadioGroupSelectedIndex(edtTipoPintura, 2);
                                }
                                if(tipoPintura.equals("E"))
                                {
                                    appDMS.ut.SetRadioGroupSelectedIndex(edtTipoPintura, 3);
                                }
                            }
                            // P, C and T select indexes 0, 1 and 2; any other code leaves the
                            // vehicle-type group unchanged.
                            String tipoVeiculo = resultado.Dados.TipoVeiculo;
                            if(!Utils.StringEmpty(tipoVeiculo))
                            {
                                if(tipoVeiculo.equals("P"))
                                {
                                    appDMS.ut.SetRadioGroupSelectedIndex(edtTipoVeiculo, 0);
                                }
                                if(tipoVeiculo.equals("C"))
                                {
                                    appDMS.ut.SetRadioGroupSelectedIndex(edtTipoVeiculo, 1);
                                }
                                if(tipoVeiculo.equals("T"))
                                {
                                    appDMS.ut.SetRadioGroupSelectedIndex(edtTipoVeiculo, 2);
                                }
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Shows the owner section and rebuilds its rows from `resultado.Dados.Proprietarios`. A null
     * array leaves the section empty. An empty array shows a 50 dp "no records" view. Otherwise
     * each owner gets a clickable row that opens ProprietarioClick.
     */
    private void AlimentaProprietarios()
    {
        slProprietarios.setVisibility(View.VISIBLE);
        // Old rows are removed first because this runs again after each owner operation.
        slProprietariosItens.removeAllViews();

        if(resultado.Dados.Proprietarios == null) return;

        if(resultado.Dados.Proprietarios.length  == 0)
        {
            View viewNenhumResultado = ((Activity)appDMS.ctx).getLayoutInflater().inflate(R.layout.lay_tela_sem_registros, null);
            slProprietariosItens.addView(viewNenhumResultado, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, appDMS.ut.UnitDPtoInt(50)));
            return;
        }
        for(Geral.TMobBuscaDadosChassiResultadoProprietario proprietario : resultado.Dados.Proprietarios)
        {
            LinearLayout lay = new LinearLayout(appDMS.ctx);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lay.setPadding(appDMS.ut.UnitDPtoInt(10), appDMS.ut.UnitDPtoInt(10), appDMS.ut.UnitDPtoInt(10), appDMS.ut.UnitDPtoInt(10));
            lay.setOrientation(LinearLayout.VERTICAL);
            // The owner object is stored as the row's tag so the shared click handler can read it
            // back from the clicked view.
            lay.setTag(proprietario);
            lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!appDMS.ValidClick("propClick")) return;

                    Geral.TMobBuscaDadosChassiResultadoProprietario prop = (Geral.TMobBuscaDadosChassiResultadoProprietario)v.getTag();
                    ProprietarioClick(prop);
                }
            });

            TextView lblNome = new TextView(appDMS.ctx);
            lblNome.setText(proprietario.Nome);
            lblNome.setTextColor(Color.parseColor("#000000"));
            appDMS.FonteBold(lblNome, 16);
            lay.addView(lblNome);

            TextView lblCliente = new TextView(appDMS.ctx);
            lblCliente.setTextColor(Color.parseColor("#000000"));
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            String texto = "Cliente: " + proprietario.Cliente;
            // The current owner's name and client line are drawn in blue and marked as current;
            // other rows stay black.
            if(proprietario.ProprietarioAtual)
            {
                lblNome.setTextColor(Color.parseColor("#0067af"));
                lblCliente.setTextColor(Color.parseColor("#0067af"));
                texto+= " - Propriet\u00e1rio Atual";
            }
            lblCliente.setText(texto);
            appDMS.FonteNormal(lblCliente, 14);
            params2.setMargins(0, appDMS.ut.UnitDPtoInt(2), 0,0);
            lay.addView(lblCliente, params2);

            slProprietariosItens.addView(lay, params);
        }
    }

    /**
     * Opens an action sheet for one owner: index 0 ("Excluir") runs operation "E" and index 1 runs
     * operation "I", the same operation the add-owner button uses. Any other index, such as the
     * Cancel button, does nothing.
     */
    private void ProprietarioClick(final Geral.TMobBuscaDadosChassiResultadoProprietario prop)
    {

        ArrayList<Geral.TBotao> opcoes = new ArrayList<>();
        opcoes.add(new Geral.TBotao() {{Texto = "Excluir"; CorTexto = "#FFFFFF"; CorFundo = "#FF0000"; CorBorda=""; IconeInt=0; CornerRadious = 5;}});
        opcoes.add(new Geral.TBotao() {{Texto = "Propriet\u00e1rio Atual"; CorTexto = "#000000"; CorFundo = "#ffffff"; CorBorda=""; IconeInt=0; CornerRadious = 5;}});

        ActionSheet actionSheet = new ActionSheet(appDMS, prop.Nome, opcoes, "Cancelar", false);
        actionSheet.listener = new Constantes.DataSelectedInteger() {
            @Override
            public void onSelected(int index, String valor) {

                if(index == 0)
                {
                    AtualizaProprietario("E",prop.Cliente);
                }
                if(index == 1)
                {
                    AtualizaProprietario("I",prop.Cliente);
                }
            }
        };
        actionSheet.Show();
    }

    /**
     * Runs one owner operation ("I" or "E") for `cliente` on this form's chassis. On failure it
     * hides the overlay and shows the error. On success it shows a toast and calls EditarChassi,
     * which keeps the overlay up and hides it when the reload finishes.
     */
    private void AtualizaProprietario(final String operacao, final int cliente)
    {
        progress.setVisibility(View.VISIBLE);
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                operacaook = appDMS.OperacaoFichaProprietario(cliente, chassi, operacao);


                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(appDMS.ut.IsFinishing()) return;
                        if(!operacaook)
                        {
                            progress.setVisibility(View.GONE);

                            appDMS.ut.MensagemAviso(appDMS.getMensagemErro());
                        }
                        else
                        {
                            appDMS.ut.MensagemToast("Operacao realizada com sucesso.", true);
                            EditarChassi();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Queries the engineering details of the company (the loaded record's company in edit mode,
     * `empresa` otherwise), sorted by full description, and shows them in a picker. A choice
     * stores the code and description and ends the inclusion chain, since engineering is its last
     * step.
     */
    private void BuscaEngenharia()
    {

        dtEngenharia = new ERPDataTable(appDMS.ctx, appDMS.Modulo);

        progress.setVisibility(View.VISIBLE);
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String sql="";

                sql+="select CR.DETALHAMENTO_ENGENHARIA, CR.DES_DETALHAMENTO_COMPLETA   ";
                sql+="from OFI_DETALHAMENTO_ENGENHARIA CR  ";
                // The company is joined into the SQL text as a number taken from an int field or
                // the loaded record.
                sql+="where CR.EMPRESA = " + (modoEdicao ? resultado.Dados.Empresa : empresa);
                sql+=" order by CR.DES_DETALHAMENTO_COMPLETA ";
                operacaook = appDMS.BuscaDados(new String[]{sql}
                        , new ERPDataTable[]{dtEngenharia},null,null);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(appDMS.ut.IsFinishing()) return;
                        progress.setVisibility(View.GONE);
                        if(!operacaook)
                        {
                            appDMS.ut.MensagemAviso(appDMS.getMensagemErro());
                        }
                        else
                        {
                            SelRegistro selRegistro = new SelRegistro(appDMS
                                    , gridParent
                                    , "Selecione a Engenharia"
                                    , null
                                    , dtEngenharia.ToStringArray("DES_DETALHAMENTO_COMPLETA", false)
                                    , new String[]{"DETALHAMENTO_ENGENHARIA"}
                                    , new String[]{"DES_DETALHAMENTO_COMPLETA"}
                                    , null
                                    , null
                                    , ""
                                    , false
                                    , ""
                                    , null
                                    , false);

                            selRegistro.listener = new SelRegistroAdapter.SelRegistroListener() {
                                @Override
                                public void onSelected(String valor) {
                                    // The picker returns the chosen row's position as a string,
                                    // e.g. "2" reads the third row of `dtEngenharia`.
                                    parametroEngenharia = dtEngenharia.get(Integer.valueOf(valor)).AsString("DETALHAMENTO_ENGENHARIA");
                                    lblDesEngenharia.setText(dtEngenharia.get(Integer.valueOf(valor)).AsString("DES_DETALHAMENTO_COMPLETA"));

                                    inclusaoAndamento = false;
                                }
                            };

                            selRegistro.Show();
                        }
                    }
                });



            }
        }).start();
    }

    /**
     * Queries all fuels, with no company filter, sorted by description, and shows them in a
     * picker. A choice stores the code and, during inclusion, opens the engineering picker next,
     * whatever the brand.
     */
    private void BuscaCombustivel()
    {

        dtCombustivel = new ERPDataTable(appDMS.ctx, appDMS.Modulo);


        progress.setVisibility(View.VISIBLE);
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String sql="";
                sql+="select CR.COMBUSTIVEL, CR.DES_COMBUSTIVEL   ";
                sql+="from VEI_COMBUSTIVEL CR  ";
                sql+="order by CR.DES_COMBUSTIVEL ";
                operacaook = appDMS.BuscaDados(new String[]{sql}
                        , new ERPDataTable[]{dtCombustivel},null,null);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(appDMS.ut.IsFinishing()) return;
                        progress.setVisibility(View.GONE);
                        if(!operacaook)
                        {
                            appDMS.ut.MensagemAviso(appDMS.getMensagemErro());
                        }
                        else
                        {
                            SelRegistro selRegistro = new SelRegistro(appDMS
                                    , gridParent
                                    , "Selecione o Combust\u00edvel"
                                    , null
                                    , dtCombustivel.ToStringArray("DES_COMBUSTIVEL", false)
                                    , new String[]{"COMBUSTIVEL"}
                                    , new String[]{"DES_COMBUSTIVEL"}
                                    , null
                                    , null
                                    , ""
                                    , false
                                    , ""
                                    , null
                                    , false);

                            selRegistro.listener = new SelRegistroAdapter.SelRegistroListener() {
                                @Override
                                public void onSelected(String valor) {
                                    parametroCombustivel = dtCombustivel.get(Integer.valueOf(valor)).AsString("COMBUSTIVEL");
                                    lblDesCombustivel.setText(dtCombustivel.get(Integer.valueOf(valor)).AsString("DES_COMBUSTIVEL"));

                                    if(inclusaoAndamento)
                                    {
                                        BuscaEngenharia();
                                    }
                                }
                            };

                            selRegistro.Show();
                        }
                    }
                });



            }
        }).start();
    }

    /**
     * Queries the company's colors, leaving out rows whose OCULTAR_REGISTRO is 'S' or any value
     * other than null or 'N', sorted by description. A choice stores the code and, during
     * inclusion, opens the fuel picker.
     */
    private void BuscaCores()
    {

        dtCor = new ERPDataTable(appDMS.ctx, appDMS.Modulo);

        progress.setVisibility(View.VISIBLE);
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String sql="";
                sql+="select CR.COR, CR.DES_COR   ";
                sql+="from VEI_COR CR  ";
                sql+="where CR.EMPRESA = " + (modoEdicao ? resultado.Dados.Empresa : empresa);
                // `coalesce` treats a null OCULTAR_REGISTRO as 'N', so colors without the flag are
                // listed.
                sql+="   and coalesce(CR.OCULTAR_REGISTRO,'N') = 'N' ";
                sql+=" order by DES_COR ";
                operacaook = appDMS.BuscaDados(new String[]{sql}
                        , new ERPDataTable[]{dtCor},null,null);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(appDMS.ut.IsFinishing()) return;
                        progress.setVisibility(View.GONE);
                        if(!operacaook)
                        {
                            appDMS.ut.MensagemAviso(appDMS.getMensagemErro());
                        }
                        else
                        {
                            SelRegistro selRegistro = new SelRegistro(appDMS
                                    , gridParent
                                    , "Selecione a Cor"
                                    , null
                                    , dtCor.ToStringArray("DES_COR", false)
                                    , new String[]{"COR"}
                                    , new String[]{"DES_COR"}
                                    , null
                                    , null
                                    , ""
                                    , false
                                    , ""
                                    , null
                                    , true);

                            selRegistro.listener = new SelRegistroAdapter.SelRegistroListener() {
                                @Override
                                public void onSelected(String valor) {
                                    parametroCor = dtCor.get(Integer.valueOf(valor)).AsString("COR");
                                    lblDesCor.setText(dtCor.get(Integer.valueOf(valor)).AsString("DES_COR"));

                                    if(inclusaoAndamento)
                                    {
                                        BuscaCombustivel();
                                    }
                                }
                            };

                            selRegistro.Show();
                        }
                    }
                });



            }
        }).start();
    }

    /**
     * Loads the company's models joined through their family to the brand, sorted by description.
     * A choice stores the model code, its description and the brand code; the brand decides on
     * Confirm whether engineering is required. During inclusion the choice opens the color picker.
     */
    private void BuscaModelos()
    {

        dtModelos = new ERPDataTable(appDMS.ctx, appDMS.Modulo);


        progress.setVisibility(View.VISIBLE);
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String sql="";
                sql+="select MD.EMPRESA, MC.MARCA, MC.NOME_MARCA, MD.MODELO, MD.DES_MODELO   ";
                sql+="from VEI_MODELO MD, VEI_FAMILIA FAM, GER_MARCA MC  ";
                sql+="where MD.EMPRESA = FAM.EMPRESA   ";
                sql+="and MD.FAMILIA = FAM.FAMILIA   ";
                sql+="and FAM.MARCA = MC.MARCA   ";
                sql+="and MD.EMPRESA = " + (modoEdicao ? resultado.Dados.Empresa : empresa);
                sql+=" order by MD.DES_MODELO ";
                operacaook = appDMS.BuscaDados(new String[]{sql}
                        , new ERPDataTable[]{dtModelos},new String[]{"DES_MODELO"},null);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(appDMS.ut.IsFinishing()) return;
                        progress.setVisibility(View.GONE);
                        if(!operacaook)
                        {
                            appDMS.ut.MensagemAviso(appDMS.getMensagemErro());
                        }
                        else
                        {
                            SelRegistro selRegistro = new SelRegistro(appDMS
                                    , gridParent
                                    , "Selecione o Modelo"
                                    , null
                                    , dtModelos.ToStringArray("DES_MODELO", false)
                                    , new String[]{"MODELO"}
                                    , new String[]{"DES_MODELO", }
                                    , null
                                    , null
                                    , ""
                                    , false
                                    , ""
                                    , null
                                    , true);

                            selRegistro.listener = new SelRegistroAdapter.SelRegistroListener() {
                                @Override
                                public void onSelected(String valor) {

                                    parametroModelo = dtModelos.get(Integer.valueOf(valor)).AsString("MODELO");
                                    lblDesModelo.setText(dtModelos.get(Integer.valueOf(valor)).AsString("DES_MODELO"));
                                    // The brand must be stored with the model because Confirm
                                    // compares it with "GM".
                                    parametroMarca = dtModelos.get(Integer.valueOf(valor)).AsString("MARCA");

                                    if(inclusaoAndamento)
                                    {
                                        BuscaCores();
                                    }
                                }
                            };

                            selRegistro.Show();
                        }
                    }
                });



            }
        }).start();
    }

    /**
     * Adds the form to `gridParent`, filling it, and fades it in over 100 ms. For a new vehicle it
     * then opens the plate prompt, which starts the inclusion chain. It should be called once,
     * because adding a view that already has a parent makes Android throw.
     */
    public void Show()
    {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT);
        gridParent.addView(content, params);

        content.animate().alpha(1.0f).setDuration(100).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animando = false;
            }
        });
        if(!modoEdicao) Inclusao01Placa();
    }
    /**
     * Fades the form out over 100 ms and removes it from `gridParent` when the animation ends.
     * Callers close any prompt they opened themselves before or after calling it.
     */
    private void RemoverTela()
    {
        content.animate().alpha(0.0f).setDuration(100).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                gridParent.removeView(content);
            }
        });
    }


    /**
     * Optional callback. On a successful inclusion, edit or owner transfer, and when the found
     * vehicle already belongs to the owner, it receives 0 and the chassis before the form closes.
     */
    public Constantes.DataRefreshedListener updatedListener;
}
