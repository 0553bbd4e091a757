/*
 * Sends the app's requests to HTTP endpoints and turns each reply into a String, boolean or
 * JSONObject. The SQL methods send a Base64 command to the configured server's mysql endpoint, and
 * the other methods cover PDF sending, link creation, postal-code and IP lookups, XML signing,
 * envelope forwarding and printing. Each method builds its JSON body by string concatenation and
 * opens an HttpURLConnection. Any HTTP status above 250 counts as failure, and otherwise the whole
 * body is read and parsed. No method throws: each catches every exception, returns an empty
 * string, false or null, and leaves the reason in the shared static merro, so callers must read
 * merro right after a failed call.
 */
package br.com.midalix.jagenda.utils;

import android.content.Context;
import android.util.Base64;

import br.com.midalix.jagenda.classes.ConfigClasse;
import br.com.midalix.jagenda.classes.EmpresaClasse;
import br.com.midalix.jagenda.fiscal.Textos;
import br.com.midalix.jagenda.fiscal.Utils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

final public class Api {

    /**
     * Last error message, shared by every method here and overwritten by each failure. Only the
     * success path of APILer resets it to an empty string, so after other successful calls it may
     * still hold an older message.
     */
    public static String merro = "";

    public static String APILer(String sqlQuery) {
        // Uses 60000 ms for both the connect timeout and the read timeout.
        return APILer(sqlQuery, 60000);
    }

    public static String APILer(String sqlQuery, int timeout) {
        // A null config makes the three-argument overload take its server addresses from
        // pub.config.
        return APILer(sqlQuery, null, timeout);
    }

    /**
     * Returns the decoded "dados" text from the server, or an empty string on failure. Both an
     * error and a result with zero rows give an empty string, so callers tell them apart by merro:
     * "VAZIO" means no rows, and anything else is an error text.
     */
    public static String APILer(String sqlQuery, ConfigClasse configClasse, int timeout) {
        try {
            String resposta;
            String retorno = "";
            byte[] b = sqlQuery.getBytes();
            // Base64.DEFAULT breaks its output into lines of 76 characters. Removing "\n" keeps
            // the value on one line so it can sit inside a JSON string literal, and the Base64
            // alphabet contains no quote or backslash that would need escaping.
            String comando = Base64.encodeToString(b, Base64.DEFAULT).replaceAll("\n", "");

            String servlocal;

            // The server address comes from the passed config, or from pub.config when none is
            // given. In both cases pub.tiposerv "R" switches to servremoto, and any other value
            // keeps servlocal.
            if (configClasse == null) {
                servlocal = pub.config.servlocal;
                System.out.println("Usando serv do pub");
                if (pub.tiposerv.equals("R")) {
                    servlocal = pub.config.servremoto;
                }
            } else {
                System.out.println("Usando serv enviado por parametros");
                servlocal = configClasse.servlocal;
                if (pub.tiposerv.equals("R")) {
                    servlocal = configClasse.servremoto;
                }
            }

            // Only logs the choice. Any value other than "L" prints "remoto", while the address
            // itself changes only for "R".
            if (pub.tiposerv.equals("L")) {
                System.out.println("Utilizando server local: " + servlocal);
            } else {
                System.out.println("Utilizando server remoto: " + servlocal);
            }

            String json = "{ \"funcao\" : \"ler\",  \"comando\" : \"" + comando + "\" }";

            URL obj = new URL(servlocal + "/api/mysql.php");
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setConnectTimeout(timeout);
            con.setReadTimeout(timeout);

            // A chunk length of 0 selects the default chunk size, so the body is streamed without
            // a Content-Length header.
            con.setChunkedStreamingMode(0);
            OutputStream os = new BufferedOutputStream(con.getOutputStream());
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(json);
            writer.flush();

            // This call sends the request and blocks until the status line arrives or the read
            // timeout expires, which throws into the catch.
            int code = con.getResponseCode();

            // Accepts 200 to 250. For example, 404 or 500 returns early with "Servidor retornou
            // 404...". A 204 passes this check, but its empty body then fails JSON parsing and
            // reaches the catch.
            if (code > 250) {
                merro = "Servidor retornou " + code + "...";
                return "";
            }

            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            String linha;
            // readLine drops line terminators, so a reply split over several lines is joined
            // without newlines, which is harmless for JSON.
            while ((linha = in.readLine()) != null) {
                retorno = retorno + linha;
            }

            JSONObject jsonObject = new JSONObject(retorno);
            // A status of 0 means success. A missing "status" key makes getInt throw a
            // JSONException, which the catch stores in merro.
            int status = jsonObject.getInt("status");

            if (status != 0) {
                System.out.println("Erro!");
                merro = jsonObject.getString("erro");
                return "";
            }

            int linhas = jsonObject.getInt("linhas");
            // Zero or negative "linhas" is reported as the marker "VAZIO" rather than as an error
            // text.
            if (linhas < 1) {
                merro = "VAZIO";
                return "";
            }

            String dados64 = jsonObject.getString("dados");
            // The payload comes back in Base64 and is decoded before being turned into a String
            // with the platform's default charset.
            byte[] decodedBytes = Base64.decode(dados64, Base64.DEFAULT);
            resposta = new String(decodedBytes);
            merro = "";

            return resposta;
        } catch (Exception e) {
            // getMessage can be null for some exceptions, so merro may become null here.
            merro = e.getMessage();
            return "";
        }
    }

