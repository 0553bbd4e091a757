/*
 * Keeps the app's local SQLite database: it creates the tables on first open, upgrades older
 * schemas step by step, returns any query as a JSON array and runs statements in one transaction.
 * importarDB fills seven local tables. For each table it takes the rows of a Sql query and builds
 * one multi-row INSERT, which Executar runs together with a DELETE. Errors don't leave onCreate,
 * lerSQL, Executar or importarDB as exceptions. They are stored in the static berro, which every
 * instance shares. Callers learn of them only from sucesso, a false or empty result, and berro.
 * onUpgrade is the one method that lets its exception through.
 */
package br.com.midalix.jagenda.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

//A classe que faz o acesso ao banco
public class MeuBD extends SQLiteOpenHelper{
    //Constante com a versão do banco
    private static final int VERSAO = 14;

    //Constante com nome do banco
    private static final String NOME = "janusagenda.db";

    /**
     * Last error message, written by onCreate, lerSQL, Executar and importarDB. It is static, so
     * all instances share it and each new error replaces the one before. Only failures write it,
     * so after a call that worked it may still hold an older message.
     */
    public static String berro = "";
    /**
     * Written only by onCreate: set false before the tables are created, and true only if all ten
     * CREATE TABLE statements ran. importarDB declares a local of the same name, so it never
     * changes this field.
     */
    public static boolean sucesso = false;

