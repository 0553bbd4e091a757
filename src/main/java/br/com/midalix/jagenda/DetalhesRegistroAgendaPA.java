/*
 * Shows, creates or edits one agenda entry of type "PA" (client, pet, product, two add-on
 * products, start and end time, notes). onCreate calls initComponents, which binds the views and
 * reads the static Agenda.novo and Agenda.edicao flags to choose a mode, and loads the stored row
 * through preencherDados unless a new entry is being made. The selected ids and the inicio/termino
 * dates are shared fields, filled by picker callbacks, the date/time dialogs or the loaded row,
 * and read by gravarDados. gravarDados writes them to the agendamentosAlterados and agenda tables.
 * The Agenda flags and Agenda.idSelecionado must be set before this screen starts, because they
 * are read once during creation.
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

public class DetalhesRegistroAgendaPA extends AppCompatActivity {
    /**
     * tipoText is set to "PA" on creation, and preencherDados may overwrite it with the stored
     * "tipo" tag; the other fields receive text from pickers or from the loaded row.
     */
    private EditText tipoText, clienteText, funcionarioText, petText, produtoText, agregado1Text, agregado2Text, inicioText, terminoText, anotacoesText;
    private Button btnSelecionarCliente, btnSelecionarPet, btnSelecionarProduto, btnSelecionarAgregado1, btnSelecionarAgregado2, btnSelecionarInicio, btnGravarDados, editarAgendamento;
    private LinearLayout llBotoesSelecaoPA;
    /**
     * Numeric ids chosen through the pickers, with 0 meaning nothing chosen; the pet button tests
     * clienteSelecionado against 0, and the ids go into the XML and the Agregado columns when
     * saving.
     */
    private int clienteSelecionado, petSelecionado, produtoSelecionado, agregado1, agregado2;
    /**
     * Parsed form of the loaded row's Dados column, assigned only by preencherDados and read only
     * there through getXmlTagValue.
     */
    private Document xml;
    /**
     * Stay null until the time dialog accepts a slot or the loaded row has date text; gravarDados
     * formats both, so a save needs them set, and validarDados only checks the matching text
     * fields.
     */
    private Date inicio, termino;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detalhepa_activity);

        // All wiring happens after setContentView, because every findViewById call needs the
        // detalhepa_activity layout in place.
        initComponents();

    }

    private void initComponents() {
        tipoText = findViewById(R.id.tipoText);
        clienteText = findViewById(R.id.clienteText);
        funcionarioText = findViewById(R.id.funcionarioText);
        petText = findViewById(R.id.petText);
        produtoText = findViewById(R.id.produtoText);
        agregado1Text = findViewById(R.id.agregado1Text);
        agregado2Text = findViewById(R.id.agregado2Text);
        anotacoesText = findViewById(R.id.anotacoesText);
        btnGravarDados = findViewById(R.id.gravarDados);
        inicioText = findViewById(R.id.inicioText);
        terminoText = findViewById(R.id.terminoText);

        // Starts as "PA" for new entries; for existing ones preencherDados replaces it with the
        // value read from the XML.
        tipoText.setText("PA");
        llBotoesSelecaoPA = findViewById(R.id.llBotoesSelecaoPA);
        btnSelecionarCliente = findViewById(R.id.btnSelecionarCliente);
        btnSelecionarPet = findViewById(R.id.btnSelecionarPet);
        btnSelecionarProduto = findViewById(R.id.btnSelecionarProduto);
        btnSelecionarAgregado1 = findViewById(R.id.btnSelecionarAgregado1);
        btnSelecionarAgregado2 = findViewById(R.id.btnSelecionarAgregado2);
        btnSelecionarInicio = findViewById(R.id.btnSelecionarInicio);
        editarAgendamento = findViewById(R.id.editarAgendamento);

        // Switches a read-only view into edit mode: it sets the flags first so that mostrarBotoes,
        // called from configurarCamposEdicao, shows the selection buttons and GRAVAR. It then
        // makes the text fields focusable again, because the read-only branch below turned focus
        // off.
        editarAgendamento.setOnClickListener(v -> {
            Agenda.edicao = true;
            Agenda.novo = false;
            configurarCamposEdicao();

            tipoText.setFocusable(true);
            tipoText.setFocusableInTouchMode(true);
            tipoText.setClickable(true);
            tipoText.setCursorVisible(true);

            clienteText.setFocusable(true);
            clienteText.setFocusableInTouchMode(true);
            clienteText.setClickable(true);
            clienteText.setCursorVisible(true);

            petText.setFocusable(true);
            petText.setFocusableInTouchMode(true);
            petText.setClickable(true);
            petText.setCursorVisible(true);

            funcionarioText.setFocusable(true);
            funcionarioText.setFocusableInTouchMode(true);
            funcionarioText.setClickable(true);
            funcionarioText.setCursorVisible(true);

            produtoText.setFocusable(true);
            produtoText.setFocusableInTouchMode(true);
            produtoText.setClickable(true);
            produtoText.setCursorVisible(true);

            agregado1Text.setFocusable(true);
            agregado1Text.setFocusableInTouchMode(true);
            agregado1Text.setClickable(true);

            agregado2Text.setFocusable(true);
            agregado2Text.setFocusableInTouchMode(true);
            agregado2Text.setClickable(true);

            anotacoesText.setFocusable(true);
            anotacoesText.setFocusableInTouchMode(true);
            anotacoesText.setClickable(true);
            anotacoesText.setCursorVisible(true);
        });
        // The layout listener it registers runs on every layout pass, so button visibility keeps
        // tracking the soft keyboard for as long as the activity lives.
        abrirTeclado();

        // New and edit modes share the same setup; any other combination is view-only. In that
        // case mostrarBotoes(true) hides the selection buttons and shows the edit button, and
        // focus is removed so the fields cannot be typed into.
        if (Agenda.novo) {
            configurarCamposEdicao();
        } else if (Agenda.edicao) {
            configurarCamposEdicao();
        } else {
            mostrarBotoes(true);
            tipoText.setFocusable(false);
            clienteText.setFocusable(false);
            petText.setFocusable(false);
            funcionarioText.setFocusable(false);
            produtoText.setFocusable(false);
            agregado1Text.setFocusable(false);
            agregado2Text.setFocusable(false);
            anotacoesText.setFocusable(false);
        }

        // A new entry starts blank; every other mode reads the row chosen in Agenda.idSelecionado.
        if (!Agenda.novo) {
            preencherDados();
        }
    }

    /**
     * Treats the keyboard as open when the part of the root view hidden from the visible frame is
     * more than a quarter of its height. Example: root 2000 px and visible frame 1300 px give 700
     * px, which is above 500, so it counts as open.
     */
    private void abrirTeclado() {
        final View rootView = findViewById(android.R.id.content);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect rect = new Rect();
            rootView.getWindowVisibleDisplayFrame(rect);
            int screenHeight = rootView.getRootView().getHeight();
            int keypadHeight = screenHeight - rect.height();

            // With the keyboard open, the selection buttons and the edit button are hidden to make
            // room. When it closes, mostrarBotoes(false) brings the selectors back only in edit
            // mode, because mostrarBotoes forces them hidden otherwise.
            if (keypadHeight > screenHeight * 0.25) {
                mostrarBotoes(true);
                editarAgendamento.setVisibility(View.GONE);
            } else {
                mostrarBotoes(false);
            }
        });
    }

    private void configurarCamposEdicao() {
        // Passing false shows the selection buttons and GRAVAR only when Agenda.edicao is true;
        // without that flag mostrarBotoes still hides them.
        mostrarBotoes(false);
        // Configurar o botão GRAVAR para salvar os dados
        btnGravarDados.setOnClickListener(v -> gravarDados());

        // Configurar os botões de seleção
        btnSelecionarCliente.setOnClickListener(v -> pub.SelecaoCliente(this, retorno -> {
            // A null result, such as a cancelled picker, leaves the earlier choice untouched.
            if (retorno != null) {
                clienteSelecionado = retorno.optInt("Cliente");
                clienteText.setText(retorno.optString("Nome"));
                // The pet list depends on the client, so changing the client clears the pet id and
                // name to keep the pet from pointing at the previous client.
                petSelecionado = 0;
                petText.setText("");
            }
        }));

        btnSelecionarPet.setOnClickListener(v -> {
            // The pet picker is filtered by client id, so it is opened only once a non-zero client
            // is chosen.
            if (clienteSelecionado == 0) {
                pub.Aviso(this, "Selecione um cliente antes de selecionar o pet!");
            } else {
                pub.SelecaoPet(this, clienteSelecionado, retorno -> {
                    if (retorno != null) {
                        petSelecionado = retorno.optInt("Id");
                        petText.setText(retorno.optString("Nome"));
                    }
                });
            }
        });

        btnSelecionarProduto.setOnClickListener(v -> pub.SelecaoProduto(this, retorno -> {
            if (retorno != null) {
                produtoSelecionado = retorno.optInt("CodProduto");
                produtoText.setText(retorno.optString("DescricaoCurta"));
            }
        }));

        // Both add-ons use the same product picker as the main product but keep their own id and
        // text, so each button only changes its own pair.
        btnSelecionarAgregado1.setOnClickListener(v -> pub.SelecaoProduto(this, retorno -> {
            if (retorno != null) {
                agregado1 = retorno.optInt("CodProduto");
                agregado1Text.setText(retorno.optString("DescricaoCurta"));
            }
        }));

        btnSelecionarAgregado2.setOnClickListener(v -> pub.SelecaoProduto(this, retorno -> {
            if (retorno != null) {
                agregado2 = retorno.optInt("CodProduto");
                agregado2Text.setText(retorno.optString("DescricaoCurta"));
            }
        }));

        // Configurar os campos de data e hora
        btnSelecionarInicio.setOnClickListener(v -> showDateTimePicker());

        // Configurar o nome do funcionário
        MeuBD db = new MeuBD(this);
        // Looks up the employee name of the configured pub.config.vendedor; an empty result leaves
        // the field as it was, and a JSON error is only logged.
        String sql = "SELECT * FROM vendedores WHERE Vendedor = " + pub.config.vendedor + ";";
        JSONArray resultado = db.lerSQL(sql);
        if (resultado.length() > 0) {
            try {
                funcionarioText.setText(resultado.getJSONObject(0).optString("Nome", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens a date dialog and then a time dialog, both preset from inicio or from the current
     * time. Only after the time is chosen does it load the agenda rules, work out the end time and
     * check the slot. Any rejection shows a warning and returns before inicio, termino and their
     * text fields change, so the earlier choice stays.
     */
    private void showDateTimePicker() {
        Calendar currentDate = Calendar.getInstance();
        if (inicio != null) {
            currentDate.setTime(inicio);
        }

        DatePickerDialog.OnDateSetListener dateSetListener = (view, year, monthOfYear, dayOfMonth) -> {
            TimePickerDialog.OnTimeSetListener timeSetListener = (view1, hourOfDay, minuteOfHour) -> {
                // Buscar duração e intervalo
                MeuBD db = new MeuBD(this);
                // 30 minutes of duration and 0 of gap are used when neither a vendor-specific nor
                // a general agendacfg row exists.
                int duracao = 30; // valor padrão
                String sql = "SELECT * FROM agendacfg WHERE Dono = '" + pub.config.vendedor + "' AND Modo = 'PA';";
                JSONArray config = db.lerSQL(sql);

                int intervalo = 0; // valor padrão
                // The vendor's own PA row is tried first, then the general row with Dono '0'. The
                // config variable ends up holding whichever was found, and the same first row
                // later supplies the daily hours and Vagas.
                if (config != null && config.length() != 0) {
                    try {
                        duracao = config.getJSONObject(0).getInt("Duracao");
                        intervalo = config.getJSONObject(0).getInt("Intervalo");
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                } else {
                    // Usa a configuração geral (Dono = '0') se não houver configuração própria
                    sql = "SELECT * FROM agendacfg WHERE Dono = '0' AND Modo = 'PA';";
                    config = db.lerSQL(sql);
                    if (config != null && config.length() != 0) {
                        // Substituir valores padrão pelos valores retornados, se encontrados
                        try {
                            duracao = config.getJSONObject(0).getInt("Duracao");
                            intervalo = config.getJSONObject(0).getInt("Intervalo");
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }

                // The gap is added to the duration, so the end time covers both. Example: Duracao
                // 30 and Intervalo 10 give 40 minutes, which is 2,400,000 ms.
                int duracaoTotalMinutos = duracao + intervalo;
                long duracaoMillis = duracaoTotalMinutos * 60 * 1000;

                // Configurar a data e hora inicial
                Calendar dataHoraInicial = Calendar.getInstance();
                // set() leaves the seconds and milliseconds from getInstance() in place.
                // gravarDados writes only HH:mm plus ":00", and the slot text below is built from
                // hour and minute, so those extra seconds never reach the database.
                dataHoraInicial.set(year, monthOfYear, dayOfMonth, hourOfDay, minuteOfHour);

                // Configurar a data e hora final
                Calendar dataHoraFinal = Calendar.getInstance();
                dataHoraFinal.setTimeInMillis(dataHoraInicial.getTimeInMillis() + duracaoMillis);

                // Obter dias e horários para validar
                int diaSemanaInicial = dataHoraInicial.get(Calendar.DAY_OF_WEEK);
                int horaInicial = dataHoraInicial.get(Calendar.HOUR_OF_DAY);
                int minutoInicial = dataHoraInicial.get(Calendar.MINUTE);

                int diaSemanaFinal = dataHoraFinal.get(Calendar.DAY_OF_WEEK);
                int horaFinal = dataHoraFinal.get(Calendar.HOUR_OF_DAY);
                int minutoFinal = dataHoraFinal.get(Calendar.MINUTE);

                // Determinar período permitido para o dia do agendamento inicial
                JSONObject horariosPermitidos = new JSONObject();
                try {
                    if (config != null && config.length() > 0) {
                        JSONObject configRegistro = config.getJSONObject(0);

                        // Saturday and Sunday get a break window of "00:00" to "00:00", which
                        // later counts as no break. Only weekdays read HoraIniInt and HoraFimInt.
                        // Missing columns fall back to a full day from 00:00 to 23:59.
                        switch (diaSemanaInicial) {
                            case Calendar.SUNDAY: // Domingo
                                horariosPermitidos.put("horaIni", configRegistro.optString("HoraIniDom", "00:00"));
                                horariosPermitidos.put("horaFim", configRegistro.optString("HoraFimDom", "23:59"));
                                horariosPermitidos.put("horaIntIni", "00:00");
                                horariosPermitidos.put("horaIntFim", "00:00");
                                break;

                            case Calendar.SATURDAY: // Sábado
                                horariosPermitidos.put("horaIni", configRegistro.optString("HoraIniSab", "00:00"));
                                horariosPermitidos.put("horaFim", configRegistro.optString("HoraFimSab", "23:59"));
                                horariosPermitidos.put("horaIntIni", "00:00");
                                horariosPermitidos.put("horaIntFim", "00:00");
                                break;

                            default: // Dias de semana
                                horariosPermitidos.put("horaIni", configRegistro.optString("HoraIniSem", "00:00"));
                                horariosPermitidos.put("horaFim", configRegistro.optString("HoraFimSem", "23:59"));
                                horariosPermitidos.put("horaIntIni", configRegistro.optString("HoraIniInt", "00:00"));
                                horariosPermitidos.put("horaIntFim", configRegistro.optString("HoraFimInt", "00:00"));
                                break;
                        }
                    } else {
                        // Valores padrão caso não encontre a configuração
                        horariosPermitidos.put("horaIni", "00:00");
                        horariosPermitidos.put("horaFim", "23:59");
                        horariosPermitidos.put("horaIntIni", "00:00");
                        horariosPermitidos.put("horaIntFim", "00:00");
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

                // Validar se o agendamento ultrapassa a meia-noite
                boolean ultrapassaMeiaNoite = diaSemanaInicial != diaSemanaFinal;

                // Converter horários para minutos desde meia-noite para facilitar comparação
                int horarioInicialMinutos = horaInicial * 60 + minutoInicial;
                int horarioFinalMinutos = horaFinal * 60 + minutoFinal;

                // Converter horários do período permitido para minutos
                int horaIniPermitido = 0, horaFimPermitido = 0, horaIntIni = 0, horaIntFim = 0;
                try {
                    horaIniPermitido = toMinutes(horariosPermitidos.getString("horaIni"));
                    horaFimPermitido = toMinutes(horariosPermitidos.getString("horaFim"));
                    horaIntIni = toMinutes(horariosPermitidos.getString("horaIntIni"));
                    horaIntFim = toMinutes(horariosPermitidos.getString("horaIntFim"));
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                // Equal break start and end, as in the weekend and default cases, means no break
                // to check.
                boolean intervaloDefinido = horaIntIni != horaIntFim;

                // Validar se o agendamento atende às regras
                if (ultrapassaMeiaNoite) {
                    pub.Aviso(this, "O agendamento não pode ultrapassar a meia-noite!");
                    return;
                }

                // The end may equal the closing time but not exceed it. Example: closing 18:00 is
                // 1080; a start of 17:20 with 40 minutes ends at 1080 and is accepted, while 17:25
                // ends at 1085 and is refused.
                if (horarioInicialMinutos < horaIniPermitido || horarioFinalMinutos > horaFimPermitido) {
                    pub.Aviso(this, "Horário fora do período permitido!");
                    return;
                }

                // Verificar se o horário não conflita com o intervalo, se definido
                if (intervaloDefinido) {
                    // Three overlap cases: the start falls in [break start, break end), the end
                    // falls in (break start, break end], or the slot wraps the whole break.
                    // Example: break 12:00–13:00 is 720–780; a start of 11:30 with 40 minutes ends
                    // at 730, which sets conflitoFim.
                    boolean conflitoInicio = horarioInicialMinutos >= horaIntIni && horarioInicialMinutos < horaIntFim;
                    boolean conflitoFim = horarioFinalMinutos > horaIntIni && horarioFinalMinutos <= horaIntFim;
                    boolean envolveIntervalo = horarioInicialMinutos < horaIntIni && horarioFinalMinutos > horaIntFim;
                    if (conflitoInicio || conflitoFim || envolveIntervalo) {
                        pub.Aviso(this, "Horário conflita com o intervalo!");
                        return;
                    }
                }

                // Obter o valor de Vagas
                int vagasSemana =0;
                // Builds "yyyy-MM-dd HH:mm:00", the same shape gravarDados stores, so the equality
                // test below can match rows saved from this screen.
                String dataHoraInicioFormatada = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                        .format(dataHoraInicial.getTime()) + " " + String.format("%02d:%02d:00", horaInicial, minutoInicial);
                // Counts this vendor's agenda rows whose DataHoraInicio equals the "yyyy-MM-dd
                // HH:mm:00" text exactly.
                String sqlVagas = "SELECT COUNT(*) AS Total FROM agenda WHERE DataHoraInicio = '" + dataHoraInicioFormatada + "' AND Dono = '" + pub.config.vendedor + "';";
                JSONArray resultadoAgendamentos = db.lerSQL(sqlVagas);

                int countAgendado = 0;
                if (resultadoAgendamentos != null && resultadoAgendamentos.length() > 0) {
                    try {
                        countAgendado = resultadoAgendamentos.getJSONObject(0).optInt("Total", 0);
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
                // Vagas comes from the same config row as the hours. A missing column makes getInt
                // throw, which is rethrown as a RuntimeException.
                if (config != null && config.length() > 0) {
                    try {
                        vagasSemana = config.getJSONObject(0).getInt("Vagas");
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }

                // A Vagas of 0, or no config row, means no limit. Example: Vagas 2 with 2 rows
                // already at that exact start refuses the slot; 1 row allows it.
                if (vagasSemana > 0 && countAgendado >= vagasSemana) {
                    pub.Aviso(this, "Não há vagas disponíveis para este horário!");
                    return;
                }


                // Formatar e exibir os resultados
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
                // Reached only when every check passed. termino is rebuilt from inicio plus the
                // same duration, so it equals the end time that was validated.
                inicio = dataHoraInicial.getTime();
                termino = new Date(inicio.getTime() + duracaoMillis);
                inicioText.setText(sdf.format(inicio));
                terminoText.setText(sdf.format(termino));
            };

            // Abrir o diálogo de seleção de hora
            new TimePickerDialog(this, timeSetListener, currentDate.get(Calendar.HOUR_OF_DAY), currentDate.get(Calendar.MINUTE), true).show();
        };

        // Abrir o diálogo de seleção de data
        new DatePickerDialog(this, dateSetListener, currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH)).show();
    }

    // Converte horários no formato "HH:mm" para minutos desde meia-noite
    private int toMinutes(String hora) {
        String[] partes = hora.split(":");
        return Integer.parseInt(partes[0]) * 60 + Integer.parseInt(partes[1]);
    }


    /**
     * Loads the row with Id Agenda.idSelecionado. Its Dados text is wrapped in a <dados> element
     * before parsing so there is one root. A missing row or XML that cannot be parsed warns and
     * closes the screen.
     */
    private void preencherDados() {
        String sql = "SELECT * FROM agenda WHERE Id = " + Agenda.idSelecionado + ";";
        MeuBD db = new MeuBD(this);
        JSONArray resultado = db.lerSQL(sql);

        if (resultado.length() == 0) {
            pub.Aviso(this, "Registro não encontrado.");
            finish();
            return;
        }

        try {
            JSONObject registro = resultado.getJSONObject(0);
            // The saved Dados already starts with <dados>, so wrapping nests one more;
            // getElementsByTagName searches all descendants, so the tags are still found.
            xml = pub.MontarXML(this, "<dados>" + registro.optString("Dados", "") + "</dados>");

            if (xml == null) {
                pub.Aviso(this, "Erro ao processar os dados do registro.");
                finish();
                return;
            }

            // Tag names match the ones gravarDados writes: cnome, pnome, fnome and descricao hold
            // the display names, and agregado and agregado1 hold the add-on texts.
            tipoText.setText(getXmlTagValue(xml, "tipo"));
            clienteText.setText(getXmlTagValue(xml, "cnome"));
            funcionarioText.setText(getXmlTagValue(xml, "fnome"));
            petText.setText(getXmlTagValue(xml, "pnome"));
            produtoText.setText(getXmlTagValue(xml, "descricao"));
            // Notes come from the Anotacoes column, not from the XML.
            anotacoesText.setText(registro.optString("Anotacoes", ""));
            agregado1Text.setText(getXmlTagValue(xml, "agregado"));
            agregado2Text.setText(getXmlTagValue(xml, "agregado1"));

            // Preenche variáveis dos IDs
            clienteSelecionado = Integer.parseInt(getXmlTagValue(xml, "cliente").isEmpty() ? "0" : getXmlTagValue(xml, "cliente"));
            petSelecionado = Integer.parseInt(getXmlTagValue(xml, "pet").isEmpty() ? "0" : getXmlTagValue(xml, "pet"));
            produtoSelecionado = Integer.parseInt(getXmlTagValue(xml, "produto").isEmpty() ? "0" : getXmlTagValue(xml, "produto"));
            agregado1 = Integer.parseInt(registro.optString("Agregado", "0").isEmpty() ? "0" : registro.optString("Agregado", "0"));
            agregado2 = Integer.parseInt(registro.optString("Agregado1", "0").isEmpty() ? "0" : registro.optString("Agregado1", "0"));

            // The stored text has seconds because gravarDados appends ":00". The screen format
            // drops them.
            SimpleDateFormat formatoBanco = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            SimpleDateFormat tela = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());

            try {
                // Converte Data/Hora Início
                String dataInicioStr = registro.optString("DataHoraInicio", "");
                // Empty date columns leave inicio or termino null and the field blank. A parse
                // error is only logged, so any fields already set stay.
                if (!dataInicioStr.isEmpty()) {
                    inicio = formatoBanco.parse(dataInicioStr);
                    inicioText.setText(tela.format(inicio));
                }

                // Converte Data/Hora Término
                String dataTerminoStr = registro.optString("DataHoraFinal", "");
                if (!dataTerminoStr.isEmpty()) {
                    termino = formatoBanco.parse(dataTerminoStr);
                    terminoText.setText(tela.format(termino));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the text of the first element with that tag anywhere in the document, or "" when
     * there is none, so callers can test isEmpty().
     */
    private String getXmlTagValue(Document doc, String tag) {
        NodeList nodeList = doc.getElementsByTagName(tag);
        if (nodeList != null && nodeList.getLength() > 0 && nodeList.item(0) != null) {
            return nodeList.item(0).getTextContent();
        }
        return "";
    }

    /**
     * esconder = true hides the selectors. Outside edit mode they are always hidden, and the edit
     * button shows unless the entry is new. GRAVAR shows only in edit mode with selectors visible.
     * Example: edicao true with false passed gives visible selectors, visible GRAVAR and hidden
     * edit button; edicao false and novo false give hidden selectors, hidden GRAVAR and a visible
     * edit button.
     */
    private void mostrarBotoes(boolean esconder) {
        if (!Agenda.edicao) {
            if (!Agenda.novo) editarAgendamento.setVisibility(View.VISIBLE);
            esconder = true;
        }
        llBotoesSelecaoPA.setVisibility(esconder ? View.GONE : View.VISIBLE);
        btnSelecionarCliente.setVisibility(esconder ? View.GONE : View.VISIBLE);
        btnSelecionarPet.setVisibility(esconder ? View.GONE : View.VISIBLE);
        btnSelecionarProduto.setVisibility(esconder ? View.GONE : View.VISIBLE);
        btnSelecionarAgregado1.setVisibility(esconder ? View.GONE : View.VISIBLE);
        btnSelecionarAgregado2.setVisibility(esconder ? View.GONE : View.VISIBLE);
        btnSelecionarInicio.setVisibility(esconder ? View.GONE : View.VISIBLE);
        if (btnGravarDados != null) btnGravarDados.setVisibility(Agenda.edicao && !esconder ? View.VISIBLE : View.GONE);
        if (editarAgendamento != null) editarAgendamento.setVisibility(Agenda.edicao && !esconder ? View.GONE : View.VISIBLE);
    }

    // Função para gravar os dados modificados na tabela 'agendamentosAlterados' e 'agenda'
    private void gravarDados() {

        // Empty add-on fields are set to "0" first, so validation and the XML below always see
        // text in them.
        if (agregado1Text.getText().toString().isEmpty()) agregado1Text.setText("0");
        if (agregado2Text.getText().toString().isEmpty()) agregado2Text.setText("0");
        // Checks only that the text fields are non-empty, not the ids, so a typed name with id 0
        // passes.
        if (!validarDados()) {
            pub.Aviso(this, "Preencha todos os campos obrigatórios.");
            return;
        }

        // Monta o XML de dados
        String dadosXml = "<dados>" +
                "<tipo>PA</tipo>" +
                "<cliente>" + clienteSelecionado + "</cliente>" +
                "<cnome>" + TextUtils.htmlEncode(clienteText.getText().toString()) + "</cnome>" +
                "<pet>" + petSelecionado + "</pet>" +
                "<pnome>" + TextUtils.htmlEncode(petText.getText().toString()) + "</pnome>" +
                "<func>" + pub.config.vendedor + "</func>" +
                "<fnome>" + TextUtils.htmlEncode(funcionarioText.getText().toString()) + "</fnome>" +
                "<produto>" + produtoSelecionado + "</produto>" +
                "<descricao>" + TextUtils.htmlEncode(produtoText.getText().toString()) + "</descricao>";

        // Text values pass through TextUtils.htmlEncode so characters such as '<' or '&' in names
        // don't break the XML. The tag names agregado and agregado1 are what preencherDados reads
        // back.
        if (!agregado1Text.getText().toString().isEmpty()) {
            dadosXml += "<agregado>" + TextUtils.htmlEncode(agregado1Text.getText().toString()) + "</agregado>";
        }

        if (!agregado2Text.getText().toString().isEmpty()) {
            dadosXml += "<agregado1>" + TextUtils.htmlEncode(agregado2Text.getText().toString()) + "</agregado1>";
        }

        dadosXml += "</dados>";

        // Aspas simples duplicadas para uso seguro em literais SQL
        String anotacoes = anotacoesText.getText().toString().replace("'", "''");
        String dadosSql = dadosXml.replace("'", "''");

        // Insere os dados na tabela 'agendamentosAlterados' e atualiza a tabela 'agenda'
        MeuBD db = new MeuBD(this);
        String sql = "";
        String sql2 = "";
        int ultimoId = 0;

        try {
            // New ids continue from the highest Id in agendamentosAlterados, with a floor of
            // 99000000. Example: a max of 99000005 gives 99000006, and a max of 150 is raised to
            // 99000000 and then gives 99000001. Any JSON error while reading the max falls back to
            // 99000000.
            String queryMaxId = "SELECT MAX(Id) FROM agendamentosAlterados;";
            JSONArray resultado = db.lerSQL(queryMaxId);
            ultimoId = resultado.getJSONObject(0).getInt("MAX(Id)");
            if (ultimoId < 99000000) {
                ultimoId = 99000000; // Inicia no valor desejado se menor
            }
        } catch (JSONException e) {
            ultimoId = 99000000; // Inicia no valor desejado se não houver registros
        }

        // Formatar a data no padrão SQLite (yyyy-MM-dd HH:mm)
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        // A new entry gets the same fresh Id in both tables. An existing one is upserted into
        // agendamentosAlterados under Agenda.idSelecionado, and its agenda row is updated in
        // place.
        if (Agenda.novo) {
            // Incrementa o último Id e insere o novo registro
            ultimoId++;
            sql = "INSERT INTO agendamentosAlterados (Id, DataHoraInicio, DataHoraFinal, Dono, Operacao, Modo, Situacao, Anotacoes, Dados, Agregado, Agregado1) " +
                    "VALUES ('" + ultimoId + "', '" + sdf.format(inicio) + ":00', '" + sdf.format(termino) + ":00', '" + pub.config.vendedor + "', '0', 'PA', 'A', '" + anotacoes + "', '" + dadosSql + "', '" + agregado1 + "', '" + agregado2 + "');";
            sql2 = "INSERT INTO agenda (Id, DataHoraInicio, DataHoraFinal, Dono, Operacao, Modo, Situacao, Anotacoes, Dados, Agregado, Agregado1) " +
                    "VALUES ('" + ultimoId + "', '" + sdf.format(inicio) + ":00', '" + sdf.format(termino) + ":00', '" + pub.config.vendedor + "', '0', 'PA', 'A', '" + anotacoes + "', '" + dadosSql + "', '" + agregado1 + "', '" + agregado2 + "');";
        } else {
            // Insere ou substitui o registro na tabela 'agendamentosAlterados'
            sql = "INSERT OR REPLACE INTO agendamentosAlterados (Id, DataHoraInicio, DataHoraFinal, Dono, Operacao, Modo, Situacao, Anotacoes, Dados, Agregado, Agregado1) " +
                    "VALUES ('" + Agenda.idSelecionado + "', '" + sdf.format(inicio) + ":00', '" + sdf.format(termino) + ":00', '" + pub.config.vendedor + "', '0', 'PA', 'A', '" + anotacoes + "', '" + dadosSql + "', '" + agregado1 + "', '" + agregado2 + "');";
            sql2 = "UPDATE agenda SET DataHoraInicio = '" + sdf.format(inicio) + ":00', DataHoraFinal = '" + sdf.format(termino) + ":00', Dono = '" + pub.config.vendedor + "', Operacao = '0', Modo = 'PA', Situacao = 'A', Anotacoes = '" + anotacoes + "', Dados = '" + dadosSql + "', Agregado = '" + agregado1 + "', Agregado1 = '" + agregado2 + "' WHERE Id = '" + Agenda.idSelecionado + "';";
        }

        // Executa o SQL e exibe feedback ao usuário

        boolean executado = false;
        if (sql2.isEmpty()) {
            executado = db.Executar(sql);
        } else {
            // The agenda statement runs only if the agendamentosAlterados one succeeded, because
            // of the && short-circuit. If the second fails, the first stays applied and the error
            // message is shown.
            boolean executado1 = db.Executar(sql);
            boolean executado2 = executado1 && db.Executar(sql2);
            if (executado1 && executado2) {
                executado = true;
            } else {
                executado = false;
            }
        }

        if (executado) {
            pub.Aviso(this, "Dados gravados com sucesso.");
        } else {
            // The message text is followed by MeuBD.berro.
            pub.Aviso(this, "Erro ao gravar dados!\n\n" + MeuBD.berro);
        }
    }

    // Função para validar os dados antes de gravar
    private boolean validarDados() {
        // All six text fields must be non-empty, notes included. The add-on fields are left out
        // because gravarDados has already filled them with "0".
        return !clienteText.getText().toString().equals("") &&
                !petText.getText().toString().equals("") &&
                !produtoText.getText().toString().equals("") &&
                !inicioText.getText().toString().equals("") &&
                !terminoText.getText().toString().equals("") &&
                !anotacoesText.getText().toString().equals("");
    }
}
