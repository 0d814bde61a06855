/*
 * Builds a parameters panel for the screen named nomeTela from a list of TParametroTela: one
 * checkbox per CHECKBOX entry, a department picker for DEPTO_CLOUD or DEPTO_DMS, and a list of
 * store checkboxes read from the local GER_EMPRESA table for EMP_REV. The constructor inflates the
 * layout, builds the views, registers them in listaParametrosSalvar and hands that list to
 * app.CarregaConfiguracoes. The update button hands the same list to app.GravaConfiguracoes, hides
 * the panel and calls OnAtualiza. Callers read the choices back through getParametros, and Mostrar
 * and Esconder fade the panel in and out over tempoFade milliseconds.
 */
package movi.componentes.telas;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.checkbox.MaterialCheckBox;

import componentes.R;

import java.util.ArrayList;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.Utils;
import movi.componentes.bdconcessionaria.DataBase;
import movi.componentes.bdutils.DBLocalOperacoes;
import movi.componentes.bdutils.ERPDataTable;
import movi.componentes.objetos.SelRegistro;
import movi.componentes.objetos.SelRegistroAdapter;

public class ParametrosTela {
    private Aplicacao app;
    private Aplicacao appDMS;
    private ScrollView scroll;
    private LinearLayout slLojas;
    private TextView lblDepartamento;
    private RelativeLayout gridParent;
    private View panelLojas;
    public View content;
    private String nomeTela;
    /**
     * escondendo blocks repeated Esconder calls and mostrando blocks repeated Mostrar calls, each
     * until the main-thread callback posted after its fade clears it.
     */
    private boolean escondendo = false;
    private boolean mostrando = false;
    /**
     * Fade length in milliseconds, used both as the animation duration and as the sleep before the
     * end-of-fade callback runs.
     */
    private int tempoFade = 300;
    /**
     * Views whose state is loaded and saved under nomeTela, in build order: parameter checkboxes,
     * the department label and the store checkboxes; typed as Object because it mixes TextView and
     * MaterialCheckBox.
     */
    private ArrayList<Object> listaParametrosSalvar = new ArrayList<>();
    /**
     * Assigned only by InicializaRevendas, so it is null unless an EMP_REV parameter was given;
     * that is why AnalisaRevendasMarcadas is only called after checking that panelLojas is
     * visible.
     */
    private ERPDataTable dtRevendas;
    private ArrayList<Geral.TParametroTela> parametros;
    /**
     * True when the department parameter is DEPTO_DMS; only then does tapping the department panel
     * open the picker.
     */
    private boolean deptoDMS = false;
    /**
     * Placeholder shown in lblDepartamento when no department is chosen; getListaDepartamentos and
     * buscaDepartamentosDMS map it back to an empty selection.
     */
    private final String SEM_DEPARTAMENTO = "Toque para selecionar...";
    /**
     * Called after the update button saves and hides the panel; it is invoked without a null
     * check, so it must be assigned before the panel is used.
     */
    public Constantes.OnBtnOk OnAtualiza;
    /**
     * Selected stores as "EMPRESA_DMS.REVENDA_DMS" keys, rebuilt by AnalisaRevendasMarcadas and
     * joined with commas for the department query and getParametros.
     */
    private ArrayList<String> listaEmpresas = new ArrayList<>();
    private String identificacaoDepto;
    /**
     * Only the CHECKBOX parameter boxes, in the same order as their entries in parametros, so
     * getParametros can pair them by position.
     */
    private ArrayList<MaterialCheckBox> listaCheck = new ArrayList<>();

