/*
 * Static helpers for an Android app that format and parse numbers and dates, build an offset
 * timestamp, mask 11- or 14-digit document numbers, check and convert XML, convert text and
 * bitmaps to and from Base64, truncate EditText input and add days to dates. The methods are
 * independent, and most catch exceptions and return an empty string or null instead of throwing.
 * XML parse failures leave their message in the shared static xmlerro, and bitmap encoding
 * failures leave theirs in pub.gerro.
 */
package br.com.midalix.jagenda.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.format.DateFormat;
import android.util.Base64;
import android.widget.EditText;

import fr.arnaudguyon.xmltojsonlib.XmlToJson;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

public final class Funcoes {

    /**
     * Static and never cleared on success, so it only describes the failure when read right after
     * loadXmlDocument returns false.
     */
    public static String xmlerro = "";

    public static String Formata(Double valor, String mascara){
        DecimalFormat formato = new DecimalFormat(mascara);
        return formato.format(valor);
    }

    public static String FormataSQL(Double valor, String mascara){
        DecimalFormat formato = new DecimalFormat(mascara);
        // DecimalFormat uses the locale's decimal separator, so with mask "0.00" in a comma locale
        // 3.5 becomes "3,50" and then "3.50" for SQL text.
        return formato.format(valor).replaceAll(",",".");
    }

    public static String FormataData(Date data, String mascara){
        return DateFormat.format(mascara, data).toString();
    }

    public static Date TextoData(String data){

        try {

            String mascara = "";

            // The mask is picked by trimmed length: 10 characters means yyyy-MM-dd and 19 means
            // yyyy-MM-dd HH:mm:ss. Only ParseException is caught, so a null argument still throws.
            if (data.trim().length() == 8) mascara = "yyyy-M-d";
            if (data.trim().length() == 9) mascara = "yyyy-M-dd";
            if (data.trim().length() == 10) mascara = "yyyy-MM-dd";
            if (data.trim().length() == 16) mascara = "yyyy-MM-dd HH:mm";
            if (data.trim().length() == 19) mascara = "yyyy-MM-dd HH:mm:ss";

            SimpleDateFormat formato = new SimpleDateFormat(mascara);

            return formato.parse(data);

        }catch (ParseException e) {
            return null;
        }
    }

    public static Date TextoData(String data, String mascara){

        try {

            SimpleDateFormat formato = new SimpleDateFormat(mascara);

            return formato.parse(data);

        }catch (ParseException e) {
            return null;
        }
    }

    public static String DataUTC(Date dataUTC){
        try {

            // Converting to the system zone is what supplies the local UTC offset used below.
            ZonedDateTime dataFormatada = ZonedDateTime.ofInstant(dataUTC.toInstant(),
                    ZoneId.systemDefault());

            String dataIso = dataFormatada.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);

            String gmt = dataIso.substring(dataIso.indexOf("T"));

            // For a value like "T10:20:30-03:00", the text from the first "-" is the offset
            // "-03:00".
            gmt = gmt.substring(gmt.indexOf("-"));

            // Date and time are formatted separately and joined with "T" so that the result never
            // carries fractional seconds, e.g. yyyy-MM-ddTHH:mm:ss-03:00.
            String data = Funcoes.FormataData(dataUTC, "yyyy-MM-dd");

            data += "T";

            String hora = Funcoes.FormataData(dataUTC, "HH:mm:ss");

            data += hora + gmt;

            return data;
        }catch (Exception ex){
            return "";
        }
    }

    public static boolean ENumerico(String numero){
        try{
            // Anything Double.parseDouble accepts counts, such as "1e3" or "NaN". A null argument
            // throws and yields false.
            Double.parseDouble(numero);
            return true;
        }catch (Exception ex){
            return false;
        }
    }

    public static String FormataCNPJCPF(String numero){
        try {

            // Eleven characters "12345678901" become "123.456.789-01", and fourteen characters
            // "12345678000190" become "12.345.678/0001-90". Any other length is returned
            // unchanged.
            String formatado = numero.trim().length() == 11 ? numero.substring(0,3) + "." + numero.substring(3,6) + "." + numero.substring(6,9)+ "-" + numero.substring(9) : numero;

            formatado = numero.trim().length() == 14 ? numero.substring(0,2) + "." + numero.substring(2,5) + "." + numero.substring(5,8) + "/" + numero.substring(8,12) + "-" + numero.substring(12) : formatado;

            return formatado;

        }catch (Exception e){
            return numero;
        }
    }


    public static boolean loadXmlDocument(String xml) {
        try {
            (DocumentBuilderFactory.newInstance()).newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
            return true;
        } catch (Exception e) {
            xmlerro = e.getMessage();
            return false;
        }
    }



    public static String TxtTo64(String texto) {
        try {
            // Base64.DEFAULT wraps output every 76 characters, so the newlines are stripped to
            // give a single-line string.
            return Base64.encodeToString(texto.getBytes("UTF-8"), Base64.DEFAULT).replaceAll("\n", "");
        } catch (Exception ex) {
            return "";
        }
    }

    public static String TxtFrom64(String texto){
        try {
            return new String(Base64.decode(texto,Base64.DEFAULT),"UTF-8");
        }catch (Exception ex) {
            return "";
        }
    }

    public static String BitmapToBase64(Bitmap imagem) {
        try {
            ByteArrayOutputStream recebeImagem = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect.
            imagem.compress(Bitmap.CompressFormat.PNG, 100, recebeImagem);
            return Base64.encodeToString(recebeImagem.toByteArray(),Base64.DEFAULT).replaceAll("\n","");

        }catch (Exception ex){
            pub.gerro = ex.getMessage();
            return "";
        }
    }

    public static Bitmap Base64ToBitmap(String base64){
        try {
            final byte[] decodedBytes = Base64.decode(base64, Base64.DEFAULT);

            // decodeByteArray returns null for bytes that are not an image, so a null result can
            // mean bad Base64 or bad image data.
            return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        } catch(Exception ex){
            return null;
        }
    }

    public static String XMLparaJSON(String xml){
        try{

            XmlToJson xmlToJson = new XmlToJson.Builder(xml).build();

            return xmlToJson.toString();
        }catch (Exception e){
            return "";
        }
    }

    public static String Cortar(EditText edit, int size){
        try {

            String retorno = edit.getText().toString();

            // For example, "abcdef" with size 4 gives "abcd". A negative size makes substring
            // throw, and the catch then returns the full text.
            if (retorno.length() > size){
               retorno = retorno.substring(0,size);
            }

            return retorno;

        }catch (Exception e){
            return edit.getText().toString();
        }
    }

    public static Date SomarDias(Date data, int numero){
        try{

            Calendar cal = Calendar.getInstance();

            cal.setTime(data);

            // A negative number subtracts days, and month and year boundaries roll over in the
            // default time zone. A null date throws inside the try, so null is returned.
            cal.add(Calendar.DATE,numero);

            return cal.getTime();

        }catch (Exception e){
            return null;
        }
    }

}
