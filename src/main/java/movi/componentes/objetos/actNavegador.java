/*
 * Shows a web page inside a WebView, taking the page address from the "URL" extra and the title
 * from the "TITULO" extra of the launching intent. While the page loads, a background thread runs
 * a server handshake and posts the result back to the main thread, which shows a warning if it
 * failed. A chrome client shows or hides the progress overlay and sends the page's file requests
 * to actImportaImagem. onActivityResult then hands the picked file back through the stored
 * callback, and the back key steps through the page history before closing the screen.
 */
package movi.componentes.objetos;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import componentes.R;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.classes.ExtendedActivity;
import movi.componentes.inicializacao;

public class actNavegador extends ExtendedActivity {

    /** Iniciando as variaveis **/
    private Aplicacao app;
    private WebView webView;
    private ValueCallback<Uri> fileChooserCallback;
    /**
     * Holds the page's pending file request between onShowFileChooser and onActivityResult; it is
     * set to null once answered so the same callback is never answered twice.
     */
    private ValueCallback<Uri[]> fileChooserCallbackLollipop;
    /**
     * Matched in onActivityResult to tell the picker's reply apart from other results.
     */
    private static final int FILE_CHOOSER_REQUEST_CODE = 1;
    /**
     * Written on the worker thread and read in the runnable it posts afterwards, so the post
     * orders the write before the read.
     */
    private boolean internetok;
    private View progressV;

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_navegador);

        app = new Aplicacao(this, Geral.TModuloApp.Geral);

        Bundle extras = this.getIntent().getExtras();

        // Needs the intent to carry extras; a null bundle here throws a NullPointerException
        // before anything is shown.
        PanelTopo painelTopo = new PanelTopo(this, extras.getString("TITULO"), app);
        painelTopo.closeListener = new Constantes.OnBtnCancel() {
            public void onSelected(Object sender, String result) {
                finish();
            }
        };

        progressV = findViewById(R.id.layProgressOverlay);
        progressV.setVisibility(View.GONE);

        // Tied to the main looper so the warning is shown on the UI thread, not on the worker.
        final Handler handler = new Handler(Looper.getMainLooper());
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                internetok = app.ServerHandshake();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The handshake can finish after the user has left, so no message is shown
                        // for a closing screen.
                        if (app.ut.IsFinishing())
                            return;

                        if (!internetok)
                            app.ut.MensagemAviso(Constantes.MENSAGEM_INTERNET_INDISPONIVEL);
                    }
                });
            }
        });

        t.start();

        webView = (WebView) findViewById(R.id.webview);

        // Enable Javascript
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        webView.setWebViewClient(new Callback());

        webView.loadUrl(extras.getString("URL"));

        webView.setWebChromeClient(new WebChromeClient() {
           @Override public void onProgressChanged(WebView view, int newProgress) {
               // Any value from 0 to 99 keeps the overlay visible; only 100 hides it.
               if(newProgress < 100) {
                   progressV.setVisibility(View.VISIBLE);
               }
               else {
                   progressV.setVisibility(View.GONE);
               }
           }

           @Override public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
             // Double check that we don't have any existing callbacks
             if (fileChooserCallbackLollipop != null) {
               // An earlier request that was never answered gets null first, so the page's
               // previous chooser ends empty instead of hanging.
               fileChooserCallbackLollipop.onReceiveValue(null);
             }
             fileChooserCallbackLollipop = filePathCallback;
             // The picker screen replaces the system chooser; returning true tells the WebView
             // this request is handled here.
             Intent i = new Intent(app.ctx, actImportaImagem.class);
             i.putExtra("TIPO_MODULO", app.Modulo.ordinal());
             i.putExtra("TIPO_ARQUIVO", "D");
             i.putExtra("ALTA_QUALIDADE", true);
             i.putExtra("IGNORAR_UPLOAD", true);
             i.putExtra("TABELA", Geral.TEnviaArquivoTabela.NENHUMA.ordinal());
             i.putExtra("COLUNA", Geral.TEnviaArquivoColuna.NENHUM.ordinal());
             ((inicializacao) getApplicationContext()).setAppAtivo(true);
             startActivityForResult(i, FILE_CHOOSER_REQUEST_CODE);
             return true;
           }
         });
    }

    public class Callback extends WebViewClient{

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Every load error gets the same short toast, and the WebView keeps whatever it
            // already shows.
            Toast.makeText(getApplicationContext(), "Failed loading app!", Toast.LENGTH_SHORT).show();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	      // Stays null when the picker was cancelled, the request code differs or no data string
	      // came back. For example, RESULT_CANCELED delivers null, which ends the page's request
	      // with no file.
	      Uri[] results = null;
          // Check that the response is a good one
	      if (resultCode == RESULT_OK && requestCode == FILE_CHOOSER_REQUEST_CODE) {
	        if (fileChooserCallbackLollipop == null) {
	          // No pending request means nothing needs an answer, so the result is ignored.
	          return;
	        }
	        String dataString = intent.getDataString();
	        if (dataString != null) {
	          results = new Uri[] { Uri.parse(dataString) };
	        }
	      }
	      if (fileChooserCallbackLollipop != null) {
	        fileChooserCallbackLollipop.onReceiveValue(results);
	      }
	      fileChooserCallbackLollipop = null;
	    } else {
	      if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
	    	  if (fileChooserCallback == null) {
	          return;
	        }
        // Older-API path: a null intent or a result other than RESULT_OK is delivered as null.
        Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
        fileChooserCallback.onReceiveValue(result);
        fileChooserCallback = null;
      }
	    }
  }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back is handled only on key down; other keys and actions fall through to the default
            // handling.
            if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                if (webView.canGoBack())
                    webView.goBack();
                else
                    finish();

                // Consuming the event keeps the default back handling from also closing the
                // screen.
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
