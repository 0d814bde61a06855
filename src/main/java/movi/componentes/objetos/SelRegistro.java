/*
 * Builds a full-screen record picker laid over a RelativeLayout. It offers either a single-choice
 * RecyclerView list or a multi-choice list of checkboxes, and both are filtered by a search box.
 * Show picks the data source: a supplied ERPDataTable goes straight to ProcessaDados, a non-empty
 * SQL command is run on a worker thread by BuscaDados and processed back on the main thread, and
 * otherwise the string array feeds the single-choice list. The choice reaches the caller through
 * the public listener, and RemoverTela then restores the saved status bar color and either calls
 * finishListener or fades out and detaches the view. Show must be called once after construction,
 * and listener must be set before OK is pressed.
 */
package movi.componentes.objetos;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.checkbox.MaterialCheckBox;

import componentes.R;

import java.util.ArrayList;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Utils;
import movi.componentes.bdutils.ERPDataTable;
import movi.componentes.classes.StatusBarColorStack;
import movi.componentes.classes.TFiltro;
import movi.componentes.inicializacao;

public class SelRegistro {

    /**
     * Receives the result: in single-choice mode the chosen item's original index as a string, in
     * multi-choice mode the comma-joined tags of every checked box.
     */
    public SelRegistroAdapter.SelRegistroListener listener;

    /**
     * When set, RemoverTela calls it instead of fading out and removing the view, so the caller
     * then owns removing the overlay.
     */
    public SelRegistroFinishListener finishListener;
    public interface SelRegistroFinishListener {
        void onFinished();
    }

    private Aplicacao app;
    private StatusBarColorStack lastStatusBarColor;
    private RelativeLayout gridParent;
    /**
     * Labels for single-choice mode; each label's position in this array is the value reported
     * back.
     */
    private String[] lstItens;
    /**
     * The values of these columns, joined with separadorColunas, become each checkbox's tag and
     * returned value.
     */
    private String[] parameterColumns;
    /**
     * The values of these columns, joined with displaySeparator, become each checkbox's label and
     * the text matched by the search.
     */
    private String[] displayColumns;
    private String separadorColunas;
    private String displaySeparator;
    /**
     * Comma-separated values to pre-check; each entry must equal a checkbox's joined tag exactly.
     */
    private String selecionados;
    private boolean multiSelect;
    private String comandoSQL;
    private String broadcastName;
    private View content;

    private LinearLayout slMultiSelect;
    private View rlSemRegistros;
    private View progress;
    private View scroll;
    private EditText edtSearch;
    private LinearLayout llCancel;
    /**
     * Holds every checkbox ever built, including those hidden by the current filter, so OK sees
     * selections that are not on screen.
     */
    private ArrayList<MaterialCheckBox> listaChecks = new ArrayList<>();
    private ArrayList<Integer> listaPosVisible = new ArrayList<>();

    private SelRegistroAdapter adapter;
    private ArrayList<TFiltro> arrayList;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;

    private ERPDataTable dt;
    /**
     * Written by the worker thread in BuscaDados and read in the runnable it posts back to the
     * main thread.
     */
    private boolean operacaook;
    private Handler handlerBusca;

    private boolean focusSearch = false;

