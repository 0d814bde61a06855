/*
 * Shows a list of strings passed in the launching intent, using adpShowcase to fill a
 * LinearLayout, with a button that finishes the activity. The INDICATORS flag is handed to the
 * adapter, and TITULO_BOTAO labels the button.
 */
package movi.concessionaria.alertasepromocoes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import concessionaria.R;

import java.util.ArrayList;

import movi.componentes.Aplicacao;
import movi.componentes.Geral;
import movi.componentes.classes.ExtendedActivity;
import movi.componentes.classes.StatusBarColorStack;

public class actShowcase extends ExtendedActivity {
    private Aplicacao app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_show_case);
        setStatusBarColor(StatusBarColorStack.WhiteTitle);

        app = new Aplicacao(this, Geral.TModuloApp.Concessionaria);

        Intent intent = getIntent();
        // The intent must carry extras; a missing INDICATORS or TITULO_BOTAO falls back to false
        // or an empty label.
        Bundle params = intent.getExtras();
        ArrayList<String> lista = params.getStringArrayList("LISTA");
        boolean indicators = params.getBoolean("INDICATORS", false);
        String tituloBotao = params.getString("TITULO_BOTAO", "");

        Button btn = findViewById(R.id.button);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks rejected by app.ValidClick are ignored; otherwise the activity finishes
                // and control returns to the caller.
                if (!app.ValidClick("btn")) return;
                finish();
            }
        });
        btn.setText(tituloBotao);


        LinearLayout layItens = findViewById(R.id.layShowcaseLN);
        adpShowcase adapter = new adpShowcase(
                app,
                indicators
        );
        // The container is prepared before AtualizaItens fills it with the list.
        adapter.PreparaItens(layItens);
        adapter.AtualizaItens(lista);
    }
}
