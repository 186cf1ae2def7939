/*
 * Keeps the app's local SQLite store: ten tables hold lookup lists (filter, profile, region, AEs,
 * segment, program), the login record, groups, recados and the comments posted to them.
 * SQLiteOpenHelper opens the file lazily on the first getWritableDatabase or getReadableDatabase
 * call, creates the tables in onCreate and, on a version change, drops and recreates them all in
 * onUpgrade. Each entity has an insert method that maps getters to columns, an is-method that
 * tells whether a row with the same id exists, and readers that rebuild entities from cursor
 * columns by position. Comments link to groups and recados through COMENTARIO.IDGRUPO, which feeds
 * the unread-count and last-message subqueries, and atualizaGrupo passes its read flag down to
 * those comments.
 */
package br.com.syteto.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import br.com.syteto.entidade.AEs;
import br.com.syteto.entidade.Comentario;
import br.com.syteto.entidade.Filtro;
import br.com.syteto.entidade.Grupo;
import br.com.syteto.entidade.Perfil;
import br.com.syteto.entidade.Programa;
import br.com.syteto.entidade.Recado;
import br.com.syteto.entidade.Regiao;
import br.com.syteto.entidade.Segmento;
import br.com.syteto.entidade.Usuario;
import br.com.syteto.util.Util;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * The tables are created without primary keys or unique constraints, so SQLite never rejects a
 * second row with the same id; the is-methods are the only existence check this class offers.
 */
public class UnileverDAO extends SQLiteOpenHelper {

    /**
     * File name handed to SQLiteOpenHelper; a different name opens a different, empty database.
     */
    private static final String DATABASE = "UNI02";
    private static final String TBFILTRO = "FILTRO";
    private static final String TBPERFIL = "PERFIL";
    private static final String TBREGIAO = "REGIAO";
    private static final String TBAES = "AES";
    private static final String TBSEGMENTO = "SEGMENTO";
    private static final String TBPROGRAMA = "PROGRAMA";
    /**
     * Schema version; raising it makes SQLiteOpenHelper call onUpgrade on devices that already
     * have the file, which drops every table, so all cached rows and the stored login are lost.
     */
    private static final int VERSAO = 4;
    private static final String TBAUTENTICA = "AUTENTICA";
    private static final String TBGRUPO = "GRUPO";
    private static final String TBRECADO = "RECADO";
    private static final String TBCOMENTARIO = "COMENTARIO";

    /**
     * Projection arrays for SQLiteDatabase.query; their order fixes the cursor indexes the readers
     * use, here ID at 0 and DESCRICAO at 1.
     */
    private static final String[] COLUNAS_TBFILTRO = {"ID", "DESCRICAO"};
    private static final String[] COLUNAS_TBPERFIL = {"ID", "DESCRICAO"};
    private static final String[] COLUNAS_TBREGIAO = {"ID", "DESCRICAO"};
    private static final String[] COLUNAS_TBAES = {"ID", "DESCRICAO"};
    private static final String[] COLUNAS_TBSEGMENTO = {"ID", "DESCRICAO"};
    private static final String[] COLUNAS_TBPROGRAMA = {"ID", "DESCRICAO"};
    /**
     * The second element names four columns in one string; query joins the elements with commas,
     * so the projection still becomes ID, LOGIN, SENHA, TOKEN, AUTENTICOU, DATA and getUsuarios
     * reads them as indexes 0 to 5.
     */
    private static final String[] COLUNAS_TBAUTENTICA = {"ID", "LOGIN, SENHA, TOKEN, AUTENTICOU", "DATA"};
    /**
     * Only getChannels queries with this array, and it reads only index 0, IDGRUPO.
     */
    private static final String[] COLUNAS_TBGRUPO = {"IDGRUPO", "IDUSUARIO", "DESCRICAO", "QTDAVISO", "TIPOGRUPO", "ADMINISTRADOR", "LIDO", "DATA"};
    private static final String[] COLUNAS_TBRECADO = {"IDRECADO", "IDUSUARIO", "DESCRICAO", "QTDAVISO", "ADMINISTRADOR", "LIDO"};
    private static final String[] COLUNAS_TBCOMENTARIO = {"IDCOMENTARIO", "IDGRUPO", "COMENTARIO", "AUTOR", "NOMEFOTO", "FOTO", "DTCOMENTARIO", "PODEPOSTAR", "TIPO", "IDUSUARIO", "LIDO"};

