/*
 * Runs the settings screen where the user enters local and remote server addresses, picks a
 * Vendedor and a Filial, saves them, and moves data between the device database and the server. A
 * successful testarConexao sets the testado flag and records the tested addresses in
 * oldServerLocal and oldServerRemoto. Selection, saving, import and export each check that flag
 * before doing anything. Export reads the local change tables, turns each row into an UPDATE or a
 * batched INSERT string, rewrites client ids inside agenda XML for newly inserted clients, and
 * sends the list in one Api.APITrans call.
 */
package br.com.midalix.jagenda;

import static br.com.midalix.jagenda.utils.pub.Aviso;
import static br.com.midalix.jagenda.utils.pub.ChecarConexao;
import static br.com.midalix.jagenda.utils.pub.GravarConfigs;
import static br.com.midalix.jagenda.utils.pub.LerConfigs;
import static br.com.midalix.jagenda.utils.pub.MontarXML;
import static br.com.midalix.jagenda.utils.pub.SimNao;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import br.com.midalix.jagenda.classes.ConfigClasse;
import br.com.midalix.jagenda.classes.IdAlterado;
import br.com.midalix.jagenda.utils.Api;
import br.com.midalix.jagenda.utils.MeuBD;
import br.com.midalix.jagenda.utils.Sql;
import br.com.midalix.jagenda.utils.pub;

import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Activity bound to the configuracao_inicial layout; its working state is the view fields, the
 * testado flag, the two baseline addresses and the shared pub.config.
 */
