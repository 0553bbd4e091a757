/*
 * Shows one agenda record of mode "BA" in one of three states: a blank new entry, a read-only
 * view, or an editable form, chosen by the static flags Agenda.novo and Agenda.edicao. onCreate
 * binds the views, installs a keyboard-height listener, then either wires edit mode or locks the
 * fields, and loads the record by Agenda.idSelecionado unless it is new. In edit mode, the
 * selection callbacks store chosen codes in int fields, and the date/time picker checks the start
 * against the agendacfg hours, break and vagas before setting inicio and termino. gravarDados
 * serializes the fields to an XML fragment and writes it to both agendamentosAlterados and agenda.
 * mostrarBotoes reads the same flags to decide every button's visibility.
 */
package br.com.midalix.jagenda;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import br.com.midalix.jagenda.utils.MeuBD;
import br.com.midalix.jagenda.utils.pub;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class DetalhesRegistroAgendaBA extends AppCompatActivity {

    private EditText tipoText, clienteText, funcionarioText, produtoText, observacoesText, agregado1Text, agregado2Text, anotacoesText;
    private Button btnGravarDados, btnSelecionarCliente, btnSelecionarProduto, btnSelecionarAgregado1, btnSelecionarAgregado2, btnSelecionarInicio, editarAgendamento;
    private EditText inicioText, terminoText;
    private LinearLayout llBotoesSelecaoBA;
    /**
     * Codes of the chosen cliente, produto and agregados; they stay 0 for a new record until a
     * selection callback sets them, and preencherDados turns empty stored values into 0.
     */
    private int clienteSelecionado, produtoSelecionado, agregado1, agregado2;
    /**
     * Set together with inicioText and terminoText, either by the picker's time callback or by
     * preencherDados; gravarDados formats both into the SQL.
     */
    private Date inicio, termino;
    /**
     * Parsed form of the record's Dados column, wrapped in a <dados> root so the fragment has a
     * single root element.
     */
    private Document xml;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initComponents, since every findViewById there
        // resolves against it.
        setContentView(R.layout.detalheba_activity);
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
        btnGravarDados = findViewById(R.id.gravarDados);
        inicioText = findViewById(R.id.inicioText);
        terminoText = findViewById(R.id.terminoText);
        // Default tipo for a new record; preencherDados overwrites it with the stored tipo tag for
        // existing ones.
        tipoText.setText("BA");

        llBotoesSelecaoBA = findViewById(R.id.llBotoesSelecaoBA);
        btnSelecionarCliente = findViewById(R.id.btnSelecionarCliente);
        btnSelecionarProduto = findViewById(R.id.btnSelecionarProduto);
        btnSelecionarAgregado1 = findViewById(R.id.btnSelecionarAgregado1);
        btnSelecionarAgregado2 = findViewById(R.id.btnSelecionarAgregado2);
        btnSelecionarInicio = findViewById(R.id.btnSelecionarInicio);

        editarAgendamento = findViewById(R.id.editarAgendamento);
        // Switches an open record from view to edit: flips the flags, installs the edit listeners
        // and makes the locked text fields focusable and clickable again.
        editarAgendamento.setOnClickListener(v -> {
            Agenda.edicao = true;
            Agenda.novo = false;
            configurarCamposEdicao();
            tipoText.setFocusable(true);
            tipoText.setClickable(true);
            tipoText.setCursorVisible(true);
            clienteText.setFocusable(true);
            clienteText.setClickable(true);
            clienteText.setCursorVisible(true);
            funcionarioText.setFocusable(true);
            funcionarioText.setClickable(true);
            funcionarioText.setCursorVisible(true);
            produtoText.setFocusable(true);
            produtoText.setClickable(true);
            produtoText.setCursorVisible(true);
            observacoesText.setFocusable(true);
            observacoesText.setClickable(true);
            observacoesText.setFocusableInTouchMode(true);
            observacoesText.setCursorVisible(true);
            agregado1Text.setFocusable(true);
            agregado1Text.setClickable(true);
            agregado2Text.setFocusable(true);
            agregado2Text.setClickable(true);
            anotacoesText.setFocusable(true);
            observacoesText.setClickable(true);
            anotacoesText.setFocusableInTouchMode(true);
            observacoesText.setCursorVisible(true);
        });

        // Installed before the mode branch, so the keyboard-driven visibility logic runs in new,
        // view and edit modes alike.
        abrirTeclado();
        // Three cases: a new record and an existing record in edit mode both get the edit wiring;
        // an existing record in view mode gets hidden selection buttons and non-focusable fields.
        if (Agenda.novo) {
            configurarCamposEdicao();
        } else {
            if (Agenda.edicao) {
                configurarCamposEdicao();
            } else {
                mostrarBotoes(true);
                tipoText.setFocusable(false);
                clienteText.setFocusable(false);
                funcionarioText.setFocusable(false);
                produtoText.setFocusable(false);
                observacoesText.setFocusable(false);
                agregado1Text.setFocusable(false);
                agregado2Text.setFocusable(false);
                anotacoesText.setFocusable(false);
            }
        }
        // Existing records are loaded in both view and edit mode; a new record keeps empty fields.
        if (!Agenda.novo) {
            preencherDados();
        }
    }

    /**
     * On every layout pass, measures how much of the root view the visible frame hides. If more
     * than a quarter is hidden, it treats the keyboard as open and hides the selection buttons and
     * the edit button. For example, a 2000 px root with a 1200 px visible frame hides 800 px,
     * which is over 500, so the buttons go away. Otherwise it calls mostrarBotoes(false), which
     * still hides them outside edit mode.
     */
    private void abrirTeclado() {
        final View rootView = findViewById(android.R.id.content);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            int screenHeight = rootView.getRootView().getHeight();
            int keypadHeight = screenHeight - r.height();
            if (keypadHeight > screenHeight * 0.25) {
                mostrarBotoes(true);
                editarAgendamento.setVisibility(View.GONE);
            } else {
                mostrarBotoes(false);
            }
        });
    }

    private void configurarCamposEdicao() {
       // Asks for the buttons to be shown, but mostrarBotoes hides them anyway unless
       // Agenda.edicao is true.
       mostrarBotoes(false);

        // setOnClickListener replaces any earlier listener, so repeated taps on the edit button do
        // not stack handlers.
        btnGravarDados.setOnClickListener(v -> gravarDados());

        // A null result from the selection leaves the previous code and text unchanged; optInt
        // yields 0 when the "Cliente" key is missing.
        btnSelecionarCliente.setOnClickListener(v -> pub.SelecaoCliente(this, cliente -> {
            if (cliente != null) {
                clienteSelecionado = cliente.optInt("Cliente");
                clienteText.setText(cliente.optString("Nome"));
            }
        }));

        btnSelecionarProduto.setOnClickListener(v -> pub.SelecaoProduto(this, produto -> {
            if (produto != null) {
                produtoSelecionado = produto.optInt("CodProduto");
                produtoText.setText(produto.optString("DescricaoCurta"));
            }
        }));

        // Both agregado buttons reuse the product selection and store its CodProduto in agregado1
        // or agregado2 respectively.
        btnSelecionarAgregado1.setOnClickListener(v -> pub.SelecaoProduto(this, agregado -> {
            if (agregado != null) {
                agregado1 = agregado.optInt("CodProduto");
                agregado1Text.setText(agregado.optString("DescricaoCurta"));
            }
        }));

        btnSelecionarAgregado2.setOnClickListener(v -> pub.SelecaoProduto(this, agregado -> {
            if (agregado != null) {
                agregado2 = agregado.optInt("CodProduto");
                agregado2Text.setText(agregado.optString("DescricaoCurta"));
            }
        }));

        // Only the start is picked; termino is always derived from the configured duration inside
        // the picker callback.
        btnSelecionarInicio.setOnClickListener(v -> showDateTimePicker(true));

        // Fills the funcionario name from the first vendedores row matching pub.config.vendedor;
        // with no row, the field keeps its current text.
        MeuBD bd = new MeuBD(this);
        String sql = "SELECT * FROM vendedores WHERE Vendedor = " + pub.config.vendedor + ";";
        JSONArray result = bd.lerSQL(sql);
        if (result.length() > 0) {
            try {
                funcionarioText.setText(result.getJSONObject(0).optString("Nome", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Seeds the dialogs with the current inicio (or termino when isInicio is false), or with the
     * present moment when that Date is null. The date dialog opens the time dialog, and the time
     * callback performs every check. It assigns inicio and termino only when all checks pass, so a
     * rejected choice keeps the previous dates.
     */
    private void showDateTimePicker(boolean isInicio) {
        final Calendar calendar = Calendar.getInstance();
        Date initialDate = isInicio ? inicio : termino;
        if (initialDate != null) {
            calendar.setTime(initialDate);
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view, year, month, dayOfMonth) -> {
            new TimePickerDialog(this, (view1, hourOfDay, minute) -> {

                // Buscar duração por vendedor, com fallback ao dono "0"
                MeuBD bd = new MeuBD(this);

                // Defaults used when no agendacfg row exists: a 30-minute slot, and vagas 0, which
                // the vagas check below treats as no limit.
                int duracao = 30, vagas = 0;

                // Looks up the seller's own BA config first and falls back to the row owned by
                // '0'. The slot length is Duracao plus Intervalo, so Duracao 40 with Intervalo 10
                // gives 50 minutes. The result variable keeps whichever query ran last, and that
                // row also drives the opening hours and vagas below.
                JSONArray result = bd.lerSQL("SELECT * FROM agendacfg WHERE Dono = '" + pub.config.vendedor + "' AND Modo = 'BA';");
                if (result == null || result.length() == 0) {
                    result = bd.lerSQL("SELECT * FROM agendacfg WHERE Dono = '0' AND Modo = 'BA';");
                    if (result != null && result.length() > 0) {
                        try {
                            duracao = result.getJSONObject(0).getInt("Duracao");
                            int intervalo = result.getJSONObject(0).getInt("Intervalo");
                            duracao += intervalo;
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                } else {
                    try {
                        duracao = result.getJSONObject(0).getInt("Duracao");
                        int intervalo = result.getJSONObject(0).getInt("Intervalo");
                        duracao += intervalo;
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }

                // Datas de início e término do agendamento
                Calendar inicio = Calendar.getInstance();
                // Only year through minute are set, so seconds and milliseconds of the current
                // time remain; the checks below use only hour and minute.
                inicio.set(year, month, dayOfMonth, hourOfDay, minute);
                Calendar fim = Calendar.getInstance();
                // End equals start plus the slot in milliseconds; for example, 14:30 plus 50
                // minutes gives 15:20.
                fim.setTimeInMillis(inicio.getTimeInMillis() + (duracao * 60 * 1000));

                int diaSemanaIni = inicio.get(Calendar.DAY_OF_WEEK);
                int horaIni = inicio.get(Calendar.HOUR_OF_DAY);
                int minIni = inicio.get(Calendar.MINUTE);

                int horaFim = fim.get(Calendar.HOUR_OF_DAY);
                int minFim = fim.get(Calendar.MINUTE);

                // Buscar horários válidos
                JSONObject horarios = new JSONObject();
                try{
                    if (result != null && result.length() > 0) {
                        JSONObject config = result.getJSONObject(0);
                        if (diaSemanaIni == Calendar.SUNDAY) {
                            horarios.put("horaIni", config.optString("HoraIniDom", "00:00"));
                            horarios.put("horaFim", config.optString("HoraFimDom", "23:59"));
                            horarios.put("horaIntIni", "00:00");
                            horarios.put("horaIntFim", "00:00");
                        } else if (diaSemanaIni == Calendar.SATURDAY) {
                            horarios.put("horaIni", config.optString("HoraIniSab", "00:00"));
                            horarios.put("horaFim", config.optString("HoraFimSab", "23:59"));
                            horarios.put("horaIntIni", "00:00");
                            horarios.put("horaIntFim", "00:00");
                        } else {
                            horarios.put("horaIni", config.optString("HoraIniSem", "00:00"));
                            horarios.put("horaFim", config.optString("HoraFimSem", "23:59"));
                            horarios.put("horaIntIni", config.optString("HoraIniInt", "00:00"));
                            horarios.put("horaIntFim", config.optString("HoraFimInt", "00:00"));
                        }
                    } else {
                        horarios.put("horaIni", "00:00");
                        horarios.put("horaFim", "23:59");
                        horarios.put("horaIntIni", "00:00");
                        horarios.put("horaIntFim", "00:00");
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

                // Verificar se o agendamento ultrapassa meia-noite
                boolean ultrapassaMeiaNoite = inicio.get(Calendar.YEAR) != fim.get(Calendar.YEAR)
                        || inicio.get(Calendar.DAY_OF_YEAR) != fim.get(Calendar.DAY_OF_YEAR);
                // Minutes since midnight; 14:30 becomes 870.
                int minutoIni = horaIni * 60 + minIni;
                int minutoFim = horaFim * 60 + minFim;

                try {
                    int minAbreIni = toMinutes(horarios.getString("horaIni"));
                    int minAbreFim = toMinutes(horarios.getString("horaFim"));
                    int minIntIni = toMinutes(horarios.getString("horaIntIni"));
                    int minIntFim = toMinutes(horarios.getString("horaIntFim"));
                    // A break counts only when its start and end differ, so the "00:00"/"00:00"
                    // default disables the break check.
                    boolean temIntervalo = minIntIni != minIntFim;

                    // Validações
                    if (ultrapassaMeiaNoite) {
                        pub.Aviso(this, "O agendamento não pode ultrapassar a meia-noite!");
                        return;
                    }
                    // The whole slot must fit the opening window, and ending exactly at closing is
                    // allowed. With a window of 08:00–18:00 (480–1080), a start of 17:20 plus 50
                    // minutes ends at 1090 and is rejected.
                    if (minutoIni < minAbreIni || minutoFim > minAbreFim) {
                        pub.Aviso(this, "Horário fora do período permitido!");
                        return;
                    }
                    if (temIntervalo) {
                        // Rejects a start inside the break, an end inside the break, or a slot
                        // spanning the whole break. With a break of 12:00–13:00 (720–780), 11:30
                        // plus 50 minutes (690–740) fails the second test. A slot ending exactly
                        // at 12:00, or starting at 13:00, passes.
                        if ((minutoIni >= minIntIni && minutoIni < minIntFim) ||
                                (minutoFim > minIntIni && minutoFim <= minIntFim) ||
                                (minutoIni < minIntIni && minutoFim > minIntFim)) {
                            pub.Aviso(this, "Horário conflita com o intervalo!");
                            return;
                        }
                    }

                    // Validar vagas
                    String dataInicio = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(inicio.getTime()) + " " +
                            String.format("%02d:%02d:00", horaIni, minIni);
                    JSONArray vagasOcupadas = bd.lerSQL("SELECT COUNT(*) AS Total FROM agenda WHERE DataHoraInicio = '" + dataInicio + "' AND Dono = '" + pub.config.vendedor + "';");
                    if (vagasOcupadas != null && vagasOcupadas.length() > 0) {
                        int totalOcupadas = vagasOcupadas.getJSONObject(0).optInt("Total", 0);
                        if (result != null && result.length() > 0) {
                            // The vagas limit comes only from the config row; without a row, vagas
                            // stays 0 and the count is never enforced.
                            vagas = result.getJSONObject(0).getInt("Vagas");
                        }
                        if (vagas > 0 && totalOcupadas >= vagas) {
                            pub.Aviso(this, "Não há vagas disponíveis para este horário!");
                            return;
                        }
                    }

                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
                    // The local Calendar named inicio shadows the field, hence this.inicio;
                    // termino is rebuilt from the same duracao, so it equals fim.
                    this.inicio = inicio.getTime();
                    this.termino = new Date(this.inicio.getTime() + (duracao * 60 * 1000));
                    inicioText.setText(sdf.format(this.inicio));
                    terminoText.setText(sdf.format(this.termino));
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();

        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show();
    }

    /**
     * Converts "HH:mm" into minutes since midnight; "08:30" gives 510. Only the first two
     * colon-separated parts are read.
     */
    private int toMinutes(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    /**
     * Loads the row whose Id is Agenda.idSelecionado and closes the screen with a message when it
     * is missing or its Dados cannot be parsed. Display texts come from the XML tags, while
     * anotações and the agregado codes come from table columns. Empty code values become 0 before
     * Integer.parseInt.
     */
    private void preencherDados() {
        String sql = "SELECT * FROM agenda WHERE Id = " + Agenda.idSelecionado + ";";
        MeuBD bd = new MeuBD(this);
        JSONArray result = bd.lerSQL(sql);
        if (result.length() == 0) {
            pub.Aviso(this, "Registro não encontrado.");
            finish();
            return;
        }
        try {
            JSONObject registro = result.getJSONObject(0);
            xml = pub.MontarXML(this, "<dados>"+registro.optString("Dados", "") + "</dados>");
            if (xml == null) {
                pub.Aviso(this, "Erro ao processar os dados do registro.");
                finish();
                return;
            }
            tipoText.setText(getXmlTagValue(xml, "tipo"));
            clienteText.setText(getXmlTagValue(xml, "cnome"));
            funcionarioText.setText(getXmlTagValue(xml, "fnome"));
            produtoText.setText(getXmlTagValue(xml, "descricao"));
            observacoesText.setText(getXmlTagValue(xml, "obs"));
            // These tags hold whatever text gravarDados took from the agregado fields, written
            // under the names agregado and agregado1.
            agregado1Text.setText(getXmlTagValue(xml, "agregado"));
            agregado2Text.setText(getXmlTagValue(xml, "agregado1"));
            anotacoesText.setText(registro.optString("Anotacoes", ""));
            clienteSelecionado = Integer.parseInt((getXmlTagValue(xml, "cliente").isEmpty()) ? "0" : getXmlTagValue(xml, "cliente"));
            produtoSelecionado = Integer.parseInt((getXmlTagValue(xml, "produto").isEmpty()) ? "0" : getXmlTagValue(xml, "produto"));
            agregado1 = Integer.parseInt((registro.optString("Agregado", "0").isEmpty()) ? "0" : registro.optString("Agregado", "0"));
            agregado2 = Integer.parseInt((registro.optString("Agregado1", "0").isEmpty()) ? "0" : registro.optString("Agregado1", "0"));

            // The SQL pattern includes seconds, matching the ":00" suffix gravarDados appends to
            // every stored time.
            SimpleDateFormat sdfSql = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            SimpleDateFormat sdfDisplay = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());

            // A parse failure is only logged, and the date fields keep the values they had before.
            try{
                String dataHoraInicioSql = registro.optString("DataHoraInicio", "");
                if (!dataHoraInicioSql.isEmpty()) {
                    inicio = sdfSql.parse(dataHoraInicioSql);
                    inicioText.setText(sdfDisplay.format(inicio));
                }

                String dataHoraFinalSql = registro.optString("DataHoraFinal", "");
                if (!dataHoraFinalSql.isEmpty()) {
                    termino = sdfSql.parse(dataHoraFinalSql);
                    terminoText.setText(sdfDisplay.format(termino));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the text of the first element with that tag anywhere in the document, or an empty
     * string when there is none.
     */
    private String getXmlTagValue(Document xml, String tagName) {
        NodeList nodeList = xml.getElementsByTagName(tagName);
        if (nodeList != null && nodeList.getLength() > 0 && nodeList.item(0) != null) {
            return nodeList.item(0).getTextContent();
        }
        return "";
    }

    /**
     * Outside edit mode, the argument is overridden and the selection buttons are always hidden,
     * and an existing record also gets a visible edit button. Inside edit mode with ocultar false,
     * the selection buttons and the save button show and the edit button is hidden. With ocultar
     * true, the selection and save buttons are hidden and the edit button shows.
     */
    private void mostrarBotoes(boolean ocultar) {
        // Fora do modo edição, os botões de seleção ficam ocultos
        if (!Agenda.edicao) {
            if(!Agenda.novo) {
                editarAgendamento.setVisibility(View.VISIBLE);
            }
            ocultar = true;
        }

        int visibility = ocultar ? View.GONE : View.VISIBLE;
        llBotoesSelecaoBA.setVisibility(visibility);
        btnSelecionarCliente.setVisibility(visibility);
        btnSelecionarProduto.setVisibility(visibility);
        btnSelecionarAgregado1.setVisibility(visibility);
        btnSelecionarAgregado2.setVisibility(visibility);
        btnSelecionarInicio.setVisibility(visibility);

        if (btnGravarDados != null) btnGravarDados.setVisibility(!Agenda.edicao || ocultar ? View.GONE : View.VISIBLE);
        if (editarAgendamento != null) editarAgendamento.setVisibility(Agenda.edicao && !ocultar ? View.GONE : View.VISIBLE);
    }

    private void gravarDados() {
        // Blank agregado texts become "0" before validation, so the isEmpty checks further down
        // always pass and both agregado tags are always written.
        if (agregado1Text.getText().toString().isEmpty()) agregado1Text.setText("0");
        if (agregado2Text.getText().toString().isEmpty()) agregado2Text.setText("0");
        // validarDados requires cliente, produto, início, término and anotações texts to be
        // non-empty.
        if (!validarDados()) {
            pub.Aviso(this, "Preencha todos os campos obrigatórios.");
            return;
        }

        // Free text is HTML-encoded so characters such as < and & cannot break the parse in
        // preencherDados. Codes are ints and go in as they are.
        String xmlDados = "<dados>";
        xmlDados += "<tipo>" + "BA" + "</tipo>";
        xmlDados += "<cliente>" + clienteSelecionado + "</cliente>";
        xmlDados += "<cnome>" + TextUtils.htmlEncode(clienteText.getText().toString()) + "</cnome>";
        xmlDados += "<func>" + pub.config.vendedor + "</func>";
        xmlDados += "<fnome>" + TextUtils.htmlEncode(funcionarioText.getText().toString()) + "</fnome>";
        xmlDados += "<produto>" + produtoSelecionado + "</produto>";
        xmlDados += "<descricao>" + TextUtils.htmlEncode(produtoText.getText().toString()) + "</descricao>";
        if (!observacoesText.getText().toString().isEmpty()) {
            xmlDados += "<obs>" + TextUtils.htmlEncode(observacoesText.getText().toString()) + "</obs>";
        }
        if (!agregado1Text.getText().toString().isEmpty()) {
            xmlDados += "<agregado>" + TextUtils.htmlEncode(agregado1Text.getText().toString()) + "</agregado>";
        }
        if (!agregado2Text.getText().toString().isEmpty()) {
            xmlDados += "<agregado1>" + TextUtils.htmlEncode(agregado2Text.getText().toString()) + "</agregado1>";
        }
        xmlDados += "</dados>";
        MeuBD bd = new MeuBD(this);
        boolean ok = false;

        // Obter o maior Id
        String sqlMaxId = "SELECT MAX(Id) FROM agendamentosAlterados;";
        JSONArray maxIdResult = bd.lerSQL(sqlMaxId);
        int proximoId;
        int maxId = 0;
        try {
            maxId = maxIdResult.getJSONObject(0).getInt("MAX(Id)");
            proximoId = maxId >= 99000000 ? maxId : 99000000; // Começar em 99000000 se maxId for menor
        } catch (JSONException e) {
            proximoId = 99000000; // Valor inicial se a tabela estiver vazia
        }
        System.out.println(proximoId);

        // No seconds in this pattern; appending ":00" below produces yyyy-MM-dd HH:mm:00, the form
        // the vagas query and preencherDados expect.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String timestamp = sdf.format(new Date());
        String sql2 = "", sql1 = "";

        // Escapa aspas simples para uso em literais SQL
        String anotacoes = anotacoesText.getText().toString().replace("'", "''");
        String dadosSql = xmlDados.replace("'", "''");

        // A new record uses the same id in both tables, with Operacao '0' and Situacao 'A'.
        if (Agenda.novo) {
            // Novo registro sempre gera um novo ID
            proximoId = proximoId + 1; // Incrementar o maior ID
            sql1 = "INSERT INTO agendamentosAlterados (Id, DataHoraInicio, DataHoraFinal, Dono, Operacao, Modo, Situacao, Anotacoes, Dados, Agregado, Agregado1) " +
                    "VALUES ('" + proximoId + "', '" + sdf.format(inicio) + ":00', '" + sdf.format(termino) + ":00', '" + pub.config.vendedor + "', '" +
                    "0', 'BA', 'A', '" + anotacoes + "', '" + dadosSql + "', '" + agregado1 + "', '" + agregado2 + "');";
            sql2 = "INSERT INTO agenda (Id, DataHoraInicio, DataHoraFinal, Dono, Operacao, Modo, Situacao, Anotacoes, Dados, Agregado, Agregado1) " +
                    "VALUES ('" + proximoId + "', '" + sdf.format(inicio) + ":00', '" + sdf.format(termino) + ":00', '" + pub.config.vendedor + "', '" +
                    "0', 'BA', 'A', '" + anotacoes + "', '" + dadosSql + "', '" + agregado1 + "', '" + agregado2 + "');";

        } else {
            // Atualiza registro existente
            sql1 = "INSERT OR REPLACE INTO agendamentosAlterados (Id, DataHoraInicio, DataHoraFinal, Dono, Operacao, Modo, Situacao, Anotacoes, Dados, Agregado, Agregado1) " +
                    "VALUES ('" + Agenda.idSelecionado + "', '" + sdf.format(inicio) + ":00', '" + sdf.format(termino) + ":00', '" + pub.config.vendedor + "', '" +
                    "0', 'BA', 'A', '" + anotacoes + "', '" + dadosSql + "', '" + agregado1 + "', '" + agregado2 + "');";
            sql2 = "UPDATE agenda SET DataHoraInicio = '" + sdf.format(inicio) + ":00', DataHoraFinal = '" + sdf.format(termino) + ":00', Dono = '" + pub.config.vendedor + "', " +
                    "Operacao = '0', Modo = 'BA', Situacao = 'A', Anotacoes = '" + anotacoes + "', " +
                    "Dados = '" + dadosSql + "', Agregado = '" + agregado1 + "', Agregado1 = '" + agregado2 + "' WHERE Id = '" + Agenda.idSelecionado + "';";
        }

        // Both branches fill sql2, so the first path always runs. The && skips sql2 when sql1
        // fails, but a failing sql2 does not undo sql1.
        if (!sql2.isEmpty()) {
            if (bd.Executar(sql1) && bd.Executar(sql2)) {
                ok = true;
            }
        } else {
            ok = bd.Executar(sql1);
        }

        if (ok) {
            pub.Aviso(this, "Dados gravados com sucesso.");
        } else {
            // Appends MeuBD's static berro text to the error message.
            pub.Aviso(this, "Erro ao gravar dados!" + "\n\n" + MeuBD.berro);
        }
    }

    /**
     * Compares the texts with "" only, so fields containing just spaces count as filled.
     */
    private boolean validarDados() {
        return !clienteText.getText().toString().equals("") &&
                !produtoText.getText().toString().equals("") &&
                !inicioText.getText().toString().equals("") &&
                !terminoText.getText().toString().equals("") &&
                !anotacoesText.getText().toString().equals("");
    }
}