    /**
     * Runs a statement with funcao "executar" using the same request format as APILer. It always
     * uses pub.config and has fixed 5-second timeouts. It returns true only for an HTTP status of
     * 250 or less and a JSON "status" of 0, and any other field in the reply is ignored.
     */
    public static boolean APIExec(String sqlComando) {

        String retorno = "";

        try {
            String servlocal = pub.config.servlocal;
            if (pub.tiposerv.equals("R")) {
                servlocal = pub.config.servremoto;
            }

            // Encoded and stripped of line breaks for the same reason as in APILer, so the command
            // fits in one JSON string.
            String comando = Base64.encodeToString(sqlComando.getBytes(), Base64.DEFAULT).replaceAll("\n", "");
            String json = "{ \"funcao\" : \"executar\",  \"comando\" : \"" + comando + "\" }";

            URL obj = new URL(servlocal + "/api/mysql.php");
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setConnectTimeout(5000);
            con.setReadTimeout(5000);

            con.setChunkedStreamingMode(0);
            OutputStream os = new BufferedOutputStream(con.getOutputStream());
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(json);
            writer.flush();

            int code = con.getResponseCode();

            if (code > 250) {
                merro = "Servidor retornou " + code + "...";
                return false;
            }

            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            String linha;
            while ((linha = in.readLine()) != null) {
                retorno = retorno + linha;
            }

            JSONObject jsonObject = new JSONObject(retorno);
            int status = jsonObject.getInt("status");

            if (status != 0) {
                merro = jsonObject.getString("erro");
                return false;
            }

            return true;
        } catch (Exception e) {
            merro = e.getMessage();
            return false;
        }
    }

    /**
     * Sends a list of statements as one "transacao" request. It returns true only when the server
     * reports status 0, with the same server choice and 5-second timeouts as APIExec. A null list
     * throws inside the try and returns false.
     */
    public static boolean APITrans(ArrayList<String> sqlComando) {
        try {
            String retorno = "";
            String servlocal = pub.config.servlocal;

            if (pub.tiposerv.equals("R")) {
                servlocal = pub.config.servremoto;
            }

            // Builds a JSON array by hand. For example, the statements "A" and " B " become [{
            // "query" : "A" }, { "query" : "B" }]. An empty list still sends "[]".
            String queries = "[";
            for (int c = 0; c < sqlComando.size(); c++) {

                if (c > 0) {
                    queries += ", ";
                }

                // Each statement is trimmed, and JSONObject.quote adds the surrounding quotes and
                // escapes quotes, backslashes and control characters, so the SQL text cannot break
                // the array.
                queries += "{ \"query\" : " + JSONObject.quote(sqlComando.get(c).trim()) + " }";

            }

            queries += "]";

            // The whole array, not each query, is Base64-encoded into the single "comando" field.
            String comando = Base64.encodeToString(queries.getBytes(), Base64.DEFAULT).replaceAll("\n", "");
            String json = "{ \"funcao\" : \"transacao\",  \"comando\" : \"" + comando + "\" }";

            URL obj = new URL(servlocal + "/api/mysql.php");
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setConnectTimeout(5000);
            con.setReadTimeout(5000);
            con.setChunkedStreamingMode(0);
            OutputStream os = new BufferedOutputStream(con.getOutputStream());
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(json);
            writer.flush();

            int code = con.getResponseCode();
            if (code > 250) {
                merro = "Servidor retornou " + code + "...";
                return false;
            }

            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            String linha;
            while ((linha = in.readLine()) != null) {
                retorno = retorno + linha;
            }

            JSONObject jsonObject = new JSONObject(retorno);
            int status = jsonObject.getInt("status");

            if (status != 0) {
                merro = jsonObject.getString("erro");
                return false;
            }

            return true;
        } catch (Exception e) {
            merro = e.getMessage();
            return false;
        }
    }

