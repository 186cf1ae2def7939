/*
 * Holds one program as its numeric id and its description. MultiChoiceAdapter lists it and builds
 * a visibility string from the ticked entries.
 */
package br.com.syteto.entidade;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Serializable bean for one program filter entry; all fields start null until set.
 */
public class Programa implements Serializable {
	/**
	 * A fixed serialVersionUID keeps streams written earlier readable while the class shape stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private BigDecimal idPrograma;
	private String descricao;

	public Programa() {
	}

	public BigDecimal getIdPrograma() {
		return idPrograma;
	}

	public void setIdPrograma(BigDecimal idPrograma) {
		this.idPrograma = idPrograma;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
}
