/*
 * Serializable record for one comment. It holds BigDecimal ids for the comment and its group, the
 * text, author and user strings, a photo name, a Timestamp and three int fields. Every getter and
 * setter reads or writes its own field with no checks or conversion, so whatever a caller sets is
 * returned unchanged.
 */
package br.com.syteto.entidade;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

public class Comentario implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private BigDecimal idComentario;
	private BigDecimal idGrupo;
	private String comentario;
	private String userId;
	private String autor;
	private String nomeFoto;
	/**
	 * The getter returns the very Timestamp instance that was stored, so changing that object
	 * afterwards also changes this comment's date.
	 */
	private Timestamp dtComentario;
	/**
	 * podePostar, tipo and lido are plain ints with no range enforced here; a new instance holds 0
	 * in each until a setter runs.
	 */
	private int podePostar;
	private int tipo;
	private int lido;

	public Comentario() {
	}
	
	public BigDecimal getIdComentario() {
		return idComentario;
	}
	public void setIdComentario(BigDecimal idComentario) {
		this.idComentario = idComentario;
	}	
	public BigDecimal getIdGrupo() {
		return idGrupo;
	}
	public void setIdGrupo(BigDecimal idGrupo) {
		this.idGrupo = idGrupo;
	}
	public String getComentario() {
		return comentario;
	}
	public void setComentario(String comentario) {
		this.comentario = comentario;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getAutor() {
		return autor;
	}
	public void setAutor(String autor) {
		this.autor = autor;
	}
	public String getNomeFoto() {
		return nomeFoto;
	}
	public void setNomeFoto(String nomeFoto) {
		this.nomeFoto = nomeFoto;
	}
	public Timestamp getDtComentario() {
		return dtComentario;
	}
	public void setDtComentario(Timestamp dtComentario) {
		this.dtComentario = dtComentario;
	}
	public int getPodePostar() {
		return podePostar;
	}
	public void setPodePostar(int podePostar) {
		this.podePostar = podePostar;
	}

	public int getTipo() {
		return tipo;
	}

	public void setTipo(int tipo) {
		this.tipo = tipo;
	}
	
	public int getLido() {
		return lido;
	}

	public void setLido(int lido) {
		this.lido = lido;
	}
	
}
