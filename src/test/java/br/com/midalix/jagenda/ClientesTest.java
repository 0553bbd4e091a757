/*
 * Robolectric tests for the client list and client edit screens, over rows seeded in the local
 * database. They cover filtering and opening clients from SelecaoCliente, loading, validating and
 * saving in EdicaoCliente, and CEP lookup against the test server. The edit screen takes the
 * client code in the ID_CLIENTE extra, where -1 asks for a new client with a fresh local code.
 * Saves are checked by reading the clientes and clientesAlterados tables back.
 */
package br.com.midalix.jagenda;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class ClientesTest extends Apoio {

    @Before
    public void clientes() {
        // Client 1, CONSUMIDOR, is seeded too, yet the list shows two rows, so it stays out of the
        // list. MARIA's CPF and JOAO's CNPJ are the values the refusal cases vary.
        local("INSERT INTO clientes (Cliente, Nome, Fantasia, CPFCNPJ, Telefone1, CEP, Endereco, Numero, Bairro, Cidade, UF, CodUF, TipoPreco) VALUES "
                        + "(1, 'CONSUMIDOR', '', '', '', 0, '', '', '', '', '', 0, 'V'), "
                        + "(10, 'MARIA SILVA', 'MARIA PET', '12345678909', '67999990000', 79002000, 'RUA A', '10', 'CENTRO', 'CAMPO GRANDE', 'MS', 5002704, 'V'), "
                        + "(11, 'JOAO SOUZA', 'JS', '11222333000181', '67988880000', 0, '', '', '', '', '', 0, 'A');");
    }

    EdicaoCliente abrirEdicao(int id) {
        return Robolectric.buildActivity(EdicaoCliente.class, new Intent(contexto, EdicaoCliente.class).putExtra("ID_CLIENTE", id)).setup().get();
    }

    @Test
    public void listaFiltraEAbreClientes() {
        ActivityController<SelecaoCliente> controle = Robolectric.buildActivity(SelecaoCliente.class).setup();
        SelecaoCliente tela = controle.get();
        ListView lista = tela.findViewById(R.id.lClientes);
        contarItens(lista, 2);

        EditText filtro = tela.findViewById(R.id.eFiltroCliente);
        // Each filter matches only JOAO: a name part, a CPF/CNPJ prefix, a phone prefix or the
        // code. "11" also occurs in his CNPJ but nowhere in MARIA's data.
        for (String f : new String[]{"SOUZA", "11222333", "6798888", "11"}) {
            filtro.setText(f);
            tela.findViewById(R.id.bLocCliente).performClick();
            contarItens(lista, 1);
        }
        clicarItem(lista, 0);
        Intent aberta = shadowOf(tela).getNextStartedActivity();
        assertEquals(EdicaoCliente.class.getName(), aberta.getComponent().getClassName());
        assertEquals(11, aberta.getIntExtra("ID_CLIENTE", 0));

        tela.findViewById(R.id.bIncCliente).performClick();
        assertEquals(-1, shadowOf(tela).getNextStartedActivity().getIntExtra("ID_CLIENTE", 0));

        filtro.setText("");
        local("INSERT INTO clientes (Cliente, Nome) VALUES (12, 'NOVO');");
        // Pause then resume reloads the list with the emptied filter, picking up client 12, which
        // was inserted after the screen opened.
        controle.pause().resume();
        contarItens(lista, 3);
    }

    void preencher(EdicaoCliente tela, Object[][] valores) {
        // Each entry is {view id, text}. The casts need an Integer id and a String value.
        for (Object[] v : valores) ((EditText) tela.findViewById((Integer) v[0])).setText((String) v[1]);
    }

    @Test
    public void edicaoCarregaEGravaClienteNovo() throws Exception {
        EdicaoCliente tela = abrirEdicao(10);
        assertEquals("Cliente 10", ((TextView) tela.findViewById(R.id.tIdCliente)).getText().toString());
        assertEquals("MARIA SILVA", ((EditText) tela.findViewById(R.id.eCliNome)).getText().toString());
        // The 5002704 stored in CodUF is what eCliIBGE shows.
        assertEquals("5002704", ((EditText) tela.findViewById(R.id.eCliIBGE)).getText().toString());

        tela = abrirEdicao(-1);
        assertEquals("Cliente 99000001", ((TextView) tela.findViewById(R.id.tIdCliente)).getText().toString());
        // CPF and CEP are typed with punctuation, as a user would type them. The saved CPFCNPJ is
        // digits only, the lower-case price "a" is saved as "A", and the apostrophe in the name
        // survives the SQL write.
        preencher(tela, new Object[][]{{R.id.eCliNome, "ANA D'ARC"}, {R.id.eCliFantasia, "ANA"}, {R.id.eCliCNPJ, "529.982.247-25"},
                {R.id.eCliCEP, "79002-000"}, {R.id.eCliEndereco, "RUA B"}, {R.id.eCliNumero, "5"}, {R.id.eCliBairro, "CENTRO"},
                {R.id.eCliCidade, "CAMPO GRANDE"}, {R.id.eCliUF, "MS"}, {R.id.eCliIBGE, "5002704"}, {R.id.eCliFone1, "(67) 3333-4444"},
                {R.id.eCliPreco, "a"}});
        tela.findViewById(R.id.bGravarCli).performClick();
        assertEquals("Cliente salvo com sucesso!", ultimoAviso());
        JSONObject salvo = lerLocal("SELECT * FROM clientes WHERE Cliente = 99000001;").getJSONObject(0);
        assertEquals("ANA D'ARC", salvo.getString("Nome"));
        assertEquals("52998224725", salvo.getString("CPFCNPJ"));
        assertEquals("A", salvo.getString("TipoPreco"));
        assertEquals(1, lerLocal("SELECT * FROM clientesAlterados WHERE Cliente = 99000001;").length());

        // Local codes count up per new record, so the next new client gets 99000002.
        assertEquals("Cliente 99000002", ((TextView) abrirEdicao(-1).findViewById(R.id.tIdCliente)).getText().toString());

        tela = abrirEdicao(10);
        // Fifteen digits, far above Integer.MAX_VALUE (2147483647), and the save still succeeds.
        preencher(tela, new Object[][]{{R.id.eCliIBGE, "500270450027045"}});
        tela.findViewById(R.id.bGravarCli).performClick();
        assertEquals("Cliente salvo com sucesso!", ultimoAviso());
    }

    @Test
    public void gravarRecusaCampoVazioDigitoErradoEPrecoInvalido() {
        EdicaoCliente tela;
        String recusa = "Preencha todos os campos obrigatórios!\n\nConfira os dados digitados!";
        // Each case changes one field of client 10. The cases are a phone of only spaces, CPF
        // 12345678909 with its check digits altered, a CPF of one repeated digit, and CNPJ
        // 11222333000181 with its last digit changed or dropped. The case value is the assertion
        // message, so a failure names its case.
        Object[][] casos = {{R.id.eCliFone1, "  "}, {R.id.eCliCNPJ, "12345678900"}, {R.id.eCliCNPJ, "11111111111"},
                {R.id.eCliCNPJ, "11222333000182"}, {R.id.eCliCNPJ, "1122233300018"}};
        for (Object[] caso : casos) {
            tela = abrirEdicao(10);
            preencher(tela, new Object[][]{caso});
            tela.findViewById(R.id.bGravarCli).performClick();
            assertEquals(String.valueOf(caso[1]), recusa, ultimoAviso());
        }

        tela = abrirEdicao(11);
        preencher(tela, new Object[][]{{R.id.eCliEndereco, "RUA C"}, {R.id.eCliNumero, "1"}, {R.id.eCliBairro, "B"}, {R.id.eCliCidade, "C"},
                {R.id.eCliUF, "MS"}, {R.id.eCliIBGE, "1"}, {R.id.eCliCEP, "79000000"}, {R.id.eCliPreco, "X"}});
        tela.findViewById(R.id.bGravarCli).performClick();
        List<Dialog> avisos = ShadowDialog.getShownDialogs();
        // The price warning is the second-to-last dialog shown, so it is read from that position.
        // Nothing reaches clientesAlterados.
        assertEquals("Preço deve ser A ou V!", shadowOf((AlertDialog) avisos.get(avisos.size() - 2)).getMessage().toString());
        assertEquals(0, lerLocal("SELECT * FROM clientesAlterados;").length());
    }

    @Test
    public void pesquisarCepPreencheOEndereco() {
        // Points the app at the test server, where the CEP table lives.
        configurar(0, 0);
        servidor("DELETE FROM ceps;", "INSERT INTO ceps VALUES ('79002000', 'RUA 14 DE JULHO', 'CENTRO', 'CAMPO GRANDE', 'MS', 5002704);");
        try {
            EdicaoCliente tela = abrirEdicao(11);
            EditText cep = tela.findViewById(R.id.eCliCEP);
            // Seven digits are refused before any query.
            cep.setText("7900200");
            tela.findViewById(R.id.bCliPesqCEP).performClick();
            assertEquals("CEP inválido!", ultimoAviso());

            cep.setText("79002-001");
            tela.findViewById(R.id.bCliPesqCEP).performClick();
            assertEquals("CEP não encontrado ou erro na consulta: CEP não encontrado", ultimoAviso());

            // Typed with a hyphen, 79002-000 still matches the stored '79002000'.
            cep.setText("79002-000");
            tela.findViewById(R.id.bCliPesqCEP).performClick();
            int[] campos = {R.id.eCliEndereco, R.id.eCliBairro, R.id.eCliCidade, R.id.eCliUF, R.id.eCliIBGE};
            String[] esperado = {"RUA 14 DE JULHO", "CENTRO", "CAMPO GRANDE", "MS", "5002704"};
            for (int i = 0; i < campos.length; i++) {
                assertEquals(esperado[i], ((EditText) tela.findViewById(campos[i])).getText().toString());
            }
        } finally {
            // The server keeps its rows across tests, so the CEP row is removed even when an
            // assertion fails.
            servidor("DELETE FROM ceps;");
        }
    }
}
