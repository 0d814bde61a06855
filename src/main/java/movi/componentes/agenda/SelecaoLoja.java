/*
 * Builds a horizontal strip of store cards from the local GER_EMPRESA table, marks the card whose
 * ID_ARQUIVO equals the default id, and keeps the chosen id for getLojaSelecionada. The
 * constructor delays MontaLayout by 100 ms through a worker thread that posts back to the main
 * looper. Clicking a card calls its OnSelected, which leads to handle_lojaSelecionada; that method
 * re-marks every card and scrolls the chosen one toward the centre. The selected id stays 0 until
 * MontaLayout runs, and also when no row matches the default.
 */
package movi.componentes.agenda;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import componentes.R;

import java.util.ArrayList;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.bdconcessionaria.DataBase;
import movi.componentes.bdutils.DBLocalOperacoes;
import movi.componentes.bdutils.ERPDataTable;

public class SelecaoLoja
{
    /**
     * Cards are kept in row order, so indexes here match both the children of slContent and the
     * rows of dtRevendas.
     */
    private ArrayList<SelecaoLojaItem> lojas = new ArrayList<>();
    private Aplicacao app;
    private LinearLayout slContent;
    private int idEmpresaSelecionada;
    /**
     * Index of the default card in lojas, or -1 when no row matched.
     */
    private int posicaoMarcada;
    private ERPDataTable dtRevendas;
    private HorizontalScrollView scroll;

    public View content;

    public SelecaoLoja(Aplicacao app, final int idEmpresaPadrao, final boolean tipoAgendamento)
    {
        this.app = app;

        LayoutInflater inflater = ((Activity) this.app.ctx).getLayoutInflater();

        content = inflater.inflate(R.layout.lay_selecao_loja, null);

        slContent = content.findViewById(R.id.slContent);

        scroll = content.findViewById(R.id.scroll);

        // Monta o layout após um breve atraso
        android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                SystemClock.sleep(100);

                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The layout is skipped when the screen is already finishing.
                        if (SelecaoLoja.this.app.ut.IsFinishing())
                            return;

                        MontaLayout(idEmpresaPadrao, tipoAgendamento);
                    }
                });
            }
        }).start();
    }

    private void MontaLayout(int idEmpresaPadrao, boolean somenteAgendamento)
    {
        SQLiteDatabase db = DataBase.getInstance(this.app.ctx, this.app.configApp.DominioLogin,
                this.app.Modulo).getWritableDatabase();
        DBLocalOperacoes BaseLocalOperacoes = new DBLocalOperacoes(db);

        // The always-true ID_ARQUIVO = ID_ARQUIVO condition lets each optional filter begin with
        // "and"; it still excludes rows whose ID_ARQUIVO is NULL.
        String sql = "select * " +
                "from GER_EMPRESA " +
                "where ID_ARQUIVO = ID_ARQUIVO ";

        // The Concessionaria module keeps only rows with VISIVEL_CLIENTE = 1, and scheduling mode
        // keeps only rows with DISPONIVEL_AGENDAMENTOS = 1.
        if (this.app.Modulo == Geral.TModuloApp.Concessionaria)
            sql += " and VISIVEL_CLIENTE = 1 ";

        if (somenteAgendamento)
            sql += " and DISPONIVEL_AGENDAMENTOS = 1 ";

        this.dtRevendas = BaseLocalOperacoes.BuscaDados(this.app.ctx, sql);

        // All cards share one Glide request manager for their images.
        RequestManager gl = Glide.with(this.app.ctx);

        boolean selecionado;

        this.posicaoMarcada = -1;
        int index = -1;

        for(ERPDataTable.ERPDataRow row : dtRevendas.Rows)
        {
            index++;
            // If several rows have the default id, the last one sets posicaoMarcada.
            selecionado = row.AsInteger("ID_ARQUIVO") == idEmpresaPadrao;
            if (selecionado)
            {
                this.posicaoMarcada = index;
                this.idEmpresaSelecionada = row.AsInteger("ID_ARQUIVO");
            }

            SelecaoLojaItem item = new SelecaoLojaItem(app, row.AsString("NOME"), selecionado, row.AsInteger("ID_ARQUIVO"), gl, row.AsInteger("VERSAO_FOTO"));
            item.OnSelected = new Constantes.OnBtnOk()
            {
                @Override
                public void onSelected(Object Id, String text)
                {
                    // The card passes its own company id, which becomes the selection before the
                    // cards are re-marked.
                    idEmpresaSelecionada = (int) Id;
                    handle_lojaSelecionada();
                }
            };
            this.slContent.addView(item.content);

            this.lojas.add(item);
        }

        // A single card is centred by setting gravity on slContent's params, which must be
        // FrameLayout params for the cast to hold.
        if (this.dtRevendas.Count() == 1)
        {
            FrameLayout.LayoutParams slParams = (FrameLayout.LayoutParams) this.slContent.getLayoutParams();
            slParams.gravity = Gravity.CENTER_HORIZONTAL;
        }

        // The initial scroll runs only when there are several cards and one is marked; card widths
        // and positions are read only after the 250 ms wait.
        if (this.posicaoMarcada >= 0 && this.dtRevendas.Count() > 1)
        {
            // Rola até a loja marcada após um breve atraso
            final android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    SystemClock.sleep(250);

                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (app.ut.IsFinishing())
                                return;

                            // Position 0 is already visible at the start and needs no scroll.
                            if (posicaoMarcada > 0)
                            {
                                // Margem para centralizar o item, usando a largura do primeiro
                                int margem = (scroll.getWidth() - lojas.get(0).content.getWidth()) / 2;
                                // Example: a scroll view 1080 px wide and a first card 600 px wide
                                // give margem 240; a card whose left edge is at 1200 scrolls to
                                // 960, so it sits from 240 to 840, centred.
                                scroll.smoothScrollTo(lojas.get(posicaoMarcada).content.getLeft() - margem, 0);
                            }
                        }
                    });
                }
            }).start();
        }
    }

    private void handle_lojaSelecionada()
    {
        // Marca ou desmarca layout e acha a posição ao mesmo tempo, para depois calcular o tamanho
        int index = -1;
        // This local variable defaults to 0, so an id with no card scrolls to the first one; the
        // posicaoMarcada field is not updated here.
        int posicaoMarcada = 0;

        for(SelecaoLojaItem item : this.lojas)
        {
            index++;
            boolean selecionado = this.idEmpresaSelecionada == item.idEmpresa;
            if (selecionado)
                posicaoMarcada = index;

            item.AtualizaMarcado(selecionado);
        }

        // Margem para centralizar o item, usando a largura do primeiro
        int margem = (this.scroll.getWidth() - this.lojas.get(0).content.getWidth()) / 2;
        // Position 0 scrolls to its own left edge instead, so the margin is not subtracted to give
        // a negative target.
        if (posicaoMarcada > 0)
            this.scroll.smoothScrollTo(this.lojas.get(posicaoMarcada).content.getLeft() - margem, 0);
        else
            this.scroll.smoothScrollTo(this.lojas.get(posicaoMarcada).content.getLeft(), 0);
    }

    /**
     * Returns the company id chosen last, or 0 before any match or choice.
     */
    public int getLojaSelecionada()
    {
        return this.idEmpresaSelecionada;
    }
}
