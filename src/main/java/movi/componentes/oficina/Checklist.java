/*
 * Builds a scrollable checklist form from a check-in model and reads the user's answers back out
 * of it. The constructor inflates the layout, adds one ImagemChecklist per model view when
 * tipoCheck is "C", then calls AlimentaDados, which renders each category's items and registers
 * every checkbox, observation field and camera icon in lists. AlimentaDados also fills valores
 * with one record per item of Tipo below 6, whose index is the tag on that item's clickable row.
 * The listeners work on those shared lists: boxes of one option exclude each other, a category
 * header fills in OK answers, and a row click opens a PacoteArquivo screen whose result is written
 * into valores. getItensCheck and GetSketches read the form out by combining valores with the
 * current widget state.
 */
package movi.componentes.oficina;

import android.app.Activity;
import android.graphics.Color;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import componentes.R;

import java.util.ArrayList;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.Utils;
import movi.componentes.objetos.PacoteArquivo;

/**
 * Form state for one checklist screen; content is the inflated root view, and every row built here
 * is appended under its slContent container.
 */
public class Checklist {
    private Aplicacao app;
    private Geral.TBuscaDadosCheckinResultado resultadoCheckin;

    private RelativeLayout gridParent;
    public View content;
    /**
     * One record per item of Tipo below 6, in model order; a record holds only option id, Tipo and
     * package id, because answers and observations are read from the widgets when getItensCheck
     * runs.
     */
    private ArrayList<Geral.TModeloCheckinValor> valores = new ArrayList<>();

    /**
     * Every checkbox built, each tagged with a TModeloCheckinParametro whose IdOpcao groups the
     * boxes of one option and whose Ordem is the answer code the box stands for (0, 1 or 2).
     */
    private ArrayList<AppCompatCheckBox> listaChecks = new ArrayList<>();
    /**
     * Observation fields of Tipo 4 items, each tagged with its option id so getItensCheck can
     * match them to records in valores.
     */
    private ArrayList<EditText> listaObservacoes = new ArrayList<>();
    /**
     * Caption of the previous item; a subtitle header is emitted only when a non-empty caption
     * differs from it, and because the field is not reset per category, a caption carried into the
     * next category is not repeated.
     */
    private String ultimoSubtitulo = "";
    /**
     * Camera icons, each tagged with its option id as an int, which AtualizaImagensCamera casts
     * back to look up the matching record.
     */
    private ArrayList<ImageView> listaCameras = new ArrayList<ImageView>();
    /**
     * Index into valores of the row whose file screen was opened last; the close callback reads it
     * to know which record receives the package id.
     */
    private int ultimoIdx;
    private String tipoCheck;
    private LinearLayout slContent;
    /**
     * Re-entrancy guard for fChecked, set while that listener is unchecking sibling boxes.
     */
    private boolean atualizandoDados = false;
    /**
     * Filled only when tipoCheck is "C" and the model has Visoes; otherwise stays empty.
     */
    public ArrayList<ImagemChecklist> imagens = new ArrayList<>();
    /**
     * Read-only mode: disables every checkbox and observation field, ignores category clicks and
     * limits camera clicks to rows that already have a package.
     */
    private boolean bloquearEdicao;

