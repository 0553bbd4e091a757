/*
 * Runs a query through Api.APILer and keeps the JSON array of rows it returns. Prx picks the
 * current row, and the typed getters read a field of that row as a string and parse it. On failure
 * a getter returns a default and sets ok false.
 */
package br.com.midalix.jagenda.utils;

import java.util.Date;

import org.json.JSONArray;

public class Sql {

	private JSONArray jarray;
	private int index;
	private String erro;
	private Boolean vazio;
	private Boolean ok;
	
	public Sql(String strSql)
	{
		index = 0;
		try
		{
			erro = "";
			vazio = false;
			ok = false;
   	    	// An empty reply with Api.merro "VAZIO" means no rows, not failure: vazio and ok both
   	    	// become true and Tam() gives 0.
   	    	String rt = Api.APILer(strSql);
   	    	if (rt.isEmpty()) 
   	    	{
   	    		if (Api.merro.equals("VAZIO")) 
   	    		{
   	    			vazio = true;
   	    			ok = true;
   	    			jarray = new JSONArray();
   	    		}
   	    		else
   	    		{
   	    			erro = Api.merro;
   	    			ok = false;
   	    		}
   	    		return;   	  
   	    	}
	        // If the reply does not parse, the catch below keeps the exception message in erro, ok
	        // stays false and jarray is never set, so check OK() before calling Tam().
	        jarray = new JSONArray(rt);
	        ok = true;
	        vazio = false;
 	        if (jarray.length()<1)
 	        	vazio = true;
		}
        catch(Exception e) 
        {
        	erro = e.getMessage();
 		}
	}
	
	public void Dispose()
	{
		jarray = null;
	}

	public void Prx(int indice)
	{
		// Every getter reads the row at this index, and nothing checks it here: an index out of
		// range makes each getter return its default with ok false.
		index = indice;
	}

	public int Tam()
	{
		return jarray.length();
	}
	
	public Boolean Vazio()
	{
		return vazio;
	}
	
	public Boolean OK()
	{
		return ok;
	}
	
	public String Erro()
	{
		return erro;
	}

	public String Texto(String campo)
	{
       try {
    	   // Each getter overwrites ok, so after a read OK() reports that read, not the query.
    	   ok = true;
           return jarray.getJSONObject(index).getString(campo);
       } 
       catch (Exception e) {
    	   ok = false;
           return "";
       }
	}
	
	public int Inteiro(String campo)
	{
       try {
    	   ok = true;
    	   // The field is read as text and then parsed: "42" gives 42, while "abc" gives 0 with ok
    	   // false.
    	   return Integer.parseInt(jarray.getJSONObject(index).getString(campo));
       } 
       catch (Exception e) {
    	   ok = false;
           return 0;
       }
	}
	
	public long Longo(String campo)
	{
       try {
    	   ok = true;
    	   return Long.parseLong(jarray.getJSONObject(index).getString(campo));
       } 
       catch (Exception e) {
    	   ok = false;
           return 0;
       }
	}
	
	public double Duplo(String campo)
	{
        try {
    	   ok = true;
    	   return Double.parseDouble(jarray.getJSONObject(index).getString(campo));
       } 
       catch (Exception e) {
    	   ok = false;
           return 0;
       }
	}

	public float Float(String campo)
	{
        try {
    	   ok = true;
    	   return Float.parseFloat(jarray.getJSONObject(index).getString(campo));
       } 
       catch (Exception e) {
    	   ok = false;
           return 0;
       }
	}
	
	public Date DataHora(String campo)
	{
        try {
    	   ok = true;
    	   String dthr = jarray.getJSONObject(index).getString(campo);
    	   // An empty value or "nulo" gives null with ok still true, so OK() tells an absent date
    	   // apart from a failed read.
    	   if (dthr.isEmpty())
    		   return null;
    	   if (dthr.toLowerCase().equals("nulo"))
    		   return null;
    	   return Funcoes.TextoData(dthr);
       } 
       catch (Exception e) {
    	   ok = false;
           return null;
       }  
	}

	public Boolean SimNao(String campo)
	{
        try {
    	   ok = true;
    	   // Any nonzero number reads as true, so "2" gives true and "0" gives false.
    	   return (Integer.parseInt(jarray.getJSONObject(index).getString(campo)) != 0);
       } 
       catch (Exception e) {
    	   ok = false;
           return false;
       }
	}
	
}
