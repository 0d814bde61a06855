/*
 * Builds the check-in summary panel: it inflates a layout, wires keyboard and clear buttons for
 * the km, prism number and prism colour fields, collects a signature id, and exposes the entered
 * values to the caller through public getters. BuscaDados loads the service data on a worker
 * thread and posts back to the main looper, where a local SQLite sum fills the total label.
 * Sending requires resultado to be set and to hold at least one request. It then fires
 * OnEnviaClick directly for type "I", or only after the customer-update screen reports an update
 * for any other type. The caller must assign OnEnviaClick and OnExcluiClick before those buttons
 * can be pressed.
 */
package movi.componentes.oficina;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import componentes.R;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.Utils;
import movi.componentes.bdconcessionaria.DataBase;
import movi.componentes.bdutils.DBLocalOperacoes;
import movi.componentes.cliente.AtualizaCadastroCliente;
import movi.componentes.mascaras.MascaraSepMilhar;
import movi.componentes.objetos.Assinatura;
import movi.componentes.telas.TelaPergunta;

public class ResumoCheckin
{
    private Aplicacao app;
    private Aplicacao appDMS;
    private RelativeLayout gridParent;
    private Geral.TBuscaDadosCheckinResultado resultadoCheckin;
    /**
     * Filled by BuscaDados on a worker thread and null until then; BtnEnviar_Clicked treats null
     * as a failed load.
     */
    public Geral.TBuscaDadosAtendimentoResultado resultado;
    private int empresa;
    private int revenda;
    private long contato;
    /**
     * Set only in BtnEnviar_Clicked, just before OnEnviaClick can fire, so a listener on that
     * event can read it.
     */
    public int KmAtual;
    /**
     * Receives the value the signature screen passes back; the label switches to "Coletada" only
     * when this is greater than zero.
     */
    public double idArquivoAssinatura;

    public Constantes.OnBtnOk OnEnviaClick;
    public Constantes.OnBtnOk OnExcluiClick;

    private int idEmpresaGrupo;

    private View progress;
    /**
     * Keeps BuscaDados from starting a second load while one is running; it is cleared on the main
     * thread when the load returns.
     */
    private boolean buscando = false;

    public View content;
    private TextView lblTotalAtendimento;
    private EditText edtKmAtual;
    private SeekBar sliderCombustivel;
    private EditText edtCorPrisma;
    private EditText edtNroPrisma;
    private TextView lblAssinatura;

