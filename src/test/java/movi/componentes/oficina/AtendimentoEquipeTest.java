/*
 * Drives the appointment screen, and the check-in it opens, as staff signed in to the admin
 * module. The tests work through taps, popups and the camera's broadcasts, then read back through
 * the app's query methods what the server saved. Each test signs in with AdminTest.logaAdmin and
 * opens the screen with abre for a seed contact. After each step that loads data it waits with
 * espera, since results arrive after the taps. abreCheckin, desenha and importa chain the
 * check-in: its button, a laid-out pager, then photos handed back by broadcast. The last test
 * signs in as the client and checks that these actions are hidden or do nothing.
 */
package movi.componentes.oficina;

import static movi.componentes.agenda.AgendaTest.abreAtendimento;
import static movi.componentes.agenda.AgendaTest.botao;
import static movi.componentes.agenda.AgendaTest.ok;
import static movi.componentes.agenda.AgendaTest.popup;
import static movi.componentes.agenda.AgendaTest.procura;
import static movi.componentes.oficina.FichaEquipeTest.toca;
import static movi.componentes.veiculo.VeiculoTest.abreFicha;
import static movi.componentes.veiculo.VeiculoTest.confirma;
import static movi.concessionaria.estoque.EstoqueTest.espera;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import componentes.R;
import movi.componentes.AdminTest;
import movi.componentes.Aplicacao;
import movi.componentes.Geral;
import movi.componentes.ServidorTest;
import movi.componentes.agenda.actAgendamentos;
import movi.componentes.veiculo.actVeiculo;
import movi.concessionaria.Inicio;
import movi.concessionaria.PainelClienteTest;

/** The staff's actions on an appointment, as the admin app opens its screens (TIPO_MODULO Geral) for the seller signed
 * in to the admin module, on DANIEL's vehicles of the seed: his POLO in the workshop (581: its order open, the brakes
 * budgeted at R$ 400,00, an internal check-in in progress) and booked again (583: not received), his GOL being checked in
 * (582). DANIEL himself, in this app, sees none of these actions. */
@RunWith(RobolectricTestRunner.class)
public class AtendimentoEquipeTest {

    @Test
    public void equipeIncluiUmaProvidenciaComFoto() throws Exception {
        // The returned Aplicacao is kept to query the server directly once the screen has saved.
        Aplicacao app = AdminTest.logaAdmin(RuntimeEnvironment.getApplication());
        actDadosAtendimento tela = abre(581);
        toca(tela.findViewById(R.id.btnIncluirProvidencia));
        // The popup is found by its type list, and the second type is chosen. The test later
        // expects a timeline entry titled ORÇAMENTO ENVIADO.
        View providencia = popup(R.id.slTipos);
        ((ViewGroup) providencia.findViewById(R.id.slTipos)).getChildAt(1).performClick();
        providencia.findViewById(R.id.btnGravar).performClick();
        ((EditText) providencia.findViewById(R.id.edtDescricao)).setText("Orçamento enviado ao cliente.");
        ((EditText) providencia.findViewById(R.id.edtDescricaoInterna)).setText("Cliente pediu desconto.");

        // The photo, from the camera the providence opens.
        providencia.findViewById(R.id.slImageAdd).performClick();
        // The camera the screen started is run through importa, and the broadcast that hands the
        // photo back carries its file id.
        Intent foto = importa(shadowOf(tela).getNextStartedActivity());
        ViewGroup imagens = providencia.findViewById(R.id.slImagens);
        // The thumbnail appears in the providence only after that broadcast is handled, so the
        // test waits for exactly one.
        espera(() -> imagens.getChildCount() == 1);

        providencia.findViewById(R.id.btnGravar).performClick();
        // The new entry shows on the timeline once the save returns.
        espera(() -> registro(tela, "ORÇAMENTO ENVIADO") != null);
        assertNotNull(registro(tela, "ORÇAMENTO ENVIADO"));

        // Reads contact 581's appointment back from the server. The loop keeps the last record
        // with the providence's title.
        Geral.TBuscaDadosAtendimentoResultado dados = app.BuscaDadosAtendimento(0, 1, 1, 581, 0, 0, true, false, false, null);
        Geral.TBuscaDadosAtendimentoResultadoRegistro registro = null;
        for (Geral.TBuscaDadosAtendimentoResultadoRegistro r : dados.Registros)
            if ("ORÇAMENTO ENVIADO".equals(r.Titulo))
                registro = r;
        assertEquals("Orçamento enviado ao cliente.", registro.ObservacaoPublica);
        assertEquals("Cliente pediu desconto.", registro.DescricaoInterna);
        // The file id travels as a double extra and is cast to long to compare with the saved
        // file's Id.
        assertEquals((long) foto.getDoubleExtra("ID_ARQUIVO", 0), registro.Arquivos[0].Id);
    }

