/*
 * Writes log entries to the elog table and reads them all back. Each call opens its own writable
 * database through MeuBD and closes it before returning. incluir writes only this instance's
 * fields, while listar ignores them and builds new objects, so the two can be called in any order
 * on any instance.
 */
package br.com.midalix.jagenda.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.midalix.jagenda.utils.MeuBD;

import java.util.ArrayList;

public class ELogClasse {
  public long id;
  public String hora;
  public String modulo;
  public String mensagem;
  public String detalhes;

  public void incluir(Context context){
    MeuBD meu = new MeuBD(context);
    SQLiteDatabase db = meu.getWritableDatabase();

    ContentValues cv = new ContentValues();
    cv.put("hora", hora);
    cv.put("modulo", modulo);
    cv.put("mensagem", mensagem);
    cv.put("detalhes", detalhes);
    db.insert("elog", null, cv);

    db.close();
  }

  public ArrayList<ELogClasse> listar(Context context){
    MeuBD meu = new MeuBD(context);
    SQLiteDatabase db = meu.getWritableDatabase();

    // Ordering by hora, a string column, gives chronological order only when the stored text sorts
    // that way.
    String sql = "SELECT * FROM elog ORDER BY hora;";

    Cursor curso = db.rawQuery(sql, null);
    // An empty table yields null rather than an empty list, so callers must check for null before
    // iterating.
    if (curso.getCount() < 1) {
      curso.close();
      db.close();
      return null;
    }else{
      ArrayList<ELogClasse> lista = new ArrayList<>();
      while (curso.moveToNext()) {
        ELogClasse item = new ELogClasse();
        item.id = curso.getLong(curso.getColumnIndexOrThrow("id"));
        item.hora = curso.getString(curso.getColumnIndexOrThrow("hora"));
        item.modulo = curso.getString(curso.getColumnIndexOrThrow("modulo"));
        item.mensagem = curso.getString(curso.getColumnIndexOrThrow("mensagem"));
        item.detalhes = curso.getString(curso.getColumnIndexOrThrow("detalhes"));
        lista.add(item);
      }
      curso.close();
      db.close();
      return lista;
    }
  }

}
