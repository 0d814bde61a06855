/*
 * Drives the customer app's appointment screens after ServidorTest.loga logs a seeded customer in.
 * The tests cover booking a revision with a kit from the home menu; confirming, paying and
 * cancelling an appointment; a cancellation refused once a service order exists; and a finished
 * check-in shown read-only with its PDF. Robolectric does not launch the screens a click starts,
 * so each next screen is built with buildActivity from the intent the previous one started for
 * result, and every asynchronous load is awaited through espera. The public static helpers
 * abreAtendimento, botao, procura, popup and ok are shared with other test classes; procura is the
 * tree walk the other view lookups rest on.
 */
package movi.componentes.agenda;

import static movi.componentes.veiculo.VeiculoTest.checklists;
import static movi.componentes.veiculo.VeiculoTest.confirma;
import static movi.concessionaria.estoque.EstoqueTest.espera;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import componentes.R;
import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.ServidorTest;
import movi.componentes.objetos.actNavegador;
import movi.componentes.oficina.actCardapioAgendamento;
import movi.componentes.oficina.actCheckin;
import movi.componentes.oficina.actDadosAtendimento;
import movi.componentes.oficina.actFichaSeguimento;
import movi.componentes.veiculo.actVeiculo;
import movi.concessionaria.Inicio;

/** ana's workshop appointments: booking one from the home, her open ones (504 confirmed and cancelled, 505 whose order
 * the workshop opens) and the finished check-in of her POLO. */
@RunWith(RobolectricTestRunner.class)
public class AgendaTest {

