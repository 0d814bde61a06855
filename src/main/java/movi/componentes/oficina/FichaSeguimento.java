/*
 * Builds a four-tab vehicle file screen for one chassi. The constructor inflates the layout, wires
 * the header tabs to ViewPager pages and starts BuscaDados, which loads the chassi data on a
 * worker thread. The first successful load creates the data, history, periodic and checklist page
 * objects and the pager; later loads, requested by the data page, only refresh the data and
 * periodic pages. A load error shows a message whose confirmation finishes the activity. Show
 * attaches the content to the caller's grid and OnDestroy releases the data page's receiver.
 */
package movi.componentes.oficina;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import componentes.R;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.objetos.GenericPagerAdapter;

public class FichaSeguimento {

	private Aplicacao app;
	public View content;
	private View progress;
	private HorizontalScrollView scrollTop;
	private LinearLayout page0;
	private LinearLayout page1;
	private LinearLayout page2;
	private LinearLayout page3;
	private ViewPager mViewPager;
	private GenericPagerAdapter pagerAdapter;
	private String chassi;
	/**
	 * Passed unchanged to the data and history pages.
	 */
	private Aplicacao appDMS;
	private RelativeLayout contentArea;
	private RelativeLayout gridParent;
	private RelativeLayout gridContent;
	public FichaSeguimentoDados fichaDados;
	public Periodicos periodicos;
	private FichaSeguimentoChecklist checklist;
	public FichaSeguimentoHistorico historico;
	/**
	 * Replaced on each load by the worker thread and read afterwards on the main thread, including
	 * later by AtualizaCores for the checklist.
	 */
	private Geral.TMobBuscaDadosChassiResultado resultado;
	/**
	 * Called when the data page reports "S" instead of asking for a reload.
	 */
	public Constantes.DataUpdatedListener onFechar;
	public adpFichaSeguimentoListener listener;

    public interface adpFichaSeguimentoListener {
        void onCreated();
    }

