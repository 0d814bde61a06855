package movi.concessionaria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.Servidor;

/**
 * The app's start in its host, Robolectric, as Android starts it: the stand-in web service, the
 * providers Android runs before the Application, the Application, then the launcher actMain and
 * every screen it opens. Each screen shown is saved as a picture under target/telas/.
 * Run alone with: mvn test -Dtest=Inicio
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Inicio {
    /** The radio service that MainView binds to, created and handed over as Android does. */
    public static StreamService radio;

    @Test
    public void iniciaOApp() throws Exception {
        abre();
    }

    /** Starts the app and returns the activity in front. */
    public static Activity abre() throws Exception {
        return abre(null);
    }

    /** Starts the app with actMain's intent (as a notification's tap starts it) and returns the activity in front. */
    public static Activity abre(Intent inicio) throws Exception {
        // The port is fixed, and every start in the same JVM calls this. Only the first call
        // succeeds, and the later ones throw and are ignored.
        try {
            Servidor.iniciar(8089);
        } catch (Exception jaIniciado) {
            // already running in this JVM
        }
        // Android runs these providers before the Application, so they are set up before any
        // screen is built.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        Application app = RuntimeEnvironment.getApplication();
        radio = Robolectric.buildService(StreamService.class).create().get();
        // bindService for StreamService then hands back this service's binder, so `radio` is the
        // instance MainView uses.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StreamService.class), radio.onBind(null));

        // A null intent starts actMain as the launcher does.
        Activity frente = mostra(inicia(Robolectric.buildActivity(actMain.class, inicio)));
        Intent proxima;
        // Every activity started is opened in turn until none is left, so `frente` ends as the
        // last one.
        while ((proxima = shadowOf(app).getNextStartedActivity()) != null) {
            if (proxima.getComponent() == null)
                continue; // a system screen (such as the battery settings), not one of the app's
            // asSubclass throws if the started component is not an Activity.
            Class<? extends Activity> tela = Class.forName(proxima.getComponent().getClassName()).asSubclass(Activity.class);
            frente = mostra(inicia(Robolectric.buildActivity(tela, proxima)));
        }
        System.out.println("Em primeiro plano: " + frente.getClass().getName());
        return frente;
    }

    // On a phone the window is attached within a frame of onResume, long before the screen's server replies come,
    // and a popup asked for earlier waits 5 s for it (ExtendedPopupWindow). Under Robolectric the replies can come
    // first and that wait (SystemClock.sleep) passes at once on the paused clock: the window is attached first.
    private static Activity inicia(ActivityController<? extends Activity> tela) {
        return tela.create().start().postCreate(null).visible().resume().topActivityResumed(true).get();
    }

    private static Activity mostra(Activity tela) throws Exception {
        // The main looper is idled so that pending layout and posted work are done before the
        // screen is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View raiz = tela.getWindow().getDecorView();
        // createBitmap throws when the decor view has a width or height of 0.
        Bitmap imagem = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(imagem));
        // Files are named by the screen's simple class name, so a screen shown twice overwrites
        // its picture.
        File arquivo = new File("target/telas/" + tela.getClass().getSimpleName() + ".png");
        arquivo.getParentFile().mkdirs();
        try (FileOutputStream saida = new FileOutputStream(arquivo)) {
            imagem.compress(Bitmap.CompressFormat.PNG, 100, saida);
        }
        System.out.println("Tela: " + tela.getClass().getName() + " -> " + arquivo);
        return tela;
    }
}
