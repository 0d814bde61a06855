/*
 * Wires a search field and a hidden panel holding an order choice, a favourites switch and six
 * range labels. Every user change goes through Alterado, which rebuilds parametros with
 * LeParametros and passes it to listener. Range labels are edited through InputBox2 popups and
 * keep their value only as display text, so Numero parses the digits back from that text on every
 * read. The owner supplies the stock figures through MenorAno, MaiorPreco, MaiorKm and
 * qtdFavorito, then calls Atualiza, and learns whether the panel is open through showListener.
 */
package movi.componentes.veiculo;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;

import componentes.R;

import java.util.ArrayList;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.Utils;
import movi.componentes.objetos.InputBox2;

/**
 * Search header and filter panel of the stock list. Every change refills parametros and calls
 * listener; while atualizando is set the change was made by the panel itself, and the list ignores
 * it. The order, the ranges and the favourites switch are kept in the local GER_DEFAULT table
 * under "EstoqueFiltro" (GravaConfiguracoes) and restored when the panel is built; the search text
 * is not kept.
 */
public class EstoqueFiltro {
    /**
     * Key used both when loading the settings in the constructor and when saving them in
     * GravaConfiguracoes.
     */
    private static final String NOME_TELA = "EstoqueFiltro";
    /**
     * Text of a range label that has no value; Numero reads it as 0 because it contains no digits.
     */
    private static final String QUALQUER = "Qualquer";

    private Aplicacao app;
    public View content;
    /**
     * Alterado calls this with no null check, so it must be set before the user can change any
     * field.
     */
    public Constantes.OnBtnOk listener;
    /**
     * Receives 1 when the panel opens and 0 when it closes; EscondeMostraFiltro calls it with no
     * null check.
     */
    public Constantes.DataSelectedInteger showListener;
    /**
     * True while the clear button resets the fields, so the reports caused by each reset field can
     * be told apart from the single final one.
     */
    public boolean atualizando = false;
    /**
     * LeParametros fills this same object in place, and every report passes it, so anyone holding
     * it also sees later changes.
     */
    public Geral.TEstoqueFiltro parametros = new Geral.TEstoqueFiltro();
    /**
     * The last count given to AtualizaQtdFavorito; Atualiza redraws the header label from it.
     */
    public int qtdFavorito;
    /**
     * MaiorPreco, MaiorKm and MenorAno are read only by Atualiza, which shows them in the range
     * titles.
     */
    public double MaiorPreco;
    public long MaiorKm;
    public int MenorAno;

    private View pnlFiltro;
    private EditText edtDescricao;
    private RadioGroup rgOrdenacao;
    private SwitchMaterial swFavoritos;
    private TextView btnFiltro, lblQtdFiltrado, lblFavoritos, lblTituloAno, lblTituloPreco, lblTituloKm;
    private TextView lblAnoMin, lblAnoMax, lblPrecoMin, lblPrecoMax, lblKmMin, lblKmMax;
    /**
     * The same list is passed to both loading and saving, so both handle the widgets in the order
     * they are added below.
     */
    private ArrayList<Object> listaParametrosSalvar = new ArrayList<>();

