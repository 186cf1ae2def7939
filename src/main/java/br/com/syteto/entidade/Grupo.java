/*
 * Serializable record for one group: its BigDecimal id, a description, a Timestamp, a type string,
 * a user id, the last message text and three int fields. Each accessor reads or writes one field
 * directly without checks, so the object only carries values between the code that fills it and
 * the code that reads it. A new instance has every reference field null and every int at 0.
 */
package br.com.syteto.entidade;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

public class Grupo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private BigDecimal idGrupo;
	private String descricao;
	/**
	 * getData returns the stored Timestamp instance itself, so mutating that object also changes
	 * this group's value.
	 */
	private Timestamp data;
	/**
	 * qtdAviso, administrador and lido accept any int value; nothing here restricts them to a
	 * range.
	 */
	private int qtdAviso;
	private String tipoGrupo;
	private int administrador;
	private int lido;
	private BigDecimal idUsuario;
	private String ultimaMensagem;
	

	public Grupo() {
	}
	
	public BigDecimal getIdGrupo() {
		return idGrupo;
	}
	public void setIdGrupo(BigDecimal idGrupo) {
		this.idGrupo = idGrupo;
	}
	public String getDescricao() {
		return descricao;
	}
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	public int getQtdAviso() {
		return qtdAviso;
	}
	public void setQtdAviso(int qtdAviso) {
		this.qtdAviso = qtdAviso;
	}
	public String getTipoGrupo() {
		return tipoGrupo;
	}
	public void setTipoGrupo(String tipoGrupo) {
		this.tipoGrupo = tipoGrupo;
	}
	public int getAdministrador() {
		return administrador;
	}
	public void setAdministrador(int administrador) {
		this.administrador = administrador;
	}
	public BigDecimal getIdUsuario() {
		return idUsuario;
	}
	public void setIdUsuario(BigDecimal idUsuario) {
		this.idUsuario = idUsuario;
	}

	public int getLido() {
		return lido;
	}

	public void setLido(int lido) {
		this.lido = lido;
	}

	public Timestamp getData() {
		return data;
	}

	public void setData(Timestamp data) {
		this.data = data;
	}

	public String getUltimaMensagem() {
		return ultimaMensagem;
	}

	public void setUltimaMensagem(String ultimaMensagem) {
		this.ultimaMensagem = ultimaMensagem;
	}
	
	
	
}
