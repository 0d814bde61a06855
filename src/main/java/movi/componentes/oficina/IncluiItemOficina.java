/*
 * Shows a popup screen for adding a part ("P"), service ("S") or kit ("K") item to a numbered
 * request. Typing in the search field and pressing Done runs BuscaDados. It calls
 * app.BuscaPecaServico on a worker thread and fills the RecyclerView through adpIncluiItemOficina.
 * Choosing a row goes to HandleSelectedItem, which opens the quantity panel, the DadosKit screen
 * or a new search for a substitute item. Confirming sends an "I" operation through
 * app.OperacaoPecaServico, again off the main thread with results posted back. The worker threads
 * and UI callbacks share the fields selectedItem, tipoItem, dtItens and operacaook, and Show must
 * run before anything calls RemoverTela, because RemoverTela dismisses the popup that Show
 * creates.
 */
package movi.componentes.oficina;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.radiobutton.MaterialRadioButton;

import componentes.R;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Utils;
import movi.componentes.bdutils.ERPDataTable;
import movi.componentes.classes.PopupFadeSpeed;
import movi.componentes.classes.StatusBarColorStack;
import movi.componentes.inicializacao;
import movi.componentes.objetos.ExtendedPopupWindow;
import movi.componentes.objetos.PanelTopo;

public class IncluiItemOficina {

    /**
     * Called by RemoverTela with two empty strings just before the popup is dismissed, so the
     * caller can reload its own data.
     */
    public Constantes.OnBtnOk OnAtualizaDados;

    /**
     * Written by a worker thread after the blocking app call and read only inside the runnable
     * that is posted back to the main looper.
     */
    private boolean operacaook;
    private Aplicacao app;
    private LinearLayout llCancel;
    private View progress;
    private View semRegistros;
    private View panelInclusao;
    private RecyclerView listView;
    private EditText edtSearch;
    private EditText edtQuantidade;
    private TextView lblValorTotal;
    private TextView lblValorUnitario;
    private RecyclerView.LayoutManager mLayoutManager;
    private ERPDataTable dtItens;
    private adpIncluiItemOficina adapter;
    private ExtendedPopupWindow popupWindow;
    private RadioGroup edtTipo;
    /**
     * Set only in HandleSelectedItem and read by the quantity watcher, both confirm paths,
     * AtualizaTotalItem and OperacaoPecaServico; the quantity watcher returns early while it is
     * still null.
     */
    private ERPDataTable.ERPDataRow selectedItem;
    /**
     * Refreshed by AtualizaTotalItem on every quantity edit and sent as the quantity argument of
     * app.OperacaoPecaServico.
     */
    private double quantidadeSelecionada;
    /**
     * Holds "P", "S" or "K" from the radio choice made in BuscaDados, or "" after a failed search,
     * which makes row taps show a warning instead of selecting.
     */
    private String tipoItem;
    private int empresa, revenda;
    private long contato;
    private int nroSolicitacao;
    private int parcelas;
    public View content;

    /**
     * The value argument picks the starting radio button: "S" checks the second, "K" the third,
     * and anything else leaves the first checked.
     */
    public IncluiItemOficina(Aplicacao app, String value, int empresa, int revenda, long contato, int nroSolicitacao, int parcelas){
        this.app = app;
        this.empresa = empresa;
        this.revenda = revenda;
        this.contato = contato;
        this.nroSolicitacao = nroSolicitacao;
        this.parcelas = parcelas;

        // Inflated with no parent because the view is later handed to ExtendedPopupWindow in Show.
        content = ((Activity) app.ctx).getLayoutInflater().inflate(R.layout.lay_inclui_item_oficina, null);

        // Focus the root view instead of an input field.
        content.setFocusableInTouchMode(true);
        content.requestFocus();
        // Reacts only on ACTION_UP, so one back press closes the screen once, and returns true so
        // the key does not also reach the activity.
        content.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    RemoverTela();
                    return true;
                }

