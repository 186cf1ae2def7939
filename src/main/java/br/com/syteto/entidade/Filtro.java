/*
 * Serializable holder for a BigDecimal idFiltro and a String descricao, with direct getters and
 * setters; a new instance has both fields null.
 */
package br.com.syteto.entidade;

import java.io.Serializable;
import java.math.BigDecimal;

public class Filtro implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private BigDecimal idFiltro;
	private String descricao;
	
	public Filtro() {
	}
	public BigDecimal getIdFiltro() {
		return idFiltro;
	}
	public void setIdFiltro(BigDecimal idFiltro) {
		this.idFiltro = idFiltro;
	}
	public String getDescricao() {
		return descricao;
	}
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	
}
