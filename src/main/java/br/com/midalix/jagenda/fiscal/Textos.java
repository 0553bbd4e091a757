package br.com.midalix.jagenda.fiscal;

/**
 * Textos fixos dos serviços da SEFAZ.
 */
public final class Textos {

    /** SOAPAction da operação consultaCadastro do serviço CadConsultaCadastro4. */
    public static String consultacadastro = "http://www.portalfiscal.inf.br/nfe/wsdl/CadConsultaCadastro4/consultaCadastro";

    /** Envelope SOAP 1.2 da consulta de cadastro; ##xml## recebe o ConsCad. */
    public static String envelopeconsultacadastro = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
            "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">" +
            "<soap12:Body><nfeDadosMsg xmlns=\"http://www.portalfiscal.inf.br/nfe/wsdl/CadConsultaCadastro4\">##xml##</nfeDadosMsg></soap12:Body>" +
            "</soap12:Envelope>";
}
