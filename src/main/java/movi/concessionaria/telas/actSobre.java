/*
 * Shows the app name and installed version and offers three links. Rating the app and checking for
 * updates both call Aplicacao.AbreAppNaLoja, while the privacy row opens a fixed policy page
 * through app.ut.OpenUrl. Each handler first passes its own key to app.ValidClick and does nothing
 * when that returns false.
 */
package movi.concessionaria.telas;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import concessionaria.R;

import movi.componentes.Aplicacao;
import movi.componentes.Geral;
import movi.componentes.classes.ExtendedActivity;
import movi.componentes.classes.StatusBarColorStack;

public class actSobre extends ExtendedActivity {

    private Aplicacao app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_sobre);
        setStatusBarColor(StatusBarColorStack.WhiteTitle);

        // Built before the listeners below, which all read app when tapped.
        app = new Aplicacao(this, Geral.TModuloApp.Concessionaria, Geral.TTipoLocalServicos.LOCAL_DMS);

        ((TextView)findViewById(R.id.laySobreTitulo)).setText(app.configApp.NomeAplicativo);

        ((LinearLayout)findViewById(R.id.laySobreLnAvaliar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!app.ValidClick("lnavaliar")){return;}

                AvaliarAtualizar();
            }
        });

        ((LinearLayout)findViewById(R.id.laySobrelnAtualizar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!app.ValidClick("lnatualizar")){return;}

                AvaliarAtualizar();
            }
        });

        ((LinearLayout)findViewById(R.id.laySobrelnPolitica)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!app.ValidClick("lnpolitica")){return;}

                app.ut.OpenUrl("https://empresa.example/privacy.html");
            }
        });


        // Reads versionName of this app's own package; if the lookup throws, the error is only
        // logged and the version label keeps whatever text the layout defines.
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            ((TextView)findViewById(R.id.laySobreVersao)).setText("Versão " + info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by the rate and update rows, so both taps lead to the same store action.
     */
    private void AvaliarAtualizar()
    {
        app.AbreAppNaLoja();
    }

    /**
     * Public with a single View parameter, the form Android needs for a layout android:onClick
     * handler; no listener in this class registers it.
     */
    public void btnVoltarClick(View view)
    {
        if(!app.ValidClick("btnvoltar")){return;}

        finish();
    }

}
