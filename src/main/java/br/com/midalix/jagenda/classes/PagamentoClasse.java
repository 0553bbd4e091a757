/*
 * Persists payment rows in the pagamento table, looked up by idvenda and carteira. incluir inserts
 * the current fields. ler loads the single row matching both keys into this instance. listar
 * returns new instances for every row of one idvenda. Each method opens and closes its own
 * writable database through MeuBD. On any exception it stores the message in pub.gerro and signals
 * failure through its return value instead of throwing.
 */
package br.com.midalix.jagenda.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.midalix.jagenda.utils.MeuBD;
import br.com.midalix.jagenda.utils.pub;

import java.util.ArrayList;

public class PagamentoClasse {
  public long idvenda;
  public int carteira;
  public double valor;
  public String parcelas;
  public String uid;

  public boolean incluir(Context context){
    try {
      MeuBD meu = new MeuBD(context);
      SQLiteDatabase db = meu.getWritableDatabase();

      ContentValues cv = new ContentValues();
      cv.put("idvenda", idvenda);
      cv.put("carteira", carteira);
      cv.put("valor", valor);
      cv.put("parcelas", parcelas);
      cv.put("uid", uid);
      db.insert("pagamento", null, cv);

      db.close();
      // true only means no exception was thrown; it does not depend on the row id that insert
      // produced.
      return true;
    } catch (Exception e){
      pub.gerro = e.getMessage();
      return false;
    }
  }

  public boolean ler(Context context, long idv, int ctra){
    try {
      MeuBD meu = new MeuBD(context);
      SQLiteDatabase db = meu.getWritableDatabase();

      // Example: idv 7 and ctra 2 produce "SELECT * FROM pagamento WHERE idvenda = 7 AND carteira
      // = 2;".
      String sql = "SELECT * FROM pagamento WHERE idvenda = " + String.valueOf(idv) + " AND carteira = " + String.valueOf(ctra) + ";";

      Cursor curso = db.rawQuery(sql, null);
      if (curso.getCount() < 1) {
        curso.close();
        db.close();
        // A miss returns false and leaves every field untouched, whereas an exception also sets
        // idvenda to -1.
        return false;
      }else{
        curso.moveToFirst();
        idvenda = curso.getLong(curso.getColumnIndexOrThrow("idvenda"));
        carteira = curso.getInt(curso.getColumnIndexOrThrow("carteira"));
        valor = curso.getDouble(curso.getColumnIndexOrThrow("valor"));
        parcelas = curso.getString(curso.getColumnIndexOrThrow("parcelas"));
        uid = curso.getString(curso.getColumnIndexOrThrow("uid"));
        curso.close();
        db.close();
        return true;
      }
    } catch (Exception e) {
      pub.gerro = e.getMessage();
      this.idvenda=-1;
      return false;
    }
  }

  public ArrayList<PagamentoClasse> listar(Context context, long idv){
    try {
      MeuBD meu = new MeuBD(context);
      SQLiteDatabase db = meu.getWritableDatabase();
      ArrayList<PagamentoClasse> lista = new ArrayList<>();

      String sql = "SELECT * FROM pagamento WHERE idvenda = " + String.valueOf(idv) + ";";

      Cursor curso = db.rawQuery(sql, null);
      // Unlike ler, no match gives an empty list; null is returned only after an exception, so
      // callers can tell the two apart.
      if (curso.getCount() < 1) {
        curso.close();
        db.close();
        return lista;
      }else{
        while (curso.moveToNext()) {
          PagamentoClasse item = new PagamentoClasse();
          item.idvenda = curso.getLong(curso.getColumnIndexOrThrow("idvenda"));
          item.carteira = curso.getInt(curso.getColumnIndexOrThrow("carteira"));
          item.valor = curso.getDouble(curso.getColumnIndexOrThrow("valor"));
          item.parcelas = curso.getString(curso.getColumnIndexOrThrow("parcelas"));
          item.uid = curso.getString(curso.getColumnIndexOrThrow("uid"));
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
}
