/*
 * Shows one day of agenda entries for the configured seller in a table. The user can move a day at
 * a time with the arrow buttons or a swipe outside the table, jump to a day with a date picker,
 * open an entry, or start a new one. Every date change, and every return to the screen, calls
 * preencherCampos. That method removes the old rows, writes the day heading and builds a query for
 * that day. preencherTabela runs the query through MeuBD and adds either one message row or one
 * row per entry. The static flags are set just before a detail activity is started.
 */
package br.com.midalix.jagenda;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.midalix.jagenda.utils.MeuBD;
import br.com.midalix.jagenda.utils.OnSwipeTouchListener;
import br.com.midalix.jagenda.utils.pub;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class Agenda extends AppCompatActivity {
    Button selecionarDataButton;
    Button novoRegistroButton;
    Date data;
    TableLayout agendaTable;
    TextView dataAgendaText;
    ConstraintLayout rootLayout;
    ImageButton retrocederButton;
    ImageButton avancarButton;
    private OnSwipeTouchListener swipeListener;
    /**
     * edicao and novo are both set true before a new record is opened and both false before an
     * existing one is opened. Being static, they are shared by the whole process rather than by
     * one instance.
     */
    public static boolean edicao=false;
    public static boolean novo=false;
    public static String idSelecionado;
    /**
     * Holds the upper-cased Modo of the last clicked row.
     */
    public String modoSelecionado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agenda_activity);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Starts on the current moment; only the date part matters, because every later use
        // formats or queries by day.
        data= new Date();

        initComponents();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // swipeListener is null until initComponents runs, so early events skip this. Touches
        // inside the table's visible area are not fed to the swipe detector, which keeps row taps
        // from changing the day. Every event still goes through the normal dispatch below.
        if (swipeListener != null && agendaTable != null) {
            Rect tableRect = new Rect();
            agendaTable.getGlobalVisibleRect(tableRect);

            if (!tableRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                swipeListener.onTouch(rootLayout, ev);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the day when coming back from a detail screen. On first start this runs right
        // after the call at the end of initComponents, so the day is read twice.
        preencherCampos();
    }

    private void initComponents()
    {
        selecionarDataButton= findViewById(R.id.selecionarDataButton);
        novoRegistroButton= findViewById(R.id.novoRegistroButton);
        dataAgendaText= findViewById(R.id.dataAgendaText);
        agendaTable=findViewById(R.id.agendaTable);
        rootLayout = findViewById(R.id.rootLayout);
        retrocederButton=findViewById(R.id.retrocederButton);
        avancarButton=findViewById(R.id.avancarButton);

        swipeListener = new OnSwipeTouchListener(Agenda.this) {
            @Override
            public void onSwipeRight() {
                changeDate(-1); // Swipe para a direita, dia anterior (retrocede um dia)
            }
            @Override
            public void onSwipeLeft() {
                changeDate(1); // Swipe para a esquerda, próximo dia (avança um dia)
            }
        };
        rootLayout.setOnTouchListener(swipeListener);

        retrocederButton.setOnClickListener(v -> changeDate(-1));
        avancarButton.setOnClickListener(v -> changeDate(1));

        selecionarDataButton.setOnClickListener(view->{
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(data);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            // DatePickerDialog and Calendar both count months from 0, so the values pass through
            // unchanged. selectedCalendar keeps the current time of day, which preencherCampos
            // ignores.
            DatePickerDialog datePickerDialog = new DatePickerDialog(Agenda.this, (view1, year1, month1, dayOfMonth) -> {
                Calendar selectedCalendar = Calendar.getInstance();
                selectedCalendar.set(year1, month1, dayOfMonth);
                data = selectedCalendar.getTime();
                preencherCampos();
            }, year, month, day);

            datePickerDialog.show();
        });

        novoRegistroButton.setOnClickListener(view -> {
            // The list index picks the screen: 0 opens the BA form and 1 opens the PA form. The S
            // form can only be reached from an existing row.
            String[] opcoes={"Genérico","Veterinária"};
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Selecione o tipo de registro");
            builder.setItems(opcoes, (dialog, which) -> {
                if(which==0){
                    edicao=true;
                    novo=true;
                    Intent intent = new Intent(this, DetalhesRegistroAgendaBA.class);
                    startActivity(intent);
                }else if(which==1){
                    edicao=true;
                    novo=true;
                    Intent intent = new Intent(this, DetalhesRegistroAgendaPA.class);
                    startActivity(intent);
                }
            });

            builder.show();
        });

        preencherCampos();
    }

    private void changeDate(int amount) {
        // Going forward (amount 1), the table slides out to the left and the new day slides in
        // from the right; going back is the mirror image.
        int outAnim = amount > 0 ? R.anim.slide_out_left : R.anim.slide_out_right;
        int inAnim = amount > 0 ? R.anim.slide_in_right : R.anim.slide_in_left;

        Animation slideOut = AnimationUtils.loadAnimation(this, outAnim);
        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(data);
                calendar.add(Calendar.DAY_OF_YEAR, amount);
                data = calendar.getTime();
                preencherCampos();

                Animation slideIn = AnimationUtils.loadAnimation(Agenda.this, inAnim);
                agendaTable.startAnimation(slideIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        agendaTable.startAnimation(slideOut);
    }

    private void preencherCampos()
    {
        int childCount = agendaTable.getChildCount();
        // The first child of the table is kept and every row after it is removed before the new
        // rows are added.
        if (childCount > 1) {
            agendaTable.removeViews(1, childCount - 1);
        }

        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, dd 'de' MMMM 'de' yyyy", new Locale("pt", "BR"));
        String dataFormatada = sdf.format(data);
        if (dataFormatada.length() > 0) {
            // The pt-BR weekday comes out in lower case, so only its first letter is raised:
            // "segunda-feira, ..." becomes "Segunda-feira, ...".
            dataFormatada = dataFormatada.substring(0, 1).toUpperCase() + dataFormatada.substring(1);
        }
        dataAgendaText.setText(dataFormatada);

        // Locale.US keeps the digits plain for the SQL text. The day is the half-open range from
        // this day's 00:00:00 up to, but not including, the next day's 00:00:00. It is compared as
        // text, which matches the yyyy-MM-dd HH:mm:ss form parsed later.
        SimpleDateFormat sdfr = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String dataResultante = sdfr.format(data);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(data);
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        String proximoDia = sdfr.format(calendar.getTime());
        // Only entries with Situacao 'A' that belong to pub.config.vendedor are listed, earliest
        // start first.
        String comando = "SELECT * FROM agenda WHERE DataHoraInicio >= '" + dataResultante + " 00:00:00' AND DataHoraInicio < '" + proximoDia + " 00:00:00' AND Situacao = 'A' AND Dono = " + pub.config.vendedor + " ORDER BY DataHoraInicio ASC";

        preencherTabela(comando);
    }

    private int dpToPx(int dp) {
        // The result is truncated, not rounded: 8 dp at density 2.75 gives 22 px.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    private void preencherTabela(String comando)
    {
        boolean erro=false;
        String mensagemErro="";
        String tipoErro="";

        MeuBD meuBD= new MeuBD(this);
        // The error text is cleared before the read so that a message left by an earlier read is
        // not taken for a failure of this one.
        MeuBD.berro = "";
        JSONArray dados = meuBD.lerSQL(comando);

        // The query has already run by this point; a seller of 0 still produces the error row,
        // whatever was read.
        if(pub.config.vendedor==0){
            erro=true;
            mensagemErro="Nenhum vendedor selecionado!";
            tipoErro="ERRO!";
        }
        // A non-empty MeuBD.berro marks a failed read, and its text is shown as the message. An
        // empty day does not replace the missing-seller message.
        if( !dados.toString().isEmpty() && MeuBD.berro.isEmpty() ){
            if(dados.length() == 0 && !erro){
                erro=true;
                mensagemErro="Nada marcado para a data informada";
                tipoErro="Sem Registros";
            }
        }else{
            erro=true;
            mensagemErro = MeuBD.berro;
            tipoErro="ERRO!";
        }

        // The message row has a 100 dp title cell and a 300 dp text cell, and the return leaves
        // out the entry listing.
        if(erro){
            TableRow tableRow = new TableRow(this);
            tableRow.setPadding(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(8));
            TextView horaTextView = new TextView(this);
            horaTextView.setText(tipoErro);
            horaTextView.setTextColor(getResources().getColor(R.color.white));
            horaTextView.setGravity(Gravity.CENTER);
            TableRow.LayoutParams horaParams = new TableRow.LayoutParams(dpToPx(100), TableRow.LayoutParams.WRAP_CONTENT);
            horaTextView.setLayoutParams(horaParams);

            TextView infoTextView = new TextView(this);
            infoTextView.setText(mensagemErro);
            infoTextView.setTextColor(getResources().getColor(R.color.white));
            TableRow.LayoutParams infoParams = new TableRow.LayoutParams(dpToPx(300), TableRow.LayoutParams.WRAP_CONTENT);
            infoTextView.setLayoutParams(infoParams);
            infoTextView.setPadding(dpToPx(10), 0, 0, 0);

            tableRow.addView(horaTextView);
            tableRow.addView(infoTextView);

            agendaTable.addView(tableRow);
            return;
        }

        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // The start time is shown as HH:mm, so "... 14:30:00" appears as "14:30".
        SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        for (int i = 0; i < dados.length(); i++) {
            try {
                JSONObject objeto = dados.getJSONObject(i);

                TableRow tableRow = new TableRow(this);
                tableRow.setPadding(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(8));

                // Id arrives as text; a value that is not an integer throws, and the catch below
                // drops that row. Modo is upper-cased so that lower-case codes still match in
                // itemDaAgendaClicado.
                int id = Integer.parseInt(objeto.getString("Id"));
                String modo = objeto.getString("Modo");
                tableRow.setOnClickListener(view -> itemDaAgendaClicado(id, modo.toUpperCase()));

                TextView horaTextView = new TextView(this);
                Date date = inputFormat.parse(objeto.getString("DataHoraInicio"));
                String horaFormatada = outputFormat.format(date);
                horaTextView.setText(horaFormatada);
                horaTextView.setTextColor(getResources().getColor(R.color.white));
                horaTextView.setGravity(Gravity.CENTER);
                TableRow.LayoutParams horaParams = new TableRow.LayoutParams(dpToPx(100), TableRow.LayoutParams.WRAP_CONTENT);
                horaTextView.setLayoutParams(horaParams);

                // Dados is wrapped in a single <dados> root so that a fragment holding several
                // sibling tags still parses as one document.
                String xml="<dados>"+objeto.getString("Dados")+"</dados>";
                Document document = pub.MontarXML(this,xml);

                TextView infoTextView = new TextView(this);
                // The name from cnome and the text from descricao get 200 dp cells each; a missing
                // tag leaves its cell empty.
                infoTextView.setText(getXmlTagValue(document, "cnome"));
                infoTextView.setTextColor(getResources().getColor(R.color.white));
                TableRow.LayoutParams infoParams = new TableRow.LayoutParams(dpToPx(200), TableRow.LayoutParams.WRAP_CONTENT);
                infoTextView.setLayoutParams(infoParams);
                infoTextView.setPadding(dpToPx(10), 0, 0, 0);

                TextView infoTextView2 = new TextView(this);
                infoTextView2.setText(getXmlTagValue(document, "descricao"));
                infoTextView2.setTextColor(getResources().getColor(R.color.white));
                TableRow.LayoutParams infoParams2 = new TableRow.LayoutParams(dpToPx(200), TableRow.LayoutParams.WRAP_CONTENT);
                infoTextView2.setLayoutParams(infoParams2);
                infoTextView2.setPadding(dpToPx(10), 0, 0, 0);

                tableRow.addView(horaTextView);
                tableRow.addView(infoTextView);
                tableRow.addView(infoTextView2);

                agendaTable.addView(tableRow);

            } catch (Exception e) {
                // A row with a bad start time or Dados is left out and logged; the rest of the day
                // is still listed.
                pub.LogarErro(this, "AGENDA", e.getMessage(), e.toString());
            }
        }
    }

    private void itemDaAgendaClicado(int id, String modo) {
        // An existing entry opens with both flags false and its id stored as text. A Modo other
        // than BA, PA or S only sets these fields and starts no screen.
        edicao=false;
        novo=false;
        idSelecionado=String.valueOf(id);
        modoSelecionado=modo;
        if (modo.equals("BA")) {
            Intent intent = new Intent(this, DetalhesRegistroAgendaBA.class);
            startActivity(intent);
        }else if(modo.equals("PA")){
            Intent intent = new Intent(this, DetalhesRegistroAgendaPA.class);
            startActivity(intent);
        }else if(modo.equals("S")){
            Intent intent = new Intent(this, DetalhesRegistroAgendaS.class);
            startActivity(intent);
        }
    }

    private String getXmlTagValue(Document document, String tagName) {
        // Matches the tag at any depth and returns the text of the first match only, including the
        // text of any nested elements; with no match it returns an empty string.
        NodeList nodeList = document.getElementsByTagName(tagName);
        if (nodeList != null && nodeList.getLength() > 0 && nodeList.item(0) != null) {
            return nodeList.item(0).getTextContent();
        }
        return "";
    }
}