    @Test
    public void equipeSolicitaOPagamentoDoQueOClienteDeve() throws Exception {
        Aplicacao app = AdminTest.logaAdmin(RuntimeEnvironment.getApplication());
        actDadosAtendimento tela = abre(581);
        toca(tela.findViewById(R.id.btnSolicitarPagamento));
        // The confirmation must show exactly R$ 400,00, the amount the brakes were budgeted at.
        confirma("Confirma o envio da cobrança de R$ 400,00?");
        espera(() -> "Operação realizada com sucesso.".equals(ShadowToast.getTextOfLatestToast()));
        // After the charge, a PAGAR_AGORA action appears on the screen.
        assertNotNull(botao(tela, "PAGAR_AGORA"));

        Geral.TDadoPagtoItem devido = app.BuscaDadosAtendimento(0, 1, 1, 581, 0, 0, true, false, false, null)
                .DadosAtendimento.Pagamentos[0];
        // The first payment of the appointment is saved with situation P for the full 400,
        // compared with no tolerance.
        assertEquals("P", devido.Situacao);
        assertEquals(400, devido.ValPagto, 0);
    }

    @Test
    public void equipeRecebeOVeiculoEConcluiOsServicosDaOrdemAberta() throws Exception {
        // Each case holds the contact, the action button, the confirmation text and the timeline
        // title that proves the action was done. Receipt comes first, for 583, then the order's
        // conclusion for 581.
        Aplicacao app = AdminTest.logaAdmin(RuntimeEnvironment.getApplication());
        // 583 has no order yet, 581's is open.
        for (String[] caso : new String[][]{{"583", "RECEBIMENTO", "Confirma o recebimento do veículo?", "Veículo recebido"},
                {"581", "ENCERRAMENTO", "Confirma a conclusão dos serviços?", "Serviços concluídos"}}) {
            actDadosAtendimento tela = abre(Long.parseLong(caso[0]));
            botao(tela, caso[1]).performClick();
            confirma(caso[2]);
            espera(() -> registro(tela, caso[3]) != null);
            assertNotNull(registro(tela, caso[3]));
        }
        // Read per contact: 583's appointment now has a receipt date and 581's a conclusion date.
        assertNotNull(app.BuscaListaAgendamentos("", "", "", "", 1, 1, 583, false).Agendamentos[0].DataRecebimento);
        assertNotNull(app.BuscaListaAgendamentos("", "", "", "", 1, 1, 581, false).Agendamentos[0].DataConclusao);
    }