                return false;
            }
        });

        PanelTopo panelTopo = new PanelTopo(content, "Inclusão de Item", this.app);
        panelTopo.closeListener = new Constantes.OnBtnCancel() {
            @Override
            public void onSelected(Object sender, String item) {
                RemoverTela();
            }
        };

        edtQuantidade = content.findViewById(R.id.edtQuantidade);
        // Recomputes the total as each character changes, but only after a row has been chosen.
        edtQuantidade.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (selectedItem == null)
                    return;

                AtualizaTotalItem();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        edtQuantidade.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Pressing Done in the quantity field does the same as the confirm button: it
                    // inserts with launch number 0 and the row's PRECO as the unit price.
                    OperacaoPecaServico("I", 0, selectedItem.AsFloat("PRECO"));
                    return true;
                }

                return false;
            }
        });
        lblValorTotal = content.findViewById(R.id.lblValorTotal);
        lblValorUnitario = content.findViewById(R.id.lblValorUnitario);

        edtSearch = content.findViewById(R.id.edtSearch);
        edtSearch.addTextChangedListener(searchWatcher);
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    app.ut.HideKeyboardFromView(v);
                    // Searching starts only here; searchWatcher below just toggles the clear
                    // button. The argument 0 means no substitute item is being looked up.
                    BuscaDados(0);
                    return true;
                }

                return false;
            }
        });

        llCancel = content.findViewById(R.id.llCancel);
        // Starts hidden and is shown by searchWatcher once the search text is not empty.
        llCancel.setVisibility(View.GONE);
        llCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!app.ValidClick("llcancel"))
                    return;

                edtSearch.setText("");
                app.ut.HideKeyboardFromView(edtSearch);
            }
        });

        edtTipo = content.findViewById(R.id.edtTipo);
        // Checking the first button before the others makes "P" the fallback for any other value.
        MaterialRadioButton rb = (MaterialRadioButton) edtTipo.getChildAt(0);
        rb.setChecked(true);
        if (value.equals("S")) {
            rb = (MaterialRadioButton) edtTipo.getChildAt(1);
            rb.setChecked(true);
        }
        if (value.equals("K")) {
            rb = (MaterialRadioButton) edtTipo.getChildAt(2);
            rb.setChecked(true);
        }

        panelInclusao = content.findViewById(R.id.panelInclusao);
        panelInclusao.setVisibility(View.GONE);
        // Tapping the dimmed background or the panel title closes the quantity panel the same way
        // the cancel button does.
        content.findViewById(R.id.pnlBackground).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!app.ValidClick("background"))
                    return;

                EscondeInclusao();
            }
        });
        content.findViewById(R.id.panelInclusaoTitulo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!app.ValidClick("background"))
                    return;

                EscondeInclusao();
            }
        });
        content.findViewById(R.id.btnCancelarItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!app.ValidClick("esconde"))
                    return;

                EscondeInclusao();
            }
        });
        content.findViewById(R.id.btnConfirmarItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!app.ValidClick("confirmaritem"))
                    return;

                OperacaoPecaServico("I", 0, selectedItem.AsFloat("PRECO"));
            }
        });

        // The overlay is shown while a worker thread runs and hidden when its result is posted
        // back.
        progress = content.findViewById(R.id.layProgressOverlay);
        progress.setVisibility(View.GONE);
        semRegistros = content.findViewById(R.id.semRegistros);
        semRegistros.setVisibility(View.GONE);
        listView = content.findViewById(R.id.listView);
        listView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this.app.ctx);
        listView.setLayoutManager(mLayoutManager);
    }

    private void FocusSearch(){
        edtSearch.setText("");
        app.ut.ShowKeyboardFromView(edtSearch);
    }

    /**
     * Called only with "I" and launch number 0 in this class; the rest of the request fields go as
     * empty strings, zeros and false.
     */
    private void OperacaoPecaServico(String operacao, int nroLancamento, double valorUnitario){
        progress.setVisibility(View.VISIBLE);

        // The handler is bound to the main looper so the view updates after the blocking call run
        // on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run()
            {
                operacaook = app.OperacaoPecaServico(operacao, tipoItem, empresa, revenda, contato, nroSolicitacao, nroLancamento, selectedItem.AsInteger("ITEM_ESTOQUE"), valorUnitario, quantidadeSelecionada, "", "", 0, 0, false, 0, 0, 0, 0);

                handler.post(new Runnable()
                {
                    public void run()
                    {
                        // Skips all view work if the activity is closing while the call was
                        // running.
                        if (app.ut.IsFinishing())
                            return;

                        progress.setVisibility(View.GONE);

                        if (!operacaook){
                            app.ut.MensagemAviso(app.getMensagemErro());
                        } else {
                            EscondeInclusao();
                            FocusSearch();
                            // Kits are added through DadosKit, so no success toast is shown for
                            // "K".
                            if (!tipoItem.equals("K"))
                                app.ut.MensagemToast("Operação realizada com sucesso", true);
                        }
                    }
                });
            }
        }).start();
    }

    private final TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (charSequence.length() > 0)
            {
                llCancel.setVisibility(View.VISIBLE);
            } else {
                llCancel.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    private void AtualizaTotalItem(){
        // For example, quantity "2.00" with PRECO 15.5 gives 31.0, which is then formatted as
        // currency for the label.
        quantidadeSelecionada = app.ut.StrToFloat(edtQuantidade.getText().toString());
        lblValorTotal.setText(app.ut.FormatCurrency(quantidadeSelecionada * selectedItem.AsFloat("PRECO")));
    }

    private void EscondeInclusao(){
        // Returns at once when the panel is already hidden, so background taps with no panel open
        // start no fade or thread.
        if (panelInclusao.getVisibility() == View.GONE)
            return;

        app.ut.HideKeyboardFromView(edtQuantidade);

        Handler handler = new Handler(Looper.getMainLooper());
        // The fade and the 250 ms sleep below last the same time, so the view becomes GONE just as
        // it reaches alpha 0; HandleSelectedItem resets alpha before showing the panel again.
        panelInclusao.animate().alpha(0f).setDuration(250);

        new Thread(new Runnable() {
            public void run()
            {
                SystemClock.sleep(250);

                handler.post(new Runnable()
                {
                    public void run()
                    {
                        if (app.ut.IsFinishing())
                            return;
                        panelInclusao.setVisibility(View.GONE);
                    }
                });
            }
        }).start();
    }

    private void BuscaDados(int itemEstoque){
        progress.setVisibility(View.VISIBLE);

        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run()
            {
                tipoItem = "P";
                // Maps the checked radio button's child index to the item type: 1 gives "S", 2
                // gives "K" and any other index keeps "P".
                int itm = edtTipo.indexOfChild(content.findViewById(edtTipo.getCheckedRadioButtonId()));
                if (itm == 1)
                tipoItem = "S";

                if (itm == 2)
                tipoItem = "K";

                // Each search fills a new table, and the adapter is pointed at it once the call
                // returns.
                dtItens = new ERPDataTable(app.ctx, app.Modulo);
                operacaook = app.BuscaPecaServico(dtItens, tipoItem, app.ut.Trim(edtSearch.getText().toString()), empresa, revenda, contato, nroSolicitacao, "", "", itemEstoque);

                handler.post(new Runnable()
                {
                    public void run()
                    {
                        if (app.ut.IsFinishing())
                            return;

                        progress.setVisibility(View.GONE);

                        if (!operacaook){
                            app.ut.MensagemAviso(app.getMensagemErro());
                            tipoItem = "";
                        } else {
                            // The adapter and its row listener are made on the first successful
                            // search only; later searches swap adapter.dt and call
                            // notifyDataSetChanged.
                            if (adapter == null) {
                                adapter = new adpIncluiItemOficina(app, dtItens);
                                adapter.listener = new Constantes.RowSelectedListener() {
                                    @Override
                                    public void onRowSelected(ERPDataTable.ERPDataRow row, String item) {
                                        // Blocks selection after a failed search until a new
                                        // successful one sets tipoItem again.
                                        if (Utils.StringEmpty(tipoItem)){
                                            app.ut.MensagemAviso("Realize uma nova consulta para continuar.");
                                            return;
                                        }

                                        HandleSelectedItem(row);
                                    }
                                };
                                listView.setAdapter(adapter);
                            } else {
                                adapter.dt = dtItens;
                                adapter.notifyDataSetChanged();
                            }

                            if (dtItens.Count() > 0) {
                                semRegistros.setVisibility(View.GONE);
                                mLayoutManager.scrollToPosition(0);

                                // A single result is chosen at once. For example, a code search
                                // that returns one part opens the quantity panel without a tap.
                                if (dtItens.Count() == 1)
                                    HandleSelectedItem(dtItens.get(0));
                            } else {
                                semRegistros.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    private void HandleSelectedItem(ERPDataTable.ERPDataRow row){
        selectedItem = row;
        // A row with a substitute clears the search text and searches by the substitute's id. If
        // that search returns one row, it is chosen again, so the chain goes on until it reaches a
        // row without a substitute.
        if (row.AsInteger("ITEM_ESTOQUE_SUBSTITUTO") > 0){
            edtSearch.setText("");
            BuscaDados(selectedItem.AsInteger("ITEM_ESTOQUE_SUBSTITUTO"));
        } else if (tipoItem.equals("K")){
            // Kits are handled by DadosKit; when it confirms, this whole screen closes rather than
            // just the panel.
            DadosKit dadosKit = new DadosKit(app, empresa, revenda, contato, nroSolicitacao, selectedItem.AsInteger("ITEM_ESTOQUE"), "", 0, parcelas, false);
            dadosKit.listener = new Constantes.OnBtnOk() {
                @Override
                public void onSelected(Object sender, String item) {
                    RemoverTela();
                }
            };
            dadosKit.Show();
        } else {
            // Alpha is set to 0 before the fade in because EscondeInclusao leaves it there, and a
            // fresh panel would otherwise pop in at full opacity.
            panelInclusao.setAlpha(0f);
            panelInclusao.setVisibility(View.VISIBLE);
            panelInclusao.animate().alpha(1f).setDuration(250);

            // Parts start at quantity one.
            if (tipoItem.equals("P"))
                edtQuantidade.setText("1.00");
            if (tipoItem.equals("S"))
                edtQuantidade.setText(app.ut.FormatCurrency(selectedItem.AsFloat("DISPONIVEL")).replace(".", "").replace(",", "."));

            // Selecting the default text lets the first keystroke replace it.
            edtQuantidade.selectAll();
            app.ut.ShowKeyboardFromView(edtQuantidade);

            lblValorUnitario.setText(app.ut.FormatCurrency(selectedItem.AsFloat("PRECO")));
            // Fills the total for the default quantity right away, since setText has already fired
            // the watcher, possibly before the unit price label was set.
            AtualizaTotalItem();
        }
    }

    private void RemoverTela() {
        if (OnAtualizaDados != null)
            OnAtualizaDados.onSelected("", "");
        // popupWindow is created only in Show, so Show must have run before the back key, the
        // close button or the kit listener can reach this line.
        popupWindow.Dismiss();
    }

    public void Show(){
        // Passed to the popup so its keyboard action opens the soft keyboard on the search field.
        Constantes.OnBtnOk keyboardButtonListener = new Constantes.OnBtnOk() {
            @Override
            public void onSelected(Object sender, String item) {
                app.ut.ShowKeyboardFromView(edtSearch);
            }
        };
        inicializacao appGlobal = (inicializacao)app.ctx.getApplicationContext();
        popupWindow = new ExtendedPopupWindow(app.ctx, app.ut, content, StatusBarColorStack.DefaultTheme, appGlobal.getStatusColor(), false, PopupFadeSpeed.Fade100, "IncluiItemOficina", keyboardButtonListener);
        // Hides the soft keyboard on dismiss so it does not stay open over the screen underneath.
        popupWindow.OnDismissListener = new Constantes.OnBtnOk() {
            @Override
            public void onSelected(Object sender, String item) {
                app.ut.HideSoftKeyBoard();
            }
        };
    }
}
