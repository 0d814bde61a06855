/*
 * Books a workshop time on the advisors' agenda screen as the admin app does, then checks the
 * booking on the server. After an admin login the test seeds one GER_TEMP row of type AGENDA. It
 * then opens actAgendaConsultor for the next weekday, with extras naming the store, its DMS codes,
 * the customer, the file and the chassis, switches the header to all advisors and books the second
 * advisor's first half hour. BuscaAgendamentosDMS, called with the same store codes, then shows
 * two consecutive slots of that advisor sharing one contact. The helpers walk the header's view
 * tree, where each advisor's group holds the photo at index 0 and the name at index 1.
 */
package movi.componentes.agenda;

import static movi.componentes.agenda.AgendaTest.ok;
import static movi.componentes.agenda.AgendaTest.popup;
import static movi.concessionaria.estoque.EstoqueTest.espera;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import componentes.R;
import movi.componentes.AdminTest;
import movi.componentes.Aplicacao;
import movi.componentes.Geral;
import movi.componentes.ServidorTest;
import movi.componentes.bdconcessionaria.DataBase;
import movi.componentes.bdutils.DBLocalOperacoes;

/** The advisors' agenda of a store, as the dealership's admin app opens it to book a client's vehicle. */
@RunWith(RobolectricTestRunner.class)
public class AgendaConsultorTest {