public class Configuracoes extends AppCompatActivity {
    private Button GravarDadosButton, SelecionarFilialButton, SelecionarVendedorButton, exportarDbButton, importarDbButton, testarConexaoButton;
    private EditText ServerLocalText, VendedorText, FilialText, ServerRemotoText;
    /**
     * Set only by testarConexao, to the result of ChecarConexao; editing the server fields does
     * not reset it, which is why gravarDados also compares against oldServerLocal and
     * oldServerRemoto.
     */
    private boolean testado=false;
    /**
     * Server addresses last loaded from stored config or last tested successfully; gravarDados
     * refuses to save when either field differs from these, so editing a stored address forces a
     * new test.
     */
    private String oldServerLocal,oldServerRemoto;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configuracao_inicial);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initComponents();
    }

    private void initComponents() {
        GravarDadosButton = findViewById(R.id.gravarDadosButton);
        ServerLocalText = findViewById(R.id.ServerLocalText);
        VendedorText = findViewById(R.id.VendedorText);
        FilialText = findViewById(R.id.FilialText);
        ServerRemotoText = findViewById(R.id.ServerRemotoText);
        SelecionarVendedorButton = findViewById(R.id.selecionarVendedorButton);
        SelecionarFilialButton = findViewById(R.id.selecionarFilialButton);
        testarConexaoButton = findViewById(R.id.testarConexaoButton);
        exportarDbButton = findViewById(R.id.exportarDbButton);
        importarDbButton = findViewById(R.id.importarDbButton);
        // Start empty so that, when no stored config exists, any non-empty server text counts as
        // changed until tested; preencherCampos overwrites both when config loads.
        oldServerLocal="";
        oldServerRemoto="";
        SelecionarFilialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks selection until a test has succeeded; the callback receives a JSON object
                // whose Filial string fills the field, and a null result leaves the field as it
                // was.
                if (!testado){
                    Aviso(Configuracoes.this,"Teste a conexão antes de selecionar uma filial!");
                    return;
                }
                pub.SelecaoFilial(Configuracoes.this,resultado -> {
                    if (resultado!= null)
                    {
                        try {
                            FilialText.setText(resultado.getString("Filial"));
                        } catch (Exception ex) {ex.printStackTrace();}
                    }
                });
            }
        });
        SelecionarVendedorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!testado)
                {
                    Aviso(Configuracoes.this,"Teste a conexão antes de selecionar um vendedor!");
                    return;
                }
                // Debug output of the server addresses currently held in pub.config.
                System.out.println("remoto:"+pub.config.servremoto);
                System.out.println("local:"+pub.config.servlocal);
                // The callback's Vendedor string goes into VendedorText; JSON errors are printed
                // and the field is left unchanged.
                pub.SelecaoVendedor(Configuracoes.this,response -> {
                    if (response != null)
                    {
                        try {
                            VendedorText.setText(response.getString("Vendedor"));
                        } catch (Exception ex) {ex.printStackTrace();}
                    }
                });
            }
        });
        GravarDadosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gravarDados();
            }
        });
        testarConexaoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testarConexao();
            }
        });
        exportarDbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exportarDb();
            }
        });
        importarDbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked here and again inside importarDb, so the warning appears before the
                // confirmation dialog is built.
                if (!testado)
                {
                    Aviso(Configuracoes.this,"Teste a conexão antes de importar os dados!");
                    return;
                }
                importarDb();
            }
        });
        // Runs after the listeners are set so the fields show stored values when the screen opens.
        preencherCampos();
    }

    private void testarConexao() {
        // Reloads stored config first; configTemp then refers to the same object as pub.config
        // rather than a copy, so the server assignments below change that object in memory too.
        LerConfigs(Configuracoes.this);
        ConfigClasse configTemp = pub.config;      //Guarda o config antigo temporariamente.
        // A separate config holding only the two typed addresses is what ChecarConexao is given,
        // so the stored vendedor and filial play no part in the test.
        ConfigClasse testeConfig = new ConfigClasse();
        // Either server may be blank, but not both; when both are blank the unchanged config is
        // written back and testado keeps whatever value it had before.
        if (ServerLocalText.getText().toString().equals("") && ServerRemotoText.getText().toString().equals(""))
        {
            Aviso(this,"Preencha ao menos um campo de servidor!");
            GravarConfigs(Configuracoes.this,configTemp);
            return;
        } else {
            testeConfig.servlocal = ServerLocalText.getText().toString();
            testeConfig.servremoto = ServerRemotoText.getText().toString();
            testado = ChecarConexao(Configuracoes.this,testeConfig);
            if (testado)
            {
                Aviso(Configuracoes.this,"Conexão com o servidor estabelecida com sucesso!");
                // Remembering the tested addresses is what lets gravarDados accept them later.
                oldServerLocal = ServerLocalText.getText().toString();
                oldServerRemoto = ServerRemotoText.getText().toString();

            }
            else {
                Aviso(Configuracoes.this,"Erro ao conectar ao servidor!\n\nVerifique os dados inseridos!");
                testado = false;
            }
        }
        // Only a passed test replaces the stored addresses; after a failed test configTemp is
        // written back with the addresses it was loaded with.
        if (testado)
        {
            configTemp.servlocal = ServerLocalText.getText().toString();
            configTemp.servremoto = ServerRemotoText.getText().toString();
        }
        GravarConfigs(Configuracoes.this,configTemp);
    }

    /**
     * Saves all four fields as a new config only after three gates, in this order: servers
     * unchanged since the last load or successful test, a successful test in this session, and
     * validaCampos.
     */
    private void gravarDados() {
        if (!oldServerLocal.equals(ServerLocalText.getText().toString()) || !oldServerRemoto.equals(ServerRemotoText.getText().toString()))
        {
            //Servidor foi alterado, por tanto é necessário testar a conexão:
            Aviso(this,"Teste a conexão antes de gravar os dados!");
            return;
        }
        if (!testado)
        {
            Aviso(this,"Teste a conexão antes de gravar os dados!");
            return;
        }
        if (!validaCampos()){
            Aviso(this,"Preencha todos os campos");
            return;
        }
        // A fresh ConfigClasse is filled from the fields; vendedor and filial are parsed as ints,
        // so validaCampos must pass first to rule out empty text. Example: VendedorText "12"
        // becomes vendedor 12.
        ConfigClasse configTemp = new ConfigClasse();
        configTemp.servlocal = ServerLocalText.getText().toString();
        configTemp.servremoto = ServerRemotoText.getText().toString();
        configTemp.vendedor = Integer.parseInt(VendedorText.getText().toString());
        configTemp.filial = Integer.parseInt(FilialText.getText().toString());
        if (pub.GravarConfigs(Configuracoes.this,configTemp))
        {
            Aviso(Configuracoes.this,"Dados gravados com sucesso!");
        }
        else
        {
            // On failure the text in pub.gerro is appended to the message.
            Aviso(Configuracoes.this,"Erro ao gravar dados!\n" + pub.gerro);
        }
    }

    /**
     * Both servers must be filled here, unlike testarConexao which accepts one; vendedor and
     * filial fail when empty or exactly "0", the text preencherCampos writes for a stored zero.
     * Text such as "00" passes.
     */
    private boolean validaCampos() {
        if (ServerLocalText.getText().toString().isEmpty())
        {
            return false;
        }
        if (ServerRemotoText.getText().toString().isEmpty())
        {
            return false;
        }
        if (VendedorText.getText().toString().isEmpty() || VendedorText.getText().toString().equals("0"))
        {
            return false;
        }
        if (FilialText.getText().toString().equals("0") || FilialText.getText().toString().isEmpty())
        {
            return false;
        }
        return true;
    }

    /**
     * When LerConfigs returns true, the stored values fill the fields and also become the baseline
     * for the change check in gravarDados; the int fields are shown through String.valueOf.
     */
    private void preencherCampos() {
        if (LerConfigs(Configuracoes.this))
        {
            oldServerLocal=pub.config.servlocal;
            oldServerRemoto=pub.config.servremoto;
            ServerLocalText.setText(pub.config.servlocal);
            ServerRemotoText.setText(pub.config.servremoto);
            VendedorText.setText(String.valueOf(pub.config.vendedor));
            FilialText.setText(String.valueOf(pub.config.filial));
        }
        else
        {
            // With no stored config, the fields keep their layout values and both baselines stay
            // empty.
            Aviso(Configuracoes.this,"Arquivos de configuração não encontrado!\n\nCaso seja sua primeira vez acessando o aplicativo acesse as configurações.");
        }
    }

    /**
     * Repeats the click-handler check, so calling this method directly still requires a tested
     * connection.
     */
    private void importarDb()
    {
        if (!testado)
        {
            Aviso(this,"Teste a conexão antes de importar os dados!");
            return;
        }

        SimNao(this,"ALERTA!\nO processo a seguir DELETA todo o banco local atual e o recria com base no banco do servidor.\nCaso exista dados que deseje salvar faça a EXPORTAÇÃO antes de importar.\n\nDeseja continuar?",confirmado -> {
            if (!confirmado)
            {
                Aviso(Configuracoes.this,"Operação cancelada!");
            } else {
                System.out.println("Recriando DB....");
                // The local file janusagenda.db is deleted before a new MeuBD is created and
                // opened writable, and only then does importarDB fill it; if it returns false,
                // MeuBD.berro supplies the error text and the success message is skipped.
                deleteDatabase("janusagenda.db");
                MeuBD banco = new MeuBD(this);
                banco.getWritableDatabase();
                if (!banco.importarDB(Configuracoes.this)) {
                    Aviso(this, "Erro ao importar dados, detalhes estão abaixo!\n\n" + MeuBD.berro);
                    return;
                }
                Aviso(this, "Banco de dados importado com sucesso!");
            }
        });
    }

    /**
     * The export button handler calls this directly with no check of its own, so this is the only
     * testado gate for export.
     */
    private void exportarDb()
    {
        if (!testado)
        {
            Aviso(this,"Teste a conexão antes de exportar os dados!");
            return;
        }

        SimNao(this,"Deseja enviar os dados locais para o servidor do banco de dados?",confirmado -> {
            if (!confirmado)
            {
                Aviso(Configuracoes.this,"Operação cancelada!");
            } else {
                //Envia ao servidor apenas os registros alterados. Ids entre 99000001 e 99999998 são registros criados localmente e viram inserções.
                Sql auxiliar = new Sql("SELECT MAX(Id) FROM agenda;");
                // New server ids start one above the current maximum and grow by contador, so with
                // MAX(Id) 500 the first new agenda row gets 501 and the next 502; clients follow
                // the same scheme from MAX(Cliente).
                int agendaid = auxiliar.Inteiro("MAX(Id)") + 1;
                Sql auxiliar2 = new Sql("SELECT MAX(Cliente) FROM clientes;");
                int clieid = auxiliar2.Inteiro("MAX(Cliente)") + 1;
                MeuBD dbConection = new MeuBD(this);
                // Both change tables are read whole; the operation stops here only when both are
                // null or empty.
                JSONArray agendamentosAlterados = dbConection.lerSQL("SELECT * FROM agendamentosAlterados;");
                JSONArray clientesAlterados = dbConection.lerSQL("SELECT * FROM clientesAlterados;");
                if ((clientesAlterados==null || clientesAlterados.length() == 0) && (agendamentosAlterados==null || agendamentosAlterados.length()==0))
                {

                    Aviso(this,"Nenhuma alteração detectada!\n\nCancelando operação.");
                    return;
                }
                // listaDeCorrespondentes maps each local client id to the id it will get on the
                // server and is filled before the agenda loop reads it, so clients must be
                // processed first.
                ArrayList<IdAlterado> listaDeCorrespondentes = new ArrayList<IdAlterado>();
                ArrayList<String> queries = new ArrayList<String>();
                boolean clientesNovos = false;
                int contador = 0;
                // One multi-row INSERT collects all new clients; each appended row ends with "),",
                // and the last comma is trimmed after the loop.
                String sql = "INSERT INTO clientes (Cliente, Nome, Fantasia, CPFCNPJ, RGIEST, Telefone1, Telefone2, CEP, Endereco, Numero, Complemento, Bairro, Cidade, UF, CodUF, EMail, TipoPreco, Tipo, DDD, Telefone3, Limite, Suspenso, Notas, SemImp, CodCidade, Tabela, Rota, DataCadastro, Obs, Forn, TaxaEntrega, IMunicipal, ISSRetido) VALUES ";
                for (int i = 0;i<clientesAlterados.length();i++){
                    try {
                        // escaparSQL changes obj in place and returns it, so every string read
                        // below already has its apostrophes and backslashes doubled.
                        JSONObject obj = escaparSQL(clientesAlterados.getJSONObject(i));
                        if (obj.getInt("Cliente")<99000001 || obj.getInt("Cliente")>=99999999){
                            String tipo ="";
                            // Tipo comes from the length of CPFCNPJ: more than 11 characters gives
                            // "J", otherwise "F"; 14 characters gives J, 11 gives F.
                            if (obj.getString("CPFCNPJ").length()>11){
                                tipo = "J";
                            } else {
                                tipo = "F";
                            }
                            // Existing clients send only the columns listed here; the other
                            // columns of the INSERT list are not updated for them.
                            String query = "UPDATE clientes SET Nome = '" + obj.getString("Nome") + "', Fantasia = '" + obj.getString("Fantasia") + "', CPFCNPJ = '" + obj.getString("CPFCNPJ") + "', RGIEST = '" + obj.getString("RGIEST") + "', Telefone1 = '" + obj.getString("Telefone1") + "', Telefone2 = '" + obj.getString("Telefone2") + "', CEP = '" + obj.getString("CEP") + "', Endereco = '" + obj.getString("Endereco") + "', Numero = '" + obj.getString("Numero") + "', Complemento = '" + obj.getString("Complemento") + "', Bairro = '" + obj.getString("Bairro") + "', Cidade = '" + obj.getString("Cidade") + "', UF = '" + obj.getString("UF") + "', CodUF = '" + obj.getString("CodUF") + "', EMail = '" + obj.getString("EMail") + "', TipoPreco = '" + obj.getString("TipoPreco") + "', Tipo = '" + tipo + "' WHERE Cliente = '" +  obj.getString("Cliente") + "';";
                            queries.add(query);
                        } else {
                            //Cliente novo ganha id novo; o antigo fica guardado para corrigir depois nos agendamentos.
                            IdAlterado novoId = new IdAlterado();
                            novoId.setIdAntigo(obj.getInt("Cliente"));

                            // DataCadastro for a new client is the device's current time in
                            // yyyy-MM-dd HH:mm form, not a value from the local row.
                            Date data = new Date();
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            String dataFormatada = sdf.format(data);
                            String tipo ="";

                            if (obj.getString("CPFCNPJ").length()>11){
                                tipo = "J";
                            } else {
                                tipo = "F";
                            }

                            // Ids are consecutive from clieid, e.g. 501 then 502 for two new
                            // clients; each old and new id pair is recorded before the row is
                            // appended.
                            int Cliente = clieid + contador;
                            novoId.setIdNovo(Cliente);
                            listaDeCorrespondentes.add(novoId);
                            sql += "('" + Cliente + "', ";
                            sql += "'" + obj.getString("Nome")       + "', ";
                            sql += "'" + obj.getString("Fantasia")   + "', ";
                            sql += "'" + obj.getString("CPFCNPJ")    + "', ";
                            sql += "'" + obj.getString("RGIEST")     + "', ";
                            sql += "'" + obj.getString("Telefone1")  + "', ";
                            sql += "'" + obj.getString("Telefone2")  + "', ";
                            sql += "'" + obj.getString("CEP")        + "', ";
                            sql += "'" + obj.getString("Endereco")   + "', ";
                            sql += "'" + obj.getString("Numero")     + "', ";
                            sql += "'" + obj.getString("Complemento")+ "', ";
                            sql += "'" + obj.getString("Bairro")     + "', ";
                            sql += "'" + obj.getString("Cidade")     + "', ";
                            sql += "'" + obj.getString("UF")         + "', ";
                            sql += "'" + obj.getString("CodUF")      + "', ";
                            sql += "'" + obj.getString("EMail")      + "', ";
                            sql += "'" + obj.getString("TipoPreco")  + "', ";
                            sql += "'" + tipo+ "', ";
                            sql += "'" + obj.getString("DDD")        + "', ";
                            sql += "'" + obj.getString("Telefone3")  + "', ";
                            sql += "'" + obj.getString("Limite")     + "', ";
                            sql += "'" + obj.getString("Suspenso")   + "', ";
                            sql += "'" + obj.getString("Notas")      + "', ";
                            sql += "'" + obj.getString("SemImp")     + "', ";
                            sql += "'" + obj.getString("CodCidade")  + "', ";
                            sql += "'" + obj.getString("Tabela")     + "', ";
                            sql += "'" + obj.getString("Rota")       + "', ";
                            sql += "'" + dataFormatada               + "', ";
                            sql += "'" + obj.getString("Obs")        + "', ";
                            sql += "'" + obj.getString("Forn")       + "', ";
                            sql += "'" + obj.getString("TaxaEntrega")+ "', ";
                            sql += "'" + obj.getString("IMunicipal") + "', ";
                            sql += "'" + obj.getString("ISSRetido")  + "'),";
                            contador++;
                            clientesNovos = true;
                        }
                    } catch (JSONException e) {
                        // A malformed row aborts the whole export by throwing out of the callback;
                        // nothing has been sent yet because APITrans runs only after both loops.
                        throw new RuntimeException(e);
                    }
                }
                // Cuts the trailing "),", down to ")" and adds ";" so the batch ends as one
                // statement; with no new clients the bare INSERT prefix is never added.
                if (clientesNovos) {
                    sql = sql.substring(0,sql.length()-1);
                    sql+=";";
                    queries.add(sql);
                }
                // contador restarts so agenda ids count from agendaid regardless of how many
                // clients were new.
                contador = 0;
                sql = "INSERT INTO agenda (Id, DataHoraInicio, DataHoraFinal, Dono, Operacao, Modo, Situacao, Anotacoes, Dados, Agregado, Agregado1) VALUES ";
                boolean agendamentosNovos = false;
                for (int i = 0;i < agendamentosAlterados.length();i++){
                    //Verificar agendamento e alterar clientes caso necessario.
                    try {
                        JSONObject obj = agendamentosAlterados.getJSONObject(i);
                        // Dados is parsed as XML before escaparSQL runs, so the parser sees
                        // unescaped text; the serialized XML is escaped separately below.
                        Document xml = MontarXML(this,obj.getString("Dados"));
                        escaparSQL(obj);

                        // Only the first cliente tag is read and, if its text equals a recorded
                        // old client id, replaced with the new one; old 99000005 mapped to 501
                        // makes the tag read 501. A missing tag yields "", which matches no id.
                        if (!listaDeCorrespondentes.isEmpty()) {
                            String valor = getXmlTagValue(xml,"cliente");
                            for (IdAlterado idalteradoitem : listaDeCorrespondentes){
                                if (String.valueOf(idalteradoitem.getIdAntigo()).equals(valor)){
                                    setXmlTagValue(xml,"cliente",String.valueOf(idalteradoitem.getIdNovo()));
                                    break;
                                }
                            }
                        }

                        //Remove a tag raiz do XML (7 caracteres no início e 8 no fim).
                        String transmitir = documentToString(xml).substring(7);
                        // documentToString omits the XML declaration, so the string starts at the
                        // root tag; cutting 7 and 8 characters matches a root name of five
                        // characters with no attributes, since "<" plus name plus ">" is 7 and
                        // "</" plus name plus ">" is 8.
                        transmitir = transmitir.substring(0,transmitir.length()-8).replace("\\", "\\\\").replace("'", "''");

                        // Same id range test as for clients: ids outside the local range become an
                        // UPDATE keyed by the local Id, and continue skips the INSERT path.
                        if (obj.getInt("Id")<99000001 || obj.getInt("Id")>=99999999){
                            queries.add("UPDATE agenda SET DataHoraInicio = '" + obj.getString("DataHoraInicio") + "', DataHoraFinal = '" + obj.getString("DataHoraFinal") + "', Dono = '" + obj.getString("Dono") + "', Operacao = '" + obj.getString("Operacao") + "', Modo = '" + obj.getString("Modo") + "', Situacao = '" + obj.getString("Situacao") + "', Anotacoes = '" + obj.getString("Anotacoes") + "', Dados = '" + transmitir + "', Agregado = '" + obj.getString("Agregado") + "', Agregado1 = '" + obj.getString("Agregado1") + "' WHERE Id = '" + obj.getInt("Id") + "';");
                            continue;
                        }

                        // New agenda rows take fresh ids from agendaid; unlike clients, their
                        // local Id is not recorded or mapped anywhere.
                        sql += "('" + (agendaid + contador) + "', ";
                        sql += "'" + obj.getString("DataHoraInicio")        + "', ";
                        sql += "'" + obj.getString("DataHoraFinal")         + "', ";
                        sql += "'" + obj.getString("Dono")                  + "', ";
                        sql += "'" + obj.getString("Operacao")              + "', ";
                        sql += "'" + obj.getString("Modo")                  + "', ";
                        sql += "'" + obj.getString("Situacao")              + "', ";
                        sql += "'" + obj.getString("Anotacoes")             + "', ";
                        sql += "'" + transmitir                             + "', ";
                        sql += "'" + obj.getString("Agregado")              + "', ";
                        sql += "'" + obj.getString("Agregado1")             + "'),";
                        contador++;
                        agendamentosNovos = true;
                        continue;
                    }catch (JSONException jsone){
                        throw new RuntimeException(jsone);
                    }
                }
                if (agendamentosNovos) {
                    sql = sql.substring(0,sql.length()-1);
                    sql+=";";
                    queries.add(sql);
                }
                // Final guard before sending: an empty list means neither change table produced a
                // statement.
                if (queries.size()==0){
                    Aviso(this, "Nenhuma alteração detectada!\n\nCancelando operação.");
                    return;
                }
                // All statements go in one APITrans call; only when it returns true are both
                // change tables cleared and importarDB rerun on the same MeuBD. On false the
                // change tables are kept, so the same rows are sent again on the next export, and
                // Api.merro is shown.
                if(Api.APITrans(queries)){
                    dbConection.Executar("DELETE FROM clientesAlterados;");
                    dbConection.Executar("DELETE FROM agendamentosAlterados;");
                    dbConection.importarDB(this);
                    Aviso(this,"Dados enviados com sucesso!");
                    return;
                }
                Aviso(this,"Erro ao enviar dados!\n\nNada foi alterado!\n\n" + Api.merro);
            }
        });
    }

    //Dobra as barras invertidas e os apóstrofos dos textos do registro antes que entrem nas queries do servidor.
    private JSONObject escaparSQL(JSONObject obj) throws JSONException {
        // Walks every key; only String values are rewritten, e.g. it's becomes it''s and a single
        // backslash becomes two, while numbers and nested objects are left as they are.
        Iterator<String> campos = obj.keys();
        while (campos.hasNext()) {
            String campo = campos.next();
            if (obj.get(campo) instanceof String) obj.put(campo, obj.getString(campo).replace("\\", "\\\\").replace("'", "''"));
        }
        return obj;
    }

    // Método para alterar uma tag específica
    private void setXmlTagValue(Document doc, String tagName, String newValue) {
        // Only the first element with that tag name anywhere in the document is changed;
        // setTextContent replaces its children with one text node, and a missing tag is ignored.
        NodeList nodeList = doc.getElementsByTagName(tagName);
        if (nodeList != null && nodeList.getLength() > 0) {
            Node node = nodeList.item(0);
            if (node != null) {
                node.setTextContent(newValue);
            }
        }
    }

    // Função auxiliar para obter o valor de uma tag específica
    private String getXmlTagValue(Document doc, String tagName) {
        // Returns the combined text of the first matching element, or an empty string when none
        // exists.
        NodeList nodeList = doc.getElementsByTagName(tagName);
        if (nodeList != null && nodeList.getLength() > 0) {
            Node node = nodeList.item(0);
            if (node != null) {
                return node.getTextContent();
            }
        }
        return "";
    }

    // Função para converter um Document em uma String XML
    private String documentToString(Document doc) {
        try {
            // A default Transformer copies the DOM unchanged; omitting the declaration makes the
            // output begin directly with the root element, which the fixed cut in the export
            // relies on.
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(doc), new StreamResult(writer));
            return writer.getBuffer().toString();
        } catch (Exception e) {
            // On any transform error the stack trace is printed and the empty string below is
            // returned.
            e.printStackTrace();
        }
        return "";
    }

}
