package movi.componentes.objetos;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import componentes.R;

import java.util.ArrayList;
import java.util.Iterator;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.Utils;
import movi.componentes.bdconcessionaria.DataBase;
import movi.componentes.bdutils.DBLocalOperacoes;
import movi.componentes.bdutils.ERPDataTable;

/**
 * Grid with a header row of captions above a RecyclerView. Each sits in its own horizontal scroll
 * view, and the two are kept scrolling together. Building it replaces every child of parent.
 * Tapping a caption sorts by that column; rows can be grouped and one row can be preselected.
 */
public class cxGrid {

    // Ouvinte de evento para detectar toque
    public cxGridTouchListener TouchListener;
    public cxGridLongTouchListener LongTouchListener;

	public View content; /** Respectivo layout que define o tamanho e largura exibido na tela */

    private RelativeLayout parent; /** Váriavel que define a respectiva área/posição do parent **/
    private View semRegistros, navigator;
    private Aplicacao app; /** Variável que utiliza a classe Aplicacao.java **/
    private ERPDataTable dt; /** Variável que utiliza a classe ERPDataTable.java **/
    
    /** Usada para pegar o contexto das colunas **/
    private HorizontalScrollView scrollColunas;
    /** Usada para pegar o contexto das linhas **/
    private CustomHorizontalScrollView scrollLista;
    private RelativeLayout contentArea;
    private RecyclerView listView;
    private RecyclerView.LayoutManager mLayoutManager;
    private TextView edtContador;

    /** CONSTANTE */
    private final String HOR_COLUNAS = "HOR_COLUNAS";
    private final String HOR_LISTA = "HOR_LISTA";
    private ArrayList<ImageView> listArrows = new ArrayList<ImageView>();

    /** Definindo a altura padrão de todos os títulos/linhas da grid **/
    private int alturaTitulo = 40;
    private int tituloFontSize = 15;
    private int borderLeft = 7;

    /** Iniciando variáveis do tipo string a fim de utilizar o id das colunas **/
    private String SortedColumnName = "";
    private boolean SortedColumnAscending = true;

    /** Definindo a altura padrão de todas as linhas da grade **/
    private double rowHeight = 50;
    private ArrayList<Geral.TColunaGrid> colunas, condicoes;

    /** Iniciando as variáveis necessárias para dar foco no item selecionado **/
    private String[] focusedColunas;
    private String[] focusedValores;

    /** Define se o navegador com a quantidade de registros é exibido **/
    private boolean mostrarTotal;

    /** Var respopnsavel por definir a cor das linhas de separação **/
    private String darkGray;

    /** Váriavel responsável por identificar qual a tabela para salvar/alimentar a grade **/
    private String nomeForm;

    /**
     * Substituindo a classe contrutora do componente
     *
     * @param parent - Váriavel que define a respectiva área/posição do parent
     * @param dt - Variável que utiliza a classe ERPDataTable.java
     * @param colunas - Váriavel que será usada para informar o id de cada coluna
     * @param app - Variável que utiliza a classe Aplicacao.java
     * @param focusedColunas - Iniciando as variáveis necessárias para dar foco no item selecionado
     * @param focusedValores - Iniciando as variáveis necessárias para dar foco no item selecionado
     * @param condicoes - Váriavel que será usada para informar o id de cada coluna
     * @param rowHeight - Definindo a altura padrão de todas as linhas da grade
     * @param mostrarTotal - Define se o navegador com a quantidade de registros é exibido **/
    public cxGrid(RelativeLayout parent, ERPDataTable dt, ArrayList<Geral.TColunaGrid> colunas, Aplicacao app, String[] focusedColunas, String[] focusedValores,
                  ArrayList<Geral.TColunaGrid> condicoes, String groupedColumnName, String nomeForm, boolean mostrarTotal, double rowHeight) {
        this.parent = parent;
        this.dt = dt;
        this.colunas = colunas;
        this.app = app;
        this.focusedColunas = focusedColunas;
        this.focusedValores = focusedValores;
        this.condicoes = condicoes;
        this.nomeForm = nomeForm;
        this.mostrarTotal = mostrarTotal;

        /** Se a altura das linhas estiver definida o padrão fixo recebe o valor do parâmetro do construtor **/
        if (rowHeight > 0)
            this.rowHeight = rowHeight;

        darkGray = "#a9a9a9"; /** Cor das linhas **/

        /** Validando se existe algum grupo **/
        if (!Utils.StringEmpty(nomeForm)) {
            DataBase db = DataBase.getInstance(app.ctx, app.configApp.DominioLogin, app.Modulo);
            SQLiteDatabase dbConfig = db.getWritableDatabase();

            DBLocalOperacoes dbo = new DBLocalOperacoes(dbConfig);

            String json = dbo.ExecutaSQLString("select CONFIGURACAO from GER_DEFAULT where NOME_TELA = '" + nomeForm.replace("'", "''") + "gridConfig'");
            /** Validando se não tem nenhuma configuração vereficar **/
            if (!Utils.StringEmpty(json)) {
                Geral.TConfigGrid configGrid = new Geral.TConfigGrid();

                // If the JSON does not parse, the empty TConfigGrid is kept, and the
                // groupedColumnName parameter stays in force.
                try {
                    configGrid = app.ut.FromJson(json, configGrid.getClass());
                } catch (Exception ex) {
                }

                /** Validando se tem alguma coluna para aplicar o group by caso tenha ela é a padrão **/
                if (!Utils.StringEmpty(configGrid.ColunaGroupBy)) {
                    /** Se esse for a respectiva coluna marcada como padrão nesse caso não terá nada a ser carregado da grid como padrão **/
                    if (configGrid.ColunaGroupBy.equals(Constantes.GRID_SEM_AGRUPAMENTO))
                        groupedColumnName = "";
                    else
                        groupedColumnName = configGrid.ColunaGroupBy;
                }
            }
        }

        // Grouping is set before AlimentaDados because the focus search and the adapter both walk
        // grouped positions.
        this.dt.setGroupColumn(groupedColumnName);

        AlimentaDados();
    }