    @Test
    public void agendaDeTodosOsConsultoresReservaUmHorarioLivre() throws Exception {
        // Same start as the other admin tests: server, Firebase, then the admin login.
        ServidorTest.iniciaServidor();
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        Application ctx = RuntimeEnvironment.getApplication();
        Aplicacao app = AdminTest.logaAdmin(ctx);
        // The hour's service chosen for MARIA's POLO, kept where the library's menu of services keeps it.
        DBLocalOperacoes local = new DBLocalOperacoes(DataBase.getInstance(ctx, app.configApp.DominioLogin, app.Modulo).getWritableDatabase());
        // Only the columns the screen reads are set; the row is deleted at the end of the test.
        local.ExecutaComando("insert into GER_TEMP (TIPO, CAMPO_1, CAMPO_3, CAMPO_4, NUMERO_1) values ('AGENDA', 'TROCA DE ÓLEO', '0', '3', 1)");
        Calendar dia = Calendar.getInstance();
        // Moves at least one day ahead and past weekends: from a Friday it steps to Saturday, then
        // Sunday, then stops on Monday.
        do
            dia.add(Calendar.DAY_OF_MONTH, 1);
        while (dia.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || dia.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
        Intent intent = new Intent(ctx, actAgendaConsultor.class);
        intent.putExtra("TIPO_MODULO", Geral.TModuloApp.Geral.ordinal());
        // These codes match the arguments 2, 1, 2 later given to BuscaAgendamentosDMS, so the
        // server check reads the same agenda.
        intent.putExtra("ID_EMPRESA", 2).putExtra("EMPRESA_DMS", 1).putExtra("REVENDA_DMS", 2).putExtra("ID_EMPRESA_GRUPO", 1);
        intent.putExtra("DATA_STR", app.ut.dateToString(dia.getTime(), "dd/MM/yyyy"));
        // ID_CLIENTE and ID_FICHA go in as doubles and CLIENTE as an int.
        intent.putExtra("CLIENTE", 92).putExtra("ID_CLIENTE", 92.0).putExtra("ID_FICHA", 91.0).putExtra("CHASSI", "9BWDB45U0PT000911");
        // setup runs create, start and resume; the agenda then loads while espera polls.
        actAgendaConsultor tela = Robolectric.buildActivity(actAgendaConsultor.class, intent).setup().get();

        // The app's advisors of the second store, then all of them: ELISA too, with her photo.
        espera(() -> consultores(tela) != null && consultores(tela).getChildCount() == 1);
        assertEquals("BRUNO CONSULTOR", nome(tela, 0));
        // The settings popup's button tagged 1 widens the list from the app's own advisors to all
        // of them.
        tela.findViewById(R.id.layPanelTopobtnsettings).performClick();
        popup(R.id.slBotoes).findViewWithTag(1).performClick();
        // Waits for the photo as well, since it is set after the names appear.
        espera(() -> consultores(tela) != null && consultores(tela).getChildCount() == 2 && foto(tela, 1).getDrawable() != null);
        assertEquals("ELISA CONSULTORA", nome(tela, 1));
        assertTrue(foto(tela, 1).getDrawable() instanceof BitmapDrawable);

        // The day in half hours from 08:00, the lunch break taken; ELISA's 08:00 booked for the POLO.
        ViewGroup horarios = (ViewGroup) ((ViewGroup) tela.findViewById(R.id.verticalScrollHorarios)).getChildAt(0);
        // Twenty half-hour rows starting at 08:00 cover 08:00 to 18:00; the lunch break keeps its
        // row in the grid.
        assertEquals(20, horarios.getChildCount());
        assertEquals("08:00", ((TextView) ((TableRow) horarios.getChildAt(0)).getChildAt(0)).getText().toString());
        ViewGroup grade = (ViewGroup) ((ViewGroup) ((ViewGroup) tela.findViewById(R.id.verticalScrollAgendamento)).getChildAt(0)).getChildAt(0);
        // Row 8 is 08:00 plus eight half hours, i.e. 12:00; its block in column 1 carries the
        // Intervalo flag of the break.
        assertTrue(((Geral.TMobBlocoHorario) ((TableRow) grade.getChildAt(8)).getChildAt(1).getTag()).Intervalo);
        ((TableRow) grade.getChildAt(0)).getChildAt(1).performClick();
        // The tap on row 0 asks for confirmation in a popup; confirming books the time, and ok
        // dismisses the success message.
        popup(R.id.layTelaPergunta02Mensagem).findViewById(R.id.btnConfirmar).performClick();
        assertTrue(ok().startsWith("Agendamento realizado com sucesso."));
        // A successful booking returns RESULT_OK and closes the screen.
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        assertTrue(tela.isFinishing());

        // The stand-in holds it: ELISA's 08:00 and 08:30 are the POLO's.
        Geral.TMobItemConsultor elisa = app.BuscaAgendamentosDMS(2, 1, 2, dia.getTime(), 0, false, 0, true).Consultores[1];
        // The second advisor's slot at index 1, 08:30, belongs to the booking: its Index is 1, its
        // plate is the vehicle's and its contact matches 08:00's, so one booking spans two half
        // hours.
        assertEquals(1, elisa.Horarios[1].Index);
        assertEquals("MAR9A11", elisa.Horarios[1].Placa);
        assertEquals(elisa.Horarios[0].Contato, elisa.Horarios[1].Contato);
        // Removes the seeded row so the temp table is left as the test found it.
        local.ExecutaComando("delete from GER_TEMP where TIPO = 'AGENDA'");
    }

    private static ViewGroup consultores(actAgendaConsultor tela) {
        ViewGroup cabecalho = tela.findViewById(R.id.horizontalScrollNomeConsultor);
        // Null until the header scroll exists, which lets espera poll before the agenda has
        // loaded.
        return cabecalho == null ? null : (ViewGroup) ((ViewGroup) cabecalho.getChildAt(0)).getChildAt(0);
    }

    private static ImageView foto(actAgendaConsultor tela, int i) {
        // Each advisor's group holds the photo first.
        return (ImageView) ((ViewGroup) consultores(tela).getChildAt(i)).getChildAt(0);
    }

    private static String nome(actAgendaConsultor tela, int i) {
        // The name is the group's second child.
        return ((TextView) ((ViewGroup) consultores(tela).getChildAt(i)).getChildAt(1)).getText().toString();
    }
}
