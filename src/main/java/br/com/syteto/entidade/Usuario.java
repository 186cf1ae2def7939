/*
 * Carries the logged-in user's id, login, password, token, authentication flag and a timestamp
 * between screens as a Serializable extra. MultiChoiceAdapter reads the id to build its web
 * service queries.
 */
package br.com.syteto.entidade;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * Serializable bean for the logged-in user as stored in AUTENTICA; all fields start null until set.
 */
public class Usuario implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * MultiChoiceAdapter puts this id into every web service query as idusuario, and it needs this
	 * to be non-null to build them.
	 */
	private BigDecimal idLogin;
	private String login;
	/**
	 * The password is kept as plain text in the bean and travels with it whenever the object is
	 * serialized.
	 */
	private String senha;
	private String token;
	/**
	 * The authentication flag is kept as a String, not a boolean.
	 */
	private String isAutenticado;
	/**
	 * A java.sql.Timestamp, which is itself Serializable, so the whole bean can be put into an
	 * Intent extra.
	 */
	private Timestamp dtAtual;

	public Usuario() {
	}

	public BigDecimal getIdLogin() {
		return idLogin;
	}

	public void setIdLogin(BigDecimal idLogin) {
		this.idLogin = idLogin;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getIsAutenticado() {
		return isAutenticado;
	}

	public void setIsAutenticado(String isAutenticado) {
		this.isAutenticado = isAutenticado;
	}

	public Timestamp getDtAtual() {
		return dtAtual;
	}

	public void setDtAtual(Timestamp dtAtual) {
		this.dtAtual = dtAtual;
	}
}