    public UnileverDAO(Context context) {
        // Only records name and version; the file is opened, and onCreate or onUpgrade run, on the
        // first get...Database call.
        super(context, DATABASE, null, VERSAO);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String dllFiltro = "CREATE TABLE FILTRO(ID INTEGER, DESCRICAO TEXT);";
        db.execSQL(dllFiltro);

        String dllPerfil = "CREATE TABLE PERFIL(ID INTEGER, DESCRICAO TEXT);";
        db.execSQL(dllPerfil);

        String dllRegiao = "CREATE TABLE REGIAO(ID INTEGER, DESCRICAO TEXT);";
        db.execSQL(dllRegiao);

        String dllAEs = "CREATE TABLE AES(ID INTEGER, DESCRICAO TEXT);";
        db.execSQL(dllAEs);

        String dllSegmento = "CREATE TABLE SEGMENTO(ID INTEGER, DESCRICAO TEXT);";
        db.execSQL(dllSegmento);

        String dllPrograma = "CREATE TABLE PROGRAMA(ID INTEGER, DESCRICAO TEXT);";
        db.execSQL(dllPrograma);

        // AUTENTICOU is declared INTEGER but receives 'S' or 'N'; SQLite's type affinity keeps
        // non-numeric text as TEXT, so the WHERE AUTENTICOU=? lookups compare strings. DATA holds
        // Timestamp text that the readers parse back.
        String dllAUTENTICA = "CREATE TABLE AUTENTICA(ID INTEGER, LOGIN TEXT, SENHA TEXT, TOKEN TEXT, AUTENTICOU INTEGER, DATA DATETIME);";
        db.execSQL(dllAUTENTICA);

        // QTDAVISO is stored here, but the list reader getGrupo replaces it with a live count of
        // unread comments.
        String dllGRUPO = "CREATE TABLE GRUPO(IDGRUPO INTEGER, IDUSUARIO INTEGER, DESCRICAO TEXT," +
                " QTDAVISO INTEGER, TIPOGRUPO TEXT, ADMINISTRADOR INTEGER, LIDO INTEGER, DATA DATETIME);";
        db.execSQL(dllGRUPO);

        String dllRecado = "CREATE TABLE RECADO(IDRECADO INTEGER, IDUSUARIO INTEGER, DESCRICAO TEXT," +
                " QTDAVISO INTEGER, ADMINISTRADOR INTEGER, LIDO INTEGER);";
        db.execSQL(dllRecado);

        // IDGRUPO points either at GRUPO.IDGRUPO or at RECADO.IDRECADO; the subqueries in getGrupo
        // and getRecado and the IN clause in getRecados all join on it.
        String dllComentario = "CREATE TABLE COMENTARIO(IDCOMENTARIO INTEGER, IDGRUPO INTEGER, COMENTARIO TEXT," +
                " AUTOR TEXT, NOMEFOTO TEXT, FOTO blob, DTCOMENTARIO DATETIME, PODEPOSTAR INTEGER, TIPO INTEGER, IDUSUARIO INTEGER, LIDO INTEGER);";
        db.execSQL(dllComentario);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Discards every table and its rows rather than migrating them, whatever oldVersion and
        // newVersion are.
        db.execSQL("DROP TABLE IF EXISTS FILTRO");
        db.execSQL("DROP TABLE IF EXISTS PERFIL");
        db.execSQL("DROP TABLE IF EXISTS REGIAO");
        db.execSQL("DROP TABLE IF EXISTS AES");
        db.execSQL("DROP TABLE IF EXISTS SEGMENTO");
        db.execSQL("DROP TABLE IF EXISTS PROGRAMA");
        db.execSQL("DROP TABLE IF EXISTS AUTENTICA");
        db.execSQL("DROP TABLE IF EXISTS GRUPO");
        db.execSQL("DROP TABLE IF EXISTS RECADO");
        db.execSQL("DROP TABLE IF EXISTS COMENTARIO");
        // Rebuilds the current schema on the now empty database.
        onCreate(db);
    }

    public void insereFiltro(Filtro fl) {
        // Ids go in as BigDecimal text; INTEGER affinity converts integral text such as "7" into
        // the integer 7, so ORDER BY ID later sorts numerically. A second call with the same id
        // adds a second row; isFiltro can tell beforehand.
        ContentValues linha = new ContentValues();
        linha.put("ID", fl.getIdFiltro().toString());
        linha.put("DESCRICAO", fl.getDescricao());

        SQLiteDatabase db = getWritableDatabase();
        db.insert(TBFILTRO, null, linha);
    }

    /**
     * Same pattern as insereFiltro; isPerfil reports whether the id is already stored.
     */
    public void inserePerfil(Perfil pf) {
        ContentValues linha = new ContentValues();
        linha.put("ID", pf.getIdPerfil().toString());
        linha.put("DESCRICAO", pf.getDescricao());

        SQLiteDatabase db = getWritableDatabase();
        db.insert(TBPERFIL, null, linha);
    }

    /**
     * Same pattern as insereFiltro; isRegiao reports whether the id is already stored.
     */
    public void insereRegiao(Regiao rg) {
        ContentValues linha = new ContentValues();
        linha.put("ID", rg.getIdRegiao().toString());
        linha.put("DESCRICAO", rg.getDescricao());

        SQLiteDatabase db = getWritableDatabase();
        db.insert(TBREGIAO, null, linha);
    }

    /**
     * Same pattern as insereFiltro; isAEs reports whether the id is already stored.
     */
    public void insereAEs(AEs aes) {
        ContentValues linha = new ContentValues();
        linha.put("ID", aes.getIdAEs().toString());
        linha.put("DESCRICAO", aes.getDescricao());

        SQLiteDatabase db = getWritableDatabase();
        db.insert(TBAES, null, linha);
    }

    /**
     * Same pattern as insereFiltro; isSegmento reports whether the id is already stored.
     */
    public void insereSegmento(Segmento sg) {
        ContentValues linha = new ContentValues();
        linha.put("ID", sg.getIdSegmento().toString());
        linha.put("DESCRICAO", sg.getDescricao());

        SQLiteDatabase db = getWritableDatabase();
        db.insert(TBSEGMENTO, null, linha);
    }

    /**
     * Same pattern as insereFiltro; isPrograma reports whether the id is already stored.
     */
    public void inserePrograma(Programa pg) {
        ContentValues linha = new ContentValues();
        linha.put("ID", pg.getIdPrograma().toString());
        linha.put("DESCRICAO", pg.getDescricao());

        SQLiteDatabase db = getWritableDatabase();
        db.insert(TBPROGRAMA, null, linha);
    }

    /**
     * Writes the login row already flagged 'S', so getUsuarioAutenticado finds it right away. DATA
     * is the Timestamp's toString text, the form Timestamp.valueOf parses back in the readers.
     */
    public void insereUsuario(Usuario us){
        ContentValues linha = new ContentValues();
        linha.put("ID", us.getIdLogin().toString());
        linha.put("LOGIN", us.getLogin().toString());
        linha.put("SENHA", us.getSenha().toString());
        linha.put("TOKEN", us.getToken());
        linha.put("AUTENTICOU", "S");
        linha.put("DATA", us.getDtAtual().toString());

        SQLiteDatabase db = getWritableDatabase();
        db.insert(TBAUTENTICA, null, linha);
    }

    public void insereGrupo(Grupo gp){
        ContentValues linha = new ContentValues();
        linha.put("IDGRUPO", gp.getIdGrupo().toString());
        linha.put("IDUSUARIO",  gp.getIdUsuario().toString());
        linha.put("DESCRICAO", gp.getDescricao());
        linha.put("QTDAVISO", gp.getQtdAviso());
        linha.put("TIPOGRUPO", gp.getTipoGrupo());
        linha.put("ADMINISTRADOR", gp.getAdministrador());
        linha.put("LIDO", gp.getLido());
        // DATA is not taken from gp but stamped with Util.dtTimeStamp(); getGrupo parses it back
        // with Timestamp.valueOf, so this text has to be in yyyy-mm-dd hh:mm:ss form.
        linha.put("DATA", String.valueOf(Util.dtTimeStamp()));

        SQLiteDatabase db = getWritableDatabase();
        db.insert(TBGRUPO, null, linha );
    }

