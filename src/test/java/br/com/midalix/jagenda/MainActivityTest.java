/*
 * Checks the main screen under Robolectric: that each button starts its screen and Sair finishes
 * the activity, that the offline warning appears once and is not repeated on resume, and that a
 * damaged configuration file is recorded in the local elog table under PUB-CONFIGS.
 */
package br.com.midalix.jagenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import br.com.midalix.jagenda.classes.ConfigClasse;
import br.com.midalix.jagenda.utils.pub;

import java.io.FileOutputStream;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends Apoio {

    @Test
    public void botoesAbremAsTelasESairFecha() {
        MainActivity tela = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Buttons and expected screens are paired by index.
        int[] botoes = {R.id.ConfigButton, R.id.AgendaButton, R.id.ClienteButton};
        Class<?>[] telas = {Configuracoes.class, Agenda.class, SelecaoCliente.class};
        for (int i = 0; i < botoes.length; i++) {
            tela.findViewById(botoes[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each check sees the intent
            // from its own click.
            assertEquals(telas[i].getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
        }
        tela.findViewById(R.id.SairButton).performClick();
        assertTrue(tela.isFinishing());
    }

    @Test
    public void avisaUmaVezEnquantoOServidorNaoResponde() {
        ConfigClasse c = new ConfigClasse();
        c.servlocal = SEM_SERVIDOR;
        c.servremoto = SEM_SERVIDOR;
        pub.GravarConfigs(contexto, c);
        ActivityController<MainActivity> controle = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("Sem conexão com o servidor do banco de dados!\n\nVocê poderá utilizar o aplicativo no modo offline.", ultimoAviso());
        // Pausing and resuming must not show the warning a second time, so only one dialog exists.
        controle.pause().resume();
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // Com o servidor de volta, nada é avisado.
        ShadowDialog.reset();
        // Points the configuration back at the reachable server, so a new main screen shows no
        // dialog.
        configurar(0, 0);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(0, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void falhaCapturadaVaiParaOElog() throws Exception {
        // Mode 0 is MODE_PRIVATE, which overwrites config.json with text that is not valid JSON.
        try (FileOutputStream f = contexto.openFileOutput("config.json", 0)) {
            f.write("{quebrado".getBytes());
        }
        Robolectric.buildActivity(MainActivity.class).setup();
        JSONArray log = lerLocal("SELECT * FROM elog WHERE modulo = 'PUB-CONFIGS';");
        assertEquals(1, log.length());
        // The parse failure is caught and logged with the exception's name in detalhes instead of
        // crashing the activity.
        assertTrue(log.getJSONObject(0).getString("detalhes").contains("JsonSyntaxException"));
    }
}
