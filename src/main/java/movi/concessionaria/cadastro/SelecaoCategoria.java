/*
 * Builds a full-screen overlay that fetches a list of categories from the server and lets the user
 * pick one. The constructor inflates the view, wires the Back key and starts the fetch in
 * SolicitaCategoria on a worker thread. Results come back to the main thread through a Handler,
 * which builds one tappable row per category. Show attaches the overlay and fades it in. Continuar
 * reports the chosen category Id through listener, which the caller must assign beforehand. Back
 * and Voltar fade the overlay out, and RemoverTela acts at most once per instance.
 */
package movi.concessionaria.cadastro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import concessionaria.R;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.Utils;
import movi.componentes.objetos.ExtendedImageView;

public class SelecaoCategoria {

    // region [Constructor - Models]
    public SelecaoCategoria(Aplicacao pApp, RelativeLayout pGridParent)
    {
        app = pApp;

        gridParent = pGridParent;
        // The view is inflated with a null parent, so its layout params are only supplied when
        // Show adds it to gridParent.
        content = ((Activity) app.ctx).getLayoutInflater().inflate(R.layout.lay_seleciona_categoria, null);
        // Starts fully transparent so the alpha animation in Show fades it in from 0.
        content.setAlpha(0f);

        // The view must be focusable in touch mode and hold focus, otherwise its OnKeyListener
        // would not receive the Back key.
        content.setFocusableInTouchMode(true);
        content.requestFocus();
        content.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event)
            {
                if ((keyCode ==  KeyEvent.KEYCODE_BACK))
                {
                    // The Back key is consumed only on release, so one press removes the overlay
                    // once; the down event falls through and returns false.
                    if (event.getAction() == KeyEvent.ACTION_UP)
                    {
                        RemoverTela(true);
                        Utils.AlteraCorStatusWhite(app.ctx, ((Activity) app.ctx).getWindow());
                        return true;
                    }
                }
                return false;
            }
        });

        int statusBarHeight = app.ut.getStatusBarHeight();
        // The back arrow is pushed below the status bar only when its height is known. For
        // example, a 24 px bar gives a top margin of 24 px plus 25 dp, with 20 dp on the left and
        // 5 dp at the bottom.
        if (statusBarHeight > 0)
        {
            ExtendedImageView imgVoltar = content.findViewById(R.id.imgVoltar);
            LinearLayout.LayoutParams layVoltarParams = (LinearLayout.LayoutParams) imgVoltar.getLayoutParams();
            layVoltarParams.setMargins(app.ut.UnitDPtoInt(20), statusBarHeight + app.ut.UnitDPtoInt(25), 0, app.ut.UnitDPtoInt(5));
        }

        // Progress
        ProgressBar pgr = content.findViewById(R.id.laySelecionaCategoriaprogress);
        Drawable progressDrawable = pgr.getIndeterminateDrawable();
        // SRC_IN keeps the spinner's shape but paints it white.
        progressDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN );

        SolicitaCategoria();

    }
    // endregion

    // region [Variaveis]
    private Aplicacao app;
    private RelativeLayout gridParent;
    public View content;
    /**
     * Set on the first RemoverTela call so that later calls, such as Back after Continuar, return
     * early.
     */
    private boolean removido = false;
    public Constantes.DataSelectedListener listener;
    /**
     * Index into categorias of the tapped row; -1 means nothing has been chosen yet.
     */
    private int position = -1;
    /**
     * listaSL and listaLabel run parallel to categorias, so one index addresses the row, its label
     * and its category.
     */
    private LinearLayout[] listaSL;
    private TextView[] listaLabel;
    private Geral.TGenericoCodigoDescricao[] categorias;
    private ProgressBar catIndicator;
    /**
     * Written on the worker thread and read on the main thread after handler.post.
     */
    private boolean operacaook;
    // endregion

    private void SolicitaCategoria()
    {
        // Clears any previous choice so Continuar refuses until a new row is tapped.
        position = -1;

        content.findViewById(R.id.laySelecionaCategoriabtnContinuar).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!app.ValidClick("btncontinuar"))
                {
                    return;
                }

                if (position < 0)
                {
                    app.ut.MensagemAviso("Selecione um perfil para continuar.");
                    return;
                }

                // Sends the chosen category's Id with an empty second argument, then removes the
                // overlay without a fade.
                listener.onSelected(categorias[position].Id,"");
                RemoverTela(false);
            }
        });

        content.findViewById(R.id.btnVoltar).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!app.ValidClick("btnvoltar"))
                {
                    return;
                }

                RemoverTela(true);

                Utils.AlteraCorStatusWhite(app.ctx, ((Activity) app.ctx).getWindow());
            }
        });

        catIndicator = content.findViewById(R.id.laySelecionaCategoriaprogress);
        catIndicator.setVisibility(View.VISIBLE);

        // Bound to the main looper so that the worker thread can hand view updates back to the UI
        // thread.
        final Handler handler = new Handler(Looper.getMainLooper());

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                Geral.TBuscaCategoriaCliente categoria = new Geral.TBuscaCategoriaCliente();
                Geral.TBuscaCategoriaClienteResultado categoriaret = new Geral.TBuscaCategoriaClienteResultado();
                categoria.IdEmpresaGrupo = app.configApp.DominioIdEmpresaGrupo;

                operacaook = true;

                String ret = app.HttpExecute("comandos/BuscaCategoriaCliente.ashx", categoria, false);
                // A null response from HttpExecute counts as a failure and skips JSON parsing.
                if (ret == null)
                {
                    operacaook = false;
                }

                if (operacaook)
                {
                    categoriaret = app.ut.FromJson(ret, categoriaret.getClass());
                    // The server's Erro flag decides success. categorias is taken from the parsed
                    // result either way, but it is only read when operacaook is true.
                    operacaook = categoriaret.Erro ? false : true;
                    categorias = categoriaret.Categorias;
                }

                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Once the activity is finishing, the views are left untouched.
                        if (app.ut.IsFinishing())
                        {
                            return;
                        }

                        catIndicator.setVisibility(View.GONE);

                        if (!operacaook)
                        {
                            app.ut.MensagemAviso(app.getMensagemErro());
                        }
                        else{
                            LinearLayout layItens = content.findViewById(R.id.laySelecionaCategoriallitens);
                            listaSL = new LinearLayout[categorias.length];
                            listaLabel = new TextView[categorias.length];
                            // Clears rows from any earlier load before rebuilding them.
                            layItens.removeAllViews();

                            // i starts at -1 and is incremented first, so the first category gets
                            // index 0, which matches its slot in categorias.
                            int i = -1;
                            for(Geral.TGenericoCodigoDescricao categ : categorias)
                            {
                                i++;
                                int padding = app.ut.UnitDPtoInt(14);

                                listaSL[i] = new LinearLayout(app.ctx);
                                listaSL[i].setPadding(padding, padding, padding, padding);
                                // The tag carries the row index so that the shared click handler
                                // knows which row was tapped.
                                listaSL[i].setTag(i);
                                listaSL[i].setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        // Highlights only the tapped row. For example, tapping
                                        // index 2 of 4 makes row 2 white with black text, while
                                        // rows 0, 1 and 3 become transparent with white text.
                                        position = (int) v.getTag();
                                        for (int i = 0; i < listaSL.length ; i++)
                                        {
                                            if (i == position)
                                            {
                                                listaSL[i].setBackgroundColor(Color.WHITE);
                                                listaLabel[i].setTextColor(Color.BLACK);
                                            }
                                            else
                                            {
                                                listaSL[i].setBackgroundColor(Color.TRANSPARENT);
                                                listaLabel[i].setTextColor(Color.WHITE);
                                            }
                                        }
                                    }
                                });

                                listaLabel[i] = new TextView(app.ctx);
                                listaLabel[i].setTextColor(Color.WHITE);
                                listaLabel[i].setText(categ.Descricao);
                                app.FonteBold(listaLabel[i], 18);
                                listaSL[i].addView(listaLabel[i]);

                                layItens.addView(listaSL[i]);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    public void Show()
    {
        // Fades from the alpha of 0 set in the constructor up to 1 over 200 ms.
        content.animate().alpha(1f).setDuration(200);
        // The overlay covers gridParent.
        gridParent.addView(content, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Detaches content from gridParent, either after a 200 ms fade-out or after a plain 200 ms
     * delay. removido is set before either path, so repeated calls do nothing.
     */
    public void RemoverTela(boolean comAnimacao)
    {
        if (removido)
        {
            return;
        }

        removido = true;

        if (comAnimacao)
        {
            content.animate().alpha(0f).setDuration(200).setListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    super.onAnimationEnd(animation);

                    if (app.ut.IsFinishing())
                    {
                        return;
                    }

                    // animate() reuses one animator per view, so the listener is cleared to keep
                    // it from firing on later animations.
                    content.animate().setListener(null);
                    gridParent.removeView(content);
                }
            });
        }
        else
        {
            // The path without animation still waits 200 ms on a background thread, then removes
            // the view on the main thread.
            final Handler handler = new Handler(Looper.getMainLooper());
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    SystemClock.sleep(200);
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (app.ut.IsFinishing())
                            {
                                return;
                            }

                            gridParent.removeView(content);
                        }
                    });
                }
            }).start();
        }
    }

}
