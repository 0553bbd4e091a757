/*
 * Lists client records from the local database and lets the user filter them or open the client
 * editor. onCreate inflates the layout and wires the views, and the list is loaded at the end of
 * initComponents and again on every onResume, so returning from EdicaoCliente shows fresh data.
 * The locate button reruns the query with the current filter text, the include button opens the
 * editor for a new client, and tapping a row opens it for that row's id. Each load builds a new
 * adapter of JSONObject rows and replaces the list's adapter.
 */
package br.com.midalix.jagenda;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import br.com.midalix.jagenda.utils.MeuBD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Interface de pesquisas e filtragens de Clientes para transitoriedade as telas de critérios relacionados.
* Também disponibiliza inclusão de Clientes.
*
*
*/
public class SelecaoCliente extends AppCompatActivity {

        private ListView lClientes;
        private EditText eFiltro;
        private TextView tVoltar;
        private Button bLoc,bInc;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.lselcliente);
                this.initComponents();
        }

        @Override
        protected void onResume() {
                super.onResume();
                // Reloading here picks up edits made in EdicaoCliente; on first start it runs
                // right after the load done by initComponents, so the query runs twice.
                this.carregarClientes();
        }

        private void initComponents() {
                this.tVoltar = findViewById(R.id.tSelCVoltar);
                this.eFiltro = findViewById(R.id.eFiltroCliente);
                this.bLoc = findViewById(R.id.bLocCliente);
                this.bInc = findViewById(R.id.bIncCliente);
                this.lClientes = findViewById(R.id.lClientes);

                tVoltar.setOnClickListener(v -> finish());

                bLoc.setOnClickListener(v -> carregarClientes());

                bInc.setOnClickListener(v -> {
                        Intent intent = new Intent(SelecaoCliente.this, EdicaoCliente.class);
                        // -1 is sent in place of a real id; listed rows always have Cliente > 1,
                        // so it never matches a shown client.
                        intent.putExtra("ID_CLIENTE", -1);
                        startActivity(intent);
                });

                lClientes.setOnItemClickListener((parent, view, position, id) -> {
                        // The cast holds because the adapter built in carregarClientes stores one
                        // JSONObject per row.
                        JSONObject clienteSelecionado = (JSONObject) parent.getItemAtPosition(position);
                        try {
                                // getInt throws if "Cliente" is missing or not numeric; the catch
                                // then prints the trace and no screen opens.
                                int clienteID = clienteSelecionado.getInt("Cliente");

                                Intent intent = new Intent(SelecaoCliente.this, EdicaoCliente.class);
                                intent.putExtra("ID_CLIENTE", clienteID);
                                startActivity(intent);
                        } catch (Exception e) {e.printStackTrace();}

                });

                carregarClientes();
        }

        private void carregarClientes() {
                MeuBD bd = new MeuBD(this);
                // Aspas simples duplicadas para não quebrar o literal SQL
                String filtro = eFiltro.getText().toString().replace("'", "''");
                // Cliente > 1 hides ids 0 and 1 in both queries. The filter is a substring match
                // on four columns, so typing 12 matches client 312 and any phone or document
                // containing 12.
                String   SQLGeral = "SELECT * FROM clientes WHERE Cliente > 1",
                         SQLFiltro = "SELECT * FROM clientes WHERE Cliente > 1 AND (Cliente LIKE '%"+filtro+"%' OR Nome LIKE '%"+filtro+"%' OR CPFCNPJ LIKE '%"+filtro+"%' OR Telefone1 LIKE '%"+filtro+"%')";
                String SQLUsado;

                // The choice tests the raw text, not the escaped one, and does not trim it: a
                // single space is non-empty and filters on " ".
                if(!eFiltro.getText().toString().isEmpty())
                        SQLUsado = SQLFiltro + ";";
                else SQLUsado = SQLGeral + ";";

                JSONArray clientes = bd.lerSQL(SQLUsado);
                List<JSONObject> listaClientes = new ArrayList<>();

                // A row that cannot be read as an object is skipped after printing its trace, so
                // the list may be shorter than the result.
                for (int i = 0; i < clientes.length(); i++) {
                        try {
                                JSONObject cliente = clientes.getJSONObject(i);
                                listaClientes.add(cliente);
                        } catch (Exception e) {e.printStackTrace();}
                }

                ArrayAdapter<JSONObject> adaptador = new ArrayAdapter<JSONObject>(SelecaoCliente.this, R.layout.lclienterow, listaClientes) {
                        @NonNull
                        @Override
                        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                                // A recycled row view is reused as is; only a null one is
                                // inflated.
                                if (convertView == null)
                                        convertView = LayoutInflater.from(getContext()).inflate(R.layout.lclienterow, parent, false);

                                JSONObject clienteAtual = getItem(position);
                                TextView eccliente = convertView.findViewById(R.id.eccliente),
                                         ecnome = convertView.findViewById(R.id.ecnome),
                                         eccnpj = convertView.findViewById(R.id.eccnpj),
                                         ecfantasia = convertView.findViewById(R.id.ecfantasia);
                                try {
                                        if (clienteAtual != null) {
                                                // optString fills a missing column with the default,
                                                // so an absent id shows "0" and absent text fields
                                                // show blank.
                                                eccliente.setText(clienteAtual.optString("Cliente", "0"));
                                                ecnome.setText(clienteAtual.optString("Nome", ""));
                                                eccnpj.setText(clienteAtual.optString("CPFCNPJ", ""));
                                                ecfantasia.setText(clienteAtual.optString("Fantasia", ""));
                                                return convertView;
                                        }
                                } catch (Exception e) {e.printStackTrace();}
                                // Reached only when the item is null or a setText call throws,
                                // returning the row without updated text.
                                return convertView;
                        }
                };

                lClientes.setAdapter(adaptador);
        }

}
