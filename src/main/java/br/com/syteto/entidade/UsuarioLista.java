/*
 * Holds one user offered for selection as a numeric id and a display name. MultiChoiceAdapter
 * shows the name, and insertConversa reads the id.
 */
package br.com.syteto.entidade;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Serializable bean for one user offered in a list: id and name; both start null until set.
 */
public class UsuarioLista implements Serializable {
	/**
	 * A fixed serialVersionUID keeps streams written earlier readable while the class shape stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private BigDecimal idUsuario;
	private String descricao;

	public UsuarioLista() {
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
}
