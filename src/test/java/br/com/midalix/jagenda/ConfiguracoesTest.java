/*
 * Drives the Configuracoes screen through Robolectric and checks the messages it shows, the fields
 * it fills and the rows it leaves in the phone's local database and on the server. Each test
 * starts from the same state: abrir saves vendedor 5 and filial 1, empties the server and only
 * then builds the activity, and limpar undoes what tests change, since pub holds static state that
 * outlives each test. Server rows are set up with servidor and checked through servidorLinha and
 * servidorVazio, which query Api.APILer directly. The screen requires a successful connection test
 * before filial selection, saving, import and export, so most tests click testarConexaoButton
 * first.
 */
package br.com.midalix.jagenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import br.com.midalix.jagenda.utils.Api;
import br.com.midalix.jagenda.utils.pub;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ConfiguracoesTest extends Apoio {

    /**
     * Rebuilt by abrir before every test, so no test sees another test's view state.
     */
    Configuracoes tela;

    @Before
    public void abrir() {
        // Must run before the activity is built, because the screen reads the saved configuration
        // when it is created; mostraAsConfiguracoesGravadas relies on this to find "5" and "1".
        configurar(5, 1);
        // Clears rows left by an earlier test, which would otherwise change counts such as the two
        // filiais expected in escolheFilialEVendedorDoServidorComFiltro.
        limparServidor();
        // setup() takes the activity through create, start and resume, so listeners are attached
        // and fields are filled when the test begins.
        tela = Robolectric.buildActivity(Configuracoes.class).setup().get();
    }

    @After
    public void limpar() {
        // pub.tiposerv is static and testarConexaoTentaOLocalEDepoisORemoto leaves it at "R";
        // resetting it keeps the next test from starting in remote mode.
        pub.tiposerv = "L";
        configurar(5, 1);
        limparServidor();
    }

    EditText campo(int id) {
        return tela.findViewById(id);
    }

    /**
     * performClick calls the click listener before it returns, so a test can check ultimoAviso on
     * the next line.
     */
    void clicar(int id) {
        tela.findViewById(id).performClick();
    }

    /** Filtra a lista do diálogo de seleção aberto. */
    static void filtrar(int filtro, int localizar, String texto) {
        // The selection dialog opened by the last click; the filter is typed and then applied with
        // the Localizar button, and the test keeps its earlier ListView reference because the same
        // list shows the filtered items.
        Dialog dialogo = ShadowDialog.getLatestDialog();
        ((EditText) dialogo.findViewById(filtro)).setText(texto);
        dialogo.findViewById(localizar).performClick();
    }

    @Test
    public void mostraAsConfiguracoesGravadas() {
        // SERVIDOR, saved by configurar, appears in both the local and the remote field.
        assertEquals(SERVIDOR, campo(R.id.ServerLocalText).getText().toString());
        assertEquals(SERVIDOR, campo(R.id.ServerRemotoText).getText().toString());
        assertEquals("5", campo(R.id.VendedorText).getText().toString());
        assertEquals("1", campo(R.id.FilialText).getText().toString());
    }

    @Test
    public void testarConexaoTentaOLocalEDepoisORemoto() {
        // With both fields empty the screen refuses before trying any connection.
        campo(R.id.ServerLocalText).setText("");
        campo(R.id.ServerRemotoText).setText("");
        clicar(R.id.testarConexaoButton);
        assertEquals("Preencha ao menos um campo de servidor!", ultimoAviso());

        // The local address fails and the remote one answers, so the test passes and pub.tiposerv
        // becomes "R", which shows the remote server is tried after the local one.
        campo(R.id.ServerLocalText).setText(SEM_SERVIDOR);
        campo(R.id.ServerRemotoText).setText(SERVIDOR);
        clicar(R.id.testarConexaoButton);
        assertEquals("Conexão com o servidor estabelecida com sucesso!", ultimoAviso());
        assertEquals("R", pub.tiposerv);

        // With both addresses unreachable the error is shown.
        campo(R.id.ServerRemotoText).setText(SEM_SERVIDOR);
        clicar(R.id.testarConexaoButton);
        assertEquals("Erro ao conectar ao servidor!\n\nVerifique os dados inseridos!", ultimoAviso());
    }

    @Test
    public void escolheFilialEVendedorDoServidorComFiltro() {
        // No connection has been tested yet in this test, so selection is refused.
        clicar(R.id.selecionarFilialButton);
        assertEquals("Teste a conexão antes de selecionar uma filial!", ultimoAviso());

        // Two filiais and three vendedores, so the unfiltered lists should hold 2 and 3 items.
        servidor("INSERT INTO filiais (Filial, RazaoSocial, CNPJ) VALUES (1, 'LOJA CENTRO', '11222333000181'), (2, 'LOJA BAIRRO', '11222333000262');",
                "INSERT INTO vendedores (Vendedor, Nome) VALUES (5, 'ANA'), (7, 'BRUNO'), (8, 'BRUNA');");
        clicar(R.id.testarConexaoButton);

        clicar(R.id.selecionarFilialButton);
        ListView filiais = listaDoDialogo(R.id.lFiliais);
        contarItens(filiais, 2);
        // "BAIRRO" matches only LOJA BAIRRO, so the list goes from 2 items to 1, and clicking item
        // 0 writes its code 2 into FilialText.
        filtrar(R.id.eFiltroFilial, R.id.bLocFilial, "BAIRRO");
        contarItens(filiais, 1);
        clicarItem(filiais, 0);
        assertEquals("2", campo(R.id.FilialText).getText().toString());

        clicar(R.id.selecionarVendedorButton);
        ListView vendedores = listaDoDialogo(R.id.lVendedores);
        contarItens(vendedores, 3);
        // "BRUN" matches BRUNO (7) and BRUNA (8); item 1 is BRUNA, so VendedorText gets 8.
        filtrar(R.id.eFiltroVendedor, R.id.bLocVendedor, "BRUN");
        contarItens(vendedores, 2);
        clicarItem(vendedores, 1);
        assertEquals("8", campo(R.id.VendedorText).getText().toString());
    }

    @Test
    public void gravarExigeTesteECamposPreenchidos() {
        // Saving is refused until a connection test succeeds.
        clicar(R.id.gravarDadosButton);
        assertEquals("Teste a conexão antes de gravar os dados!", ultimoAviso());

        clicar(R.id.testarConexaoButton);
        // Changing the local server after a successful test makes saving refused again, so the
        // screen ties the test result to the address that was tested.
        campo(R.id.ServerLocalText).setText("http://outro:8080");
        clicar(R.id.gravarDadosButton);
        assertEquals("Teste a conexão antes de gravar os dados!", ultimoAviso());

        campo(R.id.ServerLocalText).setText(SERVIDOR);
        // A vendedor of "0" counts as an empty field.
        campo(R.id.VendedorText).setText("0");
        clicar(R.id.gravarDadosButton);
        assertEquals("Preencha todos os campos", ultimoAviso());

        campo(R.id.VendedorText).setText("9");
        campo(R.id.FilialText).setText("3");
        clicar(R.id.gravarDadosButton);
        assertEquals("Dados gravados com sucesso!", ultimoAviso());
        // Clearing the in-memory copy forces LerConfigs to read from storage, which proves the
        // values 9 and 3 were written and not only kept in pub.config.
        pub.config = null;
        assertTrue(pub.LerConfigs(contexto));
        assertEquals(9, pub.config.vendedor);
        assertEquals(3, pub.config.filial);
    }

    @Test
    public void importarTrocaAsTabelasDoTelefonePelasDoServidor() {
        // One row per imported table; the doubled quote in O''HARA stores O'HARA, which checks
        // that the quote survives the import.
        servidor("INSERT INTO clientes (Cliente, Nome, CPFCNPJ) VALUES (10, 'O''HARA', '12345678909');",
                "INSERT INTO agenda (Id, DataHoraInicio, DataHoraFinal, Dono, Modo, Situacao, Dados) VALUES (500, '2026-12-17 10:00:00', '2026-12-17 10:30:00', 5, 'BA', 'A', '<cliente>10</cliente>');",
                "INSERT INTO vendedores (Vendedor, Nome) VALUES (5, 'ANA');",
                "INSERT INTO produtos (CodProduto, DescricaoCurta, PrecoBaseVenda) VALUES (20, 'BANHO', 35.5);",
                "INSERT INTO filiais (Filial, RazaoSocial) VALUES (1, 'LOJA');",
                "INSERT INTO pets (Id, Cliente, Nome) VALUES (30, 10, 'REX');",
                "INSERT INTO agendacfg (Id, Dono, Modo, Duracao) VALUES (1, 0, 'BA', 45);");
        // This local-only client must disappear on a confirmed import and stay on a cancelled one.
        local("INSERT INTO clientes (Cliente, Nome) VALUES (11, 'VELHO');");
        clicar(R.id.testarConexaoButton);

        clicar(R.id.importarDbButton);
        // Answers no to the confirmation dialog, so the local table is left as it was.
        responder(false);
        assertEquals("Operação cancelada!", ultimoAviso());
        assertEquals(1, lerLocal("SELECT * FROM clientes WHERE Cliente = 11;").length());

        clicar(R.id.importarDbButton);
        responder(true);
        assertEquals("Banco de dados importado com sucesso!", ultimoAviso());
        // Each entry is table, column and expected value; every table must end with exactly one
        // row, so local client 11 is gone, and the number 35.5 is compared as the text "35.5".
        String[][] esperado = {{"clientes", "Nome", "O'HARA"}, {"agenda", "DataHoraInicio", "2026-12-17 10:00:00"},
                {"vendedores", "Nome", "ANA"}, {"produtos", "PrecoBaseVenda", "35.5"}, {"filiais", "RazaoSocial", "LOJA"},
                {"pets", "Nome", "REX"}, {"agendacfg", "Duracao", "45"}};
        for (String[] e : esperado) {
            JSONArray linhas = lerLocal("SELECT * FROM " + e[0] + ";");
            assertEquals(e[0], 1, linhas.length());
            assertEquals(e[0], e[2], linhas.optJSONObject(0).optString(e[1]));
        }

        // Uma tabela vazia no servidor não impede a importação.
        servidor("DELETE FROM pets;");
        // Pets are now empty on the server; the import still succeeds and the local pets table
        // ends empty.
        clicar(R.id.importarDbButton);
        responder(true);
        assertEquals("Banco de dados importado com sucesso!", ultimoAviso());
        assertEquals(0, lerLocal("SELECT * FROM pets;").length());
    }

    @Test
    public void exportarEnviaAlteracoesComIdsNovosENumaTransacao() {
        // No pending local changes exist yet, so the export stops after confirmation.
        clicar(R.id.testarConexaoButton);
        clicar(R.id.exportarDbButton);
        responder(true);
        assertEquals("Nenhuma alteração detectada!\n\nCancelando operação.", ultimoAviso());

        servidor("INSERT INTO clientes (Cliente, Nome) VALUES (9001, 'ANTIGO');",
                "INSERT INTO agenda (Id, DataHoraInicio, DataHoraFinal, Dono, Modo, Situacao) VALUES (500, '2026-12-17 10:00:00', '2026-12-17 10:30:00', 5, 'BA', 'A');",
                "INSERT INTO produtos (CodProduto, DescricaoCurta) VALUES (20, 'BANHO');");
        // Pending changes: client 9001 renamed, a new client 99000001 whose name has a quote and
        // whose address has a backslash, appointment 500 moved and a new appointment 99000001 that
        // points at the new client. On the server the new client becomes 9002 (the next after
        // 9001) and the new appointment 501 (the next after 500).
        local("INSERT INTO clientesAlterados (Cliente, Nome, CPFCNPJ) VALUES (9001, 'RENOMEADO', '12345678909');",
                "INSERT INTO clientesAlterados (Cliente, Nome, CPFCNPJ, Endereco) VALUES (99000001, 'ISABEL D''AVILA', '11222333000181', 'BL 2\\AP 3');",
                "INSERT INTO agendamentosAlterados (Id, DataHoraInicio, DataHoraFinal, Dono, Operacao, Modo, Situacao, Anotacoes, Dados, Agregado, Agregado1) VALUES "
                        + "(500, '2026-12-17 11:00:00', '2026-12-17 11:30:00', 5, '0', 'BA', 'A', 'disse \"sim\"', '<dados><cliente>9001</cliente></dados>', '0', '0'), "
                        + "(99000001, '2026-12-18 09:00:00', '2026-12-18 09:30:00', 5, '0', 'BA', 'A', 'novo', '<dados><tipo>BA</tipo><cliente>99000001</cliente><cnome>ISABEL D''AVILA</cnome></dados>', '0', '0');");

        // Uma falha no meio da transação não deixa nada no servidor.
        servidor("RENAME TABLE agenda TO agenda_fora;");
        // The finally block restores the table even if the assertion fails, so later steps and
        // tests find agenda again.
        try {
            clicar(R.id.exportarDbButton);
            responder(true);
            assertTrue(ultimoAviso().startsWith("Erro ao enviar dados!\n\nNada foi alterado!"));
        } finally {
            servidor("RENAME TABLE agenda_fora TO agenda;");
        }
        // Client 9001 keeps its old name and no new client exists, so the client changes sent
        // before the agenda failure were undone.
        assertEquals("ANTIGO", servidorLinha("SELECT Nome FROM clientes WHERE Cliente = 9001;", "Nome"));
        assertEquals("VAZIO", servidorVazio("SELECT * FROM clientes WHERE Cliente <> 9001;"));
        // Both pending appointments remain locally, so the export can be retried.
        assertEquals(2, lerLocal("SELECT * FROM agendamentosAlterados;").length());

        // A importação que segue o envio não perde os produtos do telefone se a gravação falhar.
        local("INSERT INTO produtos (CodProduto, DescricaoCurta) VALUES (21, 'TOSA');", "ALTER TABLE produtos RENAME COLUMN Marca TO MarcaAntiga;");
        // After this export the local produtos table has a renamed column, so writing imported
        // products fails, and the phone must still hold product 21, TOSA.
        clicar(R.id.exportarDbButton);
        responder(true);
        assertEquals("Dados enviados com sucesso!", ultimoAviso());
        assertEquals("TOSA", lerLocal("SELECT * FROM produtos;").optJSONObject(0).optString("DescricaoCurta"));
        assertEquals("RENOMEADO", servidorLinha("SELECT Nome FROM clientes WHERE Cliente = 9001;", "Nome"));
        // The new client is stored under 9002 with the quote intact.
        assertEquals("ISABEL D'AVILA", servidorLinha("SELECT Nome FROM clientes WHERE Cliente = 9002;", "Nome"));
        // The backslash reaches the server unchanged.
        assertEquals("BL 2\\AP 3", servidorLinha("SELECT Endereco FROM clientes WHERE Cliente = 9002;", "Endereco"));
        assertEquals("disse \"sim\"", servidorLinha("SELECT Anotacoes FROM agenda WHERE Id = 500;", "Anotacoes"));
        assertEquals("2026-12-17 11:00:00", servidorLinha("SELECT DataHoraInicio FROM agenda WHERE Id = 500;", "DataHoraInicio"));
        // The appointment's Dados now references client 9002 instead of 99000001, and the server
        // keeps the content without the outer dados element.
        assertEquals("<tipo>BA</tipo><cliente>9002</cliente><cnome>ISABEL D'AVILA</cnome>", servidorLinha("SELECT Dados FROM agenda WHERE Id = 501;", "Dados"));
        // Pending tables are emptied only after a successful export, and the following import
        // brings client 9002 into the local clientes table.
        assertEquals(0, lerLocal("SELECT * FROM clientesAlterados;").length());
        assertEquals(0, lerLocal("SELECT * FROM agendamentosAlterados;").length());
        assertEquals(1, lerLocal("SELECT * FROM clientes WHERE Cliente = 9002;").length());
    }

    /**
     * Returns the given column of the first result row; an empty result makes getJSONObject(0)
     * throw, and any failure becomes an AssertionError carrying the SQL and Api.merro.
     */
    static String servidorLinha(String sql, String coluna) {
        try {
            return new JSONArray(Api.APILer(sql)).getJSONObject(0).getString(coluna);
        } catch (Exception e) {
            throw new AssertionError(sql + ": " + Api.merro, e);
        }
    }

    /**
     * Returns whatever Api.merro holds after the query; the export test expects "VAZIO" when no
     * rows match.
     */
    static String servidorVazio(String sql) {
        Api.APILer(sql);
        return Api.merro;
    }
}
