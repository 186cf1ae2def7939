/*
 * Serializable holder with the same two fields as Filtro, a BigDecimal idFiltro and a descricao,
 * but it is a distinct type, so neither class can be passed where the other is expected.
 */
package br.com.syteto.entidade;

import java.io.Serializable;
import java.math.BigDecimal;

public class FiltroDetalha implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private BigDecimal idFiltro;
	private String descricao;
	
	public FiltroDetalha() {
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
