/*
 * Shows one agenda record as read-only text. initComponents binds the views and then calls
 * preencherDados, which loads the row whose Id equals Agenda.idSelecionado, parses its Dados
 * column as XML and copies tags into the views through getXmlTagValue.
 */
package br.com.midalix.jagenda;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.midalix.jagenda.utils.MeuBD;
import br.com.midalix.jagenda.utils.pub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DetalhesRegistroAgendaS extends AppCompatActivity {
    private TextView tipoText, clienteText, funcionarioText, produtoText, observacoesText, anotacoesText, agregado1Text, agregado2Text;
    private Document xml;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detalhes_activity);

        initComponents();
    }

    private void initComponents() {
        tipoText = findViewById(R.id.tipoText);
        clienteText = findViewById(R.id.clienteText);
        funcionarioText = findViewById(R.id.funcionarioText);
        produtoText = findViewById(R.id.produtoText);
        observacoesText = findViewById(R.id.observacoesText);
        agregado1Text = findViewById(R.id.agregado1Text);
        agregado2Text = findViewById(R.id.agregado2Text);
        anotacoesText = findViewById(R.id.anotacoesText);

        preencherDados();
    }

    private void preencherDados() {
        MeuBD bd = new MeuBD(this);

        String SQL;

        // Agenda.idSelecionado is static and must be set before this screen opens; when no row
        // matches, the screen warns and closes.
        SQL = "SELECT * FROM agenda WHERE Id = "+ Agenda.idSelecionado +";";

        JSONArray dados = bd.lerSQL(SQL);

        if (dados.length() == 0) {
            pub.Aviso(this, "Registro não encontrado.");
            finish();
            return;
        }

        try {
            JSONObject registro = dados.getJSONObject(0);

            // Processar os dados XML
            xml = pub.MontarXML(this, "<dados>"+ registro.getString("Dados") +"</dados>");

            // Dados is wrapped in a <dados> root so that several sibling tags parse as one
            // document; null means parsing failed.
            if (xml == null) {
                pub.Aviso(this, "Erro ao processar os dados do registro.");
                finish();
                return;
            }

            // Preencher os campos com os dados do XML
            tipoText.setText(getXmlTagValue(xml, "tipo"));
            clienteText.setText(getXmlTagValue(xml, "cnome"));
            funcionarioText.setText(getXmlTagValue(xml, "fnome"));
            produtoText.setText(getXmlTagValue(xml, "descricao"));
            observacoesText.setText(getXmlTagValue(xml, "obs"));

            // Preencher anotações do banco
            anotacoesText.setText(registro.getString("Anotacoes"));

            // Preencher campos agregados
            agregado1Text.setText(getXmlTagValue(xml, "agregado"));
            // Lookup is by exact tag name, so "agregado" does not match "agregado1" and the two
            // fields stay separate.
            agregado2Text.setText(getXmlTagValue(xml, "agregado1"));

        } catch (JSONException e) {
            // getString throws when a column such as Anotacoes is absent, and rethrowing it
            // unchecked ends the activity instead of showing a warning.
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the text of the first element with this tag anywhere in the document, or an empty
     * string when there is none, so a missing field shows blank.
     */
    private String getXmlTagValue(Document xml, String tagName) {
        NodeList nodeList = xml.getElementsByTagName(tagName);
        if (nodeList != null && nodeList.getLength() > 0) {
            Element element = (Element) nodeList.item(0);
            if (element != null) {
                return element.getTextContent();
            }
        }
        return "";
    }
}
