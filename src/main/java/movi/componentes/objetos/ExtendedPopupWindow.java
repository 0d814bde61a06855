/*
 * Shows a full-screen, focusable PopupWindow holding a caller-supplied view, and keeps the
 * app-wide record of open popups and the status bar style in step with it. Show creates the popup,
 * registers it and raises the active count on the application object, applies the fade animation,
 * optionally calls OnShow after a short delay and sets the status bar style. The dismiss listener
 * it installs runs OnDismiss, which undoes those steps. When the constructor is told not to show
 * at once, a background thread waits for the calling activity to become active, and Show then runs
 * on the main thread. Dismiss marks the instance as removed so that a pending delayed show is
 * cancelled.
 */
package movi.componentes.objetos;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import componentes.R;

import movi.componentes.Constantes;
import movi.componentes.Utils;
import movi.componentes.classes.ExtendedActivity;
import movi.componentes.classes.PopupFadeSpeed;
import movi.componentes.classes.StatusBarColorStack;
import movi.componentes.inicializacao;

public class ExtendedPopupWindow{
	private PopupWindow popup;
	public Constantes.OnBtnOk OnDismissListener;
	private Constantes.OnBtnOk OnShow;
	private Context ctx;
	private Utils ut;
	public StatusBarColorStack statusBarColor;
	/**
	 * Status bar style restored on dismiss, applied only when statusBarColor is not Unchanged.
	 */
	public StatusBarColorStack lastStatusBarColor;

	private String nomeTela;
	private boolean telaCriada = false;
    /**
     * Set by Dismiss and by the popup's dismiss listener; it makes Dismiss run only once and stops
     * a delayed Show that has not yet run.
     */
    public boolean removido = false;

	//Trata o fechamento do popup
    private void OnDismiss(){
        FirebaseCrashlytics.getInstance().log("Fechando Popup: " + nomeTela);

        if (OnDismissListener != null) {
            OnDismissListener.onSelected("", "");
        }

        // Uses the style given to the constructor, not the one passed to Show.
        if (statusBarColor != StatusBarColorStack.Unchanged){
			AjustaCor(lastStatusBarColor, null);
		}

        inicializacao app = (inicializacao) ctx.getApplicationContext();
		// Undoes the addPopup call and the +1 active count made in Show.
		app.RemovePopup(popup);
		app.setQtdPopupActive(-1, false);
	}

	public ExtendedPopupWindow(Context ctx, Utils ut, final View view, StatusBarColorStack statusBarColor, StatusBarColorStack lastStatusBarColor, boolean mostraAgora, final PopupFadeSpeed fadeSpeed, String nomeTela, Constantes.OnBtnOk onShow){

		FirebaseCrashlytics.getInstance().log("Tela Popup: " + nomeTela);

		this.ctx = ctx;
		this.ut = ut;
		this.statusBarColor = statusBarColor;
		this.lastStatusBarColor = lastStatusBarColor;
		this.nomeTela = nomeTela;
		this.OnShow = onShow;

		if(mostraAgora){
			Show(view, this.statusBarColor, fadeSpeed);
		}else{
			// The Handler uses the main looper so that Show, which touches views, runs on the UI
			// thread after the wait.
			final Handler handler = new Handler(Looper.getMainLooper());

			new Thread(new Runnable() {
				@Override
				public void run() {

					// espera a tela que está chamando o popup ser criada para criar o popup na sequencia.
					ExtendedActivity activity = (ExtendedActivity) ctx;
					// Polls up to 500 times at 10ms, about five seconds in all; if the activity
					// never reports active, telaCriada stays false and the popup is not shown.
					for (int i = 0; i < 500; i++) {
						if(activity.getActivityActive()){
							telaCriada = true;
							break;
						}
						SystemClock.sleep(10);
					}



					handler.post(new Runnable() {
						public void run() {
							if (ExtendedPopupWindow.this.ut.IsFinishing()) {
								return;
							}

							// Also skips showing when Dismiss was called during the wait.
							if(!telaCriada || removido){
								return;
							}

							Show(view, ExtendedPopupWindow.this.statusBarColor, fadeSpeed);
						}
					});
				}
			}).start();
		}
	}

	public void Show(final View view, StatusBarColorStack statusBarColor, PopupFadeSpeed fadeSpeed){
        	
	    	// The true flag makes the popup focusable, and MATCH_PARENT in both directions makes
	    	// it fill the screen.
	    	popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);


			popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					ExtendedPopupWindow.this.removido = true;
					OnDismiss();
					
				}
			});

			inicializacao app = (inicializacao) ctx.getApplicationContext();
		  	app.addPopup(popup);
			app.setQtdPopupActive(1, false);

			// Any other fade speed keeps the PopupWindow's default animation.
			switch (fadeSpeed) {
				case Fade100:
					popup.setAnimationStyle(R.style.popupfade100);
					break;
				case Fade200:
					popup.setAnimationStyle(R.style.popupfade200);
					break;
				case Fade0:
					popup.setAnimationStyle(R.style.popupfade0);
					break;
			}

			popup.showAtLocation(view, Gravity.CENTER, 0, 0);
			
			//Chama OnShow após um breve atraso
			if (OnShow != null){
				final Handler handler = new Handler(Looper.getMainLooper());
				Thread thread = new Thread(new Runnable() {
		            @Override
		            public void run() {
		            	// OnShow runs on the main thread about 201ms after showAtLocation, and is
		            	// skipped if the activity is finishing by then.
		            	SystemClock.sleep(201);

		            	handler.post(new Runnable() {
		            		public void run() {
				            	if (ut.IsFinishing()){return;}
		            			
		            			OnShow.onSelected("", "");
		            		}
		            	});
		            }
		        });  
		        
		        thread.start();  
			}
		
			AjustaCor(statusBarColor, view);
	}

	private void AjustaCor(StatusBarColorStack statusBarColor, View view){
		// Unchanged leaves the status bar alone; any value other than the two fixed title styles
		// follows the current night mode, and an undefined night mode changes nothing.
		if(statusBarColor == StatusBarColorStack.Unchanged) { return; }

		if (statusBarColor == StatusBarColorStack.BlackTitle) {
			AlteraCorStatusBlack(ctx, view);
		}else if(statusBarColor == StatusBarColorStack.WhiteTitle){
			AlteraCorStatusWhite(ctx, view);
		} else {
			try {
				int nightModeFlags =
						ctx.getResources().getConfiguration().uiMode &
								Configuration.UI_MODE_NIGHT_MASK;

				switch (nightModeFlags) {
					case Configuration.UI_MODE_NIGHT_NO:
						// Tema claro: ícones escuros na barra de status
						AlteraCorStatusBlack(ctx, view);
						break;

					case Configuration.UI_MODE_NIGHT_YES:
						// Tema escuro: ícones claros na barra de status
						AlteraCorStatusWhite(ctx, view);
						break;
				}
			} catch (Exception ex) {

			}
		}

	}

	public void Dismiss(){
        // Calling Dismiss before the popup exists still sets removido, which cancels the pending
        // delayed show.
        if(removido){return;}
        removido = true;
		FirebaseCrashlytics.getInstance().log("Fechando Popup-Dismiss: " + nomeTela);

		if(popup == null){ return; }

        popup.dismiss();
	}



	/**
	 * Sets the light status bar flag, which gives dark icons, on the decor view and on the popup's
	 * view when one is given, and records the style on the application object.
	 */
	private void AlteraCorStatusBlack(Context context, View viewInicial){
		try{
			inicializacao app = (inicializacao) context.getApplicationContext();
			app.setStatusColor(StatusBarColorStack.BlackTitle);

			Window window = ((Activity)context).getWindow();
			View decor = window.getDecorView();
			decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

			if(viewInicial!=null){
				viewInicial.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			}

			// The light status bar flag only takes effect from API 23, so earlier versions get a
			// black bar, on which light icons stay readable.
			if (Build.VERSION.SDK_INT < 23) {
				window.setStatusBarColor(Color.parseColor("#000000"));
			} else {
				window.setStatusBarColor(Color.TRANSPARENT);
			}
		} catch (Exception e){
//We eat exceptions

		}
	}

	/**
	 * Works like AlteraCorStatusBlack but without the light status bar flag, which gives light
	 * icons.
	 */
	private void AlteraCorStatusWhite(Context context, View viewInicial){
		try{
			inicializacao app = (inicializacao) context.getApplicationContext();
			app.setStatusColor(StatusBarColorStack.WhiteTitle);

			Window window = ((Activity)context).getWindow();
			View decor = window.getDecorView();
			decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

			if(viewInicial!=null){
				viewInicial.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			}


			if (Build.VERSION.SDK_INT < 23) {
				window.setStatusBarColor(Color.parseColor("#000000"));
			} else {
				window.setStatusBarColor(Color.TRANSPARENT);
			}
		} catch (Exception e){
//We eat exceptions

		}
	}
}
