/*
 * Main menu. It locks the screen to portrait, relaxes StrictMode's thread policy, loads the saved
 * settings and wires buttons that open settings, agenda or client selection, or close the menu. It
 * also checks the database server connection. setarConexao runs in onCreate and in every onResume,
 * so returning from settings rechecks with the new values.
 */
package br.com.midalix.jagenda;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import br.com.midalix.jagenda.utils.pub;

public class MainActivity extends AppCompatActivity {
    private Button ConfigButton, AgendaButton, ClienteButton, SairButton;
    private String db;
    /**
     * Set once the offline warning is shown and cleared when a check succeeds, so one outage warns
     * only once. On launch, onCreate and onResume both check, and this flag keeps the second call
     * silent.
     */
    private boolean avisado = false;

    @Override
    protected void onResume() {
        super.onResume();
        setarConexao();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // permitAll turns off StrictMode's thread-policy detection, so disk or network work on the
        // main thread is neither reported nor blocked.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

        // Settings must be loaded before setarConexao reads pub.config.
        pub.LerConfigs(this);
        initComponents();
        setarConexao();
    }

    private void initComponents() {
        ConfigButton = findViewById(R.id.ConfigButton);
        AgendaButton = findViewById(R.id.AgendaButton);
        ClienteButton = findViewById(R.id.ClienteButton);
        SairButton = findViewById(R.id.SairButton);

        ConfigButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent t = new Intent(MainActivity.this, Configuracoes.class);
                startActivity(t);
            }
        });

        SairButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        AgendaButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent t = new Intent(MainActivity.this, Agenda.class);
                startActivity(t);
            }
        });

        ClienteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent t = new Intent(MainActivity.this, SelecaoCliente.class);
                startActivity(t);
            }
        });
    }

    public void setarConexao() {
        if (pub.config != null) {
            // With a remote or local server set and no connection, the user is warned at most once
            // and the method returns. With neither server set, this branch is skipped and the
            // check below still runs.
            if ((!pub.config.servremoto.isEmpty() || !pub.config.servlocal.isEmpty()) && !pub.ChecarConexao(this, pub.config)) {
                if (!avisado) {
                    avisado = true;
                    pub.Aviso(this, "Sem conexão com o servidor do banco de dados!\n\nVocê poderá utilizar o aplicativo no modo offline.");
                }
                return;
            }
            // ChecarConexao is called a second time here, so a reachable server is tested twice
            // per call.
            if (pub.ChecarConexao(this, pub.config)) {
                avisado = false;
            }
        }
    }
}