    public Checklist(Aplicacao prm_app, Geral.TBuscaDadosCheckinResultado prm_resultadoCheckin, RelativeLayout prm_gridParent, String prm_tipoCheck, boolean prm_bloquearEdicao) {
        app = prm_app;
        resultadoCheckin = prm_resultadoCheckin;
        gridParent = prm_gridParent;
        tipoCheck = prm_tipoCheck;
        bloquearEdicao = prm_bloquearEdicao;

        // Inflated with no parent, so the root view has no layout params until it is added
        // somewhere else.
        content = ((Activity) app.ctx).getLayoutInflater().inflate(R.layout.lay_checklist, null);
        slContent = (LinearLayout) content.findViewById(R.id.slContent);

        // Sketch images exist only for type "C"; any other type, such as "R", shows only the
        // category lists.
        if (tipoCheck.equals("C") && resultadoCheckin.Modelo.Visoes != null) {
            for (Geral.TModeloCheckinVisao visao : resultadoCheckin.Modelo.Visoes) {
                ImagemChecklist imagem = new ImagemChecklist(app, tipoCheck, resultadoCheckin.Sketchs, visao, bloquearEdicao, gridParent);
                imagens.add(imagem);
                slContent.addView(imagem.content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        // Runs after the view images are added, so the checklist rows appear below them in
        // slContent.
        AlimentaDados();
    }

    /**
     * Concatenates the sketches of every view image through app.ut.AppendToArray, in the order of
     * imagens.
     */
    public Geral.TSketch[] GetSketches() {
        // With no view images (type other than "C", or no Visoes) the caller gets an empty array
        // rather than null.
        if (imagens.size() == 0) return new Geral.TSketch[0];

        Geral.TSketch[] lista = new Geral.TSketch[0];

        for (ImagemChecklist imagem : imagens) {
            lista = app.ut.AppendToArray(lista, imagem.GetSketches());
        }

        return lista;
    }

    /**
     * Renders every category of the chosen model into slContent and rebuilds valores, listaChecks
     * and listaObservacoes, which the listeners and getItensCheck then depend on.
     */
    private void AlimentaDados() {
        // Cleared so that positions in valores line up again with the cont values tagged on the
        // rows built below.
        valores.clear();
        listaObservacoes.clear();
        listaChecks.clear();

        // Each dp amount is converted to pixels once and reused by all rows.
        int margem = app.ut.UnitDPtoInt(20);
        int margemDupla = app.ut.UnitDPtoInt(15);
        int margemSimples = app.ut.UnitDPtoInt(10);
        int margemQuarto = app.ut.UnitDPtoInt(5);
        int tamanhoPadraoImagem = app.ut.UnitDPtoInt(24);
        // These two params objects are shared by several child views below rather than created per
        // view.
        LinearLayout.LayoutParams layoutFit = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutFit.gravity = Gravity.CENTER_VERTICAL;
        LinearLayout.LayoutParams layoutMatch = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Checks of the same option behave like a radio group: checking one unchecks the others
        CompoundButton.OnCheckedChangeListener fChecked = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // c.setChecked(false) below fires this same listener again for the sibling; the
                // flag makes those nested calls return at once so only the box the user touched
                // drives the loop.
                if (atualizandoDados) return;
                atualizandoDados = true;

                Geral.TModeloCheckinParametro selecionado = (Geral.TModeloCheckinParametro) buttonView.getTag();

                for (AppCompatCheckBox c : listaChecks) {
                    Geral.TModeloCheckinParametro parametro = (Geral.TModeloCheckinParametro) c.getTag();
                    // Only boxes of the same option take part; boxes of other options keep their
                    // state.
                    if (parametro.IdOpcao != selecionado.IdOpcao) continue;

                    // The touched box (same Ordem) records its state in its tag; every other box
                    // of the option is cleared, so checking Ordem 2 of a three-box option unchecks
                    // Ordem 0 and 1. Unchecking the touched box leaves the option with nothing
                    // checked.
                    if (parametro.Ordem == selecionado.Ordem) {
                        parametro.Valor = buttonView.isChecked();
                    } else {
                        c.setChecked(false);
                    }
                }

                atualizandoDados = false;
            }
        };

        // Clicking a category header marks as OK every option of the category that has nothing checked yet
        View.OnClickListener fClickCategoria = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In read-only mode the header does nothing.
                if (bloquearEdicao) return;
                ArrayList<String> ignorar = new ArrayList<>();
                Geral.TModeloCheckinCategoria categoria = (Geral.TModeloCheckinCategoria) v.getTag();

                // First pass collects, as strings, the option ids of this category that already
                // have any box checked; only Tipo "1" and "2" tags are looked at.
                for (AppCompatCheckBox checkSelecionado : listaChecks) {
                    Geral.TModeloCheckinParametro parametro = (Geral.TModeloCheckinParametro) checkSelecionado.getTag();
                    if (parametro.IdCategoria != categoria.Id) continue;
                    if (!parametro.Tipo.equals("1") && !parametro.Tipo.equals("2")) continue;
                    if (!checkSelecionado.isChecked()) continue;
                    ignorar.add(parametro.IdOpcao + "");
                }

                // Second pass checks the Ordem 0 box of each remaining option, and each
                // setChecked(true) goes through fChecked. Example: option A with NOK checked and
                // option B with nothing; only B's Ordem 0 box gets checked and A stays NOK.
                for (AppCompatCheckBox c : listaChecks) {
                    Geral.TModeloCheckinParametro parametro = (Geral.TModeloCheckinParametro) c.getTag();
                    if (parametro.IdCategoria != categoria.Id) continue;
                    if (!parametro.Tipo.equals("1") && !parametro.Tipo.equals("2")) continue;
                    if (parametro.Ordem != 0) continue;
                    if (ignorar.contains(parametro.IdOpcao + "")) continue;

                    c.setChecked(true);
                }
            }
        };

