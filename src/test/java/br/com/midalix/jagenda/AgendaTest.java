/*
 * Robolectric tests for the agenda list screen and the BA, PA and S detail screens, driven the way
 * a user would drive them. Rows are seeded into the local database with SQL built by the static
 * helpers, and screens are built with Robolectric. The tests then click buttons, swipe, use
 * pickers and pick from selection dialogs before reading views or querying tables back. Screens
 * share state through Agenda's static fields novo, edicao and idSelecionado, so each test sets
 * them before building a detail screen. The inherited zerar runs before dados, which points the
 * app at vendor 5 and filial 1 and seeds vendors, clients, products and pets.
 */
package br.com.midalix.jagenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

import br.com.midalix.jagenda.utils.MeuBD;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class AgendaTest extends Apoio {

    /**
     * The column order here is the order of the values tuple that linha builds, so the two must
     * change together.
     */
    static final String CAMPOS_AGENDA = "INSERT INTO agenda (Id, DataHoraInicio, DataHoraFinal, Dono, Operacao, Modo, Situacao, Anotacoes, Dados, Agregado, Agregado1) VALUES ";

    @Before
    public void dados() {
        // Vendor 5 owns the rows the list is expected to show, and its name fills funcionarioText.
        // Tests that need no vendor call configurar again after this.
        configurar(5, 1);
        local("INSERT INTO vendedores (Vendedor, Nome) VALUES (5, 'ANA VENDEDORA');",
                "INSERT INTO clientes (Cliente, Nome, CPFCNPJ) VALUES (10, 'MARIA', '12345678909'), (11, 'JOAO', '11222333000181');",
                "INSERT INTO produtos (CodProduto, DescricaoCurta) VALUES (20, 'BANHO'), (21, 'TOSA'), (22, 'PERFUME');",
                "INSERT INTO pets (Id, Cliente, Nome) VALUES (30, 10, 'REX'), (31, 10, 'BIDU'), (32, 11, 'MIMI');");
    }

    /**
     * Today shifted by deslocamento days, in yyyy-MM-dd form, so dia(-1) is yesterday. List tests
     * use it because the agenda opens on the real current date.
     */
    static String dia(int deslocamento) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, deslocamento);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /**
     * For linha(1, "2027-01-05 10:00", 5, "BA", "A", d) this yields (1, '2027-01-05 10:00:00',
     * '2027-01-05 23:00:00', 5, '0', 'BA', 'A', 'nota 1', 'd', '0', '0'). Seconds are appended,
     * the end keeps the first 11 characters (date plus space) followed by 23:00:00, and Anotacoes
     * becomes "nota " plus the id.
     */
    static String linha(int id, String inicio, int dono, String modo, String situacao, String dados) {
        return "(" + id + ", '" + inicio + ":00', '" + inicio.substring(0, 11) + "23:00:00', " + dono + ", '0', '" + modo + "', '"
                + situacao + "', 'nota " + id + "', '" + dados + "', '0', '0')";
    }

    /**
     * Only cnome and descricao vary. The client code is always 10, obs is always "sem pressa" and
     * agregado is always PERFUME, which the read-only screen checks read back.
     */
    static String dados(String cliente, String servico) {
        return "<dados><tipo>BA</tipo><cliente>10</cliente><cnome>" + cliente + "</cnome><fnome>ANA</fnome><descricao>" + servico
                + "</descricao><obs>sem pressa</obs><agregado>PERFUME</agregado></dados>";
    }

    static String[][] linhasDaTabela(Agenda tela) {
        TableLayout tabela = tela.findViewById(R.id.agendaTable);
        // Row 0 is skipped, so a zero-length array means the table held only that first row. Every
        // other child must be a TableRow of TextViews, or the casts throw.
        String[][] linhas = new String[tabela.getChildCount() - 1][];
        for (int i = 1; i < tabela.getChildCount(); i++) {
            TableRow r = (TableRow) tabela.getChildAt(i);
            linhas[i - 1] = new String[r.getChildCount()];
            for (int j = 0; j < r.getChildCount(); j++) linhas[i - 1][j] = ((TextView) r.getChildAt(j)).getText().toString();
        }
        return linhas;
    }

    static void animar() {
        // Runs main-looper tasks due within three 400 ms steps, 1.2 s of simulated time in all, so
        // work posted after a day change finishes before the table is read.
        for (int i = 0; i < 3; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Um gesto rápido na horizontal, abaixo da tabela, de xDe a xAte. */
    static void deslizar(Agenda tela, float xDe, float xAte) {
        long t = SystemClock.uptimeMillis();
        float y = tela.getWindow().getDecorView().getHeight() - 40;
        // Each entry is {action, x}, with the MOVE at the midpoint. deslizar(tela, 750, 50)
        // therefore sends DOWN at 750, MOVE at 400 and UP at 50.
        float[][] pontos = {{MotionEvent.ACTION_DOWN, xDe}, {MotionEvent.ACTION_MOVE, (xDe + xAte) / 2}, {MotionEvent.ACTION_UP, xAte}};
        for (int i = 0; i < pontos.length; i++) {
            // All three events share downTime t and are 40 ms apart, 80 ms from DOWN to UP, which
            // keeps the gesture fast. The int cast turns the stored float back into the action
            // constant.
            MotionEvent e = MotionEvent.obtain(t, t + i * 40L, (int) pontos[i][0], pontos[i][1], y, 0);
            tela.dispatchTouchEvent(e);
            // The event goes back to the pool only after dispatchTouchEvent has returned.
            e.recycle();
        }
        animar();
    }

    /**
     * The qualifiers give a 411 dp wide xhdpi screen, 822 px, so the swipe x values 750 and 50
     * both fall inside it.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp-xhdpi")
    public void diaListaOsAgendamentosDoVendedorEmOrdemETrocaDeDia() {
        local(CAMPOS_AGENDA + String.join(", ",
                linha(1, dia(0) + " 10:00", 5, "BA", "A", dados("BETO", "TOSA")),
                linha(2, dia(0) + " 09:00", 5, "PA", "A", dados("ANA", "BANHO")),
                linha(3, dia(0) + " 08:00", 6, "BA", "A", dados("OUTRO", "X")),
                linha(4, dia(0) + " 07:00", 5, "BA", "C", dados("CANCELADO", "X")),
                linha(5, dia(1) + " 11:00", 5, "BA", "A", dados("CAIO", "BANHO")),
                linha(6, dia(0) + " 08:30", 5, "BA", "A", dados("PET & CIA", "X"))) + ";");
        // A stale error text is planted before the screen opens. The rows must still appear, so a
        // leftover MeuBD.berro must not be read as a failed read.
        MeuBD.berro = "falha de uma leitura anterior";
        Agenda tela = Robolectric.buildActivity(Agenda.class).setup().get();
        // Rows 3 (owner 6), 4 (situation C) and 5 (tomorrow) stay out. Row 6, whose dados hold a
        // raw '&', is not among the expected rows either. Rows 2 and 1 come out by start time,
        // 09:00 before 10:00, although row 1 was inserted first. Row 2 has mode PA, so both modes
        // are listed.
        String[][] hoje = {{"09:00", "ANA", "BANHO"}, {"10:00", "BETO", "TOSA"}};
        assertTrue(Arrays.deepEquals(hoje, linhasDaTabela(tela)));

        tela.findViewById(R.id.avancarButton).performClick();
        animar();
        assertEquals("CAIO", linhasDaTabela(tela)[0][1]);

        // Two steps back from tomorrow reach yesterday, which has no rows. The empty-day text then
        // sits in column 1 of the only row.
        tela.findViewById(R.id.retrocederButton).performClick();
        animar();
        tela.findViewById(R.id.retrocederButton).performClick();
        animar();
        assertEquals("Nada marcado para a data informada", linhasDaTabela(tela)[0][1]);

        // A right-to-left swipe moves one day forward, from yesterday to today. The reverse swipe
        // moves one day back.
        deslizar(tela, 750, 50);
        assertEquals("ANA", linhasDaTabela(tela)[0][1]);
        deslizar(tela, 50, 750);
        assertEquals("Nada marcado para a data informada", linhasDaTabela(tela)[0][1]);

        tela.findViewById(R.id.selecionarDataButton).performClick();
        DatePickerDialog escolha = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar amanha = Calendar.getInstance();
        amanha.add(Calendar.DAY_OF_YEAR, 1);
        // Calendar.MONTH is zero-based, as updateDate expects, so the values pass through
        // unchanged.
        escolha.updateDate(amanha.get(Calendar.YEAR), amanha.get(Calendar.MONTH), amanha.get(Calendar.DAY_OF_MONTH));
        escolha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the date listener triggered by the OK click run before the table is read.
        ShadowLooper.idleMainLooper();
        assertEquals("CAIO", linhasDaTabela(tela)[0][1]);
    }

    @Test
    public void semVendedorConfigurado() {
        // This runs after dados and replaces vendor 5 with 0, which the screen reports in the
        // first table row as no vendor selected.
        configurar(0, 1);
        Agenda tela = Robolectric.buildActivity(Agenda.class).setup().get();
        assertEquals("Nenhum vendedor selecionado!", linhasDaTabela(tela)[0][1]);
    }

    @Test
    public void novoPerguntaOTipoEAbreATela() {
        Agenda tela = Robolectric.buildActivity(Agenda.class).setup().get();
        Class<?>[] telas = {DetalhesRegistroAgendaBA.class, DetalhesRegistroAgendaPA.class};
        for (int i = 0; i < 2; i++) {
            // Reset before every click, so the check that novo is true proves this click set it.
            // Dialog item 0 opens the BA screen and item 1 the PA screen.
            Agenda.novo = false;
            tela.findViewById(R.id.novoRegistroButton).performClick();
            shadowOf(ultimoDialogo()).clickOnItem(i);
            // getNextStartedActivity removes the intent it returns, so the second pass sees only
            // its own start.
            assertEquals(telas[i].getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
            assertTrue(Agenda.novo && Agenda.edicao);
        }
    }

    /** Escolhe o início como o usuário; devolve "início - término" ou o aviso da recusa. */
    static String escolherInicio(Activity tela, String quando) {
        Calendar c = Calendar.getInstance();
        // A malformed quando fails the test as an AssertionError instead of a checked exception.
        try {
            c.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(quando));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Clears the recorded latest alert, so the dialogs compared below come only from this
        // pick.
        ShadowAlertDialog.reset();
        tela.findViewById(R.id.btnSelecionarInicio).performClick();
        DatePickerDialog data = (DatePickerDialog) ShadowDialog.getLatestDialog();
        data.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        data.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The date click opens a TimePickerDialog, itself an AlertDialog, which becomes the latest
        // dialog.
        TimePickerDialog hora = (TimePickerDialog) ShadowDialog.getLatestDialog();
        hora.updateTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        hora.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog ultimo = ultimoDialogo();
        // If the time pick raised no warning, the time picker is still the latest AlertDialog. Any
        // other latest dialog is the refusal, and its message is returned.
        if (ultimo != hora) return shadowOf(ultimo).getMessage().toString();
        return texto(tela, R.id.inicioText) + " - " + texto(tela, R.id.terminoText);
    }

    static String texto(Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the button that opens a selection dialog, then clicks item posicao in that dialog's
     * ListView, found by the id lista.
     */
    static void escolher(Activity tela, int botao, int lista, int posicao) {
        tela.findViewById(botao).performClick();
        clicarItem(listaDoDialogo(lista), posicao);
    }

    /**
     * Columns for the scheduling configuration rows. The last checks of
     * baConfereOsHorariosComAConfiguracaoDoVendedor show the Dono 0 row applying once vendor 5's
     * own row is deleted.
     */
    static final String CFG = "INSERT INTO agendacfg (Id, Dono, HoraIniSem, HoraFimSem, HoraIniSab, HoraFimSab, Duracao, Intervalo, Modo, Vagas, HoraIniDom, HoraFimDom, HoraIniInt, HoraFimInt) VALUES ";

    @Test
    public void baGravaNovoAgendamento() throws Exception {
        // Weekdays run 08:00-18:00, with Duracao 30 and Intervalo 10. The expected span
        // 09:00-09:40 is 30 + 10 minutes.
        local(CFG + "(1, 0, '08:00', '18:00', '08:00', '12:00', 30, 10, 'BA', 0, '00:00', '00:00', '12:00', '13:00');");
        Agenda.novo = true;
        Agenda.edicao = true;
        DetalhesRegistroAgendaBA tela = Robolectric.buildActivity(DetalhesRegistroAgendaBA.class).setup().get();
        assertEquals("ANA VENDEDORA", texto(tela, R.id.funcionarioText));
        // Saving must be refused while nothing has been chosen.
        tela.findViewById(R.id.gravarDados).performClick();
        assertEquals("Preencha todos os campos obrigatórios.", ultimoAviso());

        // By the later checks on Dados, client position 0 is JOAO (code 11) and product position 0
        // is BANHO (code 20).
        escolher(tela, R.id.btnSelecionarCliente, R.id.lClientes, 0);
        escolher(tela, R.id.btnSelecionarProduto, R.id.lProLista, 0);
        escolher(tela, R.id.btnSelecionarAgregado1, R.id.lProLista, 1);
        escolher(tela, R.id.btnSelecionarAgregado2, R.id.lProLista, 2);
        assertEquals("05/01/2027 09:00 - 05/01/2027 09:40", escolherInicio(tela, "2027-01-05 09:00"));
        ((EditText) tela.findViewById(R.id.observacoesText)).setText("alergia & coceira");
        ((EditText) tela.findViewById(R.id.anotacoesText)).setText("cliente pediu");
        tela.findViewById(R.id.gravarDados).performClick();
        assertEquals("Dados gravados com sucesso.", ultimoAviso());

        // 99000001 is the first local code given to a new record, the same one a new client
        // receives.
        JSONObject gravado = lerLocal("SELECT * FROM agenda WHERE Id = 99000001;").getJSONObject(0);
        assertEquals("2027-01-05 09:00:00", gravado.getString("DataHoraInicio"));
        assertEquals("2027-01-05 09:40:00", gravado.getString("DataHoraFinal"));
        assertEquals("BA", gravado.getString("Modo"));
        assertEquals("22", gravado.getString("Agregado"));
        assertTrue(gravado.getString("Dados").contains("<cliente>11</cliente><cnome>JOAO</cnome>"));
        // The '&' typed in observacoes is stored XML-escaped inside Dados and comes back unescaped
        // when the record is reopened.
        assertTrue(gravado.getString("Dados").contains("<produto>20</produto><descricao>BANHO</descricao><obs>alergia &amp; coceira</obs>"));
        // Each save also queues the record's id in agendamentosAlterados, as exactly one row.
        assertEquals(1, lerLocal("SELECT * FROM agendamentosAlterados WHERE Id = 99000001;").length());
        assertEquals("alergia & coceira", texto(reabrir(DetalhesRegistroAgendaBA.class), R.id.observacoesText));
    }

    /** Abre o registro 99000001 somente para ver, como a agenda o abre. */
    static Activity reabrir(Class<? extends Activity> classe) {
        // Detail screens take the record to load from these statics. edicao false gives the
        // read-only view.
        Agenda.idSelecionado = "99000001";
        Agenda.novo = false;
        Agenda.edicao = false;
        return Robolectric.buildActivity(classe).setup().get();
    }

    @Test
    public void baConfereOsHorariosComAConfiguracaoDoVendedor() {
        // Vendor 5's own row applies here, not the all-day Dono 0 row. It sets 60-minute spans,
        // 08:00-18:00 on weekdays, 08:00-12:00 on Saturday, an interval of 12:00-13:00 and one
        // vacancy. Row 9 already takes 14:00.
        local(CFG + "(1, 0, '00:00', '23:59', '00:00', '23:59', 30, 0, 'BA', 0, '00:00', '23:59', '00:00', '00:00'), "
                + "(2, 5, '08:00', '18:00', '08:00', '12:00', 60, 0, 'BA', 1, '00:00', '00:00', '12:00', '13:00');",
                CAMPOS_AGENDA + linha(9, "2027-01-05 14:00", 5, "BA", "A", dados("X", "Y")) + ";");
        Agenda.novo = true;
        Agenda.edicao = true;
        DetalhesRegistroAgendaBA tela = Robolectric.buildActivity(DetalhesRegistroAgendaBA.class).setup().get();
        String fora = "Horário fora do período permitido!", intervalo = "Horário conflita com o intervalo!";
        assertEquals("05/01/2027 09:00 - 05/01/2027 10:00", escolherInicio(tela, "2027-01-05 09:00"));
        // 07:30 starts before 08:00, and 17:30 + 60 ends at 18:30, after 18:00.
        assertEquals(fora, escolherInicio(tela, "2027-01-05 07:30"));
        assertEquals(fora, escolherInicio(tela, "2027-01-05 17:30"));
        // 12:15 starts inside the interval and 11:30-12:30 overlaps it. 11:00-12:00 only touches
        // 12:00 and is accepted.
        assertEquals(intervalo, escolherInicio(tela, "2027-01-05 12:15"));
        assertEquals(intervalo, escolherInicio(tela, "2027-01-05 11:30"));
        assertEquals("05/01/2027 11:00 - 05/01/2027 12:00", escolherInicio(tela, "2027-01-05 11:00"));
        // The 9th is a Saturday, so 11:30 + 60 passes the 12:00 Saturday end. It is refused as out
        // of range, not as an interval clash like the same time on the 5th.
        assertEquals(fora, escolherInicio(tela, "2027-01-09 11:30"));
        // 23:30 is also past 18:00, yet the last warning shown is the midnight one.
        assertEquals("O agendamento não pode ultrapassar a meia-noite!", escolherInicio(tela, "2027-01-05 23:30"));
        // Row 9 fills the single vacancy at 14:00. 15:00 is accepted although row 9's stored end
        // is 23:00:00.
        assertEquals("Não há vagas disponíveis para este horário!", escolherInicio(tela, "2027-01-05 14:00"));
        assertEquals("05/01/2027 15:00 - 05/01/2027 16:00", escolherInicio(tela, "2027-01-05 15:00"));

        // With vendor 5's row gone, the Dono 0 row applies, with no interval and 30-minute spans,
        // so 12:15 now passes.
        local("DELETE FROM agendacfg WHERE Dono = 5;");
        assertEquals("05/01/2027 12:15 - 05/01/2027 12:45", escolherInicio(tela, "2027-01-05 12:15"));
    }

    @Test
    public void paGravaComPetDoCliente() throws Exception {
        Agenda.novo = true;
        Agenda.edicao = true;
        DetalhesRegistroAgendaPA tela = Robolectric.buildActivity(DetalhesRegistroAgendaPA.class).setup().get();
        // The pet dialog is refused until a client is chosen.
        tela.findViewById(R.id.btnSelecionarPet).performClick();
        assertEquals("Selecione um cliente antes de selecionar o pet!", ultimoAviso());

        escolher(tela, R.id.btnSelecionarCliente, R.id.lClientes, 1);
        tela.findViewById(R.id.btnSelecionarPet).performClick();
        // Position 1 is MARIA (code 10). Her pets REX and BIDU make the two items, and JOAO's MIMI
        // is absent. The pet dialog reuses the lVendedores list id.
        contarItens(listaDoDialogo(R.id.lVendedores), 2);
        clicarItem(listaDoDialogo(R.id.lVendedores), 0);
        assertEquals("BIDU", texto(tela, R.id.petText));
        // Typing over produtoText after choosing BANHO keeps the typed text, as the reopened
        // screen shows.
        escolher(tela, R.id.btnSelecionarProduto, R.id.lProLista, 0);
        ((EditText) tela.findViewById(R.id.produtoText)).setText("BANHO & TOSA");
        // No agendacfg rows are inserted in this test, and the accepted span is 30 minutes.
        assertEquals("06/01/2027 10:00 - 06/01/2027 10:30", escolherInicio(tela, "2027-01-06 10:00"));
        ((EditText) tela.findViewById(R.id.anotacoesText)).setText("vacina");
        tela.findViewById(R.id.gravarDados).performClick();
        assertEquals("Dados gravados com sucesso.", ultimoAviso());

        JSONObject gravado = lerLocal("SELECT * FROM agenda WHERE Id = 99000001;").getJSONObject(0);
        assertEquals("PA", gravado.getString("Modo"));
        assertTrue(gravado.getString("Dados").contains("<cliente>10</cliente><cnome>MARIA</cnome><pet>31</pet><pnome>BIDU</pnome>"));
        assertEquals(1, lerLocal("SELECT * FROM agendamentosAlterados WHERE Id = 99000001;").length());
        assertEquals("BANHO & TOSA", texto(reabrir(DetalhesRegistroAgendaPA.class), R.id.produtoText));
    }

    @Test
    public void paConfereIntervaloMeiaNoiteEVagas() {
        // A Dono 0 row with one vacancy and an interval of 12:00-13:00. Saturday runs 00:00-23:59,
        // so on the 9th only the midnight rule can refuse 23:45, whose 30-minute span ends at
        // 00:15.
        local(CFG + "(1, 0, '08:00', '18:00', '00:00', '23:59', 30, 0, 'PA', 1, '00:00', '23:59', '12:00', '13:00');",
                CAMPOS_AGENDA + linha(9, "2027-01-05 14:00", 5, "PA", "A", dados("X", "Y")) + ";");
        Agenda.novo = true;
        Agenda.edicao = true;
        DetalhesRegistroAgendaPA tela = Robolectric.buildActivity(DetalhesRegistroAgendaPA.class).setup().get();
        assertEquals("Horário conflita com o intervalo!", escolherInicio(tela, "2027-01-05 12:15"));
        // 11:30-12:00 ends exactly where the interval begins, so it is accepted.
        assertEquals("05/01/2027 11:30 - 05/01/2027 12:00", escolherInicio(tela, "2027-01-05 11:30"));
        assertEquals("O agendamento não pode ultrapassar a meia-noite!", escolherInicio(tela, "2027-01-09 23:45"));
        // Row 9 has mode PA and fills the single vacancy at 14:00.
        assertEquals("Não há vagas disponíveis para este horário!", escolherInicio(tela, "2027-01-05 14:00"));
    }

    @Test
    public void linhaDoDiaAbreSomenteLeituraEEditarGrava() throws Exception {
        // Row 701 uses mode S, which opens its own detail screen.
        local(CAMPOS_AGENDA + linha(700, dia(0) + " 10:00", 5, "BA", "A", dados("BETO", "TOSA")) + ", "
                + linha(701, dia(0) + " 11:00", 5, "S", "A", dados("SOFIA", "CONSULTA")) + ";");
        Agenda agenda = Robolectric.buildActivity(Agenda.class).setup().get();
        TableLayout tabela = agenda.findViewById(R.id.agendaTable);

        // Table child 0 is the row linhasDaTabela skips. Child 2 is the 11:00 row 701 and child 1
        // is the 10:00 row 700.
        tabela.getChildAt(2).performClick();
        assertEquals(DetalhesRegistroAgendaS.class.getName(), shadowOf(agenda).getNextStartedActivity().getComponent().getClassName());
        // Built without the started intent, the screen still loads SOFIA, so the click passes the
        // record through Agenda's static fields.
        DetalhesRegistroAgendaS s = Robolectric.buildActivity(DetalhesRegistroAgendaS.class).setup().get();
        assertEquals("SOFIA", texto(s, R.id.clienteText));
        assertEquals("sem pressa", texto(s, R.id.observacoesText));
        assertEquals("nota 701", texto(s, R.id.anotacoesText));

        tabela.getChildAt(1).performClick();
        assertEquals(DetalhesRegistroAgendaBA.class.getName(), shadowOf(agenda).getNextStartedActivity().getComponent().getClassName());
        DetalhesRegistroAgendaBA ba = Robolectric.buildActivity(DetalhesRegistroAgendaBA.class).setup().get();
        assertEquals("BETO", texto(ba, R.id.clienteText));
        assertEquals("PERFUME", texto(ba, R.id.agregado1Text));
        // A record opened from the list is read-only, with save hidden and edit shown, until
        // editarAgendamento is pressed.
        assertEquals(View.GONE, ba.findViewById(R.id.gravarDados).getVisibility());
        assertEquals(View.VISIBLE, ba.findViewById(R.id.editarAgendamento).getVisibility());

        ba.findViewById(R.id.editarAgendamento).performClick();
        assertEquals(View.VISIBLE, ba.findViewById(R.id.gravarDados).getVisibility());
        ((EditText) ba.findViewById(R.id.anotacoesText)).setText("remarcado");
        ba.findViewById(R.id.gravarDados).performClick();
        assertEquals("Dados gravados com sucesso.", ultimoAviso());
        JSONObject editado = lerLocal("SELECT * FROM agenda WHERE Id = 700;").getJSONObject(0);
        assertEquals("remarcado", editado.getString("Anotacoes"));
        // Editing only the notes keeps the agregado already stored in Dados.
        assertTrue(editado.getString("Dados").contains("<agregado>PERFUME</agregado>"));
        assertEquals(1, lerLocal("SELECT * FROM agendamentosAlterados WHERE Id = 700;").length());
    }
}
