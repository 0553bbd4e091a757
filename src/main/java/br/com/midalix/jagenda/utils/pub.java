/*
 * Keeps the app's shared session state in static fields and provides static helpers that screens
 * call. The helpers handle a JSON settings file, error logging, simple dialogs, a server check,
 * XML parsing, loading one seller's setup, and searchable picker dialogs. Settings move from
 * config.json through Gson into the static config field, and GravarConfigs writes that same field
 * back, so ChecarConexao can swap it and later restore it. Each helper catches its own failures,
 * stores the message in gerro and passes it to LogarErro. Callers therefore see a false, null or
 * silent return instead of an exception. Picker dialogs run one search before showing and later
 * hand the chosen JSON row to a callback, because the dialog does not block.
 */
package br.com.midalix.jagenda.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.com.midalix.jagenda.R;
import br.com.midalix.jagenda.classes.ConfigClasse;
import br.com.midalix.jagenda.classes.ELogClasse;
import br.com.midalix.jagenda.classes.EmpresaClasse;
import br.com.midalix.jagenda.classes.Filtro;
import br.com.midalix.jagenda.classes.PagamentoClasse;
import br.com.midalix.jagenda.classes.ParcelaClasse;
import br.com.midalix.jagenda.classes.UAltRow;
import br.com.midalix.jagenda.classes.VendaItemClasse;
import br.com.midalix.jagenda.classes.visIntento;
import br.com.midalix.jagenda.escpos.connection.bluetooth.BluetoothConnection;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public final class pub {

    /**
     * Current settings, replaced as a whole by LerConfigs, by GravarConfigs when it is given a new
     * object, and by ChecarConexao; it starts as a default ConfigClasse so it is not null before
     * the file is read.
     */
    public static ConfigClasse config = new ConfigClasse();
    public static BluetoothConnection selectedDevice;
    /**
     * Message of the most recent exception caught by these helpers; each catch overwrites it, so
     * it reflects only the last failure, and an exception without a message stores null.
     */
    public static String gerro = "";
    /**
     * Set by ChecarConexao to L before the first query attempt and to R before the second; it
     * stays R when both attempts fail.
     */
    public static String tiposerv = "L";
    public static String pdfbase64 = "";
    public static String acesso = "";
    public static long cliente = 0;
    public static EmpresaClasse emp;
    public static long produto = 0;
    public static double disponivel = 0;
    public static double precosel = 0;
    public static double precoatac = 0;
    public static double precovare = 0;
    public static double prodfator = 1;
    public static String produnid = "";
    public static long carteira = 0;
    public static String scarteira = "";
    public static String cartsigla = "";
    public static long pedido = 0;
    public static double vlrpedido = 0;
    public static double vlrparcelar = 0;
    public static String txtparcelas = "";
    public static int parcalt = 0;
    public static String spagto = "";
    public static int forcarno = 0;
    public static int ultnota = 0;
    public static Filtro filtrosel;
    public static double vlrreceber = 0;
    public static double vlrrecebido = 0;
    public static long carteirarecebida = 0;
    public static String intTitulo = "";
    public static long visSelecao = 0;
    public static ArrayList<VendaItemClasse> litems;
    public static ArrayList<ParcelaClasse> lparcs;
    public static ArrayList<PagamentoClasse> lpgtos;
    public static ArrayList<UAltRow> lualt;
    public static ArrayList<visIntento> intLista;
    /**
     * Row of the appvendas table for the seller loaded by LerCfgVendedor, or null when no seller
     * is given or the load fails.
     */
    public static JSONObject cfsvend;
    /**
     * Interface funcional para callback de diálogo sim/não.
     * Utilizada como retorno da seleção do usuário em diálogos de confirmação.
     */
    public interface SimNaoCallback {
        /**
         * Chamado quando o usuário responde ao diálogo.
         * @param result true se "Sim", false se "Não"
         */
        void onResult(boolean result);
    }

    /**
     * Receives the JSON row tapped in SelecaoVendedor; it is not called when the dialog is closed
     * through the back text.
     */
    public interface VendedorCallback {
        void onResult(JSONObject vendedor);
    }

    /**
     * Receives the row of the filiais table tapped in SelecaoFilial.
     */
    public interface FilialCallback {
        void onResult(JSONObject filial);
    }

    /**
     * Receives the local clientes row tapped in SelecaoCliente.
     */
    public interface ClienteCallback {
        void onResult(JSONObject cliente);
    }

    /**
     * Receives the local produtos row tapped in SelecaoProduto, with every column of that row.
     */
    public interface ProdutoCallback {
        void onResult(JSONObject produto);
    }

    /**
     * Receives the pet row chosen in SelecaoPet; despite the parameter name, the object is a row
     * of the pets table.
     */
    public interface PetCallback {
        void onResult(JSONObject cliente);
    }

    /**
     * Stores one error entry with id 0, stamped with the current time in yyyy-MM-dd HH:mm:ss form.
     * A failure while storing is kept only in gerro and is not logged again, so the many catch
     * blocks that call this cannot loop back into it.
     */
    public static void LogarErro(Context context, String modulo, String mensagem, String detalhes) {
        try {
            ELogClasse log = new ELogClasse();
            log.id = 0;
            log.hora = Funcoes.FormataData(new Date(), "yyyy-MM-dd HH:mm:ss");
            log.modulo = modulo;
            log.mensagem = mensagem;
            log.detalhes = detalhes;
            log.incluir(context);
        } catch (Exception e) {
            gerro = e.getMessage();
        }
    }

    /**
     * Loads config.json from the app's private files into config and returns true on success. When
     * the file does not exist yet, a default ConfigClasse is installed and written out, so the
     * first run creates the file. Any read or parse error leaves config unchanged, logs under
     * PUB-CONFIGS and returns false.
     */
    public static boolean LerConfigs(Context context) {
        try {
            File file = new File(context.getFilesDir(), "config.json");
            if (!file.exists()) {
                pub.config = new ConfigClasse();
                GravarConfigs(context);
                return true;
            }

            InputStream is = context.openFileInput("config.json");
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(isr);
            String line;
            StringBuilder stringBuilder = new StringBuilder();
            // Lines are joined without their line breaks; JSON ignores whitespace between tokens,
            // so the parsed result is the same.
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
            is.close();
            pub.config = new Gson().fromJson(stringBuilder.toString(), ConfigClasse.class);
            return true;
        } catch (Exception e) {
            gerro = e.getMessage();
            LogarErro(context, "PUB-CONFIGS", gerro, e.toString());
            return false;
        }
    }

    /**
     * Writes the current config as it is, without replacing the object.
     */
    public static boolean GravarConfigs(Context context) {
        return GravarConfigs(context, null);
    }

    /**
     * Serialises config to config.json with Gson, replacing the file's contents because
     * MODE_PRIVATE does not append. A non-null conf first becomes the new config, so memory and
     * disk match; null keeps the present object. Returns false and logs under PUB-GRV-CONFIGS on a
     * write error, and in that case a non-null conf is still installed in memory.
     */
    public static boolean GravarConfigs(Context context, ConfigClasse conf) {
        try {
            Gson gson = new Gson();
            if(conf!=null) pub.config = conf;
            String jsonString = gson.toJson(pub.config);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput("config.json", Context.MODE_PRIVATE));
            outputStreamWriter.write(jsonString);
            outputStreamWriter.flush();
            outputStreamWriter.close();
            return true;
        } catch (Exception e) {
            gerro = e.getMessage();
            LogarErro(context, "PUB-GRV-CONFIGS", gerro, e.toString());
            return false;
        }
    }

    /**
     * Shows a one-button warning with the given text and returns at once; show does not block, so
     * code after the call runs while the dialog is still on screen.
     */
    public static void Aviso(Context context, String mensagem) {
        try {
            AlertDialog.Builder alerta = new AlertDialog.Builder(context);
            alerta.setTitle("A V I S O ! !");
            alerta.setMessage(mensagem);
            alerta.setPositiveButton("O K", (dialog, id) -> dialog.dismiss());
            alerta.show();
        } catch (Exception e) {
            gerro = e.getMessage();
            LogarErro(context, "PUB-AVISO", gerro, e.toString());
        }
    }

    /**
     * Exibe um diálogo com a pergunta e os botões "Sim" e "Não".
     * Informa a resposta do usuário ao callback passado por parâmetro.
     * 
     * @param context Contexto da aplicação para exibir o diálogo
     * @param mensagem Texto da pergunta a ser exibida ao usuário
     * @param callback Recebe true quando o usuário clicar em "Sim" e false em "Não"
     */
    public static void SimNao(Context context, String mensagem, SimNaoCallback callback) {
        try {
            AlertDialog.Builder alerta = new AlertDialog.Builder(context);
            alerta.setTitle("Confirmação");
            alerta.setMessage(mensagem);

            alerta.setPositiveButton("Sim", (dialog, id) -> {
                dialog.dismiss();
                if (callback != null) callback.onResult(true);
            });

            alerta.setNegativeButton("Não", (dialog, id) -> {
                dialog.dismiss();
                if (callback != null) callback.onResult(false);
            });
            // Disabling cancel stops back presses and outside taps from closing the dialog, so it
            // ends only through a button, and each button reports true or false to a non-null
            // callback.
            alerta.setCancelable(false);
            alerta.create().show();
        } catch (Exception e) {
            gerro = e.getMessage();
            LogarErro(context, "PUB-SIMNAO", gerro, e.toString());
        }
    }

    /**
     * Saves novconf as the active settings, then checks that the server answers a SELECT now()
     * query. The first try uses tiposerv L and the extra 5000 argument, and the second uses
     * tiposerv R and the plain call. A reply counts as good only when it is non-empty and
     * Api.merro is empty. If both tries fail, the settings held before the call are written back
     * and false is returned.
     */
    public static boolean ChecarConexao(Context context, ConfigClasse novconf) {
        try {
            // Keeps a reference to the previous settings object. GravarConfigs assigns novconf to
            // config rather than changing this object, so c still holds the old values for the
            // restore below; when novconf is null nothing is swapped and the restore rewrites the
            // same object.
            ConfigClasse c = config;
            GravarConfigs(context, novconf);
            tiposerv = "L";
            String jvers = Api.APILer("SELECT now();", 5000);
            if(jvers.isEmpty() || !Api.merro.isEmpty()) {
                tiposerv = "R";
                jvers = Api.APILer("SELECT now();");
                if(jvers.isEmpty() || !Api.merro.isEmpty()) {
                    GravarConfigs(context, c);
                    return false;
                }
                return true;
            }
            return true;
        } catch (Exception e) {
            LogarErro(context, "CONEXAO", e.getMessage(), e.toString());
            return false;
        }
    }

    /**
     * Parses an XML string into a DOM Document with default factory settings and normalises it,
     * which merges adjacent text nodes so each element's text is a single node. On a parse error
     * the user sees the message in a warning and null is returned, so callers must check for null.
     */
    public static Document MontarXML(Context context, String xml) {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource(new StringReader(xml));
            Document doc = db.parse(is);
            doc.getDocumentElement().normalize();
            return doc;
        } catch (Exception e) {
            Aviso(context, "Montar XML: " + e.getMessage());
            return null;
        }
    }

    public static void LerCfgVendedor(Context context, int vendedor) {
        try {
            // Cleared first, so a zero seller, a failed query or a missing row all leave cfsvend
            // null instead of holding the previous seller's data.
            cfsvend = null;
            if (vendedor == 0) return;
            // The seller number is an int, so it enters the SQL as plain digits; seller 12 gives
            // SELECT * FROM appvendas WHERE Vendedor = 12;.
            String sql = "SELECT * FROM appvendas WHERE Vendedor = " + vendedor + ";";
            String svend = Api.APILer(sql);
            // An empty reply is treated as an error, with Api.merro as its reason; the same text
            // is both logged and shown to the user together with the seller number.
            if(svend.isEmpty()) {
                LogarErro(context, "CONFIG-LEVEND", Api.merro, "Vendedor: "+vendedor);
                Aviso(context, "CONFIG-LEVEND: "+Api.merro+" ("+vendedor+")");
                return;
            }
            JSONArray jvend = new JSONArray(svend);
            if(jvend.length()<1) {
                LogarErro(context, "CONFIG-LEVEND", "Vendedor não localizado", "Vendedor: "+vendedor);
                Aviso(context, "CONFIG-LEVEND: Vendedor não localizado ("+vendedor+")");
                return;
            }
            // Only the first returned row is kept when several match.
            cfsvend = jvend.getJSONObject(0);
        } catch (Exception e) {
            LogarErro(context, "CONFIG-LEVEND", e.getMessage(), e.toString());
            Aviso(context, "Config-LeVend: " + e.getMessage());
        }
    }

    /**
     * Opens a searchable list of sellers fetched through Api from the vendedores table and hands
     * the tapped row to callback. Each search click rebuilds the list from a new query. The method
     * returns right away, and the choice arrives later through callback.
     */
    public static void SelecaoVendedor(Context context, VendedorCallback callback) {
        try {
            android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.lselvendedor, null);
            dialogBuilder.setView(dialogView);

            // The dialog object is created before the listeners are set, so the back text and the
            // item click can both dismiss it.
            android.app.AlertDialog alertDialog = dialogBuilder.create();

            TextView tvVoltar = dialogView.findViewById(R.id.tSelVendedorVoltar);
            EditText eFiltroVendedor = dialogView.findViewById(R.id.eFiltroVendedor);
            Button bLocVendedor = dialogView.findViewById(R.id.bLocVendedor);
            ListView lvVendedores = dialogView.findViewById(R.id.lVendedores);

            // Voltar (fecha o diálogo sem selecionar)
            tvVoltar.setOnClickListener(v -> alertDialog.dismiss());

            bLocVendedor.setOnClickListener(v -> {
                // Backslashes and single quotes are doubled before the text goes inside the LIKE
                // patterns; typing O'Brien yields WHERE Vendedor LIKE '%O''Brien%' OR Nome LIKE
                // '%O''Brien%'.
                String filtro = eFiltroVendedor.getText().toString().replace("\\", "\\\\").replace("'", "''");

                String consulta = "SELECT * FROM vendedores";
                if (!filtro.isEmpty()) {
                    consulta += " WHERE Vendedor LIKE '%" + filtro + "%' OR Nome LIKE '%" + filtro + "%'";
                }
                consulta += ";";
                JSONArray vendedores;
                try {
                    String svends = Api.APILer(consulta);
                    // An empty reply with Api.merro equal to VAZIO is shown as no records found,
                    // and anything else as an error. Either way the handler returns without
                    // setting a new adapter, so the list still shows the previous search's rows.
                    if(svends.isEmpty()) {
                        if(Api.merro.equals("VAZIO"))Aviso(context, "Nenhum registro encontrado!");
                        else Aviso(context, "Erro ao buscar vendedores!\n\n"+Api.merro);
                        return;
                    }
                    vendedores = new JSONArray(svends);
                } catch (JSONException e) {
                    Aviso(context, "Erro ao processar dados de vendedores!\n\n"+e.getMessage());
                    return;
                }

                List<JSONObject> listaVendedores = new ArrayList<>();
                // Entries that cannot be read as JSON objects are skipped and only printed, so the
                // list can be shorter than the reply array.
                for (int i = 0; i < vendedores.length(); i++) {
                    try {
                        JSONObject vendedor = vendedores.getJSONObject(i);
                        listaVendedores.add(vendedor);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                ArrayAdapter<JSONObject> adapter = new ArrayAdapter<JSONObject>(context, R.layout.lselvendedor_item, listaVendedores) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // The ListView reuses row views; a null convertView means no recycled row
                        // exists, so a new one is inflated from lselvendedor_item.
                        if (convertView == null) {
                            convertView = LayoutInflater.from(getContext()).inflate(R.layout.lselvendedor_item, parent, false);
                        }

                        JSONObject item = getItem(position);

                        TextView tItemIdVendedor = convertView.findViewById(R.id.tItemIdVendedor);
                        TextView tItemNomeVendedor = convertView.findViewById(R.id.tItemNomeVendedor);

                        // getString throws when Vendedor or Nome is missing; the exception is only
                        // printed and the row is still returned.
                        try {
                            tItemIdVendedor.setText(item.getString("Vendedor"));
                            tItemNomeVendedor.setText(item.getString("Nome"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return convertView;
                    }
                };

                lvVendedores.setAdapter(adapter);
            });

            lvVendedores.setOnItemClickListener((parent, view, position, id) -> {
                // getItemAtPosition returns the JSONObject held by the adapter, so the callback
                // receives the full row with every column of the table.
                JSONObject vendedorSelecionado = (JSONObject) parent.getItemAtPosition(position);

                if(callback != null) callback.onResult(vendedorSelecionado);
                alertDialog.dismiss();
            });

            // performClick calls the search handler directly on this thread, so the Api query
            // finishes and the list is filled before the dialog appears, starting with the
            // unfiltered list.
            bLocVendedor.performClick();
            alertDialog.show();
        } catch (Exception e) {
            gerro = e.getMessage();
            LogarErro(context, "PUB-SEL-VENDEDOR", gerro, e.toString());
        }
    }

    /**
     * Works like SelecaoVendedor over the filiais table: the filter is matched against Filial,
     * RazaoSocial and CNPJ, and all three are shown on each row.
     */
    public static void SelecaoFilial(Context context, FilialCallback callback) {
        try {
            android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.lselfilial, null);
            dialogBuilder.setView(dialogView);

            android.app.AlertDialog alertDialog = dialogBuilder.create();

            TextView tvVoltar = dialogView.findViewById(R.id.tSelFilialVoltar);
            EditText eFiltroFilial = dialogView.findViewById(R.id.eFiltroFilial);
            Button bLocFilial = dialogView.findViewById(R.id.bLocFilial);
            ListView lvFiliais = dialogView.findViewById(R.id.lFiliais);

            // Voltar (fecha o diálogo sem selecionar)
            tvVoltar.setOnClickListener(v -> alertDialog.dismiss());

            bLocFilial.setOnClickListener(v -> {
                // Uses the same escaping as the seller search: a typed 12\3 becomes 12\\3 and a
                // quote is doubled before the text enters the three LIKE clauses.
                String filtro = eFiltroFilial.getText().toString().replace("\\", "\\\\").replace("'", "''");

                String consulta = "SELECT * FROM filiais";
                if (!filtro.isEmpty()) {
                    consulta += " WHERE Filial LIKE '%" + filtro + "%' OR RazaoSocial LIKE '%" + filtro + "%' OR CNPJ LIKE '%" + filtro + "%'";
                }
                consulta += ";";
                JSONArray filiais;
                try {
                    String sfiliais = Api.APILer(consulta);
                    // VAZIO marks an empty result rather than a failure; on either path the
                    // previous list stays on screen.
                    if (sfiliais.isEmpty()) {
                        if(Api.merro.equals("VAZIO"))Aviso(context, "Nenhum registro encontrado!");
                        else Aviso(context, "Erro ao buscar filiais!\n\n" + Api.merro);
                        return;
                    }
                    filiais = new JSONArray(sfiliais);
                } catch (JSONException e) {
                    Aviso(context, "Erro ao processar dados de filiais!\n\n" + e.getMessage());
                    return;
                }

                List<JSONObject> listaFiliais = new ArrayList<>();
                for (int i = 0; i < filiais.length(); i++) {
                    try {
                        JSONObject filial = filiais.getJSONObject(i);
                        listaFiliais.add(filial);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                ArrayAdapter<JSONObject> adapter = new ArrayAdapter<JSONObject>(context, R.layout.lselfilial_item, listaFiliais) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        if (convertView == null) {
                            convertView = LayoutInflater.from(getContext()).inflate(R.layout.lselfilial_item, parent, false);
                        }

                        JSONObject item = getItem(position);

                        TextView tItemIdFilial = convertView.findViewById(R.id.tItemIdFilial);
                        TextView tItemRazaoFilial = convertView.findViewById(R.id.tItemRazaoFilial);
                        TextView tItemCNPJFilial = convertView.findViewById(R.id.tItemCNPJFilial);

                        try {
                            // The fields are set in order, so a row missing CNPJ throws after the
                            // id and company name are already filled in.
                            tItemIdFilial.setText(item.getString("Filial"));
                            tItemRazaoFilial.setText(item.getString("RazaoSocial"));
                            tItemCNPJFilial.setText(item.getString("CNPJ"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return convertView;
                    }
                };

                lvFiliais.setAdapter(adapter);
            });

            lvFiliais.setOnItemClickListener((parent, view, position, id) -> {
                JSONObject filialSelecionada = (JSONObject) parent.getItemAtPosition(position);

                if (callback != null) callback.onResult(filialSelecionada);
                alertDialog.dismiss();
            });

            // The first search runs synchronously before show, as in the seller picker.
            bLocFilial.performClick();
            alertDialog.show();
        } catch (Exception e) {
            gerro = e.getMessage();
            LogarErro(context, "PUB-SEL-FILIAL", gerro, e.toString());
        }
    }

    /**
     * Searches the local clientes table through MeuBD instead of Api, returning at most 100 rows
     * in name order, and passes the tapped row to callback. Customers numbered 0 or 1 are never
     * listed, and the include button is hidden, so only existing customers can be picked.
     */
    public static void SelecaoCliente(Context context, ClienteCallback callback) {
        try {
            android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.lselcliente, null);
            dialogBuilder.setView(dialogView);

            android.app.AlertDialog alertDialog = dialogBuilder.create();

            TextView tvVoltar = dialogView.findViewById(R.id.tSelCVoltar);
            EditText eFiltroCliente = dialogView.findViewById(R.id.eFiltroCliente);
            Button bLocCliente = dialogView.findViewById(R.id.bLocCliente);
            ListView lvClientes = dialogView.findViewById(R.id.lClientes);
            Button bIncCliente = dialogView.findViewById(R.id.bIncCliente);
            bIncCliente.setVisibility(View.GONE);

            tvVoltar.setOnClickListener(v -> alertDialog.dismiss());

            bLocCliente.setOnClickListener(v -> {
                // A new MeuBD is created on each search click.
                MeuBD mbd = new MeuBD(context);
                // Only single quotes are doubled here; the Api searches also double backslashes.
                String filtro = eFiltroCliente.getText().toString().replace("'", "''");

                // Cliente > 1 always applies, and a filter is appended with AND inside
                // parentheses, so the OR terms cannot widen the result past it; a filter of 55
                // gives WHERE Cliente > 1 AND (Cliente LIKE '%55%' OR Nome LIKE '%55%' OR CPFCNPJ
                // LIKE '%55%' OR Telefone1 LIKE '%55%').
                String cons = "SELECT * FROM clientes WHERE Cliente > 1";
                if (!filtro.isEmpty()) {
                    cons += " AND (Cliente LIKE '%" + filtro + "%' OR Nome LIKE '%" + filtro + "%' OR CPFCNPJ LIKE '%" + filtro + "%' OR Telefone1 LIKE '%" + filtro + "%')";
                }
                cons += " ORDER BY Nome ASC LIMIT 100;";

                // When no rows come back, a new adapter is still set on an empty list, so the list
                // clears instead of keeping the previous results as the Api pickers do.
                JSONArray clientes = mbd.lerSQL(cons);
                List<JSONObject> listaClientes = new ArrayList<>();
                for (int i = 0; i < clientes.length(); i++) {
                    try {
                        JSONObject cliente = clientes.getJSONObject(i);
                        listaClientes.add(cliente);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                ArrayAdapter<JSONObject> adapter = new ArrayAdapter<JSONObject>(context, R.layout.lclienterow, listaClientes) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        if (convertView == null) {
                            convertView = LayoutInflater.from(getContext()).inflate(R.layout.lclienterow, parent, false);
                        }

                        JSONObject item = getItem(position);

                        TextView eccliente = convertView.findViewById(R.id.eccliente);
                        TextView ecnome = convertView.findViewById(R.id.ecnome);
                        TextView eccnpj = convertView.findViewById(R.id.eccnpj);
                        TextView ecfantasia = convertView.findViewById(R.id.ecfantasia);

                        // optString supplies defaults, so a missing column shows 0 for the id and
                        // blank for the texts instead of throwing.
                        try {
                            eccliente.setText(item.optString("Cliente", "0"));
                            ecnome.setText(item.optString("Nome", ""));
                            eccnpj.setText(item.optString("CPFCNPJ", ""));
                            ecfantasia.setText(item.optString("Fantasia", ""));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return convertView;
                    }
                };

                lvClientes.setAdapter(adapter);
            });

            lvClientes.setOnItemClickListener((parent, view, position, id) -> {
                JSONObject clienteSelecionado = (JSONObject) parent.getItemAtPosition(position);

                if (callback != null) callback.onResult(clienteSelecionado);
                alertDialog.dismiss();
            });

            // Loads the first 100 customers from the local table before the dialog is shown.
            bLocCliente.performClick();
            alertDialog.show();
        } catch (Exception e) {
            gerro = e.getMessage();
            LogarErro(context, "PUB-SEL-CLIENTE", gerro, e.toString());
        }
    }

    /**
     * Same pattern over the local produtos table: the filter is matched against code, short
     * description and alternative code, and results are ordered by short description and capped at
     * 100 rows.
     */
    public static void SelecaoProduto(Context context, ProdutoCallback callback) {
        try {
            android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.lselproduto, null);
            dialogBuilder.setView(dialogView);

            android.app.AlertDialog alertDialog = dialogBuilder.create();

            TextView tvVoltar = dialogView.findViewById(R.id.tSelPVoltar);
            EditText ePFiltro = dialogView.findViewById(R.id.eProFiltro);
            Button bLocProduto = dialogView.findViewById(R.id.bProFiltrar);
            ListView lvProdutos = dialogView.findViewById(R.id.lProLista);

            tvVoltar.setOnClickListener(v -> alertDialog.dismiss());

            bLocProduto.setOnClickListener(v -> {
                MeuBD mbd = new MeuBD(context);
                String filtro = ePFiltro.getText().toString().replace("'", "''");

                String cons = "SELECT * FROM produtos";
                if (!filtro.isEmpty()) {
                    // Without a filter the query is SELECT * FROM produtos ORDER BY DescricaoCurta
                    // ASC LIMIT 100;, so only the first 100 products in alphabetical order can be
                    // picked until the user filters.
                    cons += " WHERE CodProduto LIKE '%" + filtro + "%' OR DescricaoCurta LIKE '%" + filtro + "%' OR CodAlternativo LIKE '%" + filtro + "%'";
                }
                cons += " ORDER BY DescricaoCurta ASC LIMIT 100;";

                JSONArray produtos = mbd.lerSQL(cons);
                List<JSONObject> listaProdutos = new ArrayList<>();
                for (int i = 0; i < produtos.length(); i++) {
                    try {
                        JSONObject produto = produtos.getJSONObject(i);
                        listaProdutos.add(produto);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                ArrayAdapter<JSONObject> adapter = new ArrayAdapter<JSONObject>(context, R.layout.lprodutorow, listaProdutos) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        if (convertView == null) {
                            convertView = LayoutInflater.from(getContext()).inflate(R.layout.lprodutorow, parent, false);
                        }

                        JSONObject item = getItem(position);

                        TextView epcodigo = convertView.findViewById(R.id.epcodigo);
                        TextView epdescricao = convertView.findViewById(R.id.epdescricao);
                        TextView epestoque = convertView.findViewById(R.id.epestoque);
                        TextView epvarejo = convertView.findViewById(R.id.epvarejo);
                        TextView epatacado = convertView.findViewById(R.id.epatacado);
                        TextView epmarca = convertView.findViewById(R.id.epmarca);

                        try {
                            // Stock and both prices fall back to 0 when their column is missing;
                            // retail and wholesale prices pass through Funcoes.Formata with the
                            // 0.00 pattern.
                            epcodigo.setText(item.optString("CodProduto", "0"));
                            epdescricao.setText(item.optString("DescricaoCurta", ""));
                            epestoque.setText(item.optString("Estoque", "0"));
                            epvarejo.setText(Funcoes.Formata(item.optDouble("PrecoBaseVenda", 0), "0.00"));
                            epatacado.setText(Funcoes.Formata(item.optDouble("PrecoAtacado", 0), "0.00"));
                            epmarca.setText(item.optString("Marca", ""));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return convertView;
                    }
                };

                lvProdutos.setAdapter(adapter);
            });

            lvProdutos.setOnItemClickListener((parent, view, position, id) -> {
                JSONObject produtoSelecionado = (JSONObject) parent.getItemAtPosition(position);

                // The callback gets the raw row, so reading price, stock or unit from it is up to
                // the caller.
                if (callback != null) callback.onResult(produtoSelecionado);
                alertDialog.dismiss();
            });

            bLocProduto.performClick();
            alertDialog.show();
        } catch (Exception e) {
            gerro = e.getMessage();
            LogarErro(context, "PUB-SEL-PRODUTO", gerro, e.toString());
        }
    }

    /**
     * Lists one customer's pets from the local pets table, reusing the seller picker's layout and
     * view ids and only relabelling the back text and the filter hint. The int parameter cliente
     * shadows the static cliente field, so the query uses the argument, not pub.cliente.
     */
    public static void SelecaoPet(Context context, int cliente, PetCallback callback) {
        try {
            android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.lselvendedor, null);
            dialogBuilder.setView(dialogView);

            android.app.AlertDialog alertDialog = dialogBuilder.create();

            TextView tvVoltar = dialogView.findViewById(R.id.tSelVendedorVoltar);
            EditText eFiltroPet = dialogView.findViewById(R.id.eFiltroVendedor);
            Button bLocPet = dialogView.findViewById(R.id.bLocVendedor);
            ListView lvPets = dialogView.findViewById(R.id.lVendedores);

            // Configurar textos específicos para Pets
            tvVoltar.setText("Selecionar Pet (Voltar)");
            tvVoltar.setOnClickListener(v -> alertDialog.dismiss());
            eFiltroPet.setHint("Filtrar por nome...");

            bLocPet.setOnClickListener(v -> {
                MeuBD mbd = new MeuBD(context);
                String filtro = eFiltroPet.getText().toString().replace("'", "''");

                // The customer number goes in as digits and the name filter is ANDed to it, so
                // pets of other customers never appear; customer 7 with filter re gives WHERE
                // Cliente = 7 AND Nome LIKE '%re%' ORDER BY Nome ASC;, with no row limit.
                String consulta = "SELECT * FROM pets WHERE Cliente = " + cliente;
                if (!filtro.isEmpty()) {
                    consulta += " AND Nome LIKE '%" + filtro + "%'";
                }
                consulta += " ORDER BY Nome ASC;";

                JSONArray pets = mbd.lerSQL(consulta);

                List<JSONObject> listaPets = new ArrayList<>();
                for (int i = 0; i < pets.length(); i++) {
                    try {
                        JSONObject pet = pets.getJSONObject(i);
                        listaPets.add(pet);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                ArrayAdapter<JSONObject> adapter = new ArrayAdapter<JSONObject>(context, R.layout.lselvendedor_item, listaPets) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        if (convertView == null) {
                            convertView = LayoutInflater.from(getContext()).inflate(R.layout.lselvendedor_item, parent, false);
                        }

                        JSONObject item = getItem(position);

                        // The seller row views are reused here: the id slot shows the pet's Id and
                        // the name slot shows its Nome.
                        TextView tItemIdVendedor = convertView.findViewById(R.id.tItemIdVendedor);
                        TextView tItemNomeVendedor = convertView.findViewById(R.id.tItemNomeVendedor);

                        try {
                            // Usar os campos específicos de pets
                            tItemIdVendedor.setText(item.getString("Id"));
                            tItemNomeVendedor.setText(item.getString("Nome"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return convertView;
                    }
                };

                lvPets.setAdapter(adapter);
            });

            lvPets.setOnItemClickListener((parent, view, position, id) -> {
                JSONObject petSelecionado = (JSONObject) parent.getItemAtPosition(position);

                if (callback != null) callback.onResult(petSelecionado);
                alertDialog.dismiss();
            });

            // Loads all of the customer's pets before show, so the dialog opens already listing
            // them.
            bLocPet.performClick();
            alertDialog.show();
        } catch (Exception e) {
            gerro = e.getMessage();
            LogarErro(context, "PUB-SEL-PET", gerro, e.toString());
        }
    }
}
