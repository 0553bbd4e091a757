/*
 * Activity that, once created, copies the app's database file into the external cache directory
 * and offers the copy through a share chooser aimed at email. The copy is exposed as a content URI
 * from FileProvider with read permission granted, so the receiving app can open a file private to
 * this app. Each failure is passed to pub calls, and the flow then ends without sharing.
 */
package br.com.midalix.jagenda.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AComunicacao extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Backup();
    }

    private void Backup() {
        try
        {
            // Resolved by name through getDatabasePath; if the file is missing, opening it below
            // throws and the inner catch handles it.
            final File banco = new File(getDatabasePath("janusagenda.db").getPath());

            final File backup = new File(getExternalCacheDir(), "janusagenda_bck.db");

            try (InputStream in = new FileInputStream(banco);
                 OutputStream out = new FileOutputStream(backup))
            {
                byte[] buf = new byte[1024]; // Buffer temporário para leitura/escrita

                int len; // Variável para controlar quantos bytes foram lidos
                // read returns -1 at end of file, which ends the loop; each pass writes only the
                // len bytes actually read.
                while ((len = in.read(buf)) > 0)
                    out.write(buf, 0, len); // Escrever os bytes lidos no arquivo de destino
            }
            catch (IOException e) {
                pub.LogarErro(getApplicationContext(), "COMUNICAR-BACKUP", e.getMessage(), e.toString());
                pub.Aviso(this, "Backup - " + e.getMessage());
                // Returns so that no share is attempted with a partial or missing copy.
                return;
            }

            Uri arquivo = FileProvider.getUriForFile(
                    this,
                    "br.com.midalix.jagenda.fileprovider",
                    backup
            );

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("application/octet-stream");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ "suporte@exemplo.example" });
            intent.putExtra(Intent.EXTRA_SUBJECT, "Backup do banco de dados");
            intent.putExtra(Intent.EXTRA_TEXT, "Segue em anexo o arquivo do banco.");
            intent.putExtra(Intent.EXTRA_STREAM, arquivo);
            // Grants the app chosen from the chooser read access to the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Checks that some installed app handles ACTION_SEND before opening the chooser,
            // because startActivity throws when nothing can handle the intent.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(Intent.createChooser(intent, "Enviar email com banco"));
            }
            else {
                pub.LogarErro(getApplicationContext(), "COMUNICAR-BACKUP", "Nao achou app para envio de email", "");
                pub.Aviso(this, "Backup - Nao achou app para envio de email.");
            }
        }
        catch (Exception e) {
            pub.LogarErro(getApplicationContext(), "COMUNICAR-BACKUP", e.getMessage(), e.toString());
            pub.Aviso(this, "Backup - " +e.getMessage());
        }
    }
}