    /**
     * parentGrid is handed to the data page; vContentGrid receives content only when Show is
     * called.
     */
    public FichaSeguimento(Aplicacao application, Aplicacao vAppDMS, String vChassi, RelativeLayout parentGrid,
    					   RelativeLayout vContentGrid) {
    	app = application;
    	appDMS = vAppDMS;
    	chassi = vChassi;
    	gridParent = parentGrid;
    	gridContent = vContentGrid;
    	content = ((Activity)app.ctx).getLayoutInflater().inflate(R.layout.lay_ficha_seguimento, null);
    	contentArea = (RelativeLayout)content.findViewById(R.id.contentArea);
    	scrollTop = (HorizontalScrollView)content.findViewById(R.id.scrollTop);
    	progress = content.findViewById(R.id.layProgressOverlay);
        progress.setVisibility(View.GONE);
        
        // For TipoConcessionaria "M" the header label and icon switch to the moto versions.
        if (app.ut.IsEqual(app.Configuracoes.TipoConcessionaria, "M")) {
        	((TextView)content.findViewById(R.id.lblDadosVeiculo)).setText("Dados Moto");
        	((ImageView)content.findViewById(R.id.imgIcon)).setImageResource(R.drawable.ic_moto);
        }
        
        page0 = (LinearLayout)content.findViewById(R.id.page0);
        page0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        if (!app.ValidClick("page0")) return;
				
				// Tabs do nothing until the first successful load has created the pager.
				if (mViewPager == null) return;
				
				mViewPager.setCurrentItem(0);
			}
		});

        page1 = (LinearLayout)content.findViewById(R.id.page1);
        page1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        if (!app.ValidClick("page1")) return;
				
				if (mViewPager == null) return;
				
				mViewPager.setCurrentItem(1);
			}
		});

        page2 = (LinearLayout)content.findViewById(R.id.page2);
        page2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        if (!app.ValidClick("page2")) return;
				
				if (mViewPager == null) return;
				
				mViewPager.setCurrentItem(2);
			}
		});

        page3 = (LinearLayout)content.findViewById(R.id.page3);
        page3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        if (!app.ValidClick("page3")) return;
				
				if (mViewPager == null) return;
				
				mViewPager.setCurrentItem(3);
			}
		});

        // Loading starts in the constructor, so the pager appears only after the worker finishes.
        BuscaDados();
    }

    private void BuscaDados() {
    	progress.setVisibility(View.VISIBLE);
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {

				resultado = app.BuscaDadosChassi(chassi, "", false, "");

		        handler.post(new Runnable() {
					@Override
					public void run() {
						if (app.ut.IsFinishing()) return;
						
		    			progress.setVisibility(View.GONE);
						
		    			if (resultado.Erro) {
			                Constantes.OnBtnOk confirmacao = new Constantes.OnBtnOk() {
			                    public void onSelected(Object object, String key) {
			                    	((Activity)app.ctx).finish();
			                    }
			                };
		    				app.ut.MensagemAviso(resultado.MensagemErro, confirmacao);
		    			} else {
		    				// A null fichaDados marks the first load; later loads reuse the
		    				// existing pages.
		    				if (fichaDados == null) {
		    					AlimentaDados();
		    				} else {
		    					fichaDados.resultado = resultado;
		    					fichaDados.AlimentaDados();
		    					periodicos.AtualizaPeriodicos(0, "", false, true);
		    				}
		    			}
					}
				});
			}
		}).start();
    }

	private void AlimentaDados() {
		//Dados de cliente
		fichaDados = new FichaSeguimentoDados(app, appDMS, chassi, gridParent);
		// "S" forwards to onFechar; any other value reloads the chassi data and refreshes the
		// pages.
		fichaDados.updatedlistener = new Constantes.DataRefreshedListener() {
			@Override
			public void onDataRefreshed(final int nroRegistro, String dados) {
				if (dados.equals("S")) {//Foi fechado
					if (onFechar != null) {
						onFechar.onUpdated();
					}
				} else {
					BuscaDados();
				}
			}
		};
		fichaDados.resultado = resultado;
		fichaDados.AlimentaDados();
		//Periodicos
		periodicos = new Periodicos(app, resultado.Dados.IdFicha, chassi, false);
		//Checklist
		checklist = new FichaSeguimentoChecklist(app);
		//Historico Veiculo
		historico = new FichaSeguimentoHistorico(app, appDMS, chassi, 0, 2, false);

		// Array order sets the page indexes used by the tabs and AtualizaCores: 0 data, 1 history,
		// 2 periodic, 3 checklist.
		pagerAdapter = new GenericPagerAdapter(new View[] {fichaDados.content,
														   historico.content,
														   periodicos.content,
														   checklist.content
														   });

        mViewPager = (ViewPager)content.findViewById(R.id.visualizadorPaginas);
        // With four pages and a limit of 4, every page stays attached while switching tabs.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageSelected(int position) {
				AtualizaCores(position);
			}
		});
        
        // Colours tab 0 for the initial page, since selecting it by default does not go through
        // onPageSelected.
        AtualizaCores(0);
	}

	private void AtualizaCores(int pos) {
		// Offset that centres the selected tab in the strip; e.g. strip 400 wide, tabs 120 wide
		// gives 140, so a tab at left 240 scrolls to 100 and shows from 140 to 260.
		int vMargem = (scrollTop.getWidth() - page0.getWidth()) / 2;
        if (pos == 0) {
        	page0.setBackgroundColor(Color.parseColor("#f9f9f9"));
        	page1.setBackgroundColor(Color.parseColor("#c7c7c7"));
			page2.setBackgroundColor(Color.parseColor("#c7c7c7"));
			page3.setBackgroundColor(Color.parseColor("#c7c7c7"));
        	scrollTop.smoothScrollTo(page0.getLeft(), 0);
        }
        if (pos == 1) {
        	page0.setBackgroundColor(Color.parseColor("#c7c7c7"));
        	page1.setBackgroundColor(Color.parseColor("#f9f9f9"));
			page2.setBackgroundColor(Color.parseColor("#c7c7c7"));
			page3.setBackgroundColor(Color.parseColor("#c7c7c7"));
        	scrollTop.smoothScrollTo(page1.getLeft() - vMargem, 0);
        }
        if (pos == 2) {
        	page0.setBackgroundColor(Color.parseColor("#c7c7c7"));
        	page1.setBackgroundColor(Color.parseColor("#c7c7c7"));
			page2.setBackgroundColor(Color.parseColor("#f9f9f9"));
			page3.setBackgroundColor(Color.parseColor("#c7c7c7"));
        	scrollTop.smoothScrollTo(page2.getLeft() - vMargem, 0);
        }
        if (pos == 3) {
        	page0.setBackgroundColor(Color.parseColor("#c7c7c7"));
        	page1.setBackgroundColor(Color.parseColor("#c7c7c7"));
			page2.setBackgroundColor(Color.parseColor("#c7c7c7"));
			page3.setBackgroundColor(Color.parseColor("#f9f9f9"));
        	scrollTop.smoothScrollTo(page3.getLeft() - vMargem, 0);
        	// The checklist is fetched each time page 3 is selected, using the client and IdFicha
        	// from the latest resultado.
        	checklist.BuscaDados(resultado.Dados.Cliente, resultado.Dados.IdFicha);
        }
	}

	/**
	 * Before the first load fichaDados is null and there is nothing to release.
	 */
	public void OnDestroy() {
		if (fichaDados != null) {
			fichaDados.RemoveMessageReceiver();
		}
	}

	public void Show() {
		// Must be called once; adding content to the grid again would give it a second parent.
		gridContent.addView(content);
	}
}