    @Test
    public void agendaUmaRevisaoComKitNoHorarioLivreDeUmConsultor() throws Exception {
        Aplicacao app = ServidorTest.loga("ana@cliente.example");
        Activity home = Inicio.abre();
        TextView contagem = home.findViewById(concessionaria.R.id.layMenulblQtdAgendamentos);
        // The count on the home appears once the appointments are loaded; its text must equal the
        // list's length.
        espera(() -> contagem.getVisibility() == View.VISIBLE);
        home.findViewById(concessionaria.R.id.menuPanelAgendarServico).performClick();
        ActivityController<actAgendamentos> agenda = Robolectric.buildActivity(actAgendamentos.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup();
        espera(() -> agendamentos(agenda.get()).getAdapter() != null);
        // Kept so the test can check, after booking, that the list grew by exactly one.
        int antes = agendamentos(agenda.get()).getCount();
        assertEquals("" + antes, contagem.getText().toString());
        // slBotao starts the vehicle picker.
        agenda.get().findViewById(R.id.slBotao).performClick();
        actVeiculo veiculos = Robolectric.buildActivity(actVeiculo.class,
                shadowOf(agenda.get()).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView lista = veiculos.findViewById(R.id.listaVeiculos);
        espera(() -> lista.getAdapter() != null);
        // Measuring and laying out gives the RecyclerView child views to search; without it
        // getChildCount stays 0.
        lista.measure(1000, 5000);
        lista.layout(0, 0, 1000, 5000);
        // Clicks each row whose plate text matches; the picker then starts the services menu for
        // that vehicle.
        for (int i = 0; i < lista.getChildCount(); i++)
            if (((TextView) lista.getChildAt(i).findViewById(R.id.lblPlaca)).getText().toString().equals("POL-2A34"))
                lista.getChildAt(i).findViewById(R.id.parent).performClick();
        actCardapioAgendamento cardapio = Robolectric.buildActivity(actCardapioAgendamento.class,
                shadowOf(veiculos).getNextStartedActivityForResult().intent).setup().get();

        // The POLO's pending revisions, then the 40.000 km one with the complete of its two kits.
        ViewGroup grupos = cardapio.findViewById(R.id.slScroll);
        espera(() -> grupos.getChildCount() > 0);
        // The scroll holds a header label at index 0 and the revision rows in the group at index
        // 1.
        assertEquals("REVISÕES", ((TextView) grupos.getChildAt(0)).getText().toString());
        ViewGroup revisoes = (ViewGroup) ((ViewGroup) grupos.getChildAt(1)).getChildAt(0);
        assertEquals("40.000 Km", ((TextView) revisoes.getChildAt(1).findViewById(R.id.lblKm)).getText().toString());
        // The second revision's select button opens the kit popup.
        revisoes.getChildAt(1).findViewById(R.id.btnSelecionar).performClick();
        View item = popup(R.id.slKit);
        ViewGroup kits = item.findViewById(R.id.slKit);
        // Kits arrive asynchronously, so the test waits for both before reading the second.
        espera(() -> kits.getChildCount() == 2);
        assertEquals("COMPLETO", ((TextView) kits.getChildAt(1).findViewById(R.id.lblTitulo1)).getText().toString());
        assertEquals("6x R$ 128,83", ((TextView) kits.getChildAt(1).findViewById(R.id.lblPreco)).getText().toString());
        // slInfo opens a second popup with the kit's detail over the first; popup tells them apart
        // by the id it waits for.
        kits.getChildAt(1).findViewById(R.id.slInfo).performClick();
        View kit = popup(R.id.lblPrecoTotal);
        // The total is filled after the detail loads, so the wait is on its length.
        espera(() -> ((TextView) kit.findViewById(R.id.lblPrecoTotal)).length() > 0);
        assertEquals("KIT REVISÃO POLO 20.000 KM COMPLETO", ((TextView) kit.findViewById(R.id.lblTitulo)).getText().toString());
        assertEquals("R$ 773,00", ((TextView) kit.findViewById(R.id.lblPrecoTotal)).getText().toString());
        // Closes the detail, then picks the second kit and confirms the item.
        kit.findViewById(R.id.btnConfirmar).performClick();
        kits.getChildAt(1).performClick();
        item.findViewById(R.id.btnConfirmar).performClick();

        // The next weekday at the preferred store, and the first free time of the first advisor with any.
        cardapio.findViewById(R.id.slAgendar).performClick();
        View datas = popup(R.id.laySelecaoDatalistView);
        ViewGroup lojas = datas.findViewById(R.id.laySelecaoDataslPick);
        espera(() -> lojas.findViewById(R.id.slContent) != null && ((ViewGroup) lojas.findViewById(R.id.slContent)).getChildCount() > 0);
        Calendar dia = Calendar.getInstance();
        // posicao ends as the number of days ahead of today and is used as the row of the date
        // list; from a Friday it is 3, for Monday.
        int posicao = 0;
        do {
            dia.add(Calendar.DAY_OF_MONTH, 1);
            posicao++;
        } while (dia.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || dia.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
        ListView dias = datas.findViewById(R.id.laySelecaoDatalistView);
        // The click goes through performItemClick with a row view made by the adapter, as the list
        // is never laid out.
        dias.performItemClick(dias.getAdapter().getView(posicao, null, dias), posicao, posicao);
        ViewGroup livres = popup(R.id.slContentDisp).findViewById(R.id.slContentDisp);
        // Free times load after the day is chosen, and the wait covers that.
        espera(() -> livres.getChildCount() > 0);
        List<View> horas = new ArrayList<>();
        // Collects the buttons of the first advisor's group in drawing order; each button's tag is
        // its time block.
        procura(livres.getChildAt(0), Button.class, horas);
        // Read before the click, for the server checks below.
        Geral.TMobBlocoHorario horario = (Geral.TMobBlocoHorario) horas.get(0).getTag();
        horas.get(0).performClick();
        popup(R.id.layTelaPergunta02Mensagem).findViewById(R.id.btnConfirmar).performClick();
        assertTrue(ok().startsWith("Agendamento realizado com sucesso."));
        // After the success message the menu starts the appointment data screen, whose CONTATO
        // extra identifies the new appointment.
        Intent dados = shadowOf(cardapio).getNextStartedActivityForResult().intent;
        assertEquals(actDadosAtendimento.class.getName(), dados.getComponent().getClassName());

        // The stand-in holds the revision with the kit's parts and labour, and offers that advisor's time no more.
        long contato = dados.getLongExtra("CONTATO", 0);
        // Fetched from the server, so the checks see what was stored rather than what the screen
        // showed.
        Geral.TBuscaDadosAtendimentoResultado novo = app.BuscaDadosAtendimento(0, 1, 1, contato, 0, 0, true, false, false, null);
        assertEquals("REVISÃO 40.000 KM", novo.DadosAtendimento.OficinaDMS.Solicitacoes[0].Descricao);
        assertEquals(6, novo.DadosAtendimento.OficinaDMS.Solicitacoes[0].Itens.length);
        Date data = dia.getTime();
        Geral.TMobItemConsultor consultor = null;
        // Picks the advisor whose Vendedor equals the block's CodigoCliente, the advisor code the
        // tapped time carried.
        for (Geral.TMobItemConsultor c : app.BuscaAgendamentosDMS(1, 1, 1, data, 3, false, 0, false).Consultores)
            if (c.Vendedor == horario.CodigoCliente)
                consultor = c;
        // The booked start time must no longer be among that advisor's free blocks.
        for (Geral.TMobBlocoHorario livre : consultor.HorariosDisponivel)
            assertNotEquals(horario.HoraIni, livre.HoraIni);
        // HoraIni holds the time as HH:mm:ss, so date and time join into one parsable string; e.g.
        // 08:00:00 gives an end of 08:30 after AddMinutes.
        Date ini = app.ut.StringToDate(app.ut.dateToString(data, "dd/MM/yyyy") + " " + horario.HoraIni, "dd/MM/yyyy HH:mm:ss");
        // A second booking of the same advisor at the same start must be refused with the server's
        // message.
        Geral.TResposta outro = app.IncluiAgendamentoDMS(1, 1, horario.CodigoCliente, 0, 10, ini, app.ut.AddMinutes(ini, 30), "",
                app.Configuracoes.IdClienteDMS, "9BWDB45U0LT000101", app.Configuracoes.IdClienteUsuario, 1, 1);
        assertEquals("Horário não está mais disponível para o consultor. Selecione outro horário.", outro.MensagemErro);

        // Pause and resume make the list reload, and the count then reflects the new appointment.
        agenda.pause().resume();
        espera(() -> agendamentos(agenda.get()).getCount() == antes + 1);
        assertTrue(contatos(agenda.get()).contains(contato));
    }

    @Test
    public void agendamentoTemOHorarioConfirmadoOPagamentoEOCancelamento() throws Exception {
        ServidorTest.loga("ana@cliente.example");
        ActivityController<actAgendamentos> agenda = abreAgendamentos();
        // 504 is a seeded appointment of this customer, found by its contact in the list.
        actDadosAtendimento tela = abreAtendimento(agenda.get(), 504);
        TextView situacao = tela.findViewById(R.id.lblSituacaoStr);
        assertEquals("Agendado", situacao.getText().toString());

        // confirma answers the question whose text it is given.
        botao(tela, "CONFIRMA_AGENDAMENTO").performClick();
        confirma("Confirma o horário agendado?");
        assertEquals("Horário confirmado com sucesso!", ok());
        assertEquals("Horário confirmado", situacao.getText().toString());
        // After confirming, the timeline no longer offers the action.
        assertNull(botao(tela, "CONFIRMA_AGENDAMENTO"));

        botao(tela, "PAGAR_AGORA").performClick();
        // Paying opens the in-app browser for result with the payment's URL.
        Intent pagamento = shadowOf(tela).getNextStartedActivityForResult().intent;
        assertEquals(actNavegador.class.getName(), pagamento.getComponent().getClassName());
        assertEquals(Constantes.URL_BASE + "pagamento?id=1", pagamento.getStringExtra("URL")); // the seed's payment of 504

        tela.findViewById(R.id.btnCancelarAgendamento).performClick();
        confirma("Confirma o cancelamento deste agendamento?");
        assertEquals("Agendamento cancelado com sucesso.", ok());
        // Cancelling closes the data screen.
        assertTrue(tela.isFinishing());
        agenda.pause().resume();
        // The count check keeps the test from passing on a list that has not reloaded yet and is
        // still empty.
        espera(() -> !contatos(agenda.get()).contains(504L) && agendamentos(agenda.get()).getCount() > 0);
        assertFalse(contatos(agenda.get()).contains(504L));
    }

    @Test
    public void cancelamentoDepoisDeAbertaAOrdemDeServicoERecusado() throws Exception {
        Aplicacao app = ServidorTest.loga("ana@cliente.example");
        actDadosAtendimento tela = abreAtendimento(abreAgendamentos().get(), 505);
        // Before the order exists, the screen offers cancelling.
        assertEquals(View.VISIBLE, tela.findViewById(R.id.btnCancelarAgendamento).getVisibility());
        // Meanwhile the workshop opens the appointment's service order.
        assertTrue(app.getMensagemErro(), app.ExecutaComandos("insert into OFI_ORDEM_SERVICO values (1, 1, 1004, 505, "
                + "'9BWAA05U0KT000102', 2, 10, 12, current_timestamp, null, 9500, 0)"));

        tela.findViewById(R.id.btnCancelarAgendamento).performClick();
        confirma("Confirma o cancelamento deste agendamento?");
        assertEquals("Agendamento com a O.S. 1004 aberta não pode ser cancelado.", ok());
        // The screen stays open after the refusal.
        assertFalse(tela.isFinishing());
    }

    @Test
    public void checkinConcluidoAbreSomenteLeituraComSeusItensESeuPdf() throws Exception {
        Aplicacao app = ServidorTest.loga("ana@cliente.example");
        Intent it = new Intent(RuntimeEnvironment.getApplication(), actFichaSeguimento.class);
        it.putExtra("TIPO_MODULO", Geral.TModuloApp.Concessionaria.ordinal());
        it.putExtra("CHASSI", "9BWDB45U0LT000101");
        // Opens the vehicle file for the chassis; its third page appears once the file has loaded.
        actFichaSeguimento ficha = Robolectric.buildActivity(actFichaSeguimento.class, it).setup().get();
        espera(() -> ficha.findViewById(R.id.page3) != null);
        RecyclerView checklists = checklists(ficha);
        // The first checklist row starts the check-in screen for result.
        checklists.getChildAt(0).findViewById(R.id.parent).performClick();
        actCheckin checkin = Robolectric.buildActivity(actCheckin.class, shadowOf(ficha).getNextStartedActivityForResult().intent)
                .setup().get();

        // The services of its appointment, then the checklist with each option as it was checked, none editable.
        ViewPager paginas = checkin.findViewById(R.id.visualizadorPaginas);
        espera(() -> paginas.getAdapter() != null);
        // Laying out the pager gives its pages their views, which the text search needs.
        paginas.measure(1000, 2000);
        paginas.layout(0, 0, 1000, 2000);
        List<String> textos = new ArrayList<>();
        // Collects every TextView of every page in drawing order; on failure the assertion prints
        // them all.
        for (View texto : procura(paginas, TextView.class, new ArrayList<>()))
            textos.add(((TextView) texto).getText().toString());
        assertTrue(textos.toString(), textos.containsAll(List.of("REVISÃO 20.000 KM", "R$ 520,00")));
        assertEquals(View.VISIBLE, checkin.findViewById(R.id.page2).getVisibility());
        // Each string has one character per box of that option, e.g. "-x" is two boxes with the
        // second checked.
        assertEquals("-x", marcas(paginas, "PARA-CHOQUE DIANTEIRO"));
        assertEquals("-x-", marcas(paginas, "PNEUS"));
        assertEquals("x", marcas(paginas, "ESTEPE"));
        assertEquals("-x-", marcas(paginas, "PALHETAS DO LIMPADOR"));

        // From its appointment, the check-in's PDF.
        Intent atendimento = new Intent(RuntimeEnvironment.getApplication(), actDadosAtendimento.class);
        atendimento.putExtra("TIPO_MODULO", Geral.TModuloApp.Concessionaria.ordinal());
        // Appointment 502 is opened directly rather than from the list.
        atendimento.putExtra("EMPRESA", 1).putExtra("REVENDA", 1).putExtra("CONTATO", 502L);
        actDadosAtendimento dados = Robolectric.buildActivity(actDadosAtendimento.class, atendimento).setup().get();
        espera(() -> botao(dados, "PDF_CHECKLIST_ABRE") != null);
        // Drains the queue of started activities so the next one read is the one the PDF button
        // starts.
        while (shadowOf(dados).getNextStartedActivity() != null)
            ; // the screens opened before
        botao(dados, "PDF_CHECKLIST_ABRE").performClick();
        // peek waits without taking the intent, and get then removes it.
        espera(() -> shadowOf(dados).peekNextStartedActivity() != null);
        Intent pdf = shadowOf(dados).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        // The intent's data must be the URL the server returns for check-in 1.
        assertEquals(app.BuscaPdfCheckin(1).Url, pdf.getDataString());
    }

    // "Agendar serviço" as the home opens it, once it lists the appointments.
    private static ActivityController<actAgendamentos> abreAgendamentos() throws Exception {
        // A fresh Aplicacao reads the configuration the earlier login saved, so this must run
        // after a login in the same test.
        Aplicacao app = new Aplicacao(RuntimeEnvironment.getApplication(), Geral.TModuloApp.Concessionaria);
        Intent it = new Intent(RuntimeEnvironment.getApplication(), actAgendamentos.class);
        it.putExtra("ID_EMPRESA_GRUPO", app.Configuracoes.IdEmpresaGrupo);
        it.putExtra("ID_CLIENTE_DMS", app.Configuracoes.IdClienteDMS);
        it.putExtra("ID_CLIENTE", app.Configuracoes.IdClienteUsuario);
        it.putExtra("TIPO_MODULO", app.Modulo.ordinal());
        ActivityController<actAgendamentos> agenda = Robolectric.buildActivity(actAgendamentos.class, it).setup();
        // Returned only once the list has its adapter, so callers can read its rows.
        espera(() -> agendamentos(agenda.get()).getAdapter() != null);
        return agenda;
    }

    // The appointment's data, opened from its row of the list.
    public static actDadosAtendimento abreAtendimento(actAgendamentos agenda, long contato) throws Exception {
        ListView lista = agendamentos(agenda);
        // The contact must be listed; otherwise indexOf gives -1 and getView below fails.
        int linha = contatos(agenda).indexOf(contato);
        // The row view comes from the adapter, not from the screen, since the list is never laid
        // out.
        lista.getAdapter().getView(linha, null, lista).findViewById(R.id.parent).performClick();
        actDadosAtendimento tela = Robolectric.buildActivity(actDadosAtendimento.class,
                shadowOf(agenda).getNextStartedActivityForResult().intent).setup().get();
        // gridContent becomes visible when the appointment's data has loaded.
        espera(() -> tela.findViewById(R.id.gridContent).getVisibility() == View.VISIBLE);
        return tela;
    }

    private static ListView agendamentos(actAgendamentos agenda) {
        return agenda.findViewById(R.id.layAgendamentoslstAgendamentos);
    }

    // The contacts of the appointments the list shows.
    private static List<Long> contatos(actAgendamentos agenda) {
        // Each item is a row whose CONTATO column is read as a long, in list order.
        adpAgendamentos adaptador = (adpAgendamentos) agendamentos(agenda).getAdapter();
        List<Long> contatos = new ArrayList<>();
        for (int i = 0; i < adaptador.getCount(); i++)
            contatos.add(adaptador.getItem(i).AsLong("CONTATO"));
        return contatos;
    }

    // The timeline's button of that action, or null.
    public static View botao(actDadosAtendimento tela, String acao) {
        List<View> botoes = new ArrayList<>();
        // Searches every depth under the timeline panel; the first view whose tag equals acao
        // wins, and untagged views never match.
        procura(tela.findViewById(R.id.pnlCronologia), View.class, botoes);
        for (View botao : botoes)
            if (acao.equals(botao.getTag()))
                return botao;
        return null;
    }

    // The views of that type in v, v included, in the order they are drawn.
    public static List<View> procura(View v, Class<?> tipo, List<View> achados) {
        // Pre-order depth-first: a parent is added before its children, and the list passed in is
        // filled and returned for chaining.
        if (tipo.isInstance(v))
            achados.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                procura(((ViewGroup) v).getChildAt(i), tipo, achados);
        return achados;
    }

    // The content of the popup the screen shows last, once it holds the view of that id.
    public static View popup(int id) throws Exception {
        // Waits until the latest popup is showing and holds the id, so a popup opened over another
        // is told apart by a view only it has.
        espera(() -> {
            PopupWindow ultima = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return ultima != null && ultima.isShowing() && ultima.getContentView().findViewById(id) != null;
        });
        // Returns the content of the latest popup, the one the wait accepted.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    // The boxes of the checklist's option of that name, "x" checked and "-" not; none can be changed.
    private static String marcas(View pagina, String opcao) {
        List<View> textos = new ArrayList<>();
        procura(pagina, TextView.class, textos);
        for (View texto : textos)
            if (opcao.equals(((TextView) texto).getText().toString())) {
                List<View> caixas = new ArrayList<>();
                // A label that is itself a CheckBox is its only box; otherwise the boxes are
                // searched in the label's grandparent, its row.
                procura(texto instanceof CheckBox ? texto : (View) texto.getParent().getParent(), CheckBox.class, caixas);
                StringBuilder marcas = new StringBuilder();
                for (View caixa : caixas) {
                    // Each box must be disabled; this is the read-only check.
                    assertFalse(caixa.isEnabled());
                    marcas.append(((CheckBox) caixa).isChecked() ? "x" : "-");
                }
                return marcas.toString();
            }
        // Returns null when no label has that text.
        return null;
    }

    // Taps OK on the message the screen shows and returns its text.
    public static String ok() throws Exception {
        // Waits for the latest dialog to show; it must be an AlertDialog for the cast below.
        espera(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        String texto = ((TextView) dialogo.findViewById(android.R.id.message)).getText().toString();
        // Taps the positive button, then idles the main looper so whatever the tap posts, such as
        // closing the screen, runs before the method returns.
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return texto;
    }
}
