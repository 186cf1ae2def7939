/*
 * Serializable record with a BigDecimal recado id and user id, a descricao and three int fields,
 * qtdAviso, administrador and lido. Getters and setters pass values straight through with no
 * checks, so the ids and text start null and the ints start at 0 until set.
 */
package br.com.syteto.entidade;

import java.io.Serializable;
import java.math.BigDecimal;

public class Recado implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private BigDecimal idRecado;
	private BigDecimal idUsuario;
	private String descricao;
	private int qtdAviso;
	private int administrador;
	private int lido;

	public Recado() {
	}
	
	public BigDecimal getIdRecado() {
		return idRecado;
	}
	public void setIdRecado(BigDecimal idRecado) {
		this.idRecado = idRecado;
	}
	public BigDecimal getIdUsuario() {
		return idUsuario;
	}
	public void setIdUsuario(BigDecimal idUsuario) {
		this.idUsuario = idUsuario;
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
	public int getAdministrador() {
		return administrador;
	}
	public void setAdministrador(int administrador) {
		this.administrador = administrador;
	}

	public int getLido() {
		return lido;
	}

	public void setLido(int lido) {
		this.lido = lido;
	}
	
	
}
