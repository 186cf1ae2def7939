/*
 * Holds one segment as its numeric id and its description. MultiChoiceAdapter lists it and turns
 * the id into the row id.
 */
package br.com.syteto.entidade;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Serializable bean for one segment filter entry; all fields start null until set.
 */
public class Segmento implements Serializable {
	/**
	 * A fixed serialVersionUID keeps streams written earlier readable while the class shape stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private BigDecimal idSegmento;
	private String descricao;

	public Segmento() {
	}

	public BigDecimal getIdSegmento() {
		return idSegmento;
	}

	public void setIdSegmento(BigDecimal idSegmento) {
		this.idSegmento = idSegmento;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
}
