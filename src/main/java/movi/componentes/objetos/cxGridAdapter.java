/*
 * Renders an ERPDataTable in a RecyclerView as grid rows, with collapsible group header rows when
 * the table has a grouped column. The table maps each adapter position to either a header (view
 * type 0) or a data row (view type 1), and getGroupedCount gives the total. Item holders build one
 * fixed-width cell per column once, at creation; binding then fills each cell's text by column
 * format, colours the text by the first matching condition and highlights selectedRow. A long
 * press on a cell toggles grouping by that column, stores the choice in GER_DEFAULT under the form
 * name, recomputes groupedColumnIdx and rebinds everything. A short press passes the column index
 * and row to TouchListener, and tapping a header flips its group's Expanded flag, refreshing the
 * list once the arrow animation ends.
 */
package movi.componentes.objetos;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import componentes.R;

import java.util.ArrayList;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral.TColunaGrid;
import movi.componentes.Geral.TConfigGrid;
import movi.componentes.Geral.TTipoFormatoDado;
import movi.componentes.Utils;
import movi.componentes.bdconcessionaria.DataBase;
import movi.componentes.bdutils.DBLocalOperacoes;
import movi.componentes.bdutils.ERPDataTable;
import movi.componentes.bdutils.ERPDataTable.ERPDataRow;
import movi.componentes.objetos.cxGrid.cxGridTouchListener;

