/*
 * Starts the app through Inicio.abre and checks which screen ends up in front, depending on
 * whether a login was saved first.
 */
package movi.concessionaria;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import movi.componentes.Aplicacao;
import movi.componentes.Geral;
import movi.concessionaria.cadastro.actLojaPreferencia;
import movi.concessionaria.cadastro.actWelcome;

/**
 * Native graphics, because the start draws each screen into a bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InicioTest {

    @Test
    public void semLoginGuardadoAbreBoasVindas() throws Exception {
        assertEquals(actWelcome.class, Inicio.abre().getClass());
    }

    @Test
    public void comLoginESemLojaPreferidaAbreAEscolhaDaLoja() throws Exception {
        // The login and encrypted password are saved to the configuration before the start, with
        // no preferred store set.
        Aplicacao app = new Aplicacao(RuntimeEnvironment.getApplication(), Geral.TModuloApp.Concessionaria);
        app.Configuracoes.Login = "ana@cliente.example";
        app.Configuracoes.Senha = app.ut.CriptografaSenha("senha123");
        app.CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.GRAVAR);
        assertEquals(actLojaPreferencia.class, Inicio.abre().getClass());
    }
}