    public MeuBD(Context context){
        // Passes name and version to the helper. Nothing is opened here. The file is opened on the
        // first getReadableDatabase or getWritableDatabase call, which runs onCreate for a new
        // file or onUpgrade when the stored version is below 14. The null factory gives default
        // cursors.
        super(context,NOME, null, VERSAO);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try
        {
            // Cleared first so that a true left by an earlier run can't stand if a statement below
            // fails.
            sucesso = false;

            // Tables are created in this fixed order. The first statement that throws jumps to the
            // catch, so no table after it is created.
            System.out.println("Gerando tabela de configuracoes da agenda");
            //Gerar as tabelas necessarias

            db.execSQL("CREATE TABLE agendacfg (Id INTEGER PRIMARY KEY, Dono INTEGER, HoraIniSem VARCHAR(5), HoraFimSem VARCHAR(5), " +
                                                                        "HoraIniSab VARCHAR(5)," +
                                                                        "HoraFimSab VARCHAR(5), Duracao INTEGER, Intervalo INTEGER, Modo VARCHAR(3), Vagas INTEGER, " +
                                                                        "HoraIniDom VARCHAR(5), HoraFimDom VARCHAR(5)," +
                                                                        "HoraIniInt VARCHAR(5), HoraFimInt VARCHAR(5));");

            System.out.println("Gerando tabela de agendamentos alterados");
            // Has the same columns as agenda, but here Id is the primary key and so is unique per
            // row, while agenda accepts repeated Id values.
            db.execSQL("CREATE TABLE agendamentosAlterados (Id INTEGER PRIMARY KEY, DataHoraInicio TEXT, DataHoraFinal TEXT, Dono INTEGER, " +
                    "Operacao TEXT, Modo TEXT, Situacao TEXT, Anotacoes TEXT, Dados TEXT, Agregado TEXT, Agregado1 TEXT);");

            // Unlike clientes, every column here has a default. An INSERT that names only some
            // columns fills the rest with '' or 0 instead of NULL.
            System.out.println("Gerando tabela de clientes alterados");
            //Tabela clientes alterados

            db.execSQL("CREATE TABLE clientesAlterados (Cliente INTEGER PRIMARY KEY, Nome VARCHAR(50) DEFAULT '', " +
                                                      "Fantasia VARCHAR(50) DEFAULT '', CPFCNPJ VARCHAR(14) DEFAULT '', " +
                                                      "RGIEST VARCHAR(20) DEFAULT '', DDD INTEGER DEFAULT 0, " +
                                                      "Telefone1 VARCHAR(12) DEFAULT '', Telefone2 VARCHAR(12) DEFAULT '', " +
                                                      "Telefone3 VARCHAR(12) DEFAULT '', CEP INTEGER DEFAULT 0, " +
                                                      "Endereco VARCHAR(50) DEFAULT '', Numero VARCHAR(10) DEFAULT '', " +
                                                      "Complemento VARCHAR(30) DEFAULT '', Bairro VARCHAR(30) DEFAULT '', " +
                                                      "Cidade VARCHAR(30) DEFAULT '', UF VARCHAR(2) DEFAULT '', " +
                                                      "Limite FLOAT DEFAULT 0, Suspenso TINYINT DEFAULT 0, " +
                                                      "Notas LONGTEXT DEFAULT '', EMail VARCHAR(300) DEFAULT '', " +
                                                      "SemImp TINYINT DEFAULT 0, CodCidade INTEGER DEFAULT 0, " +
                                                      "CodUF INTEGER DEFAULT 0, Tabela INTEGER DEFAULT 0, " +
                                                      "Rota INTEGER DEFAULT 0, TipoPreco VARCHAR(1) DEFAULT '', " +
                                                      "DataCadastro DATETIME DEFAULT '', Obs MEDIUMTEXT DEFAULT '', " +
                                                      "Forn INTEGER DEFAULT 0, TaxaEntrega DOUBLE DEFAULT 0, " +
                                                      "IMunicipal VARCHAR(25) DEFAULT '', ISSRetido TINYINT DEFAULT 0);");

            // Holds the 18 columns that importarDB writes. Their order here differs from the order
            // in its INSERT, but that INSERT names each column, so the order doesn't matter.
            System.out.println("Gerando tabela de clientes");
            //Tabela de clientes
            db.execSQL("CREATE TABLE clientes (Cliente INTEGER PRIMARY KEY, Nome VARCHAR(50), Fantasia VARCHAR(50)," +
                                                      "CPFCNPJ VARCHAR(14), RGIEST VARCHAR(20), Telefone1 VARCHAR(12), Telefone2 VARCHAR(12)," +
                                                      "CEP INTEGER, Endereco VARCHAR(50), Numero VARCHAR(10), Complemento VARCHAR(30)," +
                                                      "Bairro VARCHAR(30), Cidade VARCHAR(30), UF VARCHAR(2), CodUF INTEGER, EMail VARCHAR(300), TipoPreco VARCHAR(1), Tipo VARCHAR(1));");

            // No primary key and no unique constraint, so several rows may share the same Id.
            System.out.println("Gerando tabela de agenda");
            //Tabela de agenda
            db.execSQL("CREATE TABLE agenda (Id INTEGER, DataHoraInicio TEXT, DataHoraFinal TEXT, Dono INTEGER, " +
                    "Operacao TEXT, Modo TEXT, Situacao TEXT, Anotacoes TEXT, Dados TEXT, Agregado TEXT, Agregado1 TEXT);");

            // importarDB writes this FILIAL column under the name Filial; SQLite matches column
            // names without regard to case.
            System.out.println("Gerando tabela de vendedores");
            //Tabela de vendedores
            db.execSQL("CREATE TABLE vendedores (Vendedor INTEGER PRIMARY KEY, Nome VARCHAR(50), Comissao FLOAT, Fornecedor INTEGER, Senha VARCHAR(45), FILIAL INTEGER);");

            System.out.println("Gerando tabela de filiais");
            //Tabela de filiais
            db.execSQL("CREATE TABLE filiais (Filial INTEGER PRIMARY KEY, NomeFantasia VARCHAR(50), RazaoSocial VARCHAR(50), CNPJ VARCHAR(18), IE VARCHAR(25), Endereco VARCHAR(50), Numero VARCHAR(10), Complemento VARCHAR(30), Bairro VARCHAR(30), Cidade VARCHAR(30), UF VARCHAR(30), Telefones VARCHAR(50), CEP INTEGER, CodCidade INTEGER, CodUF INTEGER);");

            // Marca is already part of a new schema. onUpgrade adds the column only to files whose
            // stored version is below 10.
            System.out.println("Gerando tabela de produtos");
            //Tabela de produtos
            db.execSQL("CREATE TABLE produtos (CodProduto INTEGER PRIMARY KEY, DescricaoCurta VARCHAR(80), DescricaoDetalhada VARCHAR(500),Estoque FLOAT, PrecoBaseVenda DOUBLE, PrecoAtacado DOUBLE, CodAlternativo VARCHAR(20), Marca VARCHAR(50))");

            // AUTOINCREMENT makes SQLite hand out ids that are never reused, even after rows are
            // deleted.
            System.out.println("Gerando tabela de log");
            //Tabela de log local
            db.execSQL("CREATE TABLE elog (id INTEGER PRIMARY KEY AUTOINCREMENT, hora TEXT, modulo TEXT, mensagem TEXT, detalhes TEXT);");

            // onUpgrade repeats this statement and the elog one with IF NOT EXISTS. A change to
            // either must be copied there too, so new and upgraded installs end with the same
            // tables.
            System.out.println("Gerando tabela de pets");
            //Tabela de pets
            db.execSQL("CREATE TABLE pets (Id INTEGER PRIMARY KEY, Cliente INTEGER, Nome VARCHAR(50), Especie VARCHAR(20), Nascimento DATETIME, Raca VARCHAR(30), Sexo VARCHAR(1), Pedigree TINYINT, Vivo TINYINT, Foto BLOB, Vacinas LONGTEXT, Medicacao LONGTEXT, Servicos LONGTEXT, Peso DOUBLE, VacinaDia TINYINT, VermiDia TINYINT, DataUltVacina DATETIME, DataUltVacima DATETIME, DataUltVermif DATETIME, Idade INTEGER, Pelagem TEXT, Gestante TINYINT, Alimentacao TEXT, Obs TEXT);");

            // Reached only after every statement above has run.
            sucesso = true;
        }
        catch (Exception ex)
        {
            // The exception is not rethrown, so onCreate returns normally. The outcome is reported
            // only through berro and sucesso.
            berro = ex.getMessage();
            sucesso = false;

            System.out.println("Tabelas nao geradas!");
            System.out.println(berro);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The checks are separate ifs, not else-ifs, so a file runs every step it is behind on, in
        // order. From stored version 12, the marca step is skipped, then elog is created (12 < 13)
        // and pets is created (12 < 14). From version 9 all three run.
        try {
            // Adiciona a coluna marca se a versao anterior for menor que a 10
            if (oldVersion < 10) {
                // SQLite treats marca and Marca as one name, so this is the same column that
                // onCreate declares and importarDB fills.
                String sql = "ALTER TABLE produtos ADD COLUMN marca VARCHAR(60);";
                db.execSQL(sql);
            }
            
            // Cria a tabela elog se a versao anterior for menor que a 13
            if (oldVersion < 13) {
                // IF NOT EXISTS lets this step run without error on a file that already has the
                // table.
                String sql = "CREATE TABLE IF NOT EXISTS elog (id INTEGER PRIMARY KEY AUTOINCREMENT, hora TEXT, modulo TEXT, mensagem TEXT, detalhes TEXT);";
                db.execSQL(sql);
            }

            // Cria a tabela pets se a versao anterior for menor que a 14
            if (oldVersion < 14) {
                String sql = "CREATE TABLE IF NOT EXISTS pets (Id INTEGER PRIMARY KEY, Cliente INTEGER, Nome VARCHAR(50), Especie VARCHAR(20), Nascimento DATETIME, Raca VARCHAR(30), Sexo VARCHAR(1), Pedigree TINYINT, Vivo TINYINT, Foto BLOB, Vacinas LONGTEXT, Medicacao LONGTEXT, Servicos LONGTEXT, Peso DOUBLE, VacinaDia TINYINT, VermiDia TINYINT, DataUltVacina DATETIME, DataUltVacima DATETIME, DataUltVermif DATETIME, Idade INTEGER, Pelagem TEXT, Gestante TINYINT, Alimentacao TEXT, Obs TEXT);";
                db.execSQL(sql);
            }
        } catch (Exception ex) {
            // Repassa o erro: o helper desfaz a atualizacao e nao grava a versao nova, que
            // e tentada de novo na proxima abertura
            throw ex;
        }
    }

    /**
     * Runs query with no bound arguments and returns one JSONObject per row, keyed by column name.
     * Every non-null value is read with getString, so numbers come back as text: an INTEGER 7
     * becomes "7", and callers must parse it. SQL NULL becomes JSONObject.NULL. On a query error
     * it returns an empty array and sets berro, so an empty result alone can't tell a failed query
     * from one with no rows.
     */
    public JSONArray lerSQL(String query)
    {
        JSONArray jsonArray = new JSONArray();
        // This call is outside the try, so if the file can't be opened, the exception leaves
        // lerSQL instead of being turned into an empty array. It returns the helper's cached
        // database, which the finally block closes, so the next call reopens it.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        
        try {
            // Values must already be written into the SQL text, since null means there are no
            // arguments to fill ? placeholders.
            cursor = db.rawQuery(query, null);
            
            // For an empty result moveToFirst is false, the loop is skipped and the empty array is
            // returned.
            if (cursor != null && cursor.moveToFirst()) {
                // Obter os nomes de todas as colunas uma vez só
                String[] columnNames = cursor.getColumnNames();
                
                // A do-while, because moveToFirst has already placed the cursor on the first row;
                // a loop that began with moveToNext would skip it.
                do {
                    JSONObject jsonObject = new JSONObject();
                    
                    for (String nomeColuna : columnNames) {
                        // Two result columns with the same name, as a join can produce, end up
                        // under one JSON key, since put replaces the value an earlier column
                        // stored there.
                        int indiceColuna = cursor.getColumnIndex(nomeColuna);
                        if (indiceColuna != -1) {
                            // Verificar se o valor é null
                            if (cursor.isNull(indiceColuna)) {
                                // Para valores NULL do banco, usar JSONObject.NULL
                                jsonObject.put(nomeColuna, JSONObject.NULL);
                            } else {
                                // Para valores não-NULL, converter para string
                                String valor = cursor.getString(indiceColuna);
                                jsonObject.put(nomeColuna, valor);
                            }
                        }
                    }
                    
                    jsonArray.put(jsonObject);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            berro = e.getMessage();
            System.out.println("Erro em lerSQL: " + berro);
            // The finally block still runs before this return, so the cursor and database are
            // closed on failure too.
            return new JSONArray(); // Retorna array vazio em caso de erro
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        
        return jsonArray;
    }

    /**
     * Opens the writable database, runs the statements in one transaction and closes it. It
     * returns false and sets berro if anything throws, and then none of them stays. execSQL takes
     * a single statement and returns no rows.
     */
    public boolean Executar(String... sqls)
    {
        boolean executou = false;

        try {
            System.out.println("Executando query");
            // Opening may itself run onCreate or onUpgrade. An exception thrown there is caught
            // below like a failed statement and returns false.
            SQLiteDatabase db = this.getWritableDatabase();
            db.beginTransaction();
            try {
                // Statements run in argument order, so a DELETE passed ahead of an INSERT empties
                // the table before the new rows go in.
                for (String sql : sqls) {
                    System.out.println(sql);
                    db.execSQL(sql);
                }
                // Reached only when every statement ran. Without this call, endTransaction rolls
                // everything back.
                db.setTransactionSuccessful();
            } finally {
                // Runs even when a statement throws, ending the transaction with a rollback. The
                // exception then goes on to the outer catch.
                db.endTransaction();
            }
            db.close();
            executou = true;
        }
        catch (Exception ex)
        {
            berro = ex.getMessage();
            executou = false;
        }

        // Called with no arguments, the loop does nothing and an empty transaction commits, so the
        // result is true.
        return executou;
    }

    /**
     * Copies seven tables, one at a time, in this order: clientes, agenda, vendedores, produtos,
     * filiais, pets, agendacfg. For each, the rows of a Sql query on that table become one INSERT
     * of quoted literals, which Executar runs after a DELETE. A table whose query returns no rows
     * is skipped and keeps its local rows. Each table commits on its own, so a failure stops the
     * run and returns false with berro set, while tables already replaced stay replaced.
     */
    public boolean importarDB(Context context)
    {
        // A local variable that hides the static sucesso, so this method leaves that field as it
        // was.
        boolean sucesso = false;

        try
        {
            System.out.println("Preenchendo tabelas aguarde...");

            // The query text goes to Sql. Below, Tam() serves as the row count, and Prx(i) is
            // called before each row's columns are read.
            Sql sql = new Sql("SELECT * FROM clientes;");

            //Clientes
            System.out.println("Importando dados de clientes...");
            // With no rows nothing is deleted or inserted, so the local clientes rows stay. The
            // same rule holds for each table below.
            if(sql.Tam() > 0)
            {
                StringBuilder query = new StringBuilder("INSERT INTO clientes (Cliente, Nome, Fantasia, CPFCNPJ, RGIEST, CEP, Endereco, Numero, Complemento, Bairro, Cidade, UF, CodUF, Telefone1, Telefone2, EMail, TipoPreco, Tipo) VALUES ");

                for (int i = 0; i < sql.Tam(); i++) {
                    sql.Prx(i);

                    // Every value, numbers included, is written as a quoted string with each '
                    // doubled, so Rua d'Ajuda becomes 'Rua d''Ajuda' and the quote inside stays
                    // part of the text.
                    query.append("('").append(sql.Texto("Cliente").replace("'", "''")).append("', ");
                    query.append("'").append(sql.Texto("Nome").replace("'", "''")).append("', ");
                    query.append("'").append(sql.Texto("Fantasia").replace("'", "''")).append("', ");
                    query.append("'").append(sql.Texto("CPFCNPJ").replace("'", "''")).append("', ");
                    query.append("'").append(sql.Texto("RGIEST").replace("'", "''")).append("', ");
                    query.append("'").append(sql.Texto("CEP").replace("'", "''")).append("', ");
                    query.append("'").append(sql.Texto("Endereco").replace("'", "''")).append("', ");
                    query.append("'").append(sql.Texto("Numero").replace("'", "''")).append("', ");
                    query.append("'").append(sql.Texto("Complemento").replace("'", "''")).append("', ");
                    query.append("'").append(sql.Texto("Bairro").replace("'", "''")).append("', ");
                    query.append("'").append(sql.Texto("Cidade").replace("'", "''")).append("', ");
                    query.append("'").append(sql.Texto("UF").replace("'", "''")).append("', ");
                    query.append("'").append(sql.Texto("CodUF").replace("'", "''")).append("', ");
                    query.append("'").append(sql.Texto("Telefone1").replace("'", "''")).append("', ");
                    query.append("'").append(sql.Texto("Telefone2").replace("'", "''")).append("', ");
                    query.append("'").append(sql.Texto("EMail").replace("'", "''")).append("', ");
                    query.append("'").append(sql.Texto("TipoPreco").replace("'", "''")).append("', ");
                    query.append("'").append(sql.Texto("Tipo").replace("'", "''")).append("')");

                    // Commas go only between rows. With 3 rows, i = 0 and i = 1 add one and i = 2,
                    // the last, does not, giving (..),(..),(..).
                    if (i < sql.Tam() - 1) {
                        query.append(",");
                    }
                }

                // The delete and the insert run in one Executar call, so a failed insert leaves the
                // table as it was.
                if (!(Executar("DELETE FROM clientes;", query.toString()))) {
                    // berro still holds the Executar error here, so this message wraps it. The
                    // catch at the end then stores the whole text in berro.
                    throw new Exception("Erro ao importar clientes!\n\n" + berro);
                }
            }

            //Agenda
            sql = new Sql("SELECT * FROM agenda;");
            System.out.println("Importando dados da agenda...");
            if(sql.Tam() > 0)
            {
                StringBuilder query = new StringBuilder("INSERT INTO agenda (Id, DataHoraInicio, DataHoraFinal, Dono, Operacao, Modo, Situacao, Anotacoes, Dados, Agregado, Agregado1) VALUES ");
                // Dates are written as four-digit year, month, day, then 24-hour time, as
                // SimpleDateFormat renders them in the device's default time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                for (int i = 0; i < sql.Tam(); i++) {
                    sql.Prx(i);

                    // The dates are read as Date values and formatted again rather than copied as
                    // text, so every imported date follows the pattern above.
                    Date dataHoraInicio = sql.DataHora("DataHoraInicio");
                    Date dataHoraFinal = sql.DataHora("DataHoraFinal");

                    // Integers are quoted like text. In agenda's INTEGER column, SQLite's type
                    // affinity stores a quoted number such as '12' as the number 12.
                    query.append("('").append(sql.Inteiro("Id")).append("', ");
                    query.append("'").append(sdf.format(dataHoraInicio)).append("', ");
                    query.append("'").append(sdf.format(dataHoraFinal)).append("', ");
                    query.append("'").append(sql.Inteiro("Dono")).append("', ");
                    query.append("'").append(sql.Texto("Operacao").replace("'", "''")).append("', ");
                    query.append("'").append(sql.Texto("Modo").replace("'", "''")).append("', ");
                    query.append("'").append(sql.Texto("Situacao").replace("'", "''")).append("', ");
                    query.append("'").append(sql.Texto("Anotacoes").replace("'", "''")).append("', ");
                    query.append("'").append(sql.Texto("Dados").replace("'", "''")).append("', ");
                    query.append("'").append(sql.Texto("Agregado").replace("'", "''")).append("', ");
                    query.append("'").append(sql.Texto("Agregado1").replace("'", "''")).append("')");

                    if (i < sql.Tam() - 1) {
                        query.append(",");
                    }
                }

                if (!(Executar("DELETE FROM agenda;", query.toString()))) {
                    throw new Exception("Erro ao importar agenda!\n\n" + berro);
                }
            }

            //Vendedores
            sql = new Sql("SELECT * FROM vendedores;");
            System.out.println("Importando dados de vendedores...");
            if(sql.Tam() > 0)
            {
                StringBuilder query = new StringBuilder("INSERT INTO vendedores (Vendedor, Nome, Comissao, Fornecedor, Senha, Filial) VALUES ");

                for (int i = 0; i < sql.Tam(); i++) {
                    sql.Prx(i);

                    query.append("('").append(sql.Inteiro("Vendedor")).append("', ");
                    query.append("'").append(sql.Texto("Nome").replace("'", "''")).append("', ");
                    // Float and Duplo values are appended in their Java string form, so 1.5
                    // becomes '1.5', and REAL affinity stores it as a number.
                    query.append("'").append(sql.Float("Comissao")).append("', ");
                    query.append("'").append(sql.Inteiro("Fornecedor")).append("', ");
                    query.append("'").append(sql.Texto("Senha").replace("'", "''")).append("', ");
                    query.append("'").append(sql.Inteiro("Filial")).append("')");


                    if (i < sql.Tam() - 1) {
                        query.append(",");
                    }
                }

                if (!(Executar("DELETE FROM vendedores;", query.toString()))) {
                    throw new Exception("Erro ao importar vendedores!\n\n" + berro);
                }
            }

            //Produtos
            sql = new Sql("SELECT * FROM produtos;");
            System.out.println("Importando dados de produtos...");
            if(sql.Tam() > 0)
            {
                StringBuilder query = new StringBuilder("INSERT INTO produtos (CodProduto, DescricaoCurta, DescricaoDetalhada, Estoque, PrecoBaseVenda, PrecoAtacado, CodAlternativo, Marca) VALUES ");

                for (int i = 0; i < sql.Tam(); i++) {
                    sql.Prx(i);

                    query.append("('").append(sql.Inteiro("CodProduto")).append("', ");
                    query.append("'").append(sql.Texto("DescricaoCurta").replace("'", "''")).append("', ");
                    query.append("'").append(sql.Texto("DescricaoDetalhada").replace("'", "''")).append("', ");
                    query.append("'").append(sql.Duplo("Estoque")).append("', ");
                    query.append("'").append(sql.Duplo("PrecoBaseVenda")).append("', ");
                    query.append("'").append(sql.Duplo("PrecoAtacado")).append("', ");
                    query.append("'").append(sql.Texto("CodAlternativo").replace("'", "''")).append("', ");
                    query.append("'").append(sql.Texto("Marca").replace("'", "''")).append("')");

                    if (i < sql.Tam() - 1) {
                        query.append(",");
                    }
                }

                if (!(Executar("DELETE FROM produtos;", query.toString()))) {
                    throw new Exception("Erro ao importar produtos!\n\n" + berro);
                }
            }

            //Filiais
            sql = new Sql("SELECT * FROM filiais;");
            System.out.println("Importando dados de filiais...");
            if(sql.Tam() > 0)
            {
                StringBuilder query = new StringBuilder("INSERT INTO filiais (Filial, NomeFantasia, RazaoSocial, CNPJ, IE, Endereco, Numero, Complemento, Bairro, Cidade, UF, Telefones, CEP, CodCidade, CodUF) VALUES ");

                for (int i = 0; i < sql.Tam(); i++) {
                    sql.Prx(i);

                    query.append("('").append(sql.Inteiro("Filial")).append("', ");
                    query.append("'").append(sql.Texto("NomeFantasia").replace("'", "''")).append("', ");
                    query.append("'").append(sql.Texto("RazaoSocial").replace("'", "''")).append("', ");
                    query.append("'").append(sql.Texto("CNPJ").replace("'", "''")).append("', ");
                    query.append("'").append(sql.Texto("IE").replace("'", "''")).append("', ");
                    query.append("'").append(sql.Texto("Endereco").replace("'", "''")).append("', ");
                    query.append("'").append(sql.Texto("Numero").replace("'", "''")).append("', ");
                    query.append("'").append(sql.Texto("Complemento").replace("'", "''")).append("', ");
                    query.append("'").append(sql.Texto("Bairro").replace("'", "''")).append("', ");
                    query.append("'").append(sql.Texto("Cidade").replace("'", "''")).append("', ");
                    query.append("'").append(sql.Texto("UF").replace("'", "''")).append("', ");
                    query.append("'").append(sql.Texto("Telefones").replace("'", "''")).append("', ");
                    query.append("'").append(sql.Inteiro("CEP")).append("', ");
                    query.append("'").append(sql.Inteiro("CodCidade")).append("', ");
                    query.append("'").append(sql.Inteiro("CodUF")).append("')");

                    if (i < sql.Tam() - 1) {
                        query.append(",");
                    }
                }

                if (!(Executar("DELETE FROM filiais;", query.toString()))) {
                    throw new Exception("Erro ao importar filiais!\n\n" + berro);
                }
            }

            //Pets
            sql = new Sql("SELECT * FROM pets;");
            System.out.println("Importando dados de pets...");
            if(sql.Tam() > 0)
            {
                StringBuilder query = new StringBuilder("INSERT INTO pets (Id, Cliente, Nome, Especie, Nascimento, Raca, Sexo, Pedigree, Vivo, Foto, Vacinas, Medicacao, Servicos, Peso, VacinaDia, VermiDia, DataUltVacina, DataUltVacima, DataUltVermif, Idade, Pelagem, Gestante, Alimentacao, Obs) VALUES ");
                // Same pattern as the agenda import. Here, though, every date is checked for null
                // before it is formatted.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                
                for (int i = 0; i < sql.Tam(); i++) {
                    sql.Prx(i);
                    
                    query.append("('").append(sql.Inteiro("Id")).append("', ");
                    query.append("'").append(sql.Inteiro("Cliente")).append("', ");
                    query.append("'").append(sql.Texto("Nome").replace("'", "''")).append("', ");
                    query.append("'").append(sql.Texto("Especie").replace("'", "''")).append("', ");
                    
                    Date dtNascimento = sql.DataHora("Nascimento");
                    // A missing date is written as '', an empty string, not SQL NULL.
                    query.append("'").append(dtNascimento != null ? sdf.format(dtNascimento) : "").append("', ");
                    
                    query.append("'").append(sql.Texto("Raca").replace("'", "''")).append("', ");
                    query.append("'").append(sql.Texto("Sexo").replace("'", "''")).append("', ");
                    query.append("'").append(sql.Inteiro("Pedigree")).append("', ");
                    query.append("'").append(sql.Inteiro("Vivo")).append("', ");

                    // A foto nao e importada
                    query.append("NULL").append(", ");

                    query.append("'").append(sql.Texto("Vacinas").replace("'", "''")).append("', ");
                    query.append("'").append(sql.Texto("Medicacao").replace("'", "''")).append("', ");
                    query.append("'").append(sql.Texto("Servicos").replace("'", "''")).append("', ");
                    query.append("'").append(sql.Duplo("Peso")).append("', ");
                    query.append("'").append(sql.Inteiro("VacinaDia")).append("', ");
                    query.append("'").append(sql.Inteiro("VermiDia")).append("', ");
                    
                    Date dtUltVacina = sql.DataHora("DataUltVacina");
                    query.append("'").append(dtUltVacina != null ? sdf.format(dtUltVacina) : "").append("', ");
                    
                    Date dtUltVacima = sql.DataHora("DataUltVacima");
                    query.append("'").append(dtUltVacima != null ? sdf.format(dtUltVacima) : "").append("', ");
                    
                    Date dtUltVermif = sql.DataHora("DataUltVermif");
                    query.append("'").append(dtUltVermif != null ? sdf.format(dtUltVermif) : "").append("', ");
                    
                    query.append("'").append(sql.Inteiro("Idade")).append("', ");
                    query.append("'").append(sql.Texto("Pelagem").replace("'", "''")).append("', ");
                    query.append("'").append(sql.Inteiro("Gestante")).append("', ");
                    query.append("'").append(sql.Texto("Alimentacao").replace("'", "''")).append("', ");
                    query.append("'").append(sql.Texto("Obs").replace("'", "''")).append("')");
                    
                    if (i < sql.Tam() - 1) {
                        query.append(",");
                    }
                }
                
                if (!(Executar("DELETE FROM pets;", query.toString()))) {
                    throw new Exception("Erro ao importar pets!\n\n" + berro);
                }
            }

            //Configuracoes da agenda
            sql = new Sql("SELECT * FROM agendacfg;");
            System.out.println("Importando dados de configuracao da agenda...");
            if(sql.Tam() > 0)
            {
                StringBuilder query = new StringBuilder("INSERT INTO agendacfg (Id, Dono, HoraIniSem, HoraFimSem, HoraIniSab, HoraFimSab, Duracao, Intervalo, Modo, Vagas, HoraIniDom, HoraFimDom, HoraIniInt, HoraFimInt) VALUES ");

                for (int i = 0; i < sql.Tam(); i++) {
                    sql.Prx(i);

                    query.append("('").append(sql.Inteiro("Id")).append("', ");
                    query.append("'").append(sql.Inteiro("Dono")).append("', ");
                    query.append("'").append(sql.Texto("HoraIniSem").replace("'", "''")).append("', ");
                    query.append("'").append(sql.Texto("HoraFimSem").replace("'", "''")).append("', ");
                    query.append("'").append(sql.Texto("HoraIniSab").replace("'", "''")).append("', ");
                    query.append("'").append(sql.Texto("HoraFimSab").replace("'", "''")).append("', ");
                    query.append("'").append(sql.Inteiro("Duracao")).append("', ");
                    query.append("'").append(sql.Inteiro("Intervalo")).append("', ");
                    query.append("'").append(sql.Texto("Modo").replace("'", "''")).append("', ");
                    query.append("'").append(sql.Inteiro("Vagas")).append("', ");
                    query.append("'").append(sql.Texto("HoraIniDom").replace("'", "''")).append("', ");
                    query.append("'").append(sql.Texto("HoraFimDom").replace("'", "''")).append("', ");
                    query.append("'").append(sql.Texto("HoraIniInt").replace("'", "''")).append("', ");
                    query.append("'").append(sql.Texto("HoraFimInt").replace("'", "''")).append("')");

                    if (i < sql.Tam() - 1) {
                        query.append(",");
                    }
                }

                if (!(Executar("DELETE FROM agendacfg;", query.toString()))) {
                    throw new Exception("Erro ao importar configuracoes da agenda!\n\n" + berro);
                }

                // Printed only when agendacfg had rows, since it sits inside that block.
                System.out.println("Preenchimento ocorreu sem nenhuma falha!");
            }

            // Reached when no table failed, also when every query returned no rows and nothing was
            // written.
            sucesso = true;
        }
        catch (Exception e)
        {
            sucesso = false;
            // For an Executar failure this is the "Erro ao importar" text with the database error
            // appended. For any other exception, such as one raised through Sql, it is that
            // exception's own message.
            berro = e.getMessage();
        }

        return sucesso;
    }

}