    @Test
    public void equipeIniciaOOrcamentoDoCliente() throws Exception {
        Aplicacao app = AdminTest.logaAdmin(RuntimeEnvironment.getApplication());
        actDadosAtendimento tela = abre(583);
        // The budget button opens a popup whose first option starts the check-in.
        botao(tela, "ORCAMENTO").performClick();
        ((ViewGroup) popup(R.id.slBotoes).findViewById(R.id.slBotoes)).getChildAt(0).performClick();
        // The check-in is started for a result only after the screen has finished, so the test
        // waits before taking it.
        espera(() -> shadowOf(tela).peekNextStartedActivityForResult() != null);
        Intent it = shadowOf(tela).getNextStartedActivityForResult().intent;
        assertEquals(actCheckin.class.getName(), it.getComponent().getClassName());
        // The intent is started by hand because Robolectric only records activities started from
        // another one.
        actCheckin checkin = Robolectric.buildActivity(actCheckin.class, it).setup().get();
        TextView titulo = checkin.findViewById(R.id.layPanelTopotxtTitulo);
        espera(() -> titulo.getText().toString().equals("Orçamento"));
        assertEquals("Orçamento", titulo.getText().toString());

        // The intent's ID_CHECKIN is the new check-in's id. It is saved as a budget, with status
        // A, for contact 583.
        Geral.TBuscaDadosCheckinResultado orcamento = app.BuscaDadosCheckin(0, it.getDoubleExtra("ID_CHECKIN", 0), 0, "V", "", 0, "", "", 0);
        assertTrue(orcamento.TipoOrcamento);
        assertEquals("A", orcamento.Status);
        assertEquals(583, orcamento.Contato);
    }

