/*
 * Serializable holder for a BigDecimal id and a text descricao, each read and written directly by
 * its getter and setter; a new instance has both fields null.
 */
package br.com.syteto.entidade;

import java.io.Serializable;
import java.math.BigDecimal;

public class AEs implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private BigDecimal idAEs;
	private String descricao;
	

	public AEs() {
	}
	
	public BigDecimal getIdAEs() {
		return idAEs;
	}
	public void setIdAEs(BigDecimal idAEs) {
		this.idAEs = idAEs;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	
}
