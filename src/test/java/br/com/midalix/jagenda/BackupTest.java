/*
 * Robolectric tests for the backup step of AComunicacao. Opening that screen copies the local
 * database to janusagenda_bck.db in the external cache. When some app accepts ACTION_SEND of
 * application/octet-stream, the screen starts a chooser whose stream is a FileProvider URI for
 * that copy. With no such app it shows a warning and writes one elog row.
 */
package br.com.midalix.jagenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.core.content.FileProvider;

import br.com.midalix.jagenda.utils.AComunicacao;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class BackupTest extends Apoio {

    @Before
    public void banco() throws Exception {
        // Client 10 gives the copy known content to read back.
        local("INSERT INTO clientes (Cliente, Nome) VALUES (10, 'MARIA');");
        // O FileProvider guarda as raízes de cada autoridade num campo estático, e cada teste tem
        // outra pasta de cache externo.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void copiaOBancoEOfereceParaEnvio() throws Exception {
        // Registers an activity of package email.app that accepts ACTION_SEND of
        // application/octet-stream in the DEFAULT category. A handler then resolves, and the
        // chooser is started instead of the warning.
        IntentFilter envio = new IntentFilter(Intent.ACTION_SEND);
        envio.addDataType("application/octet-stream");
        envio.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(contexto.getPackageManager()).addActivityIfNotPresent(new ComponentName("email.app", "email.app.Enviar"));
        shadowOf(contexto.getPackageManager()).addIntentFilterForActivity(new ComponentName("email.app", "email.app.Enviar"), envio);

        AComunicacao tela = Robolectric.buildActivity(AComunicacao.class).setup().get();
        File copia = new File(contexto.getExternalCacheDir(), "janusagenda_bck.db");
        // Opening the copy read-only and finding MARIA shows it is a readable database holding the
        // rows written before the screen opened.
        try (SQLiteDatabase lida = SQLiteDatabase.openDatabase(copia.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = lida.rawQuery("SELECT Nome FROM clientes WHERE Cliente = 10;", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("MARIA", c.getString(0));
        }

        Intent escolha = shadowOf(tela).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, escolha.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT, and the file URI travels in that
        // inner intent's EXTRA_STREAM.
        Uri arquivo = escolha.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("br.com.midalix.jagenda.fileprovider", arquivo.getAuthority());
        // Querying the URI through the content resolver shows the provider maps it back to the
        // same file, with the same display name and the same byte length.
        try (Cursor c = contexto.getContentResolver().query(arquivo, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("janusagenda_bck.db", c.getString(c.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(copia.length(), c.getLong(c.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void semAppDeEnvioAvisa() {
        // No activity is registered for ACTION_SEND here, so setup alone must end in the warning.
        Robolectric.buildActivity(AComunicacao.class).setup();
        assertEquals("Backup - Nao achou app para envio de email.", ultimoAviso());
        assertEquals(1, lerLocal("SELECT * FROM elog WHERE modulo = 'COMUNICAR-BACKUP';").length());
    }
}