    public EstoqueFiltro(Aplicacao app) {
        this.app = app;

        content = ((Activity) app.ctx).getLayoutInflater().inflate(R.layout.lay_estoque_filtro, null);

        // The header draws under the status bar, so its white background grows by that height.
        View slCabecalho = content.findViewById(R.id.slCabecalho);
        slCabecalho.setPadding(slCabecalho.getPaddingLeft(), slCabecalho.getPaddingTop() + app.ut.getStatusBarHeight(), slCabecalho.getPaddingRight(), slCabecalho.getPaddingBottom());

        pnlFiltro = content.findViewById(R.id.pnlFiltro);
        edtDescricao = content.findViewById(R.id.edtDescricao);
        rgOrdenacao = content.findViewById(R.id.rgOrdenacao);
        swFavoritos = content.findViewById(R.id.swFavoritos);
        btnFiltro = content.findViewById(R.id.btnFiltro);
        lblQtdFiltrado = content.findViewById(R.id.lblQtdFiltrado);
        lblFavoritos = content.findViewById(R.id.lblFavoritos);
        lblTituloAno = content.findViewById(R.id.lblTituloAno);
        lblTituloPreco = content.findViewById(R.id.lblTituloPreco);
        lblTituloKm = content.findViewById(R.id.lblTituloKm);
        lblAnoMin = content.findViewById(R.id.lblAnoMin);
        lblAnoMax = content.findViewById(R.id.lblAnoMax);
        lblPrecoMin = content.findViewById(R.id.lblPrecoMin);
        lblPrecoMax = content.findViewById(R.id.lblPrecoMax);
        lblKmMin = content.findViewById(R.id.lblKmMin);
        lblKmMax = content.findViewById(R.id.lblKmMax);

        listaParametrosSalvar.add(rgOrdenacao);
        listaParametrosSalvar.add(swFavoritos);
        listaParametrosSalvar.add(lblAnoMin);
        listaParametrosSalvar.add(lblAnoMax);
        listaParametrosSalvar.add(lblPrecoMin);
        listaParametrosSalvar.add(lblPrecoMax);
        listaParametrosSalvar.add(lblKmMin);
        listaParametrosSalvar.add(lblKmMax);

        // Defaults first, then whatever was saved; the change listeners are attached only after
        // this, so loading reports nothing.
        LimpaCampos();
        app.CarregaConfiguracoes(NOME_TELA, listaParametrosSalvar);
        // Fills parametros from the restored fields, so it is already valid before the first
        // change is reported.
        LeParametros();

        rgOrdenacao.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Alterado();
            }
        });
        swFavoritos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Alterado();
            }
        });
        edtDescricao.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every character typed or deleted, so listener is called once per
                // keystroke.
                Alterado();
            }
        });
        edtDescricao.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key only hides the keyboard, because the text watcher has already
                // reported each change.
                if (actionId != EditorInfo.IME_ACTION_SEARCH) return false;
                EstoqueFiltro.this.app.ut.HideKeyboardFromView(edtDescricao);
                return true;
            }
        });

        btnFiltro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!EstoqueFiltro.this.app.ValidClick("btnFiltro")) return;
                EscondeMostraFiltro();
            }
        });
        // The favourites count in the header is a shortcut for the switch in the panel.
        lblFavoritos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!EstoqueFiltro.this.app.ValidClick("lblFavoritos", 300)) return;
                // toggle() fires the switch's own listener, so this shortcut reaches Alterado just
                // as a tap on the switch does.
                swFavoritos.toggle();
            }
        });
        content.findViewById(R.id.btnVoltar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!EstoqueFiltro.this.app.ValidClick("voltar")) return;
                EstoqueFiltro.this.app.finishActivity();
            }
        });
        content.findViewById(R.id.btnLimpar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!EstoqueFiltro.this.app.ValidClick("btnLimpar")) return;
                // One report for the whole reset instead of one per cleared field.
                atualizando = true;
                LimpaCampos();
                // This is set inside the flag too, because clearing the text fires the watcher.
                edtDescricao.setText("");
                atualizando = false;
                Alterado();
            }
        });

        // Each call passes the digit limit, the grouping flag, and the prefix and suffix. Years
        // take up to 4 digits without grouping; prices take 9 and kilometres 7, both grouped by
        // thousands.
        ConfiguraFaixa(lblAnoMin, "Ano inicial", "Informe o ano mínimo do veículo.", 4, false, "", "");
        ConfiguraFaixa(lblAnoMax, "Ano final", "Informe o ano máximo do veículo.", 4, false, "", "");
        ConfiguraFaixa(lblPrecoMin, "Preço mínimo", "Informe o preço mínimo, em reais.", 9, true, "R$ ", "");
        ConfiguraFaixa(lblPrecoMax, "Preço máximo", "Informe o preço máximo, em reais.", 9, true, "R$ ", "");
        ConfiguraFaixa(lblKmMin, "Quilometragem mínima", "Informe a quilometragem mínima.", 7, true, "", " km");
        ConfiguraFaixa(lblKmMax, "Quilometragem máxima", "Informe a quilometragem máxima.", 7, true, "", " km");
    }

    /**
     * A tap on the range label asks for the value; an empty answer clears that side of the range.
     */
    private void ConfiguraFaixa(final TextView lbl, final String titulo, final String mensagem, final int maxDigitos, final boolean milhar, final String prefixo, final String sufixo) {
        lbl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click key includes the title, so each of the six labels is checked on its
                // own.
                if (!app.ValidClick("faixa" + titulo)) return;

                Geral.TMobInputBox input = new Geral.TMobInputBox();
                input.Titulo = titulo;
                input.Mensagem = mensagem;
                input.TipoNumerico = true;
                input.ComSeparadorMilhar = milhar;
                input.MaxLength = maxDigitos;
                input.PermiteNulo = true;
                // The current value is offered for editing, while "Qualquer" gives 0 and so an
                // empty field.
                long atual = Numero(lbl);
                input.TextoOriginal = atual > 0 ? "" + atual : "";

                InputBox2 inputBox = new InputBox2(app, input);
                inputBox.listener = new InputBox2.InputBoxOkListener() {
                    @Override
                    public void onBtnOk(String texto, double valor) {
                        // An empty answer gives a valor of 0 and resets the label to "Qualquer".
                        // Otherwise the number is wrapped in the prefix and suffix: a year of 2015
                        // shows "2015", and a grouped value is formatted after the int cast.
                        lbl.setText(valor > 0 ? prefixo + (milhar ? app.ut.FormatThousandSeparator((int) valor) : "" + (long) valor) + sufixo : QUALQUER);
                        Alterado();
                    }
                };
                inputBox.Show();
            }
        });
    }

    /**
     * The number shown on a range label ("R$ 50.000" gives 50000); 0 for "Qualquer".
     */
    private long Numero(TextView lbl) {
        // Everything except digits is stripped, so the prefix, suffix and separators drop out:
        // "120.000 km" gives 120000.
        String digitos = lbl.getText().toString().replaceAll("[^0-9]", "");
        return Utils.StringEmpty(digitos) ? 0 : Long.parseLong(digitos);
    }

    private void LimpaCampos() {
        // The first order option is the default, which gives Ordenacao "0".
        rgOrdenacao.check(R.id.rbOrdenacao0);
        swFavoritos.setChecked(false);
        lblAnoMin.setText(QUALQUER);
        lblAnoMax.setText(QUALQUER);
        lblPrecoMin.setText(QUALQUER);
        lblPrecoMax.setText(QUALQUER);
        lblKmMin.setText(QUALQUER);
        lblKmMax.setText(QUALQUER);
    }

    /**
     * Copies the fields into parametros. Ordenacao is the index of the checked order ("0".."5").
     */
    private void LeParametros() {
        parametros.Descricao = edtDescricao.getText().toString();
        // This takes the checked button's position among the group's children, so the radio
        // buttons must be direct children in option order. With nothing checked, the id is -1, no
        // view is found and Ordenacao becomes "-1".
        parametros.Ordenacao = "" + rgOrdenacao.indexOfChild(content.findViewById(rgOrdenacao.getCheckedRadioButtonId()));
        // A year label holds at most 4 digits, so the value fits an int.
        parametros.AnoMin = (int) Numero(lblAnoMin);
        parametros.AnoMax = (int) Numero(lblAnoMax);
        parametros.PrecoMin = Numero(lblPrecoMin);
        parametros.PrecoMax = Numero(lblPrecoMax);
        parametros.KmMin = Numero(lblKmMin);
        parametros.KmMax = Numero(lblKmMax);
        parametros.Favoritos = swFavoritos.isChecked();
        // A side set to 0 means no bound, so a range counts as filtered when either side is set.
        parametros.AnoFiltrado = parametros.AnoMin > 0 || parametros.AnoMax > 0;
        parametros.PrecoFiltrado = parametros.PrecoMin > 0 || parametros.PrecoMax > 0;
        parametros.KmFiltrado = parametros.KmMin > 0 || parametros.KmMax > 0;

        // The filter button is marked while any range or the favourites option is on.
        boolean filtrado = parametros.AnoFiltrado || parametros.PrecoFiltrado || parametros.KmFiltrado || parametros.Favoritos;
        btnFiltro.setText(filtrado ? "FILTROS •" : "FILTROS");
    }

    /**
     * LeParametros runs first, so listener always receives values that match the widgets.
     */
    private void Alterado() {
        LeParametros();
        listener.onSelected(parametros, "");
    }

    /**
     * Opens the panel when closed and closes it when open; showListener gets 1 on opening and 0 on
     * closing.
     */
    public void EscondeMostraFiltro() {
        app.ut.HideKeyboardFromView(edtDescricao);
        // The current visibility decides the direction, so repeated calls alternate. Closing is
        // immediate, while opening fades in.
        if (pnlFiltro.getVisibility() == View.VISIBLE) {
            pnlFiltro.setVisibility(View.GONE);
            showListener.onSelected(0, "");
        } else {
            // Alpha is reset to 0 on every opening, because a finished fade leaves it at 1 and
            // closing only hides the panel.
            pnlFiltro.setAlpha(0f);
            pnlFiltro.setVisibility(View.VISIBLE);
            pnlFiltro.animate().alpha(1f).setDuration(200);
            showListener.onSelected(1, "");
        }
    }

    public void AtualizaQtdFiltrado(int qtd) {
        // The singular is used only for exactly 1; a count of 0 reads "0 veículos encontrados".
        lblQtdFiltrado.setText(qtd == 1 ? "1 veículo encontrado" : qtd + " veículos encontrados");
    }

    public void AtualizaQtdFavorito(int qtd) {
        // The count is stored so that Atualiza can redraw the label without being given a new one.
        qtdFavorito = qtd;
        lblFavoritos.setText("♥ Favoritos (" + qtd + ")");
    }

    /**
     * Shows the ranges found in the stock (MenorAno, MaiorPreco, MaiorKm) next to the range titles
     * and the favourites count.
     */
    public void Atualiza() {
        lblTituloAno.setText("Ano (a partir de " + MenorAno + ")");
        // The int cast drops any fraction before formatting, so a MaiorPreco of 45999.9 is shown
        // as 45999 grouped.
        lblTituloPreco.setText("Preço (até R$ " + app.ut.FormatThousandSeparator((int) MaiorPreco) + ")");
        lblTituloKm.setText("Quilometragem (até " + app.ut.FormatThousandSeparator((int) MaiorKm) + " km)");
        AtualizaQtdFavorito(qtdFavorito);
    }

    /**
     * Saves the same widgets that the constructor loaded. Nothing in this class calls it, so the
     * owner decides when the settings are kept.
     */
    public void GravaConfiguracoes() {
        app.GravaConfiguracoes(NOME_TELA, listaParametrosSalvar);
    }
}