    @Test
    public void equipeEditaEConcluiOChecklistEmAndamento() throws Exception {
        Aplicacao app = AdminTest.logaAdmin(RuntimeEnvironment.getApplication());
        // 582 is the vehicle being checked in, so its checklist button opens the check-in in
        // progress.
        actCheckin checkin = abreCheckin(abre(582));
        ViewPager paginas = checkin.findViewById(R.id.visualizadorPaginas);

        // The front bumper checked OK.
        View parachoque = texto(paginas, "PARA-CHOQUE DIANTEIRO");
        // The checkbox is searched under the label's grandparent, the item's row, and the first
        // one found is ticked.
        procura((View) parachoque.getParent().getParent(), CheckBox.class, new ArrayList<>()).get(0).performClick();

        // A brake pad added to the revision, with 10 % off.
        ViewGroup solicitacoes = checkin.findViewById(R.id.slSolicitacoes);
        // Opening the first request adds its panel as the last child of gridParent.
        solicitacoes.getChildAt(0).findViewById(R.id.llSolicitacao).performClick();
        ViewGroup telas = checkin.findViewById(R.id.gridParent);
        View solicitacao = telas.getChildAt(telas.getChildCount() - 1);
        solicitacao.findViewById(R.id.slInclusaoItem).performClick();
        View inclusao = popup(R.id.edtSearch);
        EditText busca = inclusao.findViewById(R.id.edtSearch);
        busca.setText("PASTILHA");
        // Done on the keyboard runs the search, and the confirm panel shows only when a part is
        // found.
        busca.onEditorAction(EditorInfo.IME_ACTION_DONE);
        espera(() -> inclusao.findViewById(R.id.panelInclusao).getVisibility() == View.VISIBLE);
        inclusao.findViewById(R.id.btnConfirmarItem).performClick();
        espera(() -> "Operação realizada com sucesso".equals(ShadowToast.getTextOfLatestToast()));
        // The popup is closed by its top bar before the request's items are read.
        inclusao.findViewById(R.id.pnlTopo).performClick();
        ViewGroup itens = solicitacao.findViewById(R.id.slItensComScroll);
        // The revision has four lines, so the added pad is the fifth, at index 4.
        espera(() -> itens.getChildCount() == 5);
        itens.getChildAt(4).findViewById(R.id.slItem).performClick();
        solicitacao.findViewById(R.id.slDescontoPct).performClick();
        preenche(R.id.edtTexto, "10");
        // With 10 % off the pad, the saved discount of 28 is 10 % of 280, and 280 − 28 gives the
        // 252,00 shown.
        espera(() -> total(itens, 4).equals("252,00"));
        assertEquals("252,00", total(itens, 4));
        // And 15 % off the labour of the revision.
        solicitacao.findViewById(R.id.slDadosTotal2).performClick();
        preenche(R.id.edtPctServico, "15");
        // The item at index 3 shows 204,00 after its 15 %, while the pad's line keeps its 252,00.
        espera(() -> total(itens, 3).equals("204,00"));
        assertEquals("204,00", total(itens, 3));
        assertEquals("252,00", total(itens, 4));

        // The km and the client's signature, then sent with his data confirmed.
        checkin.findViewById(R.id.page5).performClick();
        ((EditText) checkin.findViewById(R.id.edtKmAtual)).setText("20150");
        checkin.findViewById(R.id.slAssinatura).performClick();
        // Lays the screen out again so the signature panel just added is measured before its
        // confirm is tapped.
        desenha(checkin);
        View assinatura = telas.getChildAt(telas.getChildCount() - 1);
        assinatura.findViewById(R.id.btnConfirmar).performClick();
        TextView coletada = checkin.findViewById(R.id.lblAssinatura);
        espera(() -> coletada.getText().toString().equals("Coletada"));
        // Sending opens the client's data. The wait ends when the phone field holds 15 characters,
        // the length of a formatted mobile such as (11) 98877-6655.
        checkin.findViewById(R.id.btnEnviar).performClick();
        espera(() -> checkin.findViewById(R.id.edtTelefone) != null
                && ((EditText) checkin.findViewById(R.id.edtTelefone)).getText().length() == 15);
        // Confirming the client's data sends the check-in. ok() reads the message shown, and the
        // screen then closes.
        checkin.findViewById(R.id.btnAtualizar).performClick();
        assertEquals("Checkin realizado com sucesso!", ok());
        assertTrue(checkin.isFinishing());

        // The check-in's id is read from the intent the screen was started with.
        Geral.TBuscaDadosCheckinResultado feito = app.BuscaDadosCheckin(0, checkin.getIntent().getDoubleExtra("ID_CHECKIN", 0), 0, "V",
                "", 0, "", "", 0);
        assertEquals("E", feito.Status);
        assertEquals(20150, feito.KmAtual);
        List<String> marcados = new ArrayList<>();
        for (Geral.TModeloCheckinValor valor : feito.ItensCheck)
            marcados.add(valor.IdCheckinOpcao + "=" + valor.Valor);
        // Each checklist value is listed as option=value. The bumper's tick is saved as option 1
        // with value 0, and the list's text becomes the failure message.
        assertTrue(marcados.toString(), marcados.contains("1=0"));
        // The fifth item of the first request is the pad added above, with its 28 of discount.
        Geral.TSolicitacaoItem pastilha = feito.DadosAgenda.Solicitacoes[0].Itens[4];
        assertEquals("PAST01", pastilha.Codigo);
        assertEquals(28, pastilha.ValorDesconto, 0);
    }