    /**
     * Wires the back key and the buttons, then builds the views for each parameter and only then
     * loads saved state, because the load needs every view already in listaParametrosSalvar.
     */
    public ParametrosTela(Aplicacao app, Aplicacao appDMS, ArrayList<Geral.TParametroTela> parametros, String nomeTela) {
        this.app = app;
        this.appDMS = appDMS;
        this.parametros = parametros;
        this.nomeTela = nomeTela;

        View.OnKeyListener onKeyListener;
        onKeyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacts only on ACTION_UP, so one back press hides the panel once instead of on
                // both key down and key up.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    Esconder();
                    return true;
                }
                return false;
            }
        };

        content = ((Activity)this.app.ctx).getLayoutInflater().inflate(R.layout.lay_parametros_tela,null);
        // Starts transparent and GONE so Mostrar can make it visible and fade alpha from 0 to 1;
        // focusable in touch mode so it can take focus and receive the back key.
        content.setAlpha(0);
        content.setVisibility(View.GONE);
        content.setFocusableInTouchMode(true);
        content.setOnKeyListener(onKeyListener);

        scroll = (ScrollView) content.findViewById(R.id.scroll);
        lblDepartamento = (TextView) content.findViewById(R.id.lblDepartamento);
        slLojas = (LinearLayout) content.findViewById(R.id.slLojas);
        gridParent = (RelativeLayout) content.findViewById(R.id.gridParent);

        LinearLayout slParametros = (LinearLayout) content.findViewById(R.id.slParametros);
        panelLojas = content.findViewById(R.id.panelLojas);
        // Both panels stay hidden unless the loop below finds a matching parameter type;
        // panelLojas visibility later doubles as the sign that stores were loaded.
        panelLojas.setVisibility(View.GONE);
        View panelDepartamentos = content.findViewById(R.id.panelDepartamentos);
        panelDepartamentos.setVisibility(View.GONE);
        content.findViewById(R.id.btnAtualizar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap handler first asks appDMS.ValidClick with its own key and ignores the
                // tap when it returns false.
                if (!appDMS.ValidClick("btnatualizar")) return;

                Handle_atualizarTapped();
            }
        });

        content.findViewById(R.id.pnlOpcoesCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!appDMS.ValidClick("esconde")) return;

                Handle_escondeParametrosTapped();
            }
        });
        content.findViewById(R.id.pnlfundo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!appDMS.ValidClick("esconde")) return;

                Handle_escondeParametrosTapped();
            }
        });
        panelDepartamentos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!appDMS.ValidClick("deptosel")) return;

                Handle_departamentoTapped();
            }
        });

        // Set when at least one CHECKBOX parameter exists, so the parameter list is hidden when it
        // would be empty.
        boolean temCheckbox = false;
        for (Geral.TParametroTela parametro : this.parametros) {
            if (parametro.Tipo == Geral.TParametroTelaTipo.CHECKBOX) {
                if(!Utils.StringEmpty(parametro.Titulo)){
                    TextView lblParametro = new TextView(this.app.ctx);
                    lblParametro.setText(parametro.Titulo);
                    this.app.FonteBold(lblParametro, 16);
                    lblParametro.setTextColor(Color.BLACK);
                    slParametros.addView(lblParametro);
                }

                MaterialCheckBox cb2 = new MaterialCheckBox(this.appDMS.ctx);
                cb2.setMinimumHeight(0);
                cb2.setText(parametro.Descricao);
                cb2.setTextColor(Color.BLACK);
                // The tag carries the parameter name, while store checkboxes carry an "EMPREV."
                // prefix, which AnalisaRevendasMarcadas looks for to tell the two kinds apart.
                cb2.setTag(parametro.NomeParametro);
                cb2.setPadding(0, this.app.ut.UnitDPtoInt(5), 0, this.app.ut.UnitDPtoInt(5));
                this.app.FonteNormal(cb2, 15);
                cb2.setChecked(this.app.ut.IsEqual(parametro.ValorPadrao, true));

                // When a function is linked and app.PermissaoFuncao denies it, the box is disabled
                // and grayed, but it is still added and saved like the others.
                if (parametro.Funcao != null && parametro.Funcao != Geral.TDicFuncao.NenhumaFuncao) {
                    if (!this.app.PermissaoFuncao(parametro.Funcao, false)) {
                        cb2.setEnabled(false);
                        cb2.setTextColor(Color.GRAY);
                    }
                }

                slParametros.addView(cb2, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Added to both lists: listaParametrosSalvar for loading and saving, listaCheck
                // for reading values in getParametros.
                listaParametrosSalvar.add(cb2);
                listaCheck.add(cb2);
                temCheckbox = true;
            }
            // Both department types show the same panel and keep Filtro as the IDENTIFICACAO used
            // in the department query; only deptoDMS differs between them.
            if (parametro.Tipo == Geral.TParametroTelaTipo.DEPTO_CLOUD) {
                panelDepartamentos.setVisibility(View.VISIBLE);
                deptoDMS = false;
                identificacaoDepto = parametro.Filtro;
                InicializaDepartamentos();
            }
            if (parametro.Tipo == Geral.TParametroTelaTipo.DEPTO_DMS) {
                panelDepartamentos.setVisibility(View.VISIBLE);
                deptoDMS = true;
                identificacaoDepto = parametro.Filtro;
                InicializaDepartamentos();
            }
            if (parametro.Tipo == Geral.TParametroTelaTipo.EMP_REV) {
                panelLojas.setVisibility(View.VISIBLE);
                InicializaRevendas();
            }
        }

        if (temCheckbox)
            slParametros.setVisibility(View.VISIBLE);
        else
            slParametros.setVisibility(View.GONE);

        // If the department label is still empty after loading, it falls back to the placeholder.
        this.app.CarregaConfiguracoes(nomeTela, listaParametrosSalvar);
        if(Utils.StringEmpty(lblDepartamento.getText().toString()))
            lblDepartamento.setText(SEM_DEPARTAMENTO);
        // With stores shown, the selection is normalized at once, so a load that leaves no store
        // checked still ends with the default store or all stores checked.
        if (panelLojas.getVisibility() == View.VISIBLE)
            AnalisaRevendasMarcadas();

    }

    /**
     * Writes the current state into each parameter's Valor and returns the same list. i counts
     * CHECKBOX entries so the n-th one reads listaCheck.get(n); with entries CHECKBOX, EMP_REV,
     * CHECKBOX, the second checkbox entry reads index 1 and the EMP_REV entry gets the joined
     * store keys.
     */
    public ArrayList<Geral.TParametroTela> getParametros(){
        int i = -1;

        for (Geral.TParametroTela parametro : parametros) {
            // Checkbox
            if(parametro.Tipo == Geral.TParametroTelaTipo.CHECKBOX) {
                i++;
                parametro.Valor = listaCheck.get(i).isChecked();
            }
            if(parametro.Tipo == Geral.TParametroTelaTipo.DEPTO_CLOUD) {
                parametro.Valor = getListaDepartamentos();
            }
            if(parametro.Tipo == Geral.TParametroTelaTipo.DEPTO_DMS) {
                parametro.Valor = getListaDepartamentos();
            }
            if(parametro.Tipo == Geral.TParametroTelaTipo.EMP_REV) {
                parametro.Valor = TextUtils.join(",", listaEmpresas);
            }
        }
        return parametros;
    }

    /**
     * Returns the label text, or an empty string while the placeholder is shown.
     */
    private String getListaDepartamentos() {
        return !lblDepartamento.getText().equals(SEM_DEPARTAMENTO) ? lblDepartamento.getText().toString() : "";
    }

    /**
     * Rebuilds listaEmpresas in up to three steps: from checked store boxes; if none, from the row
     * whose ID_ARQUIVO equals Configuracoes.IdEmpresaPadrao, checking its box; if still none, from
     * every row, checking all boxes. With stores 1.1, 1.2 and 2.1 unchecked and the default
     * matching 1.2, the list becomes ["1.2"] and only box EMPREV.1.2 is checked.
     */
    private void AnalisaRevendasMarcadas() {
        listaEmpresas.clear();
        boolean marcouCB = false;

        for (Object o : listaParametrosSalvar) {
            // Checkbox
            if (o.getClass() == MaterialCheckBox.class)
            {
                MaterialCheckBox cb = (MaterialCheckBox) o;
                if (cb.isChecked()) {
                    if(cb.getTag().toString().contains("EMPREV.")) {
                        listaEmpresas.add(cb.getTag().toString().replace("EMPREV.", ""));
                        marcouCB = true;
                    }
                }
            }
        }
        if (!marcouCB) {
            for (ERPDataTable.ERPDataRow revenda : dtRevendas.Rows) {
                if (revenda.AsInteger("ID_ARQUIVO") == this.app.Configuracoes.IdEmpresaPadrao) {
                    listaEmpresas.add(revenda.AsString("EMPRESA_DMS") + "." + revenda.AsString("REVENDA_DMS"));
                    break;
                }
            }
            // Checks the box whose key matches the default store; marcouCB turns true only if such
            // a box is found, and that decides whether the all-stores step runs.
            for (Object o : listaParametrosSalvar) {
                // Checkbox
                if (o.getClass() == MaterialCheckBox.class)
                {
                    MaterialCheckBox cb = (MaterialCheckBox) o;
                    if(cb.getTag().toString().contains("EMPREV.")) {
                        for (String revInfo : listaEmpresas) {
                            if(cb.getTag().toString().replace("EMPREV.", "").equals(revInfo)){
                                cb.setChecked(true);
                                if(!marcouCB)
                                    marcouCB = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        // Still nothing selected, for instance when no row matches the default company: every
        // store is selected and its box checked.
        if (!marcouCB) {
            for (ERPDataTable.ERPDataRow revenda : dtRevendas.Rows) {
                listaEmpresas.add(revenda.AsString("EMPRESA_DMS") + "." + revenda.AsString("REVENDA_DMS"));
            }
            for (Object o : listaParametrosSalvar) {
                // Checkbox
                if (o.getClass() == MaterialCheckBox.class)
                {
                    MaterialCheckBox cb = (MaterialCheckBox) o;
                    if(cb.getTag().toString().contains("EMPREV.")) {
                        for (String revInfo : listaEmpresas) {
                            if(cb.getTag().toString().replace("EMPREV.", "").equals(revInfo)){
                                cb.setChecked(true);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Registers the label for loading and saving and shows the placeholder until a selection or a
     * loaded value replaces it.
     */
    private void InicializaDepartamentos() {
        listaParametrosSalvar.add(lblDepartamento);
        lblDepartamento.setText(SEM_DEPARTAMENTO);
    }

    private void InicializaRevendas()
    {
        // Reads stores through appDMS's context, login domain and module; only rows with
        // VISUALIZA_ATENDIMENTOS = 1 are listed, ordered by company and store.
        SQLiteDatabase db = DataBase.getInstance(this.appDMS.ctx, this.appDMS.configApp.DominioLogin, this.appDMS.Modulo).getWritableDatabase();
        DBLocalOperacoes dbLocal = new DBLocalOperacoes(db);

        dtRevendas = new ERPDataTable(this.appDMS.ctx, appDMS.Modulo);
        dtRevendas = dbLocal.BuscaDados(this.appDMS.ctx, "select * from GER_EMPRESA where VISUALIZA_ATENDIMENTOS = 1 order by EMPRESA_DMS, REVENDA_DMS");

        slLojas.removeAllViews();
        for (ERPDataTable.ERPDataRow revenda : dtRevendas.Rows) {
            String empRevStr = revenda.AsString("EMPRESA_DMS") + "." + revenda.AsString("REVENDA_DMS");

            // Add novo checkbox para a revenda
            MaterialCheckBox cb2 = new MaterialCheckBox(this.appDMS.ctx);
            cb2.setMinimumHeight(0);
            cb2.setText(empRevStr + " " + revenda.AsString("NOME"));
            cb2.setTextColor(Color.BLACK);
            // Tag is "EMPREV." plus the key, so company 1 and store 2 give "EMPREV.1.2";
            // AnalisaRevendasMarcadas strips the prefix to get "1.2" back.
            cb2.setTag("EMPREV." + empRevStr);
            cb2.setPadding(0, this.app.ut.UnitDPtoInt(5), 0, this.app.ut.UnitDPtoInt(5));
            this.appDMS.FonteNormal(cb2, 15);

            slLojas.addView(cb2, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            listaParametrosSalvar.add(cb2);
        }
    }

    /**
     * Opens a department picker over GER_DEPARTAMENTO rows for identificacaoDepto that are not
     * marked inactive, passing the current label text (empty for the placeholder) as the
     * preselected value.
     */
    private void buscaDepartamentosDMS() {
        String textoSelecionado = lblDepartamento.getText().toString().equals(SEM_DEPARTAMENTO) ? "" : lblDepartamento.getText().toString();
        String sql = "select * from GER_DEPARTAMENTO where IDENTIFICACAO = '" + identificacaoDepto + "' "
                + " and coalesce(INATIVO_CONSULTAS,'N') = 'N' ";

        // Normalizes the store selection first, so the filter uses the checked, default or all
        // stores; with 1.1 and 2.3 selected, MontaSqlComposta receives "1.1,2.3" for the EMPRESA
        // and REVENDA columns.
        if (panelLojas.getVisibility() == View.VISIBLE) {
            AnalisaRevendasMarcadas();
            String codigoRevendas = TextUtils.join(",", listaEmpresas);
            sql += " and " + appDMS.ut.MontaSqlComposta(new String[]{"EMPRESA", "REVENDA"}, codigoRevendas, false);
        }
        sql += " order by EMPRESA, REVENDA, DEPARTAMENTO ";

        String[] campos = {"EMPRESA", "REVENDA", "DEPARTAMENTO"};
        String[] alias = {"EMPRESA", "REVENDA", "DEPARTAMENTO", "NOME"};
        String selecao = ".";

        SelRegistro sel = new SelRegistro(appDMS, gridParent, "Selecione os Departamentos", null, null, campos, alias, selecao, selecao, textoSelecionado, true, sql, null, false);
        sel.listener = new SelRegistroAdapter.SelRegistroListener() {
            @Override
            public void onSelected(String resultado) {
                // An empty result means nothing was chosen, so the placeholder comes back.
                if (Utils.StringEmpty(resultado)) {
                    lblDepartamento.setText(SEM_DEPARTAMENTO);
                } else {
                    lblDepartamento.setText(resultado);
                }
            }
        };
        sel.Show();
    }

    /**
     * Only DMS departments have a picker; with DEPTO_CLOUD a tap does nothing here.
     */
    void Handle_departamentoTapped() {
        if (deptoDMS) {
            buscaDepartamentosDMS();
        }
    }

    void Handle_escondeParametrosTapped(){
        Esconder();
    }

    /**
     * Normalizes the store selection before saving so the saved check states include any default
     * or all-stores choice, then saves, hides the panel and notifies OnAtualiza.
     */
    void Handle_atualizarTapped(){
        if (panelLojas.getVisibility() == View.VISIBLE) {
            AnalisaRevendasMarcadas();
        }
        this.app.GravaConfiguracoes(nomeTela, listaParametrosSalvar);
        this.Esconder();
        this.OnAtualiza.onSelected(null, "");
    }

    /**
     * Returns at once if the panel is already GONE or a fade-out is running; otherwise it fades
     * alpha to 0 and sets the panel GONE after tempoFade.
     */
    public void Esconder() {
        if (content.getVisibility() == View.GONE) return;
        if (escondendo) return;
        escondendo = true;

        content.animate().alpha(0).setDuration(tempoFade);

        final Handler handler = new Handler(Looper.getMainLooper());
        // A background thread waits tempoFade milliseconds and posts the final step to the main
        // looper, because views may only be changed on the main thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(tempoFade);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the view change when app.ut.IsFinishing reports true.
                        if (app.ut.IsFinishing()) return;
                        content.setVisibility(View.GONE);
                        escondendo = false;
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Shows the panel scrolled to the top with focus, so the back key reaches its listener, and
     * fades alpha to 1; mostrando blocks repeat calls until the fade ends.
     */
    public void Mostrar() {
        if (content.getVisibility() == View.VISIBLE) return;
        if (mostrando) return;
        mostrando = true;

        scroll.scrollTo(0, 0);
        content.requestFocus();
        // Visibility is set before the animation starts, since a GONE view would not show the
        // fade.
        content.setVisibility(View.VISIBLE);

        content.animate().alpha(1).setDuration(tempoFade);

        final Handler handler = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(tempoFade);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (app.ut.IsFinishing()) return;
                        mostrando = false;
                    }
                });
            }
        });
        thread.start();
    }
}
