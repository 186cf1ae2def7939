/*
 * Holds one region as its numeric id and its description; MultiChoiceAdapter lists it and turns
 * the id into the row id.
 */
package br.com.syteto.entidade;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Serializable bean for one region filter entry; all fields start null until set.
 */
public class Regiao implements Serializable {
	/**
	 * A fixed serialVersionUID keeps streams written earlier readable while the class shape stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private BigDecimal idRegiao;
	private String descricao;

	public Regiao() {
	}

	public BigDecimal getIdRegiao() {
		return idRegiao;
	}

	public void setIdRegiao(BigDecimal idRegiao) {
		this.idRegiao = idRegiao;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
}