public class cxGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Supplies the context, the ut formatting and unit helpers, fonts and the ValidClick check.
     */
    private Aplicacao app;
    /**
     * Owns the grouping state (grouped column name and groupedRows with each group's Expanded
     * flag) and maps adapter positions to headers or rows.
     */
    private ERPDataTable dt;
    /**
     * Column definitions in display order; an index into this list is the cell index in every item
     * holder and the index handed to TouchListener.
     */
    private ArrayList<TColunaGrid> colunas;
    /**
     * Optional text-colour rules, each giving FieldName, the value Condicao to match and
     * TextColor; when null, the condition check is skipped entirely.
     */
    private ArrayList<TColunaGrid> condicoes;
    /**
     * Must be assigned before any cell is tapped, since the cell click handler calls it directly.
     */
    public cxGridTouchListener TouchListener;
    /**
     * Position in colunas of the grouped column, or -1 when grouping is off; header rows use it to
     * get their caption.
     */
    private int groupedColumnIdx = -1;
    /**
     * Compared by reference in onBindViewHolder, so it must be the same ERPDataRow instance the
     * table returns.
     */
    public ERPDataRow selectedRow = null;
    /**
     * When non-empty, grouping changes are saved under this name plus "gridConfig".
     */
    private String nomeForm;
    private double rowHeight;

    public cxGridAdapter(ERPDataTable dt, Aplicacao app, ArrayList<TColunaGrid> colunas,
                         ArrayList<TColunaGrid> condicoes, String nomeForm, double rowHeight) {
        this.app = app;
        this.dt = dt;
        this.colunas = colunas;
        this.condicoes = condicoes;
        this.nomeForm = nomeForm;
        this.rowHeight = rowHeight;
        // Picks up any grouping the table already has, so headers have a caption from the first
        // bind.
        AtualizaGroupedIdx();
    }

    /**
     * Resolves dt's grouped column name to its position in colunas; an empty name sets -1.
     * Example: columns [CODIGO, NOME, CIDADE] grouped by CIDADE give 2. The match uses equals, so
     * the case must agree.
     */
    public void AtualizaGroupedIdx() {
        String colunaGrupo = dt.getGroupedColumn();
        if (Utils.StringEmpty(colunaGrupo)) {
            groupedColumnIdx = -1;
            return;
        }
        // Se a coluna não for encontrada, mantém o índice anterior
        int index = -1;
        for (TColunaGrid col : colunas) {
            index++;
            if (col.FieldName.equals(colunaGrupo)) {
                groupedColumnIdx = index;
                break;
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 comes from getItemViewType for header positions; any other value inflates the
        // data row layout.
        if (viewType == 0) { // HEADER
            View child = LayoutInflater.from(parent.getContext()).inflate(R.layout.lay_cxgrid_header, parent, false);
            return new ViewHolderHeader(child, app, colunas);
        } else {
            View child = LayoutInflater.from(parent.getContext()).inflate(R.layout.lay_cxgrid_element, parent, false);
            return new ViewHolderItem(child, app, colunas, rowHeight);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The base result is discarded; the type depends only on whether dt reports a header at
        // this position.
        super.getItemViewType(position);
        ERPDataTable.ItemAtPosition item = dt.getItemAtPosition(position);
        if (item.IsHeader) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Pega o item
        ERPDataTable.ItemAtPosition item = dt.getItemAtPosition(position);
        if (item.IsHeader) {
            // Pega o cabeçalho
            String nomeCabecalho = colunas.get(groupedColumnIdx).Caption;
            // The title joins caption, group value and count, e.g. column caption Cidade, group
            // Recife and 12 rows give "Cidade: Recife - Qtd: 12".
            ViewHolderHeader header = (ViewHolderHeader) holder;
            // Mostra como aberto ou fechado
            if (!item.Expanded) {
                // 270 degrees marks a collapsed group and 90 an expanded one; the click handler
                // animates to the same angles, so bound and animated states agree.
                header.imgArrow.setRotation(270f);
            } else {
                header.imgArrow.setRotation(90f);
            }
            // Lbltitulo
            header.lblTitulo.setText(nomeCabecalho + ": " + item.HeaderName + " - Qtd: " + item.Count);
            // Clique
            header.parent.setOnClickListener(new View.OnClickListener() {
                // A new listener is attached on every bind, so it captures the item this holder
                // currently shows, not a recycled earlier one.
                @Override
                public void onClick(View view) {
                    // Expande os itens do grupo
                    dt.groupedRows.get(item.HeaderName).Expanded = !dt.groupedRows.get(item.HeaderName).Expanded;
                    // Mostra como aberto ou fechado
                    int rotacao;
                    // Reads the flag after flipping it, so the arrow turns to 90 when the group
                    // has just opened and 270 when it has just closed.
                    if (!dt.groupedRows.get(item.HeaderName).Expanded) {
                        rotacao = 270;
                    } else {
                        rotacao = 90;
                    }
                    // The rotation lasts 100 ms; the refresh is delayed below so the animation is
                    // seen before the rebind sets the angle directly.
                    header.imgArrow.animate().rotation(rotacao).setDuration(100);
                    // A main-looper Handler lets the worker thread hand the refresh back to the UI
                    // thread, where RecyclerView updates must run.
                    Handler anime = new Handler(Looper.getMainLooper());
                    // The worker only sleeps 150 ms, 50 ms past the animation, and then posts the
                    // refresh.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Aguarda a animação antes de atualizar a lista
                            SystemClock.sleep(150);
                            anime.post(new Runnable() {
                                @Override
                                public void run() {
                                    // app.ctx is cast to Activity here; the refresh is dropped
                                    // when that Activity is finishing or destroyed, since the
                                    // delay can outlast the screen.
                                    if (((Activity) app.ctx).isFinishing()) {
                                        return;
                                    }
                                    if (((Activity)app.ctx).isDestroyed()) {
                                        return;
                                    }
                                    // Opening or closing a group changes dt's position mapping and
                                    // count, so every position may shift and a full refresh is
                                    // used.
                                    notifyDataSetChanged();
                                }
                            });
                        }
                    }).start();
                }
            });
        } else {
            // Pega a linha
            ViewHolderItem linha = (ViewHolderItem) holder;

            // Colore ou retira a cor
            if (selectedRow == item.row) {
                // The else branch resets white because holders are recycled and may still carry
                // the highlight of a previous row.
                linha.parent.setBackgroundColor(Color.parseColor("#fffccf"));
            } else {
                linha.parent.setBackgroundColor(Color.parseColor("#ffffff"));
            }

            // Verifica se deve alterar a cor da letra
            String cor = "";
            // The first condition whose field text equals Condicao wins; e.g. rules [STATUS=C red,
            // STATUS=A green] on a row with STATUS "A" give green. Without a match cor stays
            // empty.
            if (condicoes != null) {
                boolean encontrada = false;
                for (TColunaGrid cond : condicoes) {
                    if (item.row.AsString(cond.FieldName).equals(cond.Condicao)) {
                        encontrada = true;
                        cor = cond.TextColor;
                        break;
                    }
                }
                if (!encontrada) {
                    cor = "";
                }
            }

            // Alimenta linha
            String text = "";
            // coluna runs in step with colunas, linha.views and linha.elements, which the holder
            // allocated from the same column list.
            int coluna = -1;
            for (TColunaGrid col : colunas) {
                coluna++;
                // The click listeners read the column index back from this tag.
                linha.views[coluna].setTag(coluna);
                // Listeners are replaced on every bind so they capture the current item.row.
                linha.views[coluna].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int idx = (int) view.getTag();
                        // When ValidClick rejects the "itemgrid" key, the tap is ignored.
                        if (!app.ValidClick("itemgrid")) {
                            return;
                        }
                        // Chama a interface
                        TouchListener.onTouched(idx, item.row);
                    }
                });
                linha.views[coluna].setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The long press turns grouping by the pressed column on, or off when that
                        // column is already grouped.
                        app.ut.ToqueFeedback();
                        int idx = (int) v.getTag();
                        String colunaGroup = colunas.get(idx).FieldName;
                        // chave is what gets saved; e.g. grouped by NOME, a long press on NOME
                        // ungroups and saves GRID_SEM_AGRUPAMENTO, while a long press on CIDADE
                        // groups by it and saves CIDADE.
                        String chave = Constantes.GRID_SEM_AGRUPAMENTO; // Chave gravada quando o agrupamento é desativado
                        // Verifica se clicou na mesma coluna; se sim, desativa o agrupamento
                        if (app.ut.IsEqual(dt.getGroupedColumn(), colunaGroup)) {
                            // Passing an empty column name is how grouping is switched off.
                            colunaGroup = "";
                        } else {
                            chave = colunaGroup;
                        }
                        dt.setGroupColumn(colunaGroup);
                        // Se tiver o formulário, então grava como padrão
                        if (!Utils.StringEmpty(nomeForm)) {
                            // Pega o banco
                            SQLiteDatabase db = DataBase.getInstance(app.ctx, app.configApp.DominioLogin, app.Modulo).getWritableDatabase();
                            // One row per screen is kept in GER_DEFAULT keyed by NOME_TELA: the
                            // old row is deleted, then the new one inserted.
                            DBLocalOperacoes dbLocal = new DBLocalOperacoes(db);
                            // Escapa as aspas simples dos valores do comando
                            String nomeTela = (nomeForm + "gridConfig").replace("'", "''");
                            // Remove o anterior
                            dbLocal.ExecutaComando("delete from GER_DEFAULT where NOME_TELA = '" + nomeTela + "'");
                            // Grava nova opção
                            TConfigGrid cfg = new TConfigGrid();
                            // Only ColunaGroupBy is set, so the stored JSON carries just the
                            // grouping choice.
                            cfg.ColunaGroupBy = chave;
                            // Both values are placed inside SQL string literals, so each single
                            // quote is doubled, e.g. a'b becomes a''b.
                            String config = app.ut.ToJson(cfg).replace("'", "''");
                            dbLocal.ExecutaComando("insert into GER_DEFAULT (NOME_TELA, CONFIGURACAO) " +
                                    " values ('" + nomeTela + "', '" + config + "')");
                        }
                        // Recomputed after dt's grouping changed and before the rebind reads it
                        // for header captions.
                        AtualizaGroupedIdx();
                        notifyDataSetChanged();
                        // Returning true consumes the long press, so the short click does not also
                        // fire.
                        return true;
                    }
                });
                // Formato
                if (col.Formato == null) {
                    // The TEXTO default is written onto the shared column object, so it stays for
                    // later binds.
                    col.Formato = TTipoFormatoDado.TEXTO;
                }
                // Monta o texto
                switch (col.Formato) {
                    // With FormatoData set, a null field shows empty and any other value is
                    // formatted by dateToString with that pattern.
                    case DATA:
                        // A DATA column without FormatoData shows the field's own text.
                        if (!Utils.StringEmpty(col.FormatoData)) {
                            if (item.row.IsNull(col.FieldName)) {
                                text = "";
                            } else {
                                text = app.ut.dateToString(item.row.AsDateTime(col.FieldName), col.FormatoData);
                            }
                        } else {
                            text = item.row.AsString(col.FieldName);
                        }
                        break;
                    case MOEDA:
                        // MOEDA reads the field as float, NUMERO as integer, before formatting.
                        text = app.ut.FormatCurrency(item.row.AsFloat(col.FieldName));
                        break;
                    case NUMERO:
                        text = app.ut.FormatThousandSeparator(item.row.AsInteger(col.FieldName));
                        break;
                    // BOOLEANO and unlisted formats show the field's plain string.
                    case BOOLEANO:
                        text = item.row.AsString(col.FieldName);
                        break;
                    default:
                        text = item.row.AsString(col.FieldName);
                }
                linha.elements[coluna].setText(text);
                // cor is empty unless a condition matched, and goes through Coalesce with black as
                // the alternative.
                linha.elements[coluna].setTextColor(Color.parseColor(app.ut.Coalesce(cor, "#000000")));
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts the positions of dt's grouped view, the same positions getItemAtPosition maps to
        // headers and rows.
        return dt.getGroupedCount();
    }

    // ViewHolder que representa um item
    public static class ViewHolderItem extends RecyclerView.ViewHolder {

        // Dados
        public TextView[] elements;
        /**
         * views[i] is the whole cell i (text strip plus bottom line) and takes the click
         * listeners; elements[i] is its TextView.
         */
        public LinearLayout[] views;
        public LinearLayout parent;
        private double rowHeight;
        /**
         * Cell font size, text inset in dp and grid line colour shared by all cells of the row.
         */
        private int linhasFontSize = 14;
        private int borderLeft = 7;
        private String lineColor = "#dcdee3";

        // Constructor
        public ViewHolderItem(@NonNull View itemView, Aplicacao app, ArrayList<TColunaGrid> colunas, double rowHeight) {
            super(itemView);

            // Pega o parent
            this.rowHeight = rowHeight;
            this.parent = itemView.findViewById(R.id.parent);
            // All cells go into one TableRow built once per holder; binding later changes only
            // text, colours and listeners.
            TableRow row = new TableRow(app.ctx);
            // Aloca as colunas
            elements = new TextView[colunas.size()];
            views = new LinearLayout[colunas.size()];
            int idx = -1;
            for (TColunaGrid col : colunas) {
                idx++;
                // Deixa como string o padrão
                if (col.Formato == null) {
                    col.Formato = TTipoFormatoDado.TEXTO;
                }
                // MOEDA and NUMERO cells align their text to the end with the inset on the right;
                // all others align to the start with it on the left.
                boolean isNumero = false;
                switch (col.Formato) {
                    case MOEDA:
                    case NUMERO:
                        isNumero = true;
                        break;
                }
                // Adiciona a coluna
                row.addView(getLayoutColuna(idx, app, "", (int) col.Largura, (int) this.rowHeight, "#000000", "#ffffff", col.TextBold, linhasFontSize, isNumero));
            }
            // Adiciona a linha
            parent.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        /**
         * Builds one cell and stores it in views[idx] and elements[idx]: a horizontal strip of
         * height altura-1 holding the text and a 1 dp right border, then a 1 dp bottom line, so
         * the cell fills the full row height.
         */
        private LinearLayout getLayoutColuna(int idx, Aplicacao app,
                                             String text, int largura, int altura, String corLetra, String corFundo,
                                             boolean isNegrito, int fontSize, boolean isNumber) {
            // Pega o view
            views[idx] = new LinearLayout(app.ctx);
            views[idx].setOrientation(LinearLayout.VERTICAL);

            // Altura menos espessura da linha
            altura--;

            // Cria o view da coluna, e o text da coluna
            LinearLayout.LayoutParams paramsView = new LinearLayout.LayoutParams(app.ut.UnitDPtoInt(largura), app.ut.UnitDPtoInt(altura));
            LinearLayout viewColuna = new LinearLayout(app.ctx);
            viewColuna.setOrientation(LinearLayout.HORIZONTAL);
            // Largura do texto, descontando a borda direita e a margem
            int espessuraRight = largura - 1;
            // Text width is the column width minus the 1 dp border and the 7 dp inset; e.g. a 100
            // dp column gives 99 dp minus 7 dp, each converted to pixels separately.
            int larguraInt = app.ut.UnitDPtoInt(espessuraRight) - app.ut.UnitDPtoInt(borderLeft);
            LinearLayout.LayoutParams paramsTexto = new LinearLayout.LayoutParams(larguraInt, LinearLayout.LayoutParams.MATCH_PARENT);
            elements[idx] = new TextView(app.ctx);
            elements[idx].setText(text);
            elements[idx].setTextColor(Color.parseColor(corLetra));
            // Negrito ou normal
            if (isNegrito) {
                app.FonteBold(elements[idx], fontSize);
            } else {
                app.FonteNormal(elements[idx], fontSize);
            }
            elements[idx].setGravity(Gravity.CENTER_VERTICAL);
            elements[idx].setEllipsize(TextUtils.TruncateAt.END);
            // Long text wraps to at most two lines and then ends with an ellipsis.
            elements[idx].setMaxLines(2);
            // Border
            if (isNumber) {
                paramsTexto.setMargins(0, 0, app.ut.UnitDPtoInt(borderLeft), 0);
                elements[idx].setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
            } else {
                paramsTexto.setMargins(app.ut.UnitDPtoInt(borderLeft), 0, 0, 0);
                elements[idx].setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            }
            viewColuna.addView(elements[idx], paramsTexto);
            // Borda direita
            LinearLayout.LayoutParams paramsBorder = new LinearLayout.LayoutParams(app.ut.UnitDPtoInt(1), app.ut.UnitDPtoInt(altura));
            LinearLayout lblBorder = new LinearLayout(app.ctx);
            lblBorder.setBackgroundColor(Color.parseColor(lineColor));
            viewColuna.addView(lblBorder, paramsBorder);
            views[idx].addView(viewColuna, paramsView);
            // Linha inferior
            LinearLayout.LayoutParams paramsLinho = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, app.ut.UnitDPtoInt(1));
            LinearLayout lblLinho = new LinearLayout(app.ctx);
            lblLinho.setBackgroundColor(Color.parseColor(lineColor));
            views[idx].addView(lblLinho, paramsLinho);
            // Retorna o elemento
            return views[idx];
        }
    }

    // ViewHolder que representa o header
    public static class ViewHolderHeader extends RecyclerView.ViewHolder {

        // Dados
        public TextView lblTitulo;
        public RelativeLayout parent;
        public ImageView imgArrow;

        // Constructor
        public ViewHolderHeader(@NonNull View itemView, Aplicacao app, ArrayList<TColunaGrid> colunas) {
            super(itemView);

            // Pega o parent
            this.parent = itemView.findViewById(R.id.parent);
            this.lblTitulo = itemView.findViewById(R.id.lblTitulo);
            this.imgArrow = itemView.findViewById(R.id.imgArrow);

            // Atualiza largura total
            int largura = 0;
            // The header spans the sum of all column widths, e.g. columns of 80, 120 and 100 dp
            // give 300 dp, matching the width of a data row.
            for (TColunaGrid col : colunas) {
                largura += col.Largura;
            }
            parent.getLayoutParams().width = app.ut.UnitDPtoInt(largura);
        }
    }

}