        View.OnClickListener fClickCamera = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early when app.ValidClick("camera") rejects the click.
                if (!app.ValidClick("camera")) return;
                // The row tag is its cont value, i.e. the index of the item's record in valores.
                ultimoIdx = (int) v.getTag();

                // In read-only mode a row opens the file screen only when its record already has a
                // package id above 0.
                if (bloquearEdicao && valores.get(ultimoIdx).IdPacote <= 0) { return; }

                // The screen opens with the record's current package id, which is 0 or less when
                // nothing is attached yet.
                PacoteArquivo s = new PacoteArquivo(app, gridParent, valores.get(ultimoIdx).IdPacote, true);
                s.OnFecharTela = new Constantes.DataSelectedObject() {
                    @Override
                    public void onSelected(Object data, String resultcode) {
                        // The result is unboxed as a Double and stored in the record picked by
                        // ultimoIdx at the moment the screen closes, then every camera icon is
                        // refreshed from valores.
                        double IdPacote = (double) data;
                        valores.get(ultimoIdx).IdPacote = IdPacote;
                        AtualizaImagensCamera();
                    }
                };

                s.Show();
            }
        };

        // Type "R" uses the replenishment categories; every other type uses the check categories.
        Geral.TModeloCheckinCategoria[] categorias = resultadoCheckin.Modelo.CategoriasCheck;

        if (tipoCheck.equals("R")) {
            categorias = resultadoCheckin.Modelo.CategoriasReposicao;
        }

        // Starts at -1 so the first item that gets a record is tagged 0, matching its position in
        // valores.
        int cont = -1;

        for (Geral.TModeloCheckinCategoria categoria : categorias) {
            RelativeLayout rlHeaderCategoria = new RelativeLayout(app.ctx);
            rlHeaderCategoria.setPadding(margem, margem, margem, margem);
            // The header carries its category as tag, which fClickCategoria compares against each
            // box's IdCategoria.
            rlHeaderCategoria.setBackgroundColor(Color.parseColor("#771a77"));
            rlHeaderCategoria.setTag(categoria);
            rlHeaderCategoria.setOnClickListener(fClickCategoria);

            TextView lblCategoria = new TextView(app.ctx);
            lblCategoria.setText(categoria.Descricao);
            app.FonteBold(lblCategoria, 18);
            lblCategoria.setTextColor(Color.WHITE);
            rlHeaderCategoria.addView(lblCategoria);

            RelativeLayout.LayoutParams layoutAlignRight = new RelativeLayout.LayoutParams(tamanhoPadraoImagem, tamanhoPadraoImagem);
            layoutAlignRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutAlignRight.addRule(RelativeLayout.ALIGN_PARENT_END);
            ImageView imgCategoria = new ImageView(app.ctx);
            imgCategoria.setImageResource(R.drawable.ic_checkall_white);
            // Type "R" replaces the check-all icon with the document icon.
            if (tipoCheck.equals("R")) imgCategoria.setImageResource(R.drawable.ic_document_white);
            rlHeaderCategoria.addView(imgCategoria, layoutAlignRight);

            slContent.addView(rlHeaderCategoria);

            for (Geral.TModeloCheckinItem item : categoria.Itens) {
                Geral.TModeloCheckinValor valor = new Geral.TModeloCheckinValor();

                // Looks up the saved answer for this option, taking the first match; with no match
                // the freshly created empty record is used.
                for (Geral.TModeloCheckinValor itemValor : resultadoCheckin.ItensCheck) {
                    if (item.IdOpcao != itemValor.IdCheckinOpcao) continue;
                    valor = itemValor;
                    break;
                }

                // Only a non-empty caption that differs from the previous one yields a black
                // subtitle between two separators. Example: captions "A", "A", "", "B" give a
                // header before the first "A", nothing before the second, a plain separator for
                // the empty one and a header for "B".
                if (Utils.StringEmpty(item.Caption) || !ultimoSubtitulo.equals(item.Caption)) {
                    if (!Utils.StringEmpty(item.Caption)) {
                        AddLinhaSeparadora();
                        LinearLayout slHeader = new LinearLayout(app.ctx);
                        slHeader.setOrientation(LinearLayout.HORIZONTAL);
                        slHeader.setPadding(margem, margemSimples, margem, margemSimples);
                        slHeader.setBackgroundColor(Color.BLACK);

                        TextView lblHeader = new TextView(app.ctx);
                        lblHeader.setText(item.Caption);
                        app.FonteNormal(lblHeader, 16);
                        lblHeader.setTextColor(Color.WHITE);
                        slHeader.addView(lblHeader, layoutFit);

                        slContent.addView(slHeader);
                        AddLinhaSeparadora();
                    }
                }

                if (Utils.StringEmpty(item.Caption)) AddLinhaSeparadora();
                ultimoSubtitulo = item.Caption;

                // Every item with Tipo below 6 gets a record, including types 4 and 5 that have no
                // clickable row; cont advances in step so it always equals the index of the record
                // just added. Example: items of Tipo 5, 1, 4 get indices 0, 1, 2 and the Tipo 1
                // row is tagged 1.
                if (item.Tipo < 6) {
                    cont++;
                    Geral.TModeloCheckinValor itemValor = new Geral.TModeloCheckinValor();
                    itemValor.Tipo = item.Tipo;
                    itemValor.IdCheckinOpcao = item.IdOpcao;
                    // Only the package id is copied from the saved answer; the saved Valor and
                    // Descricao go into the widgets instead.
                    itemValor.IdPacote = valor.IdPacote;
                    valores.add(itemValor);
                }

                // Tipo 1 is a two-state row (OK or NOK) with a camera icon and the item text.
                if (item.Tipo == 1) {
                    RelativeLayout drowLinha = new RelativeLayout(app.ctx);
                    drowLinha.setPadding(margemSimples, 0, 0, 0);
                    // The whole row opens the file screen for the record at index cont.
                    drowLinha.setTag(cont);
                    drowLinha.setOnClickListener(fClickCamera);

                    LinearLayout slCheck = new LinearLayout(app.ctx);
                    // Swallows clicks so the check area does not open the camera
                    slCheck.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    slCheck.setPadding(margemSimples, 0, margemDupla, 0);
                    // The id is what the LEFT_OF rule below points at; reusing one id in every row
                    // works because RelativeLayout resolves the rule among siblings inside the
                    // same row.
                    slCheck.setId(R.id.slContent);
                    slCheck.setOrientation(LinearLayout.HORIZONTAL);

                    AppCompatCheckBox chkOK = new AppCompatCheckBox(new ContextThemeWrapper(app.ctx, R.style.checkboxGreen));
                    chkOK.setEnabled(!bloquearEdicao);
                    chkOK.setPadding(0, margemDupla, 0, margemDupla);
                    // Checked state is set before the listener is attached, so restoring saved
                    // answers does not run fChecked. Saved "0" checks OK and "2" checks NOK, the
                    // same codes getItensCheck writes from Ordem.
                    chkOK.setChecked(app.ut.IsEqual(valor.Valor, "0"));
                    chkOK.setOnCheckedChangeListener(fChecked);
                    chkOK.setScaleX(1.3f);
                    chkOK.setScaleY(1.3f);
                    slCheck.addView(chkOK, layoutFit);
                    listaChecks.add(chkOK);

                    // Ordem 0 marks the OK box; fClickCategoria checks exactly the Ordem 0 boxes.
                    Geral.TModeloCheckinParametro p1 = new Geral.TModeloCheckinParametro();
                    p1.IdOpcao = item.IdOpcao;
                    p1.IdCategoria = item.IdCategoria;
                    p1.Tipo = "1";
                    p1.Ordem = 0;
                    p1.Valor = false;
                    chkOK.setTag(p1);

                    AppCompatCheckBox chkNOK = new AppCompatCheckBox(new ContextThemeWrapper(app.ctx, R.style.checkboxRed));
                    chkNOK.setEnabled(!bloquearEdicao);
                    chkNOK.setPadding(0, margemDupla, 0, margemDupla);
                    chkNOK.setChecked(app.ut.IsEqual(valor.Valor, "2"));
                    chkNOK.setOnCheckedChangeListener(fChecked);
                    chkNOK.setScaleX(1.3f);
                    chkNOK.setScaleY(1.3f);
                    slCheck.addView(chkNOK, layoutFit);
                    listaChecks.add(chkNOK);

                    Geral.TModeloCheckinParametro p2 = new Geral.TModeloCheckinParametro();
                    p2.IdOpcao = item.IdOpcao;
                    p2.IdCategoria = item.IdCategoria;
                    p2.Tipo = "1";
                    p2.Ordem = 2;
                    p2.Valor = false;
                    chkNOK.setTag(p2);

                    RelativeLayout.LayoutParams layoutAlignRightLinha = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutAlignRightLinha.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layoutAlignRightLinha.addRule(RelativeLayout.ALIGN_PARENT_END);

                    drowLinha.addView(slCheck, layoutAlignRightLinha);
                    RelativeLayout.LayoutParams layoutAlignLeftLinha = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The text area fills the space left of the checkbox group and is centered
                    // vertically.
                    layoutAlignLeftLinha.addRule(RelativeLayout.LEFT_OF, slCheck.getId());
                    layoutAlignLeftLinha.addRule(RelativeLayout.CENTER_VERTICAL);
                    LinearLayout slCamera = new LinearLayout(app.ctx);
                    slCamera.setGravity(Gravity.CENTER_VERTICAL);
                    slCamera.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams layoutImageCamera = new LinearLayout.LayoutParams(tamanhoPadraoImagem, tamanhoPadraoImagem);
                    layoutImageCamera.gravity = Gravity.CENTER_VERTICAL;
                    layoutImageCamera.setMargins(0, 0, margemSimples, 0);
                    ImageView imgCamera = new ImageView(app.ctx);
                    imgCamera.setImageResource(R.drawable.ic_camera_nok);
                    if (valor.IdPacote > 0) imgCamera.setImageResource(R.drawable.ic_camera_ok);
                    // The icon is tagged with the option id, not with cont like the row.
                    imgCamera.setTag(item.IdOpcao);
                    slCamera.addView(imgCamera, layoutImageCamera);
                    listaCameras.add(imgCamera);

                    TextView lblItem = new TextView(app.ctx);
                    lblItem.setText(item.Descricao);
                    app.FonteBold(lblItem, 16);
                    lblItem.setTextColor(Color.BLACK);
                    slCamera.addView(lblItem);
                    drowLinha.addView(slCamera, layoutAlignLeftLinha);

                    slContent.addView(drowLinha);
                }

                // Tipo 2 is a three-state row: OK (Ordem 0), attention (Ordem 1) and NOK (Ordem
                // 2).
                if (item.Tipo == 2) {
                    RelativeLayout drowLinha = new RelativeLayout(app.ctx);
                    drowLinha.setPadding(margemSimples, 0, 0, 0);
                    drowLinha.setTag(cont);
                    drowLinha.setOnClickListener(fClickCamera);

                    // In read-only mode an answer of "1" (attention) paints the row yellow.
                    if (bloquearEdicao && app.ut.IsEqual(valor.Valor, "1")) drowLinha.setBackgroundColor(Color.parseColor("#ffff00"));

                    LinearLayout slCheck = new LinearLayout(app.ctx);
                    // Swallows clicks so the check area does not open the camera
                    slCheck.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    slCheck.setPadding(margemSimples, 0, margemDupla, 0);
                    slCheck.setId(R.id.slContent);
                    slCheck.setOrientation(LinearLayout.HORIZONTAL);
                    AppCompatCheckBox chkOK = new AppCompatCheckBox(new ContextThemeWrapper(app.ctx, R.style.checkboxGreen));
                    chkOK.setEnabled(!bloquearEdicao);
                    chkOK.setPadding(0, margemDupla, 0, margemDupla);
                    chkOK.setChecked(app.ut.IsEqual(valor.Valor, "0"));
                    chkOK.setOnCheckedChangeListener(fChecked);
                    chkOK.setScaleX(1.3f);
                    chkOK.setScaleY(1.3f);
                    slCheck.addView(chkOK, layoutFit);
                    listaChecks.add(chkOK);

                    Geral.TModeloCheckinParametro p1 = new Geral.TModeloCheckinParametro();
                    p1.IdOpcao = item.IdOpcao;
                    p1.IdCategoria = item.IdCategoria;
                    p1.Tipo = "2";
                    p1.Ordem = 0;
                    p1.Valor = false;
                    chkOK.setTag(p1);

                    AppCompatCheckBox chkAtencao = new AppCompatCheckBox(new ContextThemeWrapper(app.ctx, R.style.checkboxYellow));
                    chkAtencao.setEnabled(!bloquearEdicao);
                    chkAtencao.setPadding(0, margemDupla, 0, margemDupla);
                    chkAtencao.setChecked(app.ut.IsEqual(valor.Valor, "1"));
                    chkAtencao.setOnCheckedChangeListener(fChecked);
                    chkAtencao.setScaleX(1.3f);
                    chkAtencao.setScaleY(1.3f);
                    slCheck.addView(chkAtencao, layoutFit);
                    listaChecks.add(chkAtencao);

                    Geral.TModeloCheckinParametro p2 = new Geral.TModeloCheckinParametro();
                    p2.IdOpcao = item.IdOpcao;
                    p2.IdCategoria = item.IdCategoria;
                    p2.Tipo = "2";
                    p2.Ordem = 1;
                    p2.Valor = false;
                    chkAtencao.setTag(p2);

                    AppCompatCheckBox chkNOK = new AppCompatCheckBox(new ContextThemeWrapper(app.ctx, R.style.checkboxRed));
                    chkNOK.setEnabled(!bloquearEdicao);
                    chkNOK.setPadding(0, margemDupla, 0, margemDupla);
                    chkNOK.setChecked(app.ut.IsEqual(valor.Valor, "2"));
                    chkNOK.setOnCheckedChangeListener(fChecked);
                    chkNOK.setScaleX(1.3f);
                    chkNOK.setScaleY(1.3f);
                    slCheck.addView(chkNOK, layoutFit);
                    listaChecks.add(chkNOK);

                    Geral.TModeloCheckinParametro p3 = new Geral.TModeloCheckinParametro();
                    p3.IdOpcao = item.IdOpcao;
                    p3.IdCategoria = item.IdCategoria;
                    // This NOK tag carries Tipo "1"; fClickCategoria accepts both "1" and "2" and
                    // getItensCheck reads only IdOpcao and Ordem, so all three boxes still act as
                    // one option.
                    p3.Tipo = "1";
                    p3.Ordem = 2;
                    p3.Valor = false;
                    chkNOK.setTag(p3);

                    RelativeLayout.LayoutParams layoutAlignRightLinha = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutAlignRightLinha.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layoutAlignRightLinha.addRule(RelativeLayout.ALIGN_PARENT_END);

                    drowLinha.addView(slCheck, layoutAlignRightLinha);
                    RelativeLayout.LayoutParams layoutAlignLeftLinha = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutAlignLeftLinha.addRule(RelativeLayout.LEFT_OF, slCheck.getId());
                    layoutAlignLeftLinha.addRule(RelativeLayout.CENTER_VERTICAL);
                    LinearLayout slCamera = new LinearLayout(app.ctx);
                    slCamera.setGravity(Gravity.CENTER_VERTICAL);
                    slCamera.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams layoutImageCamera = new LinearLayout.LayoutParams(tamanhoPadraoImagem, tamanhoPadraoImagem);
                    layoutImageCamera.gravity = Gravity.CENTER_VERTICAL;
                    layoutImageCamera.setMargins(0, 0, margemSimples, 0);
                    ImageView imgCamera = new ImageView(app.ctx);
                    imgCamera.setImageResource(R.drawable.ic_camera_nok);
                    if (valor.IdPacote > 0) imgCamera.setImageResource(R.drawable.ic_camera_ok);
                    imgCamera.setTag(item.IdOpcao);
                    slCamera.addView(imgCamera, layoutImageCamera);
                    listaCameras.add(imgCamera);

                    TextView lblItem = new TextView(app.ctx);
                    lblItem.setText(item.Descricao);
                    app.FonteBold(lblItem, 16);
                    lblItem.setTextColor(Color.BLACK);
                    slCamera.addView(lblItem);
                    drowLinha.addView(slCamera, layoutAlignLeftLinha);

                    slContent.addView(drowLinha);
                }

                // Tipo 3 is a single labelled checkbox with a camera icon; being alone in its
                // option group, fChecked only records its state, and its Tipo "3" tag keeps it out
                // of fClickCategoria.
                if (item.Tipo == 3) {
                    LinearLayout drowOpcao = new LinearLayout(app.ctx);
                    drowOpcao.setOrientation(LinearLayout.HORIZONTAL);
                    drowOpcao.setPadding(margemSimples, 0, margem, 0);
                    drowOpcao.setTag(cont);
                    drowOpcao.setOnClickListener(fClickCamera);

                    LinearLayout.LayoutParams layoutImageCamera = new LinearLayout.LayoutParams(tamanhoPadraoImagem, tamanhoPadraoImagem);
                    layoutImageCamera.gravity = Gravity.CENTER_VERTICAL;
                    ImageView imgCamera = new ImageView(app.ctx);
                    imgCamera.setImageResource(R.drawable.ic_camera_nok);
                    if (valor.IdPacote > 0) imgCamera.setImageResource(R.drawable.ic_camera_ok);
                    imgCamera.setTag(item.IdOpcao);
                    drowOpcao.addView(imgCamera, layoutImageCamera);
                    listaCameras.add(imgCamera);

                    AppCompatCheckBox chkOpcao = new AppCompatCheckBox(app.ctx);
                    chkOpcao.setEnabled(!bloquearEdicao);
                    chkOpcao.setPadding(0, margemDupla, 0, margemDupla);
                    app.FonteBold(chkOpcao, 16);
                    chkOpcao.setTextColor(Color.BLACK);
                    chkOpcao.setText(item.Descricao);
                    chkOpcao.setChecked(app.ut.IsEqual(valor.Valor, "0"));
                    chkOpcao.setOnCheckedChangeListener(fChecked);
                    drowOpcao.addView(chkOpcao, layoutMatch);
                    listaChecks.add(chkOpcao);

                    Geral.TModeloCheckinParametro p1 = new Geral.TModeloCheckinParametro();
                    p1.IdOpcao = item.IdOpcao;
                    p1.IdCategoria = item.IdCategoria;
                    p1.Tipo = "3";
                    p1.Ordem = 0;
                    p1.Valor = false;
                    chkOpcao.setTag(p1);

                    slContent.addView(drowOpcao);
                }

                // Tipo 4 is a labelled observation field pre-filled with the saved Descricao; its
                // tag serves only to match the field to its option id.
                if (item.Tipo == 4) {
                    LinearLayout drowRodape = new LinearLayout(app.ctx);
                    drowRodape.setOrientation(LinearLayout.VERTICAL);
                    drowRodape.setPadding(0, 0, 0, margemSimples);

                    LinearLayout slRodape = new LinearLayout(app.ctx);
                    slRodape.setOrientation(LinearLayout.HORIZONTAL);
                    slRodape.setPadding(margem, margemSimples, margem, 0);

                    TextView lblObservacao = new TextView(app.ctx);
                    lblObservacao.setText(item.Descricao);
                    app.FonteBold(lblObservacao, 16);
                    lblObservacao.setTextColor(Color.parseColor("#771a77"));
                    slRodape.addView(lblObservacao, layoutFit);

                    EditText txtObservacao = new EditText(app.ctx);
                    txtObservacao.setEnabled(!bloquearEdicao);
                    txtObservacao.setPadding(margemSimples, margemQuarto, margemSimples, margemQuarto);
                    app.FonteNormal(txtObservacao, 16);
                    txtObservacao.setTextColor(Color.BLACK);
                    txtObservacao.setBackgroundResource(R.drawable.rounded_white_border_black);
                    txtObservacao.setText(valor.Descricao);
                    slRodape.addView(txtObservacao, layoutMatch);
                    ((LinearLayout.LayoutParams) txtObservacao.getLayoutParams()).setMargins(margemSimples, 0, 0, 0);
                    listaObservacoes.add(txtObservacao);

                    Geral.TModeloCheckinParametro p1 = new Geral.TModeloCheckinParametro();
                    p1.IdOpcao = item.IdOpcao;
                    p1.IdCategoria = item.IdCategoria;
                    p1.Tipo = "4";
                    p1.Ordem = 0;
                    p1.Valor = "";
                    txtObservacao.setTag(p1);

                    drowRodape.addView(slRodape);
                    slContent.addView(drowRodape);
                }

                // Tipo 5 is a blue title line with no input; its record in valores is still
                // returned by getItensCheck, with Valor "".
                if (item.Tipo == 5) {
                    LinearLayout slLinhaTitulo = new LinearLayout(app.ctx);
                    slLinhaTitulo.setOrientation(LinearLayout.HORIZONTAL);
                    slLinhaTitulo.setPadding(margem, margemSimples, margem, margemSimples);
                    slLinhaTitulo.setBackgroundColor(Color.parseColor("#1a97f0"));
                    TextView lblLinhaTitulo = new TextView(app.ctx);
                    lblLinhaTitulo.setText(item.Descricao);
                    app.FonteNormal(lblLinhaTitulo, 16);
                    lblLinhaTitulo.setTextColor(Color.WHITE);
                    slLinhaTitulo.addView(lblLinhaTitulo, layoutFit);
                    slContent.addView(slLinhaTitulo);
                }
            }

            // A separator closes each category.
            AddLinhaSeparadora();
        }
    }

    /**
     * Sets each camera icon to ok or nok from the first record in valores with the icon's option
     * id; an icon with no matching record keeps its image.
     */
    private void AtualizaImagensCamera() {
        for (ImageView imgCamera : listaCameras) {
            int opcao = (int) imgCamera.getTag();

            for (Geral.TModeloCheckinValor valor : valores) {
                if (opcao != valor.IdCheckinOpcao) continue;
                if (valor.IdPacote > 0) {
                    imgCamera.setImageResource(R.drawable.ic_camera_ok);
                } else {
                    imgCamera.setImageResource(R.drawable.ic_camera_nok);
                }
                break;
            }
        }
    }

    /**
     * Returns new records in the same order as valores, each answered from the current widgets:
     * Valor is the Ordem of the first checked box of the option, Descricao the text of its
     * observation field.
     */
    public Geral.TModeloCheckinValor[] getItensCheck() {
        Geral.TModeloCheckinValor[] Dados = new Geral.TModeloCheckinValor[valores.size()];
        int cont = -1;

        for (Geral.TModeloCheckinValor valor : valores) {
            cont++;

            Geral.TModeloCheckinValor item = new Geral.TModeloCheckinValor();
            item.IdCheckinOpcao = valor.IdCheckinOpcao;
            item.Tipo = valor.Tipo;
            // Stays "" when no box of the option is checked, which is always the case for Tipo 4
            // and 5 items.
            item.Valor = "";
            item.IdPacote = valor.IdPacote;

            for (AppCompatCheckBox c : listaChecks) {
                Geral.TModeloCheckinParametro parametro = (Geral.TModeloCheckinParametro) c.getTag();
                if (parametro.IdOpcao != item.IdCheckinOpcao) continue;
                if (!c.isChecked()) continue;
                // Example: a Tipo 2 item with the attention box checked gives "1"; a Tipo 1 item
                // with NOK checked gives "2".
                item.Valor = parametro.Ordem + "";
                break;
            }

            for (EditText txt : listaObservacoes) {
                Geral.TModeloCheckinParametro parametro = (Geral.TModeloCheckinParametro) txt.getTag();
                if (parametro.IdOpcao != item.IdCheckinOpcao) continue;
                // Descricao is set only for options that have an observation field.
                item.Descricao = txt.getText().toString();
                break;
            }

            Dados[cont] = item;
        }

        return Dados;
    }

    private void AddLinhaSeparadora() {
        LinearLayout slLinhaSeparadora = new LinearLayout(app.ctx);
        slLinhaSeparadora.setBackgroundColor(Color.parseColor("#D3D3D3"));
        slContent.addView(slLinhaSeparadora, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, app.ut.UnitDPtoInt(1)));
    }
}