    @Test
    public void equipeFotografaUmItemDoChecklist() throws Exception {
        Aplicacao app = AdminTest.logaAdmin(RuntimeEnvironment.getApplication());
        actCheckin checkin = abreCheckin(abre(581));
        // Tapping the PNEUS row, the label's grandparent, opens the camera for that item.
        ViewPager paginas = checkin.findViewById(R.id.visualizadorPaginas);
        ((View) texto(paginas, "PNEUS").getParent().getParent()).performClick();

        // Two photos, the second added into the package the first one makes.
        Intent foto = importa(shadowOf(checkin).getNextStartedActivity());
        ViewGroup telas = checkin.findViewById(R.id.gridParent);
        // The first photo creates a package, shown as the last panel of gridParent, and further
        // photos go into it.
        View pacote = telas.getChildAt(telas.getChildCount() - 1);
        ViewGroup imagens = pacote.findViewById(R.id.slImagens);
        espera(() -> imagens.getChildCount() == 1);
        toca(pacote.findViewById(R.id.slImageAdd));
        Intent outra = importa(shadowOf(checkin).getNextStartedActivity());
        espera(() -> imagens.getChildCount() == 2);

        // The first one deleted, a note written.
        imagens.getChildAt(0).findViewById(R.id.btnDelete).performClick();
        // With the first photo deleted, only the second stays in the package.
        espera(() -> imagens.getChildCount() == 1);
        pacote.findViewById(R.id.llobservacao).performClick();
        preenche(R.id.edtTexto, "PNEU DIANTEIRO GASTO");
        TextView observacao = pacote.findViewById(R.id.lblObservacao);
        espera(() -> observacao.getText().toString().equals("PNEU DIANTEIRO GASTO"));

        // The package id comes from the first photo's broadcast. The saved package holds the note
        // and only the second photo's file, and is still being edited.
        Geral.TBuscaPacoteResultado salvo = app.BuscaPacote("C", foto.getDoubleExtra("ID_PACOTE", 0), "");
        assertEquals("PNEU DIANTEIRO GASTO", salvo.Observacao);
        assertEquals(1, salvo.Arquivos.length);
        assertEquals(outra.getDoubleExtra("ID_ARQUIVO", 0), salvo.Arquivos[0].Id, 0);
        assertTrue(salvo.Editando);
    }

