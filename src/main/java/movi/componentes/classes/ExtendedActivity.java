/*
 * Base activity that reports its screen lifecycle to Crashlytics, records itself as the active
 * screen in the application object, and reapplies its chosen status bar style on each resume.
 * onCreate sets the style to DefaultTheme and the application's popup count to 0. Subclasses pick
 * another style by calling setStatusBarColor before onResume runs.
 */
package movi.componentes.classes;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import movi.componentes.Utils;
import movi.componentes.inicializacao;

public class ExtendedActivity extends AppCompatActivity {
    /**
     * True between onAttachedToWindow and onDetachedFromWindow, as set by the window callbacks
     * below.
     */
    private boolean activityActive = false;
    private StatusBarColorStack statusBarColor;

    public boolean getActivityActive() {
        return activityActive;
    }
    public void setActivityActive(boolean ativo) {
        activityActive = ativo;
    }

    public StatusBarColorStack getStatusBarColor() {
        return statusBarColor;
    }
    public void setStatusBarColor(StatusBarColorStack v) {
        statusBarColor = v;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStatusBarColor(StatusBarColorStack.DefaultTheme);
        ((inicializacao) getApplicationContext()).setQtdPopupActive(0, true);

        FirebaseCrashlytics.getInstance().log("Criou a tela: " + this.getComponentName().toString());
    }

    @Override
    protected void onResume() {
        super.onResume();

        Context ctx = getApplicationContext();
        // Assumes the application object is an inicializacao; the cast fails for any other
        // Application class.
        inicializacao ps = (inicializacao) ctx;
        ps.setActiveActivity(this.getClass().getSimpleName());
        ps.setActiveContext(this);

        // While the application counts an open popup, the status bar is left untouched, but the
        // active activity and context above are still recorded.
        if (ps.getQtdPopupActive() > 0) {
            return;
        }
        // Any value other than BlackTitle or WhiteTitle gets the default style, including
        // DefaultTheme. The default helper receives the activity, while the other two receive the
        // application context.
        if (this.getStatusBarColor() == StatusBarColorStack.BlackTitle)  {
            Utils.AlteraCorStatusBlack(ctx, this.getWindow());
        } else if (this.getStatusBarColor() == StatusBarColorStack.WhiteTitle)  {
            Utils.AlteraCorStatusWhite(ctx, this.getWindow());
        } else {
            Utils.AlteraCorStatusDefault(this, this.getWindow());
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        FirebaseCrashlytics.getInstance().log("Destruiu a tela: " + this.getComponentName().toString());
    }
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.setActivityActive(true);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.setActivityActive(false);
    }
}