    /**
     * Posts a phone number, CNPJ, uid, title and media to a fixed gateway address. Only the title
     * goes through JSONObject.quote; the other values are inserted raw, so they must not contain
     * quotes or backslashes. No timeouts are set, so the connection's defaults apply. Success
     * means the reply has no "error" key.
     */
    public static boolean EnviarPDF(String fone, String uid, String titulo, String media64, String cnpjFilial) {
        try {

            String json = "{ \"fone\" : \"" + fone + "\", \"cnpj\" : \"" + cnpjFilial + "\", \"uid\" : \"" + uid + "\", \"titulo\" : " + JSONObject.quote(titulo) + ", \"media\" : \"" + media64 + "\" }";
            URL obj = new URL("http://pdfgateway.example:8888/apis/wasendpdf.php");
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setDoInput(true);

            con.setChunkedStreamingMode(0);
            OutputStream os = new BufferedOutputStream(con.getOutputStream());
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(json);
            writer.flush();

            int code = con.getResponseCode();

            if (code > 250) {
                merro = "Servidor retornou " + code + "...";
                return false;
            }

            String retorno = "";
            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            String linha;
            while ((linha = in.readLine()) != null) {
                retorno = retorno + linha;
            }

            JSONObject jsonObject = new JSONObject(retorno);

            // Unlike the SQL methods, this reply is judged by the presence of an "error" key, not
            // by a numeric status.
            if (jsonObject.has("error")) {
                merro = jsonObject.getString("error");
                return false;
            }

            return true;

        } catch (Exception e) {
            merro = e.getMessage();
            return false;
        }
    }

    /**
     * Asks the gateway to create a link for uid, with cnpjFilial sent under the key "media". It
     * returns an empty string when the reply has "error" or lacks "ok". On success it returns a
     * fixed address with uid appended as the link parameter, built locally rather than read from
     * the reply.
     */
    public static String LinkPDF(String uid, String cnpjFilial) {
        try {
            String json = "{ \"uid\" : \"" + uid + "\", \"media\" : \"" + cnpjFilial + "\" }";
            URL obj = new URL("http://pdfgateway.example:8888/apis/wagerarlink.php");
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setDoInput(true);

            con.setChunkedStreamingMode(0);
            OutputStream os = new BufferedOutputStream(con.getOutputStream());
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(json);
            writer.flush();

            int code = con.getResponseCode();

            if (code > 250) {
                merro = "Servidor retornou " + code + "...";
                return "";
            }

            String retorno = "";
            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            String linha;
            while ((linha = in.readLine()) != null) {
                retorno = retorno + linha;
            }

            JSONObject jsonObject = new JSONObject(retorno);

            if (jsonObject.has("error")) {
                merro = jsonObject.getString("error");
                return "";
            }

            // A reply without "error" and without "ok" is still a failure, reported as "Erro no
            // retorno".
            if (!jsonObject.has("ok")) {
                merro = "Erro no retorno";
                return "";
            }

            return "https://www.services.example/apis/wapdf.php?link=" + uid;

        } catch (Exception e) {
            merro = e.getMessage();
            return "";
        }
    }

    /**
     * Looks up a postal code by GET and returns the full reply object, or null when the status is
     * above 250, the reply has an "erro" key, or anything throws.
     */
    public static JSONObject ConsultarCEP(String cep) {
        try {

            // The base address can be overridden with the system property "jagenda.cep.url". cep
            // is appended as is, with no URL encoding, so it should contain only URL-safe
            // characters.
            String urlservico = System.getProperty("jagenda.cep.url", "https://www.services.example/ws/consultacepj.php?cep=") + cep;

            URL obj = new URL(urlservico);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestMethod("GET");
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setChunkedStreamingMode(0);

            int code = con.getResponseCode();
            if (code > 250) {
                merro = "Servidor retornou " + code + "...";
                return null;
            }

            String retornoapi;
            String retorno = "";
            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            while ((retornoapi = in.readLine()) != null) {
                retorno = retorno + retornoapi;
            }

            JSONObject jsonObject = new JSONObject(retorno);
            if (jsonObject.has("erro")) {
                merro = jsonObject.getString("erro");
                return null;
            }

            return jsonObject;
        } catch (Exception e) {
            merro = e.getMessage();
            return null;
        }
    }