    @Test
    public void clienteNaoVeAsAcoesDaEquipe() throws Exception {
        // Signs in as the seed client through the test server, not as admin, and opens the client
        // app's home.
        ServidorTest.loga("daniel@cliente.example");
        Activity home = Inicio.abre();
        // His GOL's record, which he drives: its data, his contact card and its plan stay as they are.
        home.findViewById(concessionaria.R.id.menuPanelMeusVeiculos).performClick();
        // The home starts the vehicles screen for a result, and its intent is run by hand.
        ActivityController<actVeiculo> veiculos = Robolectric.buildActivity(actVeiculo.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup();
        espera(() -> ((RecyclerView) veiculos.get().findViewById(R.id.listaVeiculos)).getAdapter() != null);
        actFichaSeguimento ficha = abreFicha(veiculos, "EQP-1A23").get();
        espera(() -> ficha.findViewById(R.id.listaPeriodicos) != null);
        ListView plano = ficha.findViewById(R.id.listaPeriodicos);
        espera(() -> plano.getChildCount() > 0);
        assertEquals(View.GONE, ficha.findViewById(R.id.slEditarFicha).getVisibility());
        View contato = ((ViewGroup) ficha.findViewById(R.id.slContatos)).getChildAt(0);
        assertEquals(View.GONE, contato.findViewById(R.id.lblEditar).getVisibility());
        assertEquals(View.GONE, contato.findViewById(R.id.slPerfil).getVisibility());
        ViewGroup telas = ficha.findViewById(R.id.gridParent);
        int antes = telas.getChildCount();
        // The latest popup is kept so that, after the three taps, assertSame shows no popup opened
        // and the panel count shows no panel added.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ficha.findViewById(R.id.slDadosVeiculo).performClick();
        contato.findViewById(R.id.slEditar).performClick();
        plano.getChildAt(0).findViewById(R.id.parent).performClick();
        assertSame(popup, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        assertEquals(antes, telas.getChildCount());

        // His POLO's appointment in the workshop: no record panel, contacts, providence, payment or workshop actions.
        home.findViewById(concessionaria.R.id.menuPanelAgendarServico).performClick();
        ActivityController<actAgendamentos> agenda = Robolectric.buildActivity(actAgendamentos.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup();
        espera(() -> ((ListView) agenda.get().findViewById(R.id.layAgendamentoslstAgendamentos)).getAdapter() != null);
        // On the client's appointment each of these views is GONE, and none of the workshop
        // actions has a button.
        actDadosAtendimento tela = abreAtendimento(agenda.get(), 581);
        for (int id : new int[]{R.id.opcoesVeiculo, R.id.scrollContatos, R.id.btnIncluirProvidencia, R.id.btnSolicitarPagamento})
            assertEquals(View.GONE, tela.findViewById(id).getVisibility());
        for (String acao : new String[]{"RECEBIMENTO", "ENCERRAMENTO", "CHECKLIST", "ORCAMENTO"})
            assertNull(botao(tela, acao));
    }

    // The appointment of that contact at the first store, as the admin app starts its screen.
    private static actDadosAtendimento abre(long contato) throws Exception {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), actDadosAtendimento.class);
        // The module, company, store and contact extras are all the screen is given, with CONTATO
        // sent as a long.
        it.putExtra("TIPO_MODULO", Geral.TModuloApp.Geral.ordinal());
        it.putExtra("EMPRESA", 1).putExtra("REVENDA", 1).putExtra("CONTATO", contato);
        actDadosAtendimento tela = Robolectric.buildActivity(actDadosAtendimento.class, it).setup().get();
        // gridContent becomes visible once the appointment is loaded, which is the point every
        // caller waits for.
        espera(() -> tela.findViewById(R.id.gridContent).getVisibility() == View.VISIBLE);
        return tela;
    }

    // The check-in the appointment's checklist button opens, laid out.
    private static actCheckin abreCheckin(actDadosAtendimento tela) throws Exception {
        botao(tela, "CHECKLIST").performClick();
        actCheckin checkin = Robolectric.buildActivity(actCheckin.class, shadowOf(tela).getNextStartedActivityForResult().intent)
                .setup().get();
        // The pager's adapter is set once the check-in is loaded. Only then is the screen laid
        // out, so the pages have views to search.
        espera(() -> ((ViewPager) checkin.findViewById(R.id.visualizadorPaginas)).getAdapter() != null);
        desenha(checkin);
        return checkin;
    }

    // Measures and lays out the screen as a phone's does.
    private static void desenha(Activity tela) {
        View raiz = tela.getWindow().getDecorView();
        // EXACTLY specs force a 1080 by 1920 window, so views are measured at a phone's size
        // instead of at zero.
        raiz.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        raiz.layout(0, 0, 1080, 1920);
    }

    // A photo from the camera actImportaImagem opens for the screen: the broadcast by which it hands the file back.
    private static Intent importa(Intent importa) throws Exception {
        // PainelClienteTest.importa answers the camera's intent, and the photo's hand-back is then
        // the last broadcast recorded.
        PainelClienteTest.importa(importa, 0);
        List<Intent> enviados = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return enviados.get(enviados.size() - 1);
    }

    // The text view of that text in the view, or null.
    private static View texto(View v, String texto) {
        // Returns the first exact match in procura's order. A missing text gives null, so registro
        // can be polled.
        for (View t : procura(v, TextView.class, new ArrayList<>()))
            if (texto.equals(((TextView) t).getText().toString()))
                return t;
        return null;
    }

    // Types the text into the field of that id of the popup shown, and confirms it.
    private static void preenche(int campo, String texto) throws Exception {
        View caixa = popup(campo);
        ((EditText) caixa.findViewById(campo)).setText(texto);
        // The popup's btnConfirmar applies the value; a popup without one fails on a null view.
        caixa.findViewById(R.id.btnConfirmar).performClick();
    }

    // The total shown of the line of a requested service.
    private static String total(ViewGroup itens, int linha) {
        // Reads lblValorTotal of the row at that index as formatted on screen, such as 252,00.
        return ((TextView) itens.getChildAt(linha).findViewById(R.id.lblValorTotal)).getText().toString();
    }

    // The timeline's entry of that title, or null.
    private static View registro(actDadosAtendimento tela, String titulo) {
        // Searches only the timeline panel, so the same title elsewhere on the screen does not
        // count.
        return texto(tela.findViewById(R.id.pnlCronologia), titulo);
    }
}
