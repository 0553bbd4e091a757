/*
 * Stand-in for the XML-to-JSON library that utils/Funcoes.XMLparaJSON calls; no registry here
 * serves it. Written from that caller: new XmlToJson.Builder(xml).build(), then toString().
 * An element becomes a key; its attributes and children its members, a repeated child a list,
 * and the text of an element without attributes or children its value ("content" otherwise).
 */
package fr.arnaudguyon.xmltojsonlib;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Parses the whole string at once with a namespace-aware DOM parser and walks the tree recursively
 * from the root, using qualified names, prefix included, as keys; only element, text and CDATA
 * nodes are read, so comments and processing instructions are dropped, and toString serializes the
 * finished object.
 */
public class XmlToJson {

    private final JSONObject json;

    private XmlToJson(JSONObject json) {
        this.json = json;
    }

    @Override
    public String toString() {
        return json.toString();
    }

    public static class Builder {
        private final String xml;

        public Builder(String xml) {
            this.xml = xml;
        }

        public XmlToJson build() {
            JSONObject raiz = new JSONObject();
            try {
                DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
                fabrica.setNamespaceAware(true);
                Element elemento = fabrica.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
                juntar(raiz, elemento.getNodeName(), valor(elemento));
            } catch (Exception e) {
                // XML inválido dá um objeto vazio.
            }
            return new XmlToJson(raiz);
        }

        private static Object valor(Element elemento) throws Exception {
            JSONObject obj = new JSONObject();
            NamedNodeMap atributos = elemento.getAttributes();
            for (int i = 0; i < atributos.getLength(); i++) {
                obj.put(atributos.item(i).getNodeName(), atributos.item(i).getNodeValue());
            }
            StringBuilder texto = new StringBuilder();
            NodeList filhos = elemento.getChildNodes();
            for (int i = 0; i < filhos.getLength(); i++) {
                Node filho = filhos.item(i);
                if (filho instanceof Element) {
                    juntar(obj, filho.getNodeName(), valor((Element) filho));
                } else if (filho.getNodeType() == Node.TEXT_NODE || filho.getNodeType() == Node.CDATA_SECTION_NODE) {
                    texto.append(filho.getNodeValue());
                }
            }
            String conteudo = texto.toString().trim();
            if (obj.length() == 0) return conteudo;
            if (!conteudo.isEmpty()) obj.put("content", conteudo);
            return obj;
        }

        private static void juntar(JSONObject obj, String nome, Object valor) throws Exception {
            Object atual = obj.opt(nome);
            if (atual == null) {
                obj.put(nome, valor);
            } else if (atual instanceof JSONArray) {
                ((JSONArray) atual).put(valor);
            } else {
                obj.put(nome, new JSONArray().put(atual).put(valor));
            }
        }
    }
}
