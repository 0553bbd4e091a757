/*
 * Maps one row of the empresa table onto public fields. incluir writes every field as a new row,
 * including the caller-chosen id. ler fills the fields from the row whose id matches its argument.
 * Each method opens a writable database through MeuBD and closes it before returning. ler marks a
 * missing row by setting id to -1 and leaves every other field as it was, so callers should test
 * id after calling it rather than trusting the remaining fields.
 */
package br.com.midalix.jagenda.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.midalix.jagenda.utils.MeuBD;

public class EmpresaClasse {
  public long id;
  public String nome;
  public String fantasia;
  public String cep;
  public String logradouro;
  public String numero;
  public String complemento;
  public String bairro;
  public String cidade;
  public String uf;
  public String fones;
  public String cnpj;
  public String ie;
  public String logo;
  public long codibge;
  public double juros;
  public String certificado;
  public String senhacert;
  public int crt;
  public int idtoken;
  public String token;

  public void incluir(Context context){
    MeuBD meu = new MeuBD(context);
    SQLiteDatabase db = meu.getWritableDatabase();

    ContentValues cv = new ContentValues();
    // Unlike the log table, the key is written explicitly, so the caller must choose an id before
    // calling incluir.
    cv.put("id", id);
    cv.put("nome", nome);
    cv.put("fantasia", fantasia);
    cv.put("cep", cep);
    cv.put("logradouro", logradouro);
    cv.put("numero", numero);
    cv.put("complemento", complemento);
    cv.put("bairro", bairro);
    cv.put("cidade", cidade);
    cv.put("uf", uf);
    cv.put("fones", fones);
    cv.put("cnpj", cnpj);
    cv.put("ie", ie);
    cv.put("logo", logo);
    cv.put("codibge", codibge);
    cv.put("juros", juros);
    cv.put("certificado", certificado);
    cv.put("senhacert", senhacert);
    cv.put("crt", crt);
    cv.put("idtoken", idtoken);
    cv.put("token", token);
    db.insert("empresa", null, cv);

    db.close();
  }

  public void ler(Context context, long id){
    MeuBD meu = new MeuBD(context);
    SQLiteDatabase db = meu.getWritableDatabase();

    // SQLite identifiers are case-insensitive, so Id here matches the id column; an id of 42 gives
    // "SELECT * FROM empresa WHERE Id = 42;".
    String sql = "SELECT * FROM empresa WHERE Id = " + String.valueOf(id) + ";";

    Cursor curso = db.rawQuery(sql, null);
    if (curso.getCount() < 1) {
      curso.close();
      db.close();
      this.id = -1;
    }else{
      // Only the first row of the result is copied into this instance; any further rows are
      // ignored.
      curso.moveToFirst();
      // id is overwritten with the stored value, which undoes the -1 a previous failed lookup may
      // have left.
      this.id = curso.getLong(curso.getColumnIndexOrThrow("id"));
      nome = curso.getString(curso.getColumnIndexOrThrow("nome"));
      fantasia = curso.getString(curso.getColumnIndexOrThrow("fantasia"));
      cep = curso.getString(curso.getColumnIndexOrThrow("cep"));
      logradouro = curso.getString(curso.getColumnIndexOrThrow("logradouro"));
      numero = curso.getString(curso.getColumnIndexOrThrow("numero"));
      complemento = curso.getString(curso.getColumnIndexOrThrow("complemento"));
      bairro = curso.getString(curso.getColumnIndexOrThrow("bairro"));
      cidade = curso.getString(curso.getColumnIndexOrThrow("cidade"));
      uf = curso.getString(curso.getColumnIndexOrThrow("uf"));
      fones = curso.getString(curso.getColumnIndexOrThrow("fones"));
      cnpj = curso.getString(curso.getColumnIndexOrThrow("cnpj"));
      ie = curso.getString(curso.getColumnIndexOrThrow("ie"));
      logo = curso.getString(curso.getColumnIndexOrThrow("logo"));
      logo = curso.getString(curso.getColumnIndexOrThrow("logo"));
      // codibge, juros, crt and idtoken use typed getters, so numeric columns arrive as long,
      // double and int without string parsing.
      codibge = curso.getLong(curso.getColumnIndexOrThrow("codibge"));
      juros = curso.getDouble(curso.getColumnIndexOrThrow("juros"));
      certificado = curso.getString(curso.getColumnIndexOrThrow("certificado"));
      senhacert = curso.getString(curso.getColumnIndexOrThrow("senhacert"));
      crt = curso.getInt(curso.getColumnIndexOrThrow("crt"));
      idtoken = curso.getInt(curso.getColumnIndexOrThrow("idtoken"));
      token = curso.getString(curso.getColumnIndexOrThrow("token"));
      curso.close();
      db.close();
    }
  }

}
