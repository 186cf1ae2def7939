/*
 * Holds one profile as its numeric id and its description; MultiChoiceAdapter shows the
 * description and turns the id into the row id.
 */
package br.com.syteto.entidade;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Serializable bean for one profile filter entry; all fields start null until set.
 */
public class Perfil implements Serializable {
	/**
	 * A fixed serialVersionUID keeps streams written earlier readable while the class shape stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private BigDecimal idPerfil;
	private String descricao;

	public Perfil() {
	}

	public BigDecimal getIdPerfil() {
		return idPerfil;
	}

	public void setIdPerfil(BigDecimal idPerfil) {
		this.idPerfil = idPerfil;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
}