    /**
     * Builds a ConsCad query (version "2.00", UF uppercased, CNPJ as given), sends it through
     * XMLEnviar, and converts the XML reply to JSON with Funcoes.XMLparaJSON. Any exception,
     * including a failure to parse the converted text, returns null with merro set.
     */
    public static JSONObject ConsultarCNPJ(Context context, String cnpj, String ufger) {
        try {

            Utils.CodigoUF(ufger);

            String versao = "2.00";

            String infCons = "<ConsCad xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\"" + versao + "\">" +
                    "<infCons><xServ>CONS-CAD</xServ><UF>" + ufger.toUpperCase() + "</UF>" +
                    "<CNPJ>" + cnpj + "</CNPJ></infCons></ConsCad>";

            // The service address is fixed; ufger only fills the UF element of the query.
            String urlservico = "https://nfe.sefaz.ms.gov.br/ws/CadConsultaCadastro4";
            String funcao = Textos.consultacadastro;

            // The query is placed into the envelope template by replacing its "##xml##"
            // placeholder.
            String soapEnvelope = Textos.envelopeconsultacadastro.replace("##xml##", infCons);

            String retorno = Funcoes.XMLparaJSON(XMLEnviar(context, urlservico, soapEnvelope, funcao));
            JSONObject jsonObject = new JSONObject(retorno);
            return jsonObject;

        } catch (Exception e) {
            merro = e.getMessage();
            return null;
        }
    }

    /**
     * Reads a stored IP entry for codigo with the operation "LER" and returns its "resultado"
     * field, or null on failure.
     */
    public static String IPAtual(String codigo) {
        try {

            String urlservico = "https://www.services.example/ws/localddns.php?operacao=LER&codigo=" + codigo + "&ip=&refresh=";

            URL obj = new URL(urlservico);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestMethod("GET");
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setChunkedStreamingMode(0);

            int code = con.getResponseCode();
            if (code > 250) {
                merro = "Servidor retornou " + code + "...";
                return null;
            }

            String retornoapi;
            String retorno = "";
            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            while ((retornoapi = in.readLine()) != null) {
                retorno = retorno + retornoapi;
            }

            JSONObject jsonObject = new JSONObject(retorno);
            // The reply must always contain "erro": if it is missing, getString throws and the
            // catch returns null. A non-blank value is stored in merro, while a blank one means
            // success.
            if (!jsonObject.getString("erro").trim().isEmpty()) {
                merro = jsonObject.getString("erro");
                return null;
            }

            return jsonObject.getString("resultado");
        } catch (Exception e) {
            merro = e.getMessage();
            return null;
        }
    }

    /**
     * Asks the server to sign xml at tag and uri and returns the decoded "resposta", or an empty
     * string on failure. The current filial's company record is read first because its CNPJ goes
     * into the request. It always posts to pub.config.servlocal, whatever pub.tiposerv says.
     */
    public static String XMLAssinar(Context context, String xml, String tag, String uri) {
        try {

            EmpresaClasse fl = new EmpresaClasse();
            fl.ler(context, pub.config.filial);

            // An id of -1 after ler is treated as company not found, and no request is sent.
            if (fl.id == -1) {
                merro = "Erro lendo empresa...";
                return "";
            }

            // Every field is passed through Funcoes.TxtTo64 before being inserted into the JSON,
            // and the reply's "resposta" is reversed with Funcoes.TxtFrom64.
            String json = "{ \"cnpj\" : \"" + Funcoes.TxtTo64(fl.cnpj.trim()) + "\", \"xml\" : \"" + Funcoes.TxtTo64(xml) + "\", \"tag\" : \"" + Funcoes.TxtTo64(tag) + "\", \"uri\" : \"" + Funcoes.TxtTo64(uri) + "\" }";

            URL obj = new URL(pub.config.servlocal + "/api/assinarxml.php");
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setChunkedStreamingMode(0);
            OutputStream os = new BufferedOutputStream(con.getOutputStream());
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(json);
            writer.flush();

            int code = con.getResponseCode();
            if (code > 250) {
                merro = "Servidor retornou " + code + "...";
                return "";
            }

            String retorno = "";
            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            String linha;
            while ((linha = in.readLine()) != null) {
                retorno = retorno + linha;
            }

            JSONObject jsonObject = new JSONObject(retorno);
            int status = jsonObject.getInt("status");

            if (status != 0) {
                merro = jsonObject.getString("erro");
                return "";
            }

            return Funcoes.TxtFrom64(jsonObject.getString("resposta"));
        } catch (Exception e) {
            merro = e.getMessage();
            return "";
        }
    }