    /**
     * Inflates the overlay fully transparent and wires its controls; nothing is loaded or attached
     * to gridParent until Show runs.
     */
    public SelRegistro(Aplicacao app, RelativeLayout gridParent, String titulo, ERPDataTable dt, String[] lstItens, String[] parameterColumns, String[] displayColumns, String separadorColunas, String displaySeparator, String selecionados, boolean multiSelect, String comandoSQL, String broadcastName, boolean focusSearch){
        this.app = app;
        this.gridParent = gridParent;
        this.dt = dt;
        this.lstItens = lstItens;
        this.parameterColumns = parameterColumns;
        this.displayColumns = displayColumns;
        this.separadorColunas = separadorColunas;
        this.displaySeparator = displaySeparator;
        this.selecionados = selecionados;
        this.multiSelect = multiSelect;
        this.comandoSQL = comandoSQL;
        this.broadcastName = broadcastName;
        this.focusSearch = focusSearch;

        content = ((Activity)app.ctx).getLayoutInflater().inflate(R.layout.lay_sel_registro_2, null);
        content.setAlpha(0.0f);
        // The root view takes focus so hardware key events, including back, reach the key listener
        // below.
        content.setFocusableInTouchMode(true);
        content.requestFocus();
        content.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Closing only on ACTION_UP runs RemoverTela once per press; the matching down
                    // event is left unhandled.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        RemoverTela();
                        return true;
                    }
                }
                return false;
            }
        });

        PanelTopo topo = new PanelTopo(content, titulo, this.app);
        topo.closeListener = new Constantes.OnBtnCancel() {
            @Override
            public void onSelected(Object object, String tipo) {
                app.ut.HideKeyboardFromView(edtSearch);
                RemoverTela();
            }
        };

        // Builds the initial unfiltered list, pairing each label with its index, e.g. {"A","B"}
        // gives (A,0) and (B,1).
        if(this.lstItens != null) {
            arrayList = new ArrayList<>();
            for (int i = 0; i < this.lstItens.length; i++) {
                arrayList.add(new TFiltro(this.lstItens[i], i));
            }
        }

        slMultiSelect = content.findViewById(R.id.slMultiSelect);

        rlSemRegistros = content.findViewById(R.id.rlSemRegistros);
        rlSemRegistros.setVisibility(View.GONE);

        progress = content.findViewById(R.id.layProgressOverlay);
        progress.setVisibility(View.GONE);
        scroll = content.findViewById(R.id.scroll);
        scroll.setVisibility(View.GONE);

        mRecyclerView = content.findViewById(R.id.listaSelRegistro);
        mRecyclerView.setHasFixedSize(false);
        // Both containers start hidden; the end of the constructor reveals the one that matches
        // the mode.
        mRecyclerView.setVisibility(View.GONE);
        mLayoutManager = new LinearLayoutManager(this.app.ctx);
        mRecyclerView.setLayoutManager(mLayoutManager);

        edtSearch = content.findViewById(R.id.laySelRegistroedtSearch);
        edtSearch.addTextChangedListener(searchWatcher);
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    app.ut.HideKeyboardFromView(v);
                    handled = true;
                }
                return handled;
            }
        });

        content.findViewById(R.id.btnNenhum).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!app.ValidClick("btnnenhum")) return;
                // Unchecks only visible boxes, so items hidden by the search keep their state.
                if(listaPosVisible.size() > 0) {
                    for (int lista : listaPosVisible) {
                        listaChecks.get(lista).setChecked(false);
                    }
                }
            }
        });

        content.findViewById(R.id.btnTodos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!app.ValidClick("btntodos")) return;
                if(listaPosVisible.size() > 0) {
                    for (int lista : listaPosVisible) {
                        listaChecks.get(lista).setChecked(true);
                    }
                }
            }
        });

        content.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!app.ValidClick("btnok")) return;

                // Collects tags of all checked boxes, visible or not; e.g. tags "12-3" and "7-1"
                // are reported as "12-3,7-1".
                ArrayList<String> lista = new ArrayList<>();
                for (MaterialCheckBox materialCheckBox : listaChecks) {
                    if(materialCheckBox.isChecked()) {
                        lista.add(materialCheckBox.getTag().toString());
                    }
                }

                // The listener runs before the overlay is closed.
                listener.onSelected(TextUtils.join(",", lista));

                RemoverTela();
            }
        });

        llCancel = content.findViewById(R.id.laySelRegistrollCancel);
        llCancel.setVisibility(View.GONE);
        llCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!app.ValidClick("llcancel")) return;
                // Clearing the text fires searchWatcher, which restores the full list and hides
                // this button again.
                edtSearch.setText("");
                app.ut.HideKeyboardFromView(edtSearch);
            }
        });

        if(this.multiSelect) {
            scroll.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Acts only in multi-choice mode: each row of dt becomes a checkbox, so in single-choice mode
     * a table or SQL result adds no items.
     */
    private void ProcessaDados() {
        if(multiSelect) {
            int pos = -1;
            String[] selected = selecionados.split(",");
            for (ERPDataTable.ERPDataRow row : dt.Rows){
                pos++;

                // pos grows with listaChecks from empty, so each recorded position is that
                // checkbox's index in listaChecks.
                listaPosVisible.add(pos);

                String valor = "";
                for(String column : parameterColumns) {
                    // Example: columns {"COD","LOJA"} with separator "-" and values 12 and 3 give
                    // "12-3-", and the next line trims the trailing separator to "12-3"; at least
                    // one column is needed for that trim.
                    valor = valor + row.AsString(column) + separadorColunas;
                }
                valor = valor.substring(0, valor.length() - separadorColunas.length());

                String texto = "";
                for(String column : displayColumns) {
                    texto = texto + row.AsString(column) + displaySeparator;
                }
                texto = texto.substring(0, texto.length() - displaySeparator.length());

                MaterialCheckBox chk = new MaterialCheckBox(app.ctx);
                chk.setMinimumHeight(0);
                chk.setText(texto);
                chk.setPadding(0, app.ut.UnitDPtoInt(10), 0, app.ut.UnitDPtoInt(10));
                chk.setTag(valor);
                app.FonteNormal(chk, 17);

                // Pre-checks the box when any entry in selecionados equals its joined value.
                for (String curSel : selected) {
                    if(curSel.equals(valor)){
                        chk.setChecked(true);
                    }
                }

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Added straight to the layout; later filtering removes and re-adds these same
                // instances from listaChecks.
                slMultiSelect.addView(chk, params);
                listaChecks.add(chk);
            }
        }
    }

    /**
     * Runs comandoSQL into a new table on a worker thread, then posts the result to the main
     * looper, since views may only be changed there.
     */
    private void BuscaDados() {
        progress.setVisibility(View.VISIBLE);
        operacaook = false;

        dt = new ERPDataTable(app.ctx, app.Modulo);

        handlerBusca = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                operacaook = app.BuscaDados(new String[] { comandoSQL }, new ERPDataTable[]{ dt }, null, null );
                handlerBusca.post(new Runnable() {
                    @Override
                    public void run() {
                        // The query can outlast the screen, so the UI update is skipped if the
                        // activity is finishing or destroyed.
                        if(((Activity)app.ctx).isFinishing()) { return; }
                        if(((Activity)app.ctx).isDestroyed()) { return; }
                        progress.setVisibility(View.GONE);
                        if(!operacaook) {
                            // On failure the app's error message is shown and no checkboxes are
                            // built.
                            app.ut.MensagemAviso(app.getMensagemErro());
                        } else {
                            ProcessaDados();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Refilters on each text change and shows the clear button only while there is text.
     */
    private final TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) { }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(s.length() > 0) {
                llCancel.setVisibility(View.VISIBLE);
            } else {
                llCancel.setVisibility(View.GONE);
            }

            if(multiSelect) {
                AtualizaFiltroMultiSelect();
            } else  {
                AtualizaFiltroSimpleSelect();
            }
        }
    };

    /**
     * Rebuilds the visible checkboxes from listaChecks. The search text is lowercased, passed
     * through RemoveAcentos2, trimmed and split on spaces, and a box stays only if its normalized
     * label contains every word in any order. For example, "cd ab" keeps the label "ABCD". Runs of
     * spaces yield empty words, which every label contains, so they exclude nothing.
     */
    private void AtualizaFiltroMultiSelect() {
        slMultiSelect.removeAllViews();
        listaPosVisible.clear();

        boolean temFiltro = false;
        String[] datafiltro = new String[]{};
        if(!Utils.StringEmpty(edtSearch.getText().toString())) {
            temFiltro = true;
            datafiltro = (app.ut.RemoveAcentos2(edtSearch.getText().toString().toLowerCase()).trim()).split(" ");
        }

        // i advances in step with j, so listaPosVisible stores listaChecks indexes.
        int i = -1;
        boolean achou = false;
        for(int j = 0; j < listaChecks.size(); j++) {
            i++;

            boolean jaAdicionou = true;

            if(temFiltro) {
                String itemtxt = app.ut.RemoveAcentos2(listaChecks.get(j).getText().toString().toLowerCase());
                int Encontrados = 0;
                for (String filter : datafiltro) {
                    if (itemtxt.contains(filter.trim())) Encontrados++;
                }
                if (!(Encontrados == datafiltro.length)) {
                    jaAdicionou = false;
                }
            }

            if(jaAdicionou) {
                achou = true;
                listaPosVisible.add(i);
                slMultiSelect.addView(listaChecks.get(j));
            }
        }

        // The no-records panel shows only when no checkbox matched.
        if(achou) {
            rlSemRegistros.setVisibility(View.GONE);
        } else {
            rlSemRegistros.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies the same word matching to lstItens but keeps each item's original index, so the
     * reported value is its position in lstItens and not in the filtered list; e.g. if only
     * lstItens[3] matches, row 0 reports "3".
     */
    private void AtualizaFiltroSimpleSelect() {
        if(arrayList == null) return;
        if(lstItens == null) return;

        boolean temFiltro = false;
        String[] datafiltro = new String[]{};
        if(!Utils.StringEmpty(edtSearch.getText().toString())) {
            temFiltro = true;
            datafiltro = (app.ut.RemoveAcentos2(edtSearch.getText().toString().toLowerCase()).trim()).split(" ");
        }

        // The list is cleared and refilled in place; the adapter already holds this same list
        // object.
        arrayList.clear();
        for(int j = 0; j < lstItens.length; j++) {
            boolean jaAdicionou = true;

            if(temFiltro) {
                String itemtxt = app.ut.RemoveAcentos2(lstItens[j].toLowerCase());
                int Encontrados = 0;
                for (String filter : datafiltro) {
                    if (itemtxt.contains(filter.trim())) Encontrados++;
                }
                if (!(Encontrados == datafiltro.length)) {
                    jaAdicionou = false;
                }
            }

            if(jaAdicionou) {
                arrayList.add(new TFiltro(lstItens[j], j));
            }
        }

        AplicaRefresh(true);

        if(arrayList.size() > 0) {
            rlSemRegistros.setVisibility(View.GONE);
        } else {
            rlSemRegistros.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates the adapter on the first call and reuses it afterwards with a full data-change
     * notification; moveUP scrolls back to the first row.
     */
    private void AplicaRefresh(boolean moveUP){
        if(adapter == null) {
            adapter = new SelRegistroAdapter(arrayList, app, edtSearch, broadcastName);
            adapter.listener = new SelRegistroAdapter.SelRegistroListener() {
                @Override
                public void onSelected(String value) {
                    // With no listener set, a tap does nothing here and the overlay stays open;
                    // otherwise it closes before the value is delivered.
                    if(listener != null) {
                        RemoverTela();

                        listener.onSelected(value);
                    }
                }
            };
            mRecyclerView.setAdapter(adapter);
        } else {
            adapter.rows = arrayList;
            adapter.notifyDataSetChanged();
        }

        if((moveUP) && (arrayList.size() > 0)) {
            mLayoutManager.scrollToPosition(0);
        }
    }

    /**
     * Saves the current status bar color so RemoverTela can restore it.
     */
    public void Show() {
        lastStatusBarColor = ((inicializacao)app.ctx.getApplicationContext()).getStatusColor();
        Utils.AlteraCorStatusDefault(app.ctx, ((Activity)app.ctx).getWindow());

        app.ut.HideSoftKeyBoard();

        // Source precedence: a given table first, then a non-empty SQL command, then the string
        // array.
        if(dt != null) {
            ProcessaDados();
        } else if(!Utils.StringEmpty(comandoSQL)) {
            BuscaDados();
        } else {
            AtualizaFiltroSimpleSelect();
        }

        final RelativeLayout.LayoutParams rlLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // The overlay is attached only here, then faded in from the transparency set in the
        // constructor.
        gridParent.addView(content, rlLayoutParams);

        content.animate().alpha(1.0f).setDuration(100).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animando = false;
            }
        });

        if(focusSearch) {
            app.ut.ShowKeyboardFromView(edtSearch);
        }
    }

    private boolean animando = true;
    /**
     * Restores the status bar color saved by Show; any value other than the two known titles falls
     * back to the default color.
     */
    private void RemoverTela() {
        if (lastStatusBarColor == StatusBarColorStack.BlackTitle) {
            Utils.AlteraCorStatusBlack(app.ctx, ((Activity) app.ctx).getWindow());
        } else if (lastStatusBarColor == StatusBarColorStack.WhiteTitle) {
            Utils.AlteraCorStatusWhite(app.ctx, ((Activity) app.ctx).getWindow());
        } else {
            Utils.AlteraCorStatusDefault(app.ctx, ((Activity) app.ctx).getWindow());
        }

        // A set finishListener replaces the fade-out and removal entirely.
        if(finishListener != null) {
            finishListener.onFinished();
        } else {
            content.animate().alpha(0.0f).setDuration(100).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The view is removed only after the fade ends, so the fade stays visible.
                    gridParent.removeView(content);
                }
            });
        }
    }
}