    /**
     * Recados are rows that comments can attach to through COMENTARIO.IDGRUPO = IDRECADO; isRecado
     * reports whether the id is already stored.
     */
    public void insereRecado(Recado rc){
        ContentValues linha = new ContentValues();
        linha.put("IDRECADO", rc.getIdRecado().toString());
        linha.put("IDUSUARIO",  rc.getIdUsuario().toString());
        linha.put("DESCRICAO", rc.getDescricao());
        linha.put("QTDAVISO", rc.getQtdAviso());
        linha.put("ADMINISTRADOR", rc.getAdministrador());
        linha.put("LIDO", rc.getLido());

        SQLiteDatabase db = getWritableDatabase();
        db.insert(TBRECADO, null, linha );
    }

    public void insereComentario(Comentario cm){
        ContentValues linha = new ContentValues();
        // IDCOMENTARIO stored as integral text becomes an integer under INTEGER affinity, which
        // getUltimoComentario's descending sort depends on.
        linha.put("IDCOMENTARIO", cm.getIdComentario().toString());
        linha.put("IDGRUPO",  cm.getIdGrupo().toString());
        linha.put("COMENTARIO", cm.getComentario());
        linha.put("AUTOR", cm.getAutor());
        linha.put("NOMEFOTO", cm.getNomeFoto());
        linha.put("IDUSUARIO", cm.getUserId());

        // If getDtComentario returns null, toString throws and the catch stores
        // Util.getCurrentTimeStamp() instead, so a comment without a date still gets a parseable
        // one.
        try{
            linha.put("DTCOMENTARIO", cm.getDtComentario().toString());
        }catch (Exception e){
            linha.put("DTCOMENTARIO", Util.getCurrentTimeStamp().toString());
        }
        linha.put("PODEPOSTAR", cm.getPodePostar());
        linha.put("TIPO", cm.getTipo());
        linha.put("LIDO", cm.getLido());

        SQLiteDatabase db = getWritableDatabase();
        db.insert(TBCOMENTARIO, null, linha );
    }

    /**
     * Rewrites every column of the row whose ID matches, ID included with the same value, and sets
     * the flag back to 'S'; if no row matches, update changes nothing and nothing is inserted.
     */
    public void atualizaUsuario(Usuario us){
        ContentValues linha = new ContentValues();
        linha.put("ID", us.getIdLogin().toString());
        linha.put("LOGIN", us.getLogin().toString());
        linha.put("SENHA", us.getSenha().toString());
        linha.put("TOKEN", us.getToken());
        linha.put("AUTENTICOU", "S");
        linha.put("DATA", us.getDtAtual().toString());

        String[] args = {String.valueOf(us.getIdLogin())};

        SQLiteDatabase db = getWritableDatabase();
        db.update(TBAUTENTICA, linha, "ID=?", args);
    }

    /**
     * Only flips AUTENTICOU to 'N'; the row with its login, password and token stays, so
     * getUsuarioAutenticado stops returning it while isAutenticado still returns true for the same
     * id.
     */
    public void Logout(Usuario us){
        ContentValues linha = new ContentValues();
        linha.put("AUTENTICOU", "N");

        String[] args = {String.valueOf(us.getIdLogin())};

        SQLiteDatabase db = getWritableDatabase();
        db.update(TBAUTENTICA, linha, "ID=?", args);
    }