    public ResumoCheckin(Aplicacao app, Aplicacao appDMS, RelativeLayout gridParent, Geral.TBuscaDadosCheckinResultado resultadoCheckin, int empresa, int revenda, long contato, int idEmpresaGrupo)
    {
        this.app = app;
        this.appDMS = appDMS;
        this.gridParent = gridParent;
        this.resultadoCheckin = resultadoCheckin;
        this.empresa = empresa;
        this.revenda = revenda;
        this.contato = contato;
        this.idEmpresaGrupo = idEmpresaGrupo;

        LayoutInflater li = ((Activity)this.app.ctx).getLayoutInflater();
        View view = li.inflate(R.layout.lay_resumo_checkin, null);
        this.content = view;

        this.progress = view.findViewById(R.id.layProgressOverlay);
        this.progress.setVisibility(View.GONE);

        this.lblTotalAtendimento = (TextView)view.findViewById(R.id.lblTotalAtendimento);
        this.edtKmAtual = (EditText)view.findViewById(R.id.edtKmAtual);
        this.sliderCombustivel = (SeekBar)view.findViewById(R.id.sliderCombustivel);
        this.edtCorPrisma = (EditText)view.findViewById(R.id.edtCorPrisma);
        this.edtNroPrisma = (EditText)view.findViewById(R.id.edtNroPrisma);
        this.lblAssinatura = (TextView)view.findViewById(R.id.lblAssinatura);

        view.findViewById(R.id.btnEnviar).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!app.ValidClick("btnenviar")) { return; }
                BtnEnviar_Clicked();
            }
        });

        // A mask is applied to this field, so BtnEnviar_Clicked strips it with RemoveMascara
        // before parsing the text as an integer.
        this.edtKmAtual.addTextChangedListener(MascaraSepMilhar.create(9, this.edtKmAtual));
        edtKmAtual.setInputType(InputType.TYPE_CLASS_NUMBER);
        view.findViewById(R.id.slKm).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!appDMS.ValidClick("slkm")) { return; }
                appDMS.ut.ShowKeyboardFromView(edtKmAtual);
            }
        });
        // Each clear button empties its field and reopens the keyboard on it, so the user can type
        // a new value at once.
        view.findViewById(R.id.slCancelKm).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!appDMS.ValidClick("slCancelKm")) { return; }
                edtKmAtual.setText("");
                appDMS.ut.ShowKeyboardFromView(edtKmAtual);
            }
        });

        this.edtNroPrisma.addTextChangedListener(MascaraSepMilhar.create(3, this.edtNroPrisma));
        edtNroPrisma.setInputType(InputType.TYPE_CLASS_NUMBER);
        view.findViewById(R.id.slNroPrisma).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!appDMS.ValidClick("slNroPrisma")) { return; }
                appDMS.ut.ShowKeyboardFromView(edtNroPrisma);
            }
        });
        view.findViewById(R.id.slCancelNroPrisma).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!appDMS.ValidClick("slCancelNroPrisma")) { return; }
                edtNroPrisma.setText("");
                appDMS.ut.ShowKeyboardFromView(edtNroPrisma);
            }
        });

        view.findViewById(R.id.slCorPrisma).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!appDMS.ValidClick("slCorPrisma")) { return; }
                appDMS.ut.ShowKeyboardFromView(edtCorPrisma);
            }
        });
        view.findViewById(R.id.slCancelCorPrisma).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!appDMS.ValidClick("slCancelCorPrisma")) { return; }
                edtCorPrisma.setText("");
                appDMS.ut.ShowKeyboardFromView(edtCorPrisma);
            }
        });

        view.findViewById(R.id.slAssinatura).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!appDMS.ValidClick("btnAssinatura")) { return; }

                app.ut.HideSoftKeyBoard();

                // The signature screen reports its result through listener, and sender must be a
                // Double because it is cast to double; a value of zero or less leaves the label at
                // "Pendente".
                Assinatura a = new Assinatura(app, gridParent);
                a.listener = new Constantes.OnBtnOk() {
                    public void onSelected(Object sender, String buttonName) {
                        idArquivoAssinatura = (double)sender;
                        if (idArquivoAssinatura > 0) {
                            lblAssinatura.setText("Coletada");
                            lblAssinatura.setTextColor(Color.parseColor("#E1FFC7"));
                        }
                    }
                };
                a.Show();
            }
        });

        view.findViewById(R.id.btnExcluir).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!appDMS.ValidClick("btnExcluir")) { return; }
                BtnExcluir_Clicked();
            }
        });

        // Starting state, shown until a signature with a positive id comes back.
        lblAssinatura.setText("Pendente");
        lblAssinatura.setTextColor(Color.YELLOW);
    }

    private void BtnExcluir_Clicked()
    {
        // OnExcluiClick is called with empty strings only when the user confirms; cancelling does
        // nothing here.
        TelaPergunta pergunta = new TelaPergunta(this.app, "Confirma a exclusão?");
        pergunta.btnOklistener = new Constantes.OnBtnOk() {
            @Override
            public void onSelected(Object sender, String buttonName) {
                OnExcluiClick.onSelected("", "");
            }
        };
        pergunta.Show();
    }

    private void BtnEnviar_Clicked()
    {
        // Null when BuscaDados has not finished, was skipped for status "E", or the panel was used
        // before loading.
        if (this.resultado == null) {
            this.app.ut.MensagemAviso("Erro ao buscar informações.");
            return;
        }

        // At least one request must exist in the loaded data before the check-in can be sent.
        if (this.resultado.DadosAtendimento.OficinaDMS.Solicitacoes == null || this.resultado.DadosAtendimento.OficinaDMS.Solicitacoes.length == 0) {
            this.app.ut.MensagemAviso("Cadastre uma solicitação para continuar.");
            return;
        }

        // km
        if (Utils.StringEmpty(this.edtKmAtual.getText().toString())) {
            this.app.ut.MensagemAviso("Informe a km atual para continuar.");
            return;
        }
        // Integer.valueOf throws NumberFormatException if the unmasked text is not a plain integer
        // within int range.
        this.KmAtual = Integer.valueOf(this.app.ut.RemoveMascara(this.edtKmAtual.getText().toString()));

        this.app.ut.HideSoftKeyBoard();

        // Type "I" skips the customer check; any other type opens the update screen for
        // Clientes[0], so resultado must then hold at least one client.
        if (this.resultadoCheckin.Tipo.equals("I")) {
            this.OnEnviaClick.onSelected("", "");
        } else {

            // Valida dados do cliente
            AtualizaCadastroCliente atualiza = new AtualizaCadastroCliente(this.app, this.idEmpresaGrupo, this.resultado.Clientes[0].CodigoCliente, true);
            // OnEnviaClick fires only when the update screen calls onUpdated; closing it another
            // way does not send.
            atualiza.listener = new Constantes.DataUpdatedListener() {
                @Override
                public void onUpdated() {
                    OnEnviaClick.onSelected("", "");
                }
            };
            atualiza.Show(gridParent);
        }
    }

    public String BuscaNroPrisma()
    {
        // Returns the text as typed, mask included, and may be an empty string.
        return this.edtNroPrisma.getText().toString();
    }
    public String BuscaCorPrisma()
    {
        // An empty colour gives ""; anything else is returned in upper case.
        if (Utils.StringEmpty(this.edtCorPrisma.getText().toString())) {
            return "";
        }
        return this.edtCorPrisma.getText().toString().toUpperCase();
    }
    public String BuscaNivelCombustivel()
    {
        // Progress values 0 to 4 each map to the same digit, for example progress 3 gives "3"; any
        // other value gives "".
        int i = this.sliderCombustivel.getProgress();
        switch (i) {
            case 0:
                return "0";
            case 1:
                return "1";
            case 2:
                return "2";
            case 3:
                return "3";
            case 4:
                return "4";
        }
        return "";
    }

    public void BuscaDados()
    {
        // Status "E" skips loading entirely, so resultado stays as it was and the total label is
        // not updated.
        if (this.resultadoCheckin.Status.equals("E")) {
            return;
        }
        // A repeated call during a load is ignored rather than queued.
        if (this.buscando) { return; }
        this.progress.setVisibility(View.VISIBLE);
        this.buscando = true;

        // The handler is bound to the main looper so the view updates below run on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The data call runs off the main thread; resultado is written here and read in
                // the posted runnable.
                resultado = app.BuscaDadosAtendimento(0, empresa, revenda, contato, 0, 0, true, false, false, null);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the screen is finishing, the runnable returns before hiding the
                        // progress overlay, so buscando stays true.
                        if (app.ut.IsFinishing()) { return; }
                        progress.setVisibility(View.GONE);
                        buscando = false;
                        // On error only the message is shown and the total label keeps its
                        // previous text.
                        if (resultado.Erro) {
                            app.ut.MensagemAviso(resultado.MensagemErro);
                            return;
                        }
                        AtualizaTotalAtendimento();
                    }
                });
            }
        }).start();
    }
    private void AtualizaTotalAtendimento()
    {
        // The total comes from the local database, not from resultado: it sums VAL_TOTAL of the
        // items whose request matches this empresa, revenda and contato.
        SQLiteDatabase bd = DataBase.getInstance(this.app.ctx, this.app.configApp.DominioLogin, this.app.Modulo).getWritableDatabase();
        DBLocalOperacoes locOper = new DBLocalOperacoes(bd);
        String s = "select sum(VAL_TOTAL) from OFI_SOLICITACAO_ITEM " +
                " where ID_SOLICITACAO in (select ID from OFI_SOLICITACAO " +
                "               where EMPRESA = " + String.valueOf(empresa) +
                "                and REVENDA = " + String.valueOf(revenda) +
                "                and CONTATO = " + String.valueOf(contato) + ")";
        double d = locOper.ExecutaSQLDouble(s);
        this.lblTotalAtendimento.setText("R$ " + this.app.ut.FormatCurrency(d));
    }
}
