package br.com.midalix.jagenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import br.com.midalix.jagenda.classes.ConfigClasse;
import br.com.midalix.jagenda.utils.Api;
import br.com.midalix.jagenda.utils.MeuBD;
import br.com.midalix.jagenda.utils.pub;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Base dos testes: o estado estático do app zerado a cada teste, o servidor substituto
 * (stubs/servidor.sh, endereço na propriedade jagenda.servidor) e os diálogos do app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Apoio {

    static final String SERVIDOR = System.getProperty("jagenda.servidor", "http://127.0.0.1:8765");
    /** Porta fechada neste aparelho: um servidor que não responde. */
    static final String SEM_SERVIDOR = "http://127.0.0.1:1";

    Context contexto;

    @Before
    public void zerar() {
        contexto = RuntimeEnvironment.getApplication();
        pub.config = new ConfigClasse();
        pub.tiposerv = "L";
        Api.merro = "";
        MeuBD.berro = "";
        Agenda.novo = false;
        Agenda.edicao = false;
    }

    /** Aponta o app para o servidor substituto com o vendedor e a filial dados. */
    void configurar(int vendedor, int filial) {
        ConfigClasse c = new ConfigClasse();
        c.servlocal = SERVIDOR;
        c.servremoto = SERVIDOR;
        c.vendedor = vendedor;
        c.filial = filial;
        assertTrue(pub.GravarConfigs(contexto, c));
    }

    /** Executa no servidor substituto. */
    static void servidor(String... comandos) {
        for (String sql : comandos) assertTrue(Api.merro, Api.APIExec(sql));
    }

    /** Esvazia as tabelas do servidor substituto. */
    void limparServidor() {
        for (String t : new String[]{"clientes", "agenda", "vendedores", "produtos", "filiais", "pets", "agendacfg", "ceps"}) {
            servidor("DELETE FROM " + t + ";");
        }
    }

    void local(String... comandos) {
        for (String sql : comandos) assertTrue(MeuBD.berro, new MeuBD(contexto).Executar(sql));
    }

    JSONArray lerLocal(String sql) {
        return new MeuBD(contexto).lerSQL(sql);
    }

    static AlertDialog ultimoDialogo() {
        ShadowLooper.idleMainLooper();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("nenhum diálogo", d);
        return d;
    }

    /** Mensagem do último aviso do app. */
    static String ultimoAviso() {
        return shadowOf(ultimoDialogo()).getMessage().toString();
    }

    static void responder(boolean sim) {
        ultimoDialogo().getButton(sim ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A lista do último diálogo de seleção (pub.Selecao*). */
    static ListView listaDoDialogo(int idLista) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d.findViewById(idLista);
    }

    static void clicarItem(ListView lista, int posicao) {
        shadowOf(lista).populateItems();
        View item = lista.getAdapter().getView(posicao, null, lista);
        lista.performItemClick(item, posicao, lista.getAdapter().getItemId(posicao));
        ShadowLooper.idleMainLooper();
    }

    static void contarItens(ListView lista, int esperados) {
        assertEquals(esperados, lista.getAdapter() == null ? 0 : lista.getAdapter().getCount());
    }
}