    /**
     * Removes every row with the user's ID, duplicates included.
     */
    public void apagaUsuario(Usuario us){
        String[] args = {String.valueOf(us.getIdLogin())};
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TBAUTENTICA, "ID=?", args);
    }

    /**
     * A null where clause makes delete remove every row of AUTENTICOU.
     */
    public void apagaUsuarios(){
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TBAUTENTICA, null, null);
    }

    /**
     * The bulk deletes empty a table but keep it; comments of removed recados or groups stay in
     * COMENTARIO until apagaComentarios runs.
     */
    public void apagaRecados(){
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM RECADO");
    }

    public void apagaGrupos(){
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM GRUPO");
    }

    public void apagaComentarios(){
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM COMENTARIO");
    }

    public void apagaPerfis(){
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM PERFIL");
    }

    public void apagaRegioes(){
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM REGIAO");
    }

    public void apagaAEs(){
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM AES");
    }

    public void apagaSegmentos(){
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM SEGMENTO");
    }

    public void apagaProgramas(){
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM PROGRAMA");
    }

    /**
     * Only GRUPO rows with this id go; their comments stay in COMENTARIO.
     */
    public void apagaGrupo(Grupo gp){
        String[] args = {String.valueOf(gp.getIdGrupo())};
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TBGRUPO, "IDGRUPO=?", args);
    }

    /**
     * Removes every comment row with this IDCOMENTARIO.
     */
    public void apagaComentario(Comentario cm){
        String[] args = {String.valueOf(cm.getIdComentario())};
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TBCOMENTARIO, "IDCOMENTARIO=?", args);
    }

    /**
     * All login rows, ordered by LOGIN text.
     */
    public List<Usuario> getUsuarios(){
        List<Usuario> us = new ArrayList<Usuario>();
        SQLiteDatabase db = getWritableDatabase();
        Cursor qry = db.query(TBAUTENTICA, COLUNAS_TBAUTENTICA, null, null, null, null, "LOGIN");
        while(qry.moveToNext()){
            Usuario u = new Usuario();
            // new BigDecimal and Timestamp.valueOf throw on a NULL or malformed ID or DATA, which
            // aborts the whole read.
            u.setIdLogin(new BigDecimal(qry.getString(0)));
            u.setLogin(qry.getString(1));
            u.setSenha(qry.getString(2));
            u.setToken(qry.getString(3));
            u.setIsAutenticado(qry.getString(4));
            u.setDtAtual(Timestamp.valueOf(qry.getString(5)));
            us.add(u);
        }
        qry.close();
        return us;
    }

    /**
     * Matches on the flag of the given user, not on its id: it returns the most recent row whose
     * AUTENTICOU equals us.getIsAutenticado(). DATA text starts with year, month and day, so DESC
     * text order puts the newest first. With no match a blank Usuario comes back, never null.
     */
    public Usuario getUsuario(Usuario us){
        SQLiteDatabase db = getWritableDatabase();
        String data = us.getDtAtual().toString().substring(0,10);
        Log.i("data " + data, "data " + data);
        Cursor qry = db.rawQuery("SElECT ID, LOGIN, SENHA, TOKEN, AUTENTICOU, DATA FROM AUTENTICA " +
                                 "WHERE AUTENTICOU=? ORDER BY DATA DESC", new String[] {String.valueOf(us.getIsAutenticado())});
        Usuario usLista = new Usuario();
        if (qry.moveToNext()){
            usLista.setIdLogin(new BigDecimal(qry.getString(0)));
            usLista.setLogin(qry.getString(1));
            usLista.setSenha(qry.getString(2));
            usLista.setToken(qry.getString(3));
            usLista.setIsAutenticado(qry.getString(4));
            Log.i(" " + qry.getString(5), " " + qry.getString(5));
            usLista.setDtAtual(Timestamp.valueOf(qry.getString(5)));
        }
        qry.close();
        return usLista;
    }

    /**
     * Returns the first row flagged 'S'; with no ORDER BY the pick among several such rows is left
     * to SQLite. When nobody is logged in the result is a blank Usuario, so callers have to test
     * its fields instead of testing for null.
     */
    public Usuario getUsuarioAutenticado(){
        SQLiteDatabase db = getWritableDatabase();
        Cursor qry = db.rawQuery("SElECT ID, LOGIN, SENHA, TOKEN, AUTENTICOU, DATA FROM AUTENTICA " +
                                 "WHERE AUTENTICOU=?", new String[] {"S"});
        Usuario u = new Usuario();
        if (qry.moveToNext()){
            u.setIdLogin(new BigDecimal(qry.getString(0)));
            u.setLogin(qry.getString(1));
            u.setSenha(qry.getString(2));
            u.setToken(qry.getString(3));
            u.setIsAutenticado(qry.getString(4));
            u.setDtAtual(Timestamp.valueOf(qry.getString(5)));
        }
        qry.close();
        return u;
    }

    /**
     * True when at least one AUTENTICOU row has the user's ID, whether its flag is 'S' or 'N';
     * getCount runs the query, so the cursor can be closed right after.
     */
    public boolean isAutenticado(Usuario us){
        boolean logou = true;
        SQLiteDatabase db = getReadableDatabase();
        Cursor qry = db.rawQuery("SELECT LOGIN FROM AUTENTICA WHERE ID = ?", new String[] {String.valueOf(us.getIdLogin())});
        int total = qry.getCount();
        qry.close();
        if(total > 0){
            logou = true;
        }else{
            logou = false;
        }
        
        return logou;
    }

    /**
     * Takes the first row of a descending IDCOMENTARIO sort, the group's highest id; stored as
     * integers, id 12 sorts above 9. A group with no comments yields a Comentario with no fields
     * set.
     */
    public Comentario getUltimoComentario(BigDecimal idGrupo){
        SQLiteDatabase db = getWritableDatabase();
        Cursor qry = db.rawQuery("SELECT IDCOMENTARIO, IDGRUPO, COMENTARIO, AUTOR, NOMEFOTO, FOTO," +
                " DTCOMENTARIO, PODEPOSTAR, TIPO, IDUSUARIO, LIDO FROM COMENTARIO " +
                "WHERE IDGRUPO = ? ORDER BY IDCOMENTARIO DESC", new String[] {String.valueOf(idGrupo)});
        Comentario cm = new Comentario();
        if (qry.moveToNext()){

            cm.setIdComentario(new BigDecimal(qry.getString(0)));
            cm.setIdGrupo(new BigDecimal(qry.getString(1)));
            cm.setComentario(qry.getString(2));
            cm.setAutor(qry.getString(3));
            cm.setNomeFoto(qry.getString(4));
            // Timestamp.valueOf throws on text outside the yyyy-mm-dd hh:mm:ss[.f...] form; here
            // there is no fallback as in getComentario.
            cm.setDtComentario(Timestamp.valueOf(qry.getString(6)));
            cm.setPodePostar(qry.getInt(7));
            cm.setTipo(qry.getInt(8));
            // IDUSUARIO is read as an int and turned into text; a NULL column reaches the caller
            // through getInt's conversion.
            cm.setUserId(String.valueOf(qry.getInt(9)));
            cm.setLido(qry.getInt(10));
        }
        qry.close();
        return cm;
    }

    /**
     * Same result as getUltimoComentario; LIMIT 1 lets SQLite return only the top row and
     * moveToFirst reads it.
     */
    public Comentario getUltimoGrupo(BigDecimal idGrupo) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor qry = db.rawQuery("SELECT IDCOMENTARIO, IDGRUPO, COMENTARIO, AUTOR, NOMEFOTO, FOTO," +
                                 " DTCOMENTARIO, PODEPOSTAR, TIPO, IDUSUARIO, LIDO FROM COMENTARIO " +
                                 "WHERE IDGRUPO = ? ORDER BY IDCOMENTARIO DESC LIMIT 1", new String[] {String.valueOf(idGrupo)});
        Comentario cm = new Comentario();

        if (qry.moveToFirst()) {
            cm.setIdComentario(new BigDecimal(qry.getString(0)));
            cm.setIdGrupo(new BigDecimal(qry.getString(1)));
            cm.setComentario(qry.getString(2));
            cm.setAutor(qry.getString(3));
            cm.setNomeFoto(qry.getString(4));
            cm.setDtComentario(Timestamp.valueOf(qry.getString(6)));
            cm.setPodePostar(qry.getInt(7));
            cm.setTipo(qry.getInt(8));
            cm.setUserId(String.valueOf(qry.getInt(9)));
            cm.setLido(qry.getInt(10));
        }
        qry.close();
        return cm;
    }

    /**
     * Returns the group's highest-IDCOMENTARIO comment, like getUltimoComentario, and logs the
     * group id and how many comments it has.
     */
    public Comentario getUltimoAux(BigDecimal idGrupo) {
        Comentario cm = new Comentario();
        SQLiteDatabase dbAux = getWritableDatabase();
        Cursor qryAux = dbAux.rawQuery("SELECT IDCOMENTARIO, IDGRUPO, COMENTARIO, AUTOR, NOMEFOTO, FOTO," +
                " DTCOMENTARIO, PODEPOSTAR, TIPO, IDUSUARIO, LIDO FROM COMENTARIO " +
                "WHERE IDGRUPO = ? ORDER BY IDCOMENTARIO DESC", new String[] {String.valueOf(idGrupo)});

        SQLiteDatabase db = getWritableDatabase();
        Cursor qry = db.rawQuery("SELECT IDCOMENTARIO, IDGRUPO, COMENTARIO, AUTOR, NOMEFOTO, FOTO," +
                                 " DTCOMENTARIO, PODEPOSTAR, TIPO, IDUSUARIO, LIDO FROM COMENTARIO " +
                                 "WHERE IDGRUPO = "+ idGrupo +" ORDER BY IDCOMENTARIO DESC", null);

        Log.i("idGrupo " + idGrupo, "idGrupo " + idGrupo);
        int total = qry.getCount();
        Log.i("total " + total, "total " + total);

        if (qry.moveToNext()) {
            cm.setIdComentario(new BigDecimal(qry.getString(0)));
            cm.setIdGrupo(new BigDecimal(qry.getString(1)));
            cm.setComentario(qry.getString(2));
            cm.setAutor(qry.getString(3));
            cm.setNomeFoto(qry.getString(4));
            cm.setDtComentario(Timestamp.valueOf(qry.getString(6)));
            cm.setPodePostar(qry.getInt(7));
            cm.setTipo(qry.getInt(8));
            cm.setUserId(String.valueOf(qry.getInt(9)));
            cm.setLido(qry.getInt(10));
        }
        qryAux.close();
        qry.close();
        return cm;
    }

    /**
     * SELECT * puts RECADO's six columns at indexes 0 to 5 and the subquery's count at 6; that
     * live count of comments with LIDO 0, not the stored QTDAVISO at 3, fills qtdAviso. Example: a
     * recado with three comments, one of them read, gets 2.
     */
    public List<Recado> getRecado() {
        List<Recado> rcs = new ArrayList<Recado>();
        String query = "SELECT *,  (select COUNT(*) FROM COMENTARIO WHERE COMENTARIO.IDGRUPO = RECADO.IDRECADO AND "+
                       "COMENTARIO.LIDO = 0) AS QTDAVISO FROM RECADO";
        SQLiteDatabase db = getWritableDatabase();

        Cursor qry = db.rawQuery(query, null);

        while (qry.moveToNext()) {
            Recado rc = new Recado();
            rc.setIdRecado(new BigDecimal(qry.getString(0)));
            rc.setIdUsuario(new BigDecimal(qry.getString(1)));
            rc.setDescricao(qry.getString(2));
            // Integer.valueOf throws NumberFormatException on a NULL ADMINISTRADOR or LIDO, which
            // stops the whole list.
            rc.setAdministrador(Integer.valueOf(qry.getString(4)));
            rc.setLido(Integer.valueOf(qry.getString(5)));
            rc.setQtdAviso(qry.getInt(6));
            rcs.add(rc);
        }
        qry.close();
        return rcs;
    }

    /**
     * Reads every matching row into the same object, so with duplicate IDRECADO rows the last one
     * wins. Here lido is not filled and qtdAviso comes from the stored column. No match returns an
     * empty Recado.
     */
    public Recado getRecado(int idRecado) {
        Recado rc = new Recado();
        SQLiteDatabase db = getWritableDatabase();
        Cursor qry = db.rawQuery("SElECT * FROM RECADO WHERE IDRECADO=?", new String[] {String.valueOf(idRecado)});

        while (qry.moveToNext()) {
            rc.setIdRecado(new BigDecimal(qry.getString(0)));
            rc.setIdUsuario(new BigDecimal(qry.getString(1)));
            rc.setDescricao(qry.getString(2));
            rc.setQtdAviso(Integer.valueOf(qry.getString(3)));
            rc.setAdministrador(Integer.valueOf(qry.getString(4)));
        }
        qry.close();
        return rc;
    }

    /**
     * GRUPO's eight columns sit at 0 to 7, ULTIMAMENSAGEM at 8 and the unread count at 9; the
     * stored QTDAVISO at 3 is skipped. ULTIMAMENSAGEM is the text of the comment with the greatest
     * DTCOMENTARIO text, NULL for a group without comments. DATA ascending puts the group touched
     * longest ago first, since insereGrupo and atualizaGrupo refresh DATA.
     */
    public List<Grupo> getGrupo() {
        List<Grupo> gps = new ArrayList<Grupo>();
        String query = "SELECT *, (select COMENTARIO FROM COMENTARIO WHERE COMENTARIO.IDGRUPO = GRUPO.IDGRUPO "+
                       "ORDER BY DTCOMENTARIO DESC LIMIT 1) AS ULTIMAMENSAGEM, "+
                       "(select COUNT(*) FROM COMENTARIO WHERE COMENTARIO.IDGRUPO = GRUPO.IDGRUPO AND "+
                       "COMENTARIO.LIDO = 0) AS QTDAVISO FROM GRUPO ORDER BY DATA";
        SQLiteDatabase db = getWritableDatabase();

        Cursor qry = db.rawQuery(query, null);

        while (qry.moveToNext()) {
            Grupo gp = new Grupo();
            gp.setIdGrupo(new BigDecimal(qry.getString(0)));
            gp.setIdUsuario(new BigDecimal(qry.getString(1)));
            gp.setDescricao(qry.getString(2));
            gp.setTipoGrupo(qry.getString(4));
            gp.setAdministrador(Integer.valueOf(qry.getString(5)));
            gp.setLido(Integer.valueOf(qry.getInt(6)));
            gp.setData(Timestamp.valueOf(qry.getString(7)));
            gp.setUltimaMensagem(qry.getString(8));
            // A group whose comments are all read gets 0 here; atualizaGrupo with lido 1 produces
            // exactly that by marking every comment of the group.
            gp.setQtdAviso(Integer.valueOf(qry.getString(9)));
            gps.add(gp);
        }
        qry.close();
        return gps;
    }

    /**
     * Same projection as getGrupo() without the count, so qtdAviso comes from the stored column at
     * index 3; with duplicate rows the last one read wins, and no match gives an empty Grupo.
     */
    public Grupo getGrupo(int idGrupo) {
        Grupo gp = new Grupo();
        String query = "SELECT *, (select COMENTARIO FROM COMENTARIO WHERE COMENTARIO.IDGRUPO = GRUPO.IDGRUPO "+
                       " ORDER BY DTCOMENTARIO DESC LIMIT 1) AS ULTIMAMENSAGEM FROM GRUPO WHERE GRUPO.IDGRUPO=? ORDER BY DATA";
        SQLiteDatabase db = getWritableDatabase();

        Cursor qry = db.rawQuery(query, new String[] {String.valueOf(idGrupo)});

        while (qry.moveToNext()) {
            gp.setIdGrupo(new BigDecimal(qry.getString(0)));
            gp.setIdUsuario(new BigDecimal(qry.getString(1)));
            gp.setDescricao(qry.getString(2));
            gp.setQtdAviso(Integer.valueOf(qry.getString(3)));
            gp.setTipoGrupo(qry.getString(4));
            gp.setAdministrador(Integer.valueOf(qry.getString(5)));
            gp.setLido(Integer.valueOf(qry.getInt(6)));
            gp.setData(Timestamp.valueOf(qry.getString(7)));
            gp.setUltimaMensagem(qry.getString(8));
        }
        qry.close();
        return gp;
    }

    /**
     * MAX always returns exactly one row, holding NULL when GRUPO is empty, so the loop reads that
     * single value; ids stored as integers make MAX numeric.
     */
    public int getUltimoIdGrupo() {
        Grupo gp = new Grupo();
        int result = 0;
        SQLiteDatabase db = getReadableDatabase();

        Cursor qry = db.rawQuery("SElECT MAX(IDGRUPO) FROM GRUPO", new String[0]);

        while (qry.moveToNext()) {
            result = qry.getInt(0);
        }
        qry.close();
        return result;
    }

    /**
     * All filters, ID ascending, each rebuilt from columns 0 and 1.
     */
    public List<Filtro> getFiltro() {
        List<Filtro> fls = new ArrayList<Filtro>();
        SQLiteDatabase db = getWritableDatabase();

        Cursor qry = db.query(TBFILTRO, COLUNAS_TBFILTRO, null, null, null, null, "ID");

        while (qry.moveToNext()) {
            Filtro fl = new Filtro();
            fl.setIdFiltro(new BigDecimal(qry.getString(0)));
            fl.setDescricao(qry.getString(1));
            fls.add(fl);
        }
        qry.close();
        return fls;
    }

    /**
     * Reads the whole table and keeps rows in Java by comparing BigDecimal.toString of each id
     * with the decimal text of tipo. Example: tipo 3 keeps rows whose id prints as "3", and keeps
     * two if that id was inserted twice; an empty list means no match.
     */
    public List<Filtro> getFiltro(int tipo) {
        List<Filtro> fls = new ArrayList<Filtro>();
        SQLiteDatabase db = getWritableDatabase();

        Cursor qry = db.query(TBFILTRO, COLUNAS_TBFILTRO, null, null, null, null, "ID");

        while (qry.moveToNext()) {
            Filtro fl = new Filtro();
            fl.setIdFiltro(new BigDecimal(qry.getString(0)));
            fl.setDescricao(qry.getString(1));
            if(String.valueOf(fl.getIdFiltro()).equals(String.valueOf(tipo))){
                fls.add(fl);
            }
        }
        qry.close();
        return fls;
    }

    /**
     * Same pattern as getFiltro(): every profile row, ID ascending.
     */
    public List<Perfil> getPerfil() {
        List<Perfil> pfs = new ArrayList<Perfil>();
        SQLiteDatabase db = getWritableDatabase();

        Cursor qry = db.query(TBPERFIL, COLUNAS_TBPERFIL, null, null, null, null, "ID");

        while (qry.moveToNext()) {
            Perfil pf = new Perfil();
            pf.setIdPerfil(new BigDecimal(qry.getString(0)));
            pf.setDescricao(qry.getString(1));
            pfs.add(pf);
        }
        qry.close();
        return pfs;
    }

    /**
     * Same pattern as getFiltro(): every region row, ID ascending.
     */
    public List<Regiao> getRegiao() {
        List<Regiao> rgs = new ArrayList<Regiao>();
        SQLiteDatabase db = getWritableDatabase();

        Cursor qry = db.query(TBREGIAO, COLUNAS_TBREGIAO, null, null, null, null, "ID");

        while (qry.moveToNext()) {
            Regiao rg = new Regiao();
            rg.setIdRegiao(new BigDecimal(qry.getString(0)));
            rg.setDescricao(qry.getString(1));
            rgs.add(rg);
        }
        qry.close();
        return rgs;
    }

    /**
     * Same pattern as getFiltro(): every AES row, ID ascending.
     */
    public List<AEs> getAEs() {
        List<AEs> aes = new ArrayList<AEs>();
        SQLiteDatabase db = getWritableDatabase();

        Cursor qry = db.query(TBAES, COLUNAS_TBAES, null, null, null, null, "ID");

        while (qry.moveToNext()) {
            AEs ae = new AEs();
            ae.setIdAEs(new BigDecimal(qry.getString(0)));
            ae.setDescricao(qry.getString(1));
            aes.add(ae);
        }
        qry.close();
        return aes;
    }

    /**
     * Same pattern as getFiltro(): every segment row, ID ascending.
     */
    public List<Segmento> getSegmento() {
        List<Segmento> sgs = new ArrayList<Segmento>();
        SQLiteDatabase db = getWritableDatabase();

        Cursor qry = db.query(TBSEGMENTO, COLUNAS_TBSEGMENTO, null, null, null, null, "ID");

        while (qry.moveToNext()) {
            Segmento sg = new Segmento();
            sg.setIdSegmento(new BigDecimal(qry.getString(0)));
            sg.setDescricao(qry.getString(1));
            sgs.add(sg);
        }
        qry.close();
        return sgs;
    }

    /**
     * Same pattern as getFiltro(): every program row, ID ascending.
     */
    public List<Programa> getPrograma() {
        List<Programa> pgs = new ArrayList<Programa>();
        SQLiteDatabase db = getWritableDatabase();

        Cursor qry = db.query(TBPROGRAMA, COLUNAS_TBPROGRAMA, null, null, null, null, "ID");

        while (qry.moveToNext()) {
            Programa pg = new Programa();
            pg.setIdPrograma(new BigDecimal(qry.getString(0)));
            pg.setDescricao(qry.getString(1));
            pgs.add(pg);
        }
        qry.close();
        return pgs;
    }

    /**
     * All comments of one group or recado in ascending IDCOMENTARIO order; FOTO at index 5 is
     * selected but not copied into the Comentario.
     */
    public List<Comentario> getComentario(BigDecimal idGrupo) {
        List<Comentario> cms = new ArrayList<Comentario>();
        SQLiteDatabase db = getWritableDatabase();
        Cursor qry = db.rawQuery("SELECT IDCOMENTARIO, IDGRUPO, COMENTARIO, AUTOR, NOMEFOTO, FOTO," +
                                 " DTCOMENTARIO, PODEPOSTAR, TIPO, IDUSUARIO, LIDO FROM COMENTARIO " +
                                 "WHERE IDGRUPO = ? ORDER BY IDCOMENTARIO ASC", new String[]{String.valueOf(idGrupo)});

        while (qry.moveToNext()) {
            Comentario cm = new Comentario();
            cm.setIdComentario(new BigDecimal(qry.getString(0)));
            cm.setIdGrupo(new BigDecimal(qry.getString(1)));
            cm.setComentario(qry.getString(2));
            cm.setAutor(qry.getString(3));
            cm.setNomeFoto(qry.getString(4));
            // A DTCOMENTARIO that Timestamp.valueOf cannot parse is replaced by the current time
            // cut to whole seconds: 1234567 ms divides to 1234 s and multiplies back to 1234000
            // ms. The row is still added instead of ending the list.
            try {
                cm.setDtComentario(Timestamp.valueOf(qry.getString(6)));
            }catch (Exception e){
                Long tsLong = System.currentTimeMillis()/1000;
                String ts = tsLong.toString();
                try {
                    cm.setDtComentario(new Timestamp(tsLong * 1000));
                } catch (Exception ex) {

                }
            }
            cm.setPodePostar(qry.getInt(7));
            cm.setTipo(qry.getInt(8));
            cm.setUserId(String.valueOf(qry.getInt(9)));
            cm.setLido(qry.getInt(10));
            cms.add(cm);
        }
        qry.close();
        return cms;
    }

    /**
     * Comments whose IDGRUPO matches any IDRECADO, that is comments of every recado together,
     * newest DTCOMENTARIO first; the sort is on stored text, so an unparseable date sorts by its
     * characters.
     */
    public List<Comentario> getRecados() {
        List<Comentario> cms = new ArrayList<Comentario>();
        SQLiteDatabase db = getWritableDatabase();
        Cursor qry = db.rawQuery("SELECT IDCOMENTARIO, IDGRUPO, COMENTARIO, AUTOR, NOMEFOTO, FOTO," +
                                 " DTCOMENTARIO, PODEPOSTAR, TIPO, IDUSUARIO, LIDO FROM COMENTARIO " +
                                 "WHERE IDGRUPO IN ( SELECT IDRECADO FROM RECADO) ORDER BY DTCOMENTARIO DESC", new String[]{});

        while (qry.moveToNext()) {
            Comentario cm = new Comentario();
            cm.setIdComentario(new BigDecimal(qry.getString(0)));
            cm.setIdGrupo(new BigDecimal(qry.getString(1)));
            cm.setComentario(qry.getString(2));
            cm.setAutor(qry.getString(3));
            cm.setNomeFoto(qry.getString(4));
            // Same whole-second fallback as in getComentario, so one bad date does not stop the
            // list.
            try {
                cm.setDtComentario(Timestamp.valueOf(qry.getString(6)));
            }catch (Exception e){
                Long tsLong = System.currentTimeMillis()/1000;
                String ts = tsLong.toString();
                try {
                    cm.setDtComentario(new Timestamp(tsLong * 1000));
                } catch (Exception ex) {

                }
            }
            cm.setPodePostar(qry.getInt(7));
            cm.setTipo(qry.getInt(8));
            cm.setUserId(String.valueOf(qry.getInt(9)));
            cm.setLido(qry.getInt(10));
            cms.add(cm);
        }
        qry.close();
        return cms;
    }

    /**
     * True when at least one GRUPO row has this id; insereGrupo does not check, so this is how a
     * duplicate can be avoided.
     */
    public boolean isGrupo(Grupo gp){
        boolean logou = true;
        SQLiteDatabase db = getReadableDatabase();
        Cursor qry = db.rawQuery("SELECT IDGRUPO FROM GRUPO WHERE IDGRUPO = ?",
                new String[] {String.valueOf(gp.getIdGrupo())});
        int total = qry.getCount();
        qry.close();
        if(total > 0){
            logou = true;
        }else{
            logou = false;
        }

        return logou;
    }

    /**
     * True when at least one RECADO row has this id.
     */
    public boolean isRecado(Recado rc){
        boolean logou = true;
        SQLiteDatabase db = getReadableDatabase();
        Cursor qry = db.rawQuery("SELECT IDRECADO FROM RECADO WHERE IDRECADO = ?",
                new String[] {String.valueOf(rc.getIdRecado())});
        int total = qry.getCount();
        qry.close();
        if(total > 0){
            logou = true;
        }else{
            logou = false;
        }

        return logou;
    }

    /**
     * True when at least one COMENTARIO row has this IDCOMENTARIO.
     */
    public boolean isComentario(Comentario cm){
        boolean logou = true;
        SQLiteDatabase db = getReadableDatabase();
        Cursor qry = db.rawQuery("SELECT IDCOMENTARIO FROM COMENTARIO WHERE IDCOMENTARIO = ?",
                new String[] {String.valueOf(cm.getIdComentario())});
        int total = qry.getCount();
        qry.close();
        if(total > 0){
            logou = true;
        }else{
            logou = false;
        }

        return logou;
    }

    /**
     * True when at least one FILTRO row has this id; the id is bound as BigDecimal text and
     * compared under the column's INTEGER affinity.
     */
    public boolean isFiltro(Filtro fl){
        boolean logou = true;
        SQLiteDatabase db = getReadableDatabase();
        Cursor qry = db.rawQuery("SELECT ID FROM FILTRO WHERE ID = ?", new String[] {String.valueOf(fl.getIdFiltro())});
        int total = qry.getCount();
        qry.close();
        if(total > 0){
            logou = true;
        }else{
            logou = false;
        }

        return logou;
    }

    /**
     * True when at least one PERFIL row has this id.
     */
    public boolean isPerfil(Perfil pf){
        boolean logou = true;
        SQLiteDatabase db = getReadableDatabase();
        Cursor qry = db.rawQuery("SELECT ID FROM PERFIL WHERE ID = ?", new String[] {String.valueOf(pf.getIdPerfil())});
        int total = qry.getCount();
        qry.close();
        if(total > 0){
            logou = true;
        }else{
            logou = false;
        }
        return logou;
    }

    /**
     * True when at least one REGIAO row has this id.
     */
    public boolean isRegiao(Regiao rg){
        boolean logou = true;
        SQLiteDatabase db = getReadableDatabase();
        Cursor qry = db.rawQuery("SELECT ID FROM REGIAO WHERE ID = ?", new String[] {String.valueOf(rg.getIdRegiao())});
        int total = qry.getCount();
        qry.close();
        if(total > 0){
            logou = true;
        }else{
            logou = false;
        }
        return logou;
    }

    /**
     * True when at least one AES row has this id.
     */
    public boolean isAEs(AEs aes){
        boolean logou = true;
        SQLiteDatabase db = getReadableDatabase();
        Cursor qry = db.rawQuery("SELECT ID FROM AES WHERE ID = ?", new String[] {String.valueOf(aes.getIdAEs())});
        int total = qry.getCount();
        qry.close();
        if(total > 0){
            logou = true;
        }else{
            logou = false;
        }
        return logou;
    }

    /**
     * True when at least one SEGMENTO row has this id.
     */
    public boolean isSegmento(Segmento sg){
        boolean logou = true;
        SQLiteDatabase db = getReadableDatabase();
        Cursor qry = db.rawQuery("SELECT ID FROM SEGMENTO WHERE ID = ?", new String[] {String.valueOf(sg.getIdSegmento())});
        int total = qry.getCount();
        qry.close();
        if(total > 0){
            logou = true;
        }else{
            logou = false;
        }
        return logou;
    }

    /**
     * True when at least one PROGRAMA row has this id.
     */
    public boolean isPrograma(Programa pg){
        boolean logou = true;
        SQLiteDatabase db = getReadableDatabase();
        Cursor qry = db.rawQuery("SELECT ID FROM PROGRAMA WHERE ID = ?", new String[] {String.valueOf(pg.getIdPrograma())});
        int total = qry.getCount();
        qry.close();
        if(total > 0){
            logou = true;
        }else{
            logou = false;
        }
        return logou;
    }

    /**
     * Only LIDO changes; the recado's comments keep their own LIDO, so the count getRecado()
     * computes stays the same.
     */
    public void atualizaRecado(Recado rc){
        ContentValues linha = new ContentValues();
        linha.put("LIDO", rc.getLido());

        String[] args = {String.valueOf(rc.getIdRecado())};

        SQLiteDatabase db = getWritableDatabase();
        db.update(TBRECADO, linha, "IDRECADO=?", args);
    }

    /**
     * Writes COMENTARIO, not GRUPO: every comment whose IDGRUPO equals the group id gets the
     * group's LIDO value.
     */
    public void atualizaComentario(Grupo gp){
        ContentValues linha = new ContentValues();
        linha.put("LIDO", gp.getLido());

        String[] args = {String.valueOf(gp.getIdGrupo())};

        SQLiteDatabase db = getWritableDatabase();
        db.update(TBCOMENTARIO, linha, "IDGRUPO=?", args);
    }

    /**
     * Writes LIDO and a fresh DATA, which moves the group to the end of getGrupo()'s ascending
     * DATA order.
     */
    public void atualizaGrupo(Grupo gp){
        ContentValues linha = new ContentValues();
        linha.put("LIDO", gp.getLido());

        String[] args = {String.valueOf(gp.getIdGrupo())};
        linha.put("DATA", String.valueOf(Util.dtTimeStamp()));
        SQLiteDatabase db = getWritableDatabase();
        db.update(TBGRUPO, linha, "IDGRUPO=?", args);
        /*
         * Preenche a flag de lido nos comentário com o valor preenchido
         */
        if (gp.getLido() == 1){
            atualizaComentario(gp);
        }
    }

    /**
     * Returns each group's IDGRUPO as text, ordered numerically by IDGRUPO; duplicate GRUPO rows
     * give duplicate entries, and an empty table gives an empty list.
     */
    public List<String> getChannels(int idConversa){
        List<String> cms = new ArrayList<String>();
        SQLiteDatabase db = getWritableDatabase();

        Cursor qry = db.query(TBGRUPO, COLUNAS_TBGRUPO, null, null, null, null, "IDGRUPO");
        while (qry.moveToNext()) {
            cms.add(qry.getString(0));
        }
        qry.close();
        return cms;
    }


}
