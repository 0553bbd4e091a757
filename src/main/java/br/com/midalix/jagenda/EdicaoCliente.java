/*
 * Creates a client on the device or edits an existing one. onCreate reads the ID_CLIENTE extra: a
 * value loads that row from clientes, while its absence makes gerarNovoId pick the next id in the
 * device range. The CEP button fills address fields from Api.ConsultarCEP. The save button runs
 * validarCampos, normalizes each field and writes the same row to clientesAlterados and then to
 * clientes. idCliente is the state shared by the load and save paths.
 */
package br.com.midalix.jagenda;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.midalix.jagenda.utils.Api;
import br.com.midalix.jagenda.utils.Funcoes;
import br.com.midalix.jagenda.utils.MeuBD;
import br.com.midalix.jagenda.utils.pub;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class EdicaoCliente extends AppCompatActivity {
    private EditText eNome, eFantasia, eCNPJ, eIE, eCEP, eEndereco, eNumero, eCompl,
            eBairro, eCidade, eUF, eIBGE, eFone1, eFone2, eEMail, ePreco;
    private TextView tIdCliente;
    private Button bGravar, bCliPesqCEP;

    private int idCliente;
    private boolean isEdicao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.linccliente);

        // Without the extra, getIntExtra returns -1, which marks a new client.
        idCliente = getIntent().getIntExtra("ID_CLIENTE", -1);
        isEdicao = idCliente != -1;

        initComponents();

        if (isEdicao) {
            carregarDadosCliente();
        } else {
            gerarNovoId();
        }
    }

    private void initComponents() {
        eNome = findViewById(R.id.eCliNome);
        eFantasia = findViewById(R.id.eCliFantasia);
        eCNPJ = findViewById(R.id.eCliCNPJ);
        eIE = findViewById(R.id.eCliIE);
        eCEP = findViewById(R.id.eCliCEP);
        eEndereco = findViewById(R.id.eCliEndereco);
        eNumero = findViewById(R.id.eCliNumero);
        eCompl = findViewById(R.id.eCliCompl);
        eBairro = findViewById(R.id.eCliBairro);
        eCidade = findViewById(R.id.eCliCidade);
        eUF = findViewById(R.id.eCliUF);
        eIBGE = findViewById(R.id.eCliIBGE);
        eFone1 = findViewById(R.id.eCliFone1);
        eFone2 = findViewById(R.id.eCliFone2);
        eEMail = findViewById(R.id.eCliEMail);
        ePreco = findViewById(R.id.eCliPreco);
        tIdCliente = findViewById(R.id.tIdCliente);
        bGravar = findViewById(R.id.bGravarCli);
        bCliPesqCEP = findViewById(R.id.bCliPesqCEP);

        bGravar.setOnClickListener(v -> salvarCliente());
        bCliPesqCEP.setOnClickListener(v -> buscarCEP());
    }

    private void buscarCEP() {
        // Only hyphens, dots and edge spaces are removed, so "12345-678" becomes "12345678"; any
        // other separator leaves the length off 8 and the lookup is refused.
        String cep = eCEP.getText().toString().replace("-", "").replace(".", "").trim();

        if (cep.length() != 8) {
            pub.Aviso(this, "CEP inválido!");
            return;
        }

        JSONObject resultado = Api.ConsultarCEP(cep);

        // A null result covers both an unknown CEP and a failed query; Api.merro is appended to
        // the warning.
        if (resultado == null) {
            pub.Aviso(this, "CEP não encontrado ou erro na consulta: " + Api.merro);
            return;
        }

        eEndereco.setText(resultado.optString("Logr", ""));
        eBairro.setText(resultado.optString("Bairro", ""));
        eCidade.setText(resultado.optString("Cidade", ""));
        eUF.setText(resultado.optString("UF", ""));
        // The municipality code goes into the IBGE field, which is loaded from and saved to the
        // CodUF column. Focus then moves to the house number, which the lookup leaves empty.
        eIBGE.setText(resultado.optString("CodMun", "0"));
        eNumero.requestFocus();
    }

    private void carregarDadosCliente() {
        String sql = "SELECT * FROM clientes WHERE Cliente = " + idCliente;
        MeuBD bd = new MeuBD(this);
        JSONArray resultado = bd.lerSQL(sql);

        // When no row matches, the form stays blank but idCliente is kept, so saving creates the
        // client under that id.
        if (resultado.length() > 0) {
            try {
                JSONObject cliente = resultado.getJSONObject(0);

                tIdCliente.setText("Cliente " + idCliente);
                eNome.setText(cliente.optString("Nome", ""));
                eFantasia.setText(cliente.optString("Fantasia", ""));
                eCNPJ.setText(cliente.optString("CPFCNPJ", ""));
                eIE.setText(cliente.optString("RGIEST", ""));
                eCEP.setText(cliente.optString("CEP", "0"));
                eEndereco.setText(cliente.optString("Endereco", ""));
                eNumero.setText(cliente.optString("Numero", ""));
                eCompl.setText(cliente.optString("Complemento", ""));
                eBairro.setText(cliente.optString("Bairro", ""));
                eCidade.setText(cliente.optString("Cidade", ""));
                eUF.setText(cliente.optString("UF", ""));
                eIBGE.setText(cliente.optString("CodUF", "0"));
                eFone1.setText(cliente.optString("Telefone1", ""));
                eFone2.setText(cliente.optString("Telefone2", ""));
                eEMail.setText(cliente.optString("EMail", ""));
                ePreco.setText(cliente.optString("TipoPreco", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void gerarNovoId() {
        int cliMaximo = 0;

        // The maximum comes from clientesAlterados, the table every save writes to.
        String sql = "SELECT MAX(Cliente) as MaxId FROM clientesAlterados";
        MeuBD bd = new MeuBD(this);
        JSONArray resultado = bd.lerSQL(sql);

        try {
            if (resultado.length() > 0) {
                JSONObject obj = resultado.getJSONObject(0);
                cliMaximo = obj.optInt("MaxId", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Worked cases: a maximum of 1200 or the fallback 0 gives 99000001, and a maximum of
        // 99000005 gives 99000006.
        int novoId;

        // Clientes criados no aparelho usam a faixa a partir de 99000001
        if(cliMaximo < 99000001){
            novoId = 99000001;
        }else{
            novoId = cliMaximo + 1;
        }
        // Nothing is written yet; the id is taken only when salvarCliente inserts the row.
        idCliente = novoId;

        tIdCliente.setText("Cliente " + idCliente);
    }

    /**
     * Checks an 11-digit CPF by its two check digits. A string of one repeated digit satisfies the
     * arithmetic, so those strings are rejected first. Each character minus 48 is its digit value.
     * For leading digits 123456789, weights 10 down to 2 give a sum of 210; 210 % 11 = 1, so r =
     * 10 and the tenth digit must be '0'. The second pass repeats this over ten digits with
     * weights 11 down to 2.
     */
    private boolean isCPF(String CPF) {
        if (CPF.equals("00000000000") || CPF.equals("11111111111") ||
                CPF.equals("22222222222") || CPF.equals("33333333333") ||
                CPF.equals("44444444444") || CPF.equals("55555555555") ||
                CPF.equals("66666666666") || CPF.equals("77777777777") ||
                CPF.equals("88888888888") || CPF.equals("99999999999") ||
                CPF.length() != 11)
            return false;

        char dig10, dig11;
        int sm, i, r, num, peso;

        try {
            sm = 0;
            peso = 10;
            for (i = 0; i < 9; i++) {
                num = CPF.charAt(i) - 48;
                sm = sm + (num * peso);
                peso = peso - 1;
            }

            r = 11 - (sm % 11);
            // A remainder of 0 or 1 makes r 11 or 10, and both map to '0'; otherwise r is 2 to 9
            // and becomes that digit's character.
            dig10 = (r == 10 || r == 11) ? '0' : (char) (r + 48);

            sm = 0;
            peso = 11;
            for (i = 0; i < 10; i++) {
                num = CPF.charAt(i) - 48;
                sm = sm + (num * peso);
                peso = peso - 1;
            }

            r = 11 - (sm % 11);
            dig11 = (r == 10 || r == 11) ? '0' : (char) (r + 48);

            return (dig10 == CPF.charAt(9)) && (dig11 == CPF.charAt(10));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Checks a 14-digit CNPJ. Weights run from the right, 2 up to 9 and back to 2, first over 12
     * digits and then over 13. A remainder r of 0 or 1 gives '0'; otherwise the digit is 11 - r,
     * so r = 4 gives '7'. Positions 12 and 13 must match the two results.
     */
    private boolean isCNPJ(String CNPJ) {
        if (CNPJ.equals("00000000000000") || CNPJ.equals("11111111111111") ||
                CNPJ.equals("22222222222222") || CNPJ.equals("33333333333333") ||
                CNPJ.equals("44444444444444") || CNPJ.equals("55555555555555") ||
                CNPJ.equals("66666666666666") || CNPJ.equals("77777777777777") ||
                CNPJ.equals("88888888888888") || CNPJ.equals("99999999999999") ||
                (CNPJ.length() != 14))
            return false;

        char dig13, dig14;
        int sm, i, r, num, peso;

        try {
            sm = 0;
            peso = 2;
            for (i = 11; i >= 0; i--) {
                num = CNPJ.charAt(i) - 48;
                sm = sm + (num * peso);
                peso = peso + 1;
                if (peso == 10)
                    peso = 2;
            }

            r = sm % 11;
            dig13 = (r == 0 || r == 1) ? '0' : (char) ((11 - r) + 48);

            sm = 0;
            peso = 2;
            for (i = 12; i >= 0; i--) {
                num = CNPJ.charAt(i) - 48;
                sm = sm + (num * peso);
                peso = peso + 1;
                if (peso == 10)
                    peso = 2;
            }

            r = sm % 11;
            dig14 = (r == 0 || r == 1) ? '0' : (char) ((11 - r) + 48);

            return (dig13 == CNPJ.charAt(12)) && (dig14 == CNPJ.charAt(13));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns false without its own message when a required field is empty or the document number
     * is invalid; IE, complement, second phone and e-mail may stay empty. Only the price rule
     * warns here, and salvarCliente then adds its general warning.
     */
    private boolean validarCampos() {
        EditText[] camposObrigatorios = {
                eNome, eFantasia, eCNPJ, eCEP, eEndereco, eNumero,
                eBairro, eCidade, eUF, eIBGE, eFone1, ePreco
        };

        for (EditText campo : camposObrigatorios) {
            if (campo.getText().toString().trim().isEmpty()) {
                return false;
            }
        }

        // Punctuation is removed first, so a formatted number is judged by its digits alone. 11
        // digits means CPF, 14 means CNPJ, and any other count fails.
        String cnpjCpf = eCNPJ.getText().toString().replaceAll("[^0-9]", "");
        if (cnpjCpf.length() == 11) {
            if (!isCPF(cnpjCpf)) {
                return false;
            }
        } else if (cnpjCpf.length() == 14) {
            if (!isCNPJ(cnpjCpf)) {
                return false;
            }
        } else {
            return false;
        }

        String tipoPreco = ePreco.getText().toString().trim().toUpperCase();
        if (!tipoPreco.equals("A") && !tipoPreco.equals("V")) {
            pub.Aviso(this, "Preço deve ser A ou V!");
            return false;
        }

        return true;
    }

    // Duplica apóstrofos para uso seguro dentro de literais SQL
    private String escaparSQL(String texto) {
        return texto == null ? null : texto.replace("'", "''");
    }

    private void salvarCliente() {
        if (!validarCampos()) {
            pub.Aviso(this, "Preencha todos os campos obrigatórios!\n\nConfira os dados digitados!");
            return;
        }

        MeuBD bd = new MeuBD(this);

        // Funcoes.Cortar takes the field and a length limit, and its result is escaped for the
        // quoted SQL literals below. Digit-only fields skip escaping because every non-digit,
        // quotes included, is stripped from them.
        String nome = escaparSQL(Funcoes.Cortar(eNome, 50));
        String fantasia = escaparSQL(Funcoes.Cortar(eFantasia, 50));

        String CPFCNPJ = eCNPJ.getText().toString().replaceAll("[^0-9]", "");
        if (CPFCNPJ.length() > 14) {
            CPFCNPJ = CPFCNPJ.substring(0, 14);
        }

        String IE = eIE.getText().toString().replaceAll("[^0-9]", "");
        if (IE.length() > 20) {
            IE = IE.substring(0, 20);
        }

        String CEPstr = eCEP.getText().toString().replaceAll("[^0-9]", "");
        if (CEPstr.length() > 8) {
            CEPstr = CEPstr.substring(0, 8);
        }

        // At most 8 digits always fit an int. A field with text but no digits, such as "abc",
        // passes the required check and becomes 0 here.
        int CEP = CEPstr.isEmpty() ? 0 : Integer.parseInt(CEPstr);

        String endereco = escaparSQL(Funcoes.Cortar(eEndereco, 50));
        String numero = escaparSQL(Funcoes.Cortar(eNumero, 10));
        String complemento = escaparSQL(Funcoes.Cortar(eCompl, 30));
        String bairro = escaparSQL(Funcoes.Cortar(eBairro, 30));
        String cidade = escaparSQL(Funcoes.Cortar(eCidade, 30));
        String uf = escaparSQL(Funcoes.Cortar(eUF, 2));

        // At most 9 digits are kept so the value fits an int.
        String IBGEstr = eIBGE.getText().toString().replaceAll("[^0-9]", "");
        if (IBGEstr.length() > 9) {
            IBGEstr = IBGEstr.substring(0, 9);
        }
        int IBGE = IBGEstr.isEmpty() ? 0 : Integer.parseInt(IBGEstr);

        String telefone1 = eFone1.getText().toString().replaceAll("[^0-9]", "");
        // Phones keep up to 12 digits and are stored as text, so leading zeros survive.
        if (telefone1.length() > 12) {
            telefone1 = telefone1.substring(0, 12);
        }

        String telefone2 = eFone2.getText().toString().replaceAll("[^0-9]", "");
        if (telefone2.length() > 12) {
            telefone2 = telefone2.substring(0, 12);
        }

        String email = escaparSQL(Funcoes.Cortar(eEMail, 300));
        // validarCampos has already ensured the trimmed, upper-cased text is exactly A or V, so
        // substring(0, 1) cannot fail.
        String tipoPreco = ePreco.getText().toString().trim().toUpperCase().substring(0, 1);

        // Uses the device's default locale and time zone. The timestamp goes only to
        // clientesAlterados, because the clientes insert has no DataCadastro column.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String dataCadastro = sdf.format(new Date());

        String sqlAlterados = "INSERT OR REPLACE INTO clientesAlterados (Cliente, Nome, Fantasia, CPFCNPJ, RGIEST, CEP, Endereco, Numero, Complemento, Bairro, Cidade, UF, CodUF, Telefone1, Telefone2, EMail, TipoPreco, DataCadastro) " +
                "VALUES (" + idCliente + ", '" + nome + "', '" + fantasia + "', '" + CPFCNPJ + "', '" + IE + "', " + CEP + ", '" + endereco + "', '" + numero + "', " +
                "'" + complemento + "', '" + bairro + "', '" + cidade + "', '" + uf + "', " + IBGE + ", '" + telefone1 + "', '" + telefone2 + "', '" + email + "', '" + tipoPreco + "', '" + dataCadastro + "');";

        String sql = "INSERT OR REPLACE INTO clientes (Cliente, Nome, Fantasia, CPFCNPJ, RGIEST, CEP, Endereco, Numero, Complemento, Bairro, Cidade, UF, CodUF, Telefone1, Telefone2, EMail, TipoPreco) " +
                "VALUES (" + idCliente + ", '" + nome + "', '" + fantasia + "', '" + CPFCNPJ + "', '" + IE + "', " + CEP + ", '" + endereco + "', '" + numero + "', " +
                "'" + complemento + "', '" + bairro + "', '" + cidade + "', '" + uf + "', " + IBGE + ", '" + telefone1 + "', '" + telefone2 + "', '" + email + "', '" + tipoPreco + "');";

        // The && short-circuits, so clientes is written only after clientesAlterados succeeds. A
        // clientesAlterados row already written stays even if the second statement fails, because
        // nothing here undoes it. The failure text is read from MeuBD.berro.
        if (bd.Executar(sqlAlterados) && bd.Executar(sql) ) {
            pub.Aviso(this, "Cliente salvo com sucesso!");
        } else {
            pub.Aviso(this, "Erro ao salvar cliente: " + MeuBD.berro);
        }
    }
}