    /**
     * Forwards a SOAP envelope, its function name and the target url to the server's nfeservices
     * endpoint. The target url goes in the body and is not contacted from here. It returns the
     * reply's "resposta" after Funcoes.TxtFrom64, or an empty string with merro set. Like
     * XMLAssinar, it needs a readable company record for pub.config.filial and always uses
     * servlocal.
     */
    public static String XMLEnviar(Context context, String url, String envelope, String funcao) {
        try {

            EmpresaClasse fl = new EmpresaClasse();
            fl.ler(context, pub.config.filial);

            if (fl.id == -1) {
                merro = "Erro lendo empresa...";
                return "";
            }

            String json = "{ \"cnpj\" : \"" + Funcoes.TxtTo64(fl.cnpj.trim()) + "\", \"envelope\" : \"" + Funcoes.TxtTo64(envelope) + "\", \"funcao\" : \"" + Funcoes.TxtTo64(funcao) + "\", \"url\" : \"" + Funcoes.TxtTo64(url) + "\" }";

            URL obj = new URL(pub.config.servlocal + "/api/nfeservices.php");

            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setChunkedStreamingMode(0);
            OutputStream os = new BufferedOutputStream(con.getOutputStream());
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(json);
            writer.flush();

            int code = con.getResponseCode();

            if (code > 250) {
                merro = "Servidor retornou " + code + "...";
                return "";
            }

            String retorno = "";
            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            String linha;
            while ((linha = in.readLine()) != null) {
                retorno = retorno + linha;
            }

            JSONObject jsonObject = new JSONObject(retorno);
            int status = jsonObject.getInt("status");

            // A non-zero status carries the server's "erro" text into merro, and ConsultarCNPJ
            // then sees an empty string.
            if (status != 0) {
                merro = jsonObject.getString("erro");
                return "";
            }

            retorno = jsonObject.getString("resposta");
            retorno = Funcoes.TxtFrom64(retorno);
            return retorno;
        } catch (Exception e) {
            merro = e.getMessage();
            return "";
        }
    }

    /**
     * Sends the XML to the printnfe endpoint and returns the raw response body without parsing it,
     * so its format is up to the caller. An empty string means failure, with the reason in merro.
     */
    public static String NFeImprimir(String nfexml) {
        try {

            String json = "{ \"xml\" : \"" + Funcoes.TxtTo64(nfexml) + "\" }";

            URL obj = new URL(pub.config.servlocal + "/api/printnfe.php");
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();

            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setDoInput(true);

            con.setChunkedStreamingMode(0);
            OutputStream os = new BufferedOutputStream(con.getOutputStream());
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(json);
            writer.flush();

            int code = con.getResponseCode();
            if (code > 250) {
                merro = "Servidor retornou " + code + "...";
                return "";
            }

            String retorno = "";
            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            String linha;
            while ((linha = in.readLine()) != null) {
                retorno = retorno + linha;
            }

            return retorno;
        } catch (Exception e) {
            merro = e.getMessage();
            return "";
        }
    }

    /**
     * Works the same way as NFeImprimir but posts to the printnfce endpoint, again returning the
     * raw body or an empty string on failure.
     */
    public static String NFCeImprimir(String nfexml) {
        try {

            String json = "{ \"xml\" : \"" + Funcoes.TxtTo64(nfexml) + "\" }";

            URL obj = new URL(pub.config.servlocal + "/api/printnfce.php");
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();

            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setDoInput(true);

            con.setChunkedStreamingMode(0);
            OutputStream os = new BufferedOutputStream(con.getOutputStream());
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(json);
            writer.flush();

            int code = con.getResponseCode();
            if (code > 250) {
                merro = "Servidor retornou " + code + "...";
                return "";
            }

            String retorno = "";
            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            String linha;
            while ((linha = in.readLine()) != null) {
                retorno = retorno + linha;
            }

            return retorno;
        } catch (Exception e) {
            merro = e.getMessage();
            return "";
        }
    }

}