    /** Procedure que realmente irá alimentar a grade com dados **/
    private void AlimentaDados() {
        // Inflated with no parent; its LayoutParams are supplied when it is added to parent.
        content = ((Activity)app.ctx).getLayoutInflater().inflate(R.layout.lay_cxgrid, null);
        contentArea = (RelativeLayout)content.findViewById(R.id.contentArea);
        // Created as CustomHorizontalScrollView so that scrolling the header also moves the list.
        scrollColunas = new CustomHorizontalScrollView(app.ctx);
        scrollColunas.setHorizontalScrollBarEnabled(false);
        scrollColunas.setTag(HOR_COLUNAS);
        // The id is required because the list scroll view is placed BELOW it in the
        // RelativeLayout.
        scrollColunas.setId(R.id.horizontalScrollNomeConsultor);

        contentArea.addView(scrollColunas, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));

        listView = new RecyclerView(app.ctx);
        listView.setHasFixedSize(true);
        listView.setItemViewCacheSize(20);
        mLayoutManager = new LinearLayoutManager(app.ctx);
        listView.setLayoutManager(mLayoutManager);

        scrollLista = new CustomHorizontalScrollView(app.ctx);
        scrollLista.setHorizontalScrollBarEnabled(false);
        scrollLista.setTag(HOR_LISTA);
        scrollLista.addView(listView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, scrollColunas.getId());

        contentArea.addView(scrollLista, lp);

        /** Construtor da classe para alimentar o adapter **/
        cxGridAdapter adapter = new cxGridAdapter(dt, app, colunas, condicoes, nomeForm, rowHeight);
        // The outer TouchListener is read at tap time, so it may be assigned after construction.
        adapter.TouchListener = new cxGridTouchListener() {
            @Override
            public void onTouched(int position, ERPDataTable.ERPDataRow row) {
                if (TouchListener != null)
                    TouchListener.onTouched(position, row);
            }
        };
        listView.setAdapter(adapter);

        /** Selecionando registro por coluna **/
        if (focusedColunas != null && focusedColunas.length > 0) {
            if (dt.Count() > 0) {
                for (int i = 0; i < dt.getGroupedCount(); i++) {

                    ERPDataTable.ItemAtPosition p = dt.getItemAtPosition(i);
                    if (!p.IsHeader) {
                        int index = -1;
                        int counter = 0;

                        for (String field : focusedColunas) {
                            index++;

                            if (!app.ut.IsEqual(p.row.AsString(field), focusedValores[index]))
                                break;

                            counter++;
                        }

                        // counter reaches the full length only when no column broke out of the
                        // loop.
                        if (counter == focusedColunas.length) {
                            mLayoutManager.scrollToPosition(i);
                            adapter.selectedRow = p.row;
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }

        semRegistros = content.findViewById(R.id.semRegistros);
        if (dt.Count() > 0) {
            semRegistros.setVisibility(View.GONE);
        } else {
            semRegistros.setVisibility(View.VISIBLE);
        }

        // Every existing child of parent is removed, so parent must be reserved for this grid.
        parent.removeAllViews();
        parent.addView(content, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        /** Listener de click no botão de agrupamento **/
        View imggroup = content.findViewById(R.id.layNavigatorimgGroup);
        imggroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("imggroup")) {
                    return;
                }

                GroupExpandData(true);
            }
        });

        /** Listener de click no botão de expandir **/
        View imgexpand = content.findViewById(R.id.layNavigatorimgExpand);
        imgexpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("imgexpand")) {
                    return;
                }

