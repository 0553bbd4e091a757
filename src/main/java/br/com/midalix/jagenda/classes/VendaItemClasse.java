/*
 * Persists sale item rows in the vendaitem table, identified by iditem. incluir inserts the
 * current field set, and alterar writes the same set over the row with the current iditem. listar
 * turns rows chosen by a caller-supplied SQL tail into new instances. PrxItem derives the next
 * iditem from the table's maximum. Each method opens its own writable database through MeuBD. On
 * an exception it stores the message in pub.gerro and returns false, null or 0. PrxItem only reads
 * the maximum, so its value is not reserved until a row with it is inserted.
 */
package br.com.midalix.jagenda.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.midalix.jagenda.utils.MeuBD;
import br.com.midalix.jagenda.utils.pub;

import java.util.ArrayList;

public class VendaItemClasse {
  public long iditem;
  public long idvenda;
  public long produto;
  public String descricao;
  public double qtde;
  public double unitario;
  public double total;
  public boolean troca;
  public String grade;
  public String compl;
  public String uid;
  public String unidade;
  public double fator;

  public boolean incluir(Context context){
    try {
      MeuBD meu = new MeuBD(context);
      SQLiteDatabase db = meu.getWritableDatabase();

      ContentValues cv = new ContentValues();
      cv.put("iditem", iditem);
      cv.put("idvenda", idvenda);
      cv.put("produto", produto);
      cv.put("descricao", descricao);
      cv.put("qtde", qtde);
      cv.put("unitario", unitario);
      cv.put("total", total);
      // SQLite stores the boolean troca as an integer, which listar turns back into a boolean by
      // comparing it with 1.
      cv.put("troca", troca);
      cv.put("grade", grade);
      cv.put("compl", compl);
      cv.put("uid", uid);
      cv.put("unidade", unidade);
      cv.put("fator", fator);
      db.insert("vendaitem", null, cv);

      db.close();
      return true;
    } catch (Exception e){
      pub.gerro = e.getMessage();
      return false;
    }
  }

  public boolean alterar(Context context){
    try {
      MeuBD meu = new MeuBD(context);
      SQLiteDatabase db = meu.getWritableDatabase();

      ContentValues cv = new ContentValues();
      cv.put("iditem", iditem);
      cv.put("idvenda", idvenda);
      cv.put("produto", produto);
      cv.put("descricao", descricao);
      cv.put("qtde", qtde);
      cv.put("unitario", unitario);
      cv.put("total", total);
      cv.put("troca", troca);
      cv.put("grade", grade);
      cv.put("compl", compl);
      cv.put("uid", uid);
      cv.put("unidade", unidade);
      cv.put("fator", fator);
      // The where clause matches on iditem alone, so iditem must name an existing row; every other
      // column, idvenda included, is overwritten from this instance. A missing row leaves the
      // table unchanged and still returns true.
      db.update("vendaitem", cv, "iditem = " + String.valueOf(iditem), null);

      db.close();
      return true;
    } catch (Exception e){
      pub.gerro = e.getMessage();
      return false;
    }
  }

  public ArrayList<VendaItemClasse> listar(Context context, String filtro){
    try {
      MeuBD meu = new MeuBD(context);
      SQLiteDatabase db = meu.getWritableDatabase();

      // filtro is appended verbatim after the table name, so it must be empty or a complete clause
      // such as "WHERE idvenda = 3".
      String sql = "SELECT * FROM vendaitem " + filtro + ";";

      Cursor curso = db.rawQuery(sql, null);
      // An empty result and an exception both return null; pub.gerro is set only for the
      // exception.
      if (curso.getCount() < 1) {
        curso.close();
        db.close();
        return null;
      }else{
        ArrayList<VendaItemClasse> lista = new ArrayList<>();
        while (curso.moveToNext()) {
          VendaItemClasse item = new VendaItemClasse();
          item.iditem = curso.getLong(curso.getColumnIndexOrThrow("iditem"));
          item.idvenda = curso.getLong(curso.getColumnIndexOrThrow("idvenda"));
          item.produto = curso.getLong(curso.getColumnIndexOrThrow("produto"));
          item.descricao = curso.getString(curso.getColumnIndexOrThrow("descricao"));
          item.qtde = curso.getDouble(curso.getColumnIndexOrThrow("qtde"));
          item.unitario = curso.getDouble(curso.getColumnIndexOrThrow("unitario"));
          item.total = curso.getDouble(curso.getColumnIndexOrThrow("total"));
          item.troca = (curso.getInt(curso.getColumnIndexOrThrow("troca"))==1);
          item.grade = curso.getString(curso.getColumnIndexOrThrow("grade"));
          item.compl = curso.getString(curso.getColumnIndexOrThrow("compl"));
          item.uid = curso.getString(curso.getColumnIndexOrThrow("uid"));
          item.unidade = curso.getString(curso.getColumnIndexOrThrow("unidade"));
          item.fator = curso.getDouble(curso.getColumnIndexOrThrow("fator"));
          lista.add(item);
        }
        curso.close();
        db.close();
        return lista;
      }
    } catch (Exception e) {
      pub.gerro = e.getMessage();
      return null;
    }
  }

  public long PrxItem(Context context){
    try {
      long proximo;
      MeuBD meu = new MeuBD(context);
      SQLiteDatabase db = meu.getWritableDatabase();

      String sql = "SELECT MAX(iditem) FROM vendaitem;";

      Cursor curso = db.rawQuery(sql, null);
      // An aggregate without GROUP BY always yields one row, so on an empty table the single value
      // is NULL rather than the cursor being empty.
      if (curso.getCount() < 1) {
        curso.close();
        db.close();
        return 1;
      }else{
        curso.moveToFirst();
        // Example: a largest stored iditem of 41 gives 42.
        proximo = curso.getLong(0) + 1;
        curso.close();
        db.close();
        return  proximo;
      }
    } catch (Exception e) {
      pub.gerro = e.getMessage();
      return 0;
    }
  }
}