                GroupExpandData(false);
            }
        });

        edtContador = (TextView)content.findViewById(R.id.layNavigatoredtContador);
        // Uses Count(), not getGroupedCount(), so group header lines are not counted.
        edtContador.setText("Quantidade: " + app.ut.FormatThousandSeparator(dt.Count()));

        navigator = content.findViewById(R.id.navigator);
        if (mostrarTotal) {
            navigator.setVisibility(View.VISIBLE);
        } else {
            navigator.setVisibility(View.GONE);
        }

        // Header captions are built last, into scrollColunas, which is already attached to
        // content.
        AlimentaColunas();
    }

    /** Procedure para expandir ou colapsar as linhas da tabela **/
    private void GroupExpandData(boolean collapse) {
        // No-op without a grouping column. Otherwise every group is set alike: collapse=true hides
        // all rows and false shows them.
        if (Utils.StringEmpty(dt.getGroupedColumn()))
            return;

        /** Expandir linhas groupby **/
        Iterator iter = dt.groupedRows.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();

            dt.groupedRows.get(key).Expanded = !collapse;
        }

        listView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Função responsável por montar o layout da coluna que será renderizado em AlimentaColunas
     *
     * @param pColIndex - Responsável por indicar qual o índice da respectiva coluna
     * @param pCaption - Textos/Caption das colunas
     * @param pWidth - Largura das respectivas colunas
     * @param pHeight - Altura das respectivas colunas
     * @param pTxtColor - Váriavel com a respectiva cor da fonte
     * @param pBkgColor - Váriavel com a respectiva cor de fundo
     * @param pBold - Váriavel que diz se a fonte está em negrito ou não
     * @param pFontSize - Váriavel com o respectivo tamanho da fonte
     * @param pRTL - retorna caso for Rigth to Left
     * @return View - Simplesmente para colocar a coluna desejado na parte superior da tela
     **/
    private View getLayoutColuna(final int pColIndex, String pCaption, int pWidth, int pHeight, String pTxtColor, String pBkgColor, boolean pBold, int pFontSize, boolean pRTL) {
        View head = ((Activity)app.ctx).getLayoutInflater().inflate(R.layout.lay_cxgrid_cell_header, null);
        ImageView imgArrow = (ImageView)head.findViewById(R.id.imgArrow);
        imgArrow.setVisibility(View.GONE);
        // Arrows are appended in column order, so an arrow's index equals its column index.
        // Building the headers a second time would shift these indices.
        listArrows.add(imgArrow);

        /** LINHA DA GRADE */
        final LinearLayout line = new LinearLayout(app.ctx);
        // The tag carries the column index back to the click handler.
        line.setTag(pColIndex);
        line.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                /** Se não há registros não faz nada **/
                if (dt.Count() == 0)
                    return;

                /** Controla a ordenação da lista **/
                int index = Integer.valueOf(v.getTag().toString());
                int ii = -1;
                for (ImageView img : listArrows) {
                    ii++;
                    if (ii == index) {
                        img.setVisibility(View.VISIBLE);
                    } else {
                        img.setVisibility(View.GONE);
                    }
                }

                Geral.TColunaGrid tcb = colunas.get(index);

                /** Define se é ascendente ou não, lembrando que a coluna da grade será ordenada somente em uma coluna de cada vez **/
                if(SortedColumnName == null || SortedColumnName.isEmpty())
                    SortedColumnAscending = true;
                else if(SortedColumnName.equals(tcb.FieldName))
                    SortedColumnAscending = !SortedColumnAscending;
                else
                    SortedColumnAscending = true;
                SortedColumnName = tcb.FieldName;

                /** Controla o float (Efeito de rotação) da imagem para cima ou para baixo **/
                if(SortedColumnAscending)
                    listArrows.get(index).animate().rotation(90).setDuration(150L);
                else
                    listArrows.get(index).animate().rotation(270).setDuration(150L);

                Geral.TColuna clm = new Geral.TColuna();
                clm.Nome = SortedColumnName;
                clm.OrdenacaoAscendente = SortedColumnAscending;

                dt.SortColumnName(new Geral.TColuna[]{clm});

                listView.getAdapter().notifyDataSetChanged();
            }
        });
        line.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                app.ut.ToqueFeedback();

                // Returning false leaves the press unconsumed, so the sort click still runs on
                // release after the feedback.
                return false;
            }
        });
        line.setOrientation(LinearLayout.VERTICAL);
        line.setBackgroundColor(Color.parseColor(pBkgColor));

        // Sizes are in dp. The height loses 1dp to the bottom border: for example, a 40dp title
        // gives a 39dp cell plus a 1dp line.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(app.ut.UnitDPtoInt(pWidth), app.ut.UnitDPtoInt(pHeight - 1));

        /** CONTEUDO DA LINHA **/
        LinearLayout cell = new LinearLayout(app.ctx);
        cell.setOrientation(LinearLayout.HORIZONTAL);
        // The text width subtracts the 1dp vertical border and the left margin. For example, a
        // 100dp column gives 99 - 7 = 92dp for text.
        int ww = app.ut.UnitDPtoInt(pWidth - 1) - app.ut.UnitDPtoInt(borderLeft);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ww, LinearLayout.LayoutParams.MATCH_PARENT); // altura sempre 100%

        TextView t = new TextView(app.ctx);
        t.setText(pCaption);
        t.setTextColor(Color.parseColor(pTxtColor));
        if (pBold)
            app.FonteBold(t, pFontSize);
        else
            app.FonteNormal(t, pFontSize);

        t.setGravity(Gravity.CENTER_VERTICAL);
        t.setEllipsize(TextUtils.TruncateAt.END);
        t.setMaxLines(2);

        // For RTL the margin moves to the right and the text aligns to the end.
        if (pRTL) {
            lp1.setMargins(0, 0, app.ut.UnitDPtoInt(borderLeft), 0);
            t.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
        } else {
            lp1.setMargins(app.ut.UnitDPtoInt(borderLeft), 0, 0, 0);
            t.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        }

        cell.addView(t, lp1);

        /** BORDA VERTICAL */
        LinearLayout.LayoutParams lpb = new LinearLayout.LayoutParams(app.ut.UnitDPtoInt(1), app.ut.UnitDPtoInt(pHeight - 1));
        LinearLayout b = new LinearLayout(app.ctx);
        b.setBackgroundColor(Color.parseColor(darkGray));
        cell.addView(b, lpb);

        line.addView(cell, lp);

        /** BORDA INFERIOR */
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, app.ut.UnitDPtoInt(1));
        LinearLayout l2 = new LinearLayout(app.ctx);
        l2.setBackgroundColor(Color.parseColor(darkGray));
        line.addView(l2, lp2);

        LinearLayout a = (LinearLayout)head.findViewById(R.id.content);
        a.addView(line);

        return head;
    }

    /**
     * Procedure responsável por chamar a função getLayoutColuna que será usado para mostrar os títulos/colunas da grade na parte superior da tela
     * */
    private void AlimentaColunas() {
        TableRow tr = new TableRow(app.ctx);

        int index = -1;
        for(Geral.TColunaGrid tcb: colunas) {
            index++;
            // Captions are always white and bold on "#3c5a99", laid out left to right.
            tr.addView(getLayoutColuna(index, tcb.Caption, (int)tcb.Largura, alturaTitulo, "#ffffff", "#3c5a99",
                    true, tituloFontSize, false));
        }

        scrollColunas.addView(tr, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    private void AlimentaLinhas() {
    }

    /**
     * Scroll horizontal que sincroniza a rolagem dos títulos com a das linhas
     * */
    private class CustomHorizontalScrollView extends HorizontalScrollView {
        public CustomHorizontalScrollView(Context context) {
            super(context);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            // Each view mirrors its x offset onto the other. scrollTo to an unchanged offset does
            // not call onScrollChanged again, so the two never loop.
            if (((String)getTag()).equalsIgnoreCase(HOR_COLUNAS)) {
                scrollLista.scrollTo(l, 0);
            } else {
                scrollColunas.scrollTo(l, 0);
            }
        }
    }

    /** Interface Click **/
    public interface cxGridTouchListener {
        void onTouched(int position, ERPDataTable.ERPDataRow row);
    }

    /** Interface LongClick **/
    public interface cxGridLongTouchListener {
        void onLongTouched(int position, ERPDataTable.ERPDataRow row);
    }
}
