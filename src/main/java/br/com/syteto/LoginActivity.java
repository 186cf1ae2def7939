/*
 * Logs a user into the messaging service and prepares local data. onCreate reads the stored
 * authenticated user from the local DAO; if one exists it prefills the fields and, unless the
 * activity was opened with a logout extra, starts FiltrosTarefa to download conversations,
 * messages and filter lists. The enter button checks the login and connectivity, wipes every local
 * table and the Parse session when the typed login differs from the stored one, then sends the
 * encoded credentials through Autentica. Autentica reports back through onTaskCompleted, where a
 * positive result is passed as a string to Util.parseLogin.
 */
package br.com.syteto;

import android.app.Activity;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import br.com.syteto.dao.UnileverDAO;
import br.com.syteto.entidade.OnTaskCompleted;
import br.com.syteto.entidade.Usuario;
import br.com.syteto.task.Autentica;
import br.com.syteto.task.FiltrosTarefa;
import br.com.syteto.util.Util;
import br.com.evdefen.R;

import com.parse.ParseUser;

import java.math.BigDecimal;
import java.net.URLEncoder;

public class LoginActivity extends Activity implements OnTaskCompleted {
	public LoginActivity() {
		super();
	}

	private String wsURLLogin;
	private int autenticado;
	/**
	 * The user handed to Autentica: set to the stored user in onCreate, then replaced with the
	 * typed credentials on each login attempt.
	 */
	private Usuario us;
	private TextView tvErro;
	/**
	 * Login of the stored authenticated user, compared with the typed login to decide whether the
	 * local data belongs to someone else.
	 */
	private String oldLogin;
	private String newLogin;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.clearNotifications(getApplicationContext());
		Util.hideActionBar(this);
		setContentView(R.layout.activity_login);
		final EditText edLogin = (EditText) findViewById(R.id.edLogin);
		final EditText edSenha = (EditText) findViewById(R.id.edSenha);
		tvErro = (TextView) findViewById(R.id.tvErro);
		try {
			// The extra works only as a flag. When it is absent, getSerializableExtra returns null
			// and unboxing it to int throws, so the catch clears the message. When it is present,
			// the invalid-credentials text is shown.
			autenticado = (Integer) this.getIntent().getSerializableExtra(
					"autenticado");
			tvErro.setText("Usuário e/ou senha inválido(s).");
		} catch (Exception erro) {
			tvErro.setText("");
		}
		UnileverDAO dao = new UnileverDAO(LoginActivity.this);
		Usuario pesq = new Usuario();
		// The query carries the current timestamp and the authenticated flag "S". res is used
		// below without a null check, so the DAO must return an object even when no user is
		// stored.
		pesq.setDtAtual(Util.dtTimeStamp());
		pesq.setIsAutenticado("S");
		Usuario res = dao.getUsuario(pesq);

		if (res.getLogin() != null || res.getSenha() != null) {
			// Se o usuário clicou em logout, salva o login anterior.
			int logout = 0;
			try {
				// Same null-unboxing pattern: without a logout extra, logout stays 0 and the
				// background sync below runs.
				logout = (Integer) this.getIntent().getSerializableExtra(
						"logout");
			} catch (Exception erro) {
			}
			oldLogin = res.getLogin();
			// Both branches prefill the fields; only a normal start, not one after logout,
			// launches the sync.
			if (logout == 1) {
				edLogin.setText(res.getLogin());
				edSenha.setText(res.getSenha());
			} else {
				edLogin.setText(res.getLogin());
				edSenha.setText(res.getSenha());

				// Iniciar tarefas assíncronas que populam o sistema (No caso
				// Conversas, Recados e Filtros)
				BigDecimal idUsuario = res.getIdLogin();
				String urlConversa = "https://www.servico.example/mensageria/service.svc/conversa/select?idusuario="
						+ idUsuario + "&idgrupo=";
				String urlRecado = "https://www.servico.example/mensageria/service.svc/recado/select?idusuario="
						+ idUsuario + "&idrecado=";

				// FiltrosTarefa receives seven endpoints, for conversations, messages and five
				// filter lists, all keyed by the stored user's id.
				String[] urlFiltros = new String[] {
						"https://www.servico.example/mensageria/service.svc/conversa/select?idusuario="
								+ idUsuario + "&idgrupo=",
						"https://www.servico.example/mensageria/service.svc/recado/select?idusuario="
								+ idUsuario + "&idrecado=",
						"https://www.servico.example/mensageria/service.svc/filtro/perfis/select?idusuario="
								+ idUsuario,
						"https://www.servico.example/mensageria/service.svc/filtro/regioes/select?idusuario="
								+ idUsuario,
						"https://www.servico.example/mensageria/service.svc/filtro/aes/select?idusuario="
								+ idUsuario,
						"https://www.servico.example/mensageria/service.svc/filtro/segmentos/select?idusuario="
								+ idUsuario,
						"https://www.servico.example/mensageria/service.svc/filtro/programas/select?idusuario="
								+ idUsuario };

				us = res;

				new FiltrosTarefa(urlFiltros, idUsuario, false, this,
						new OnTaskCompleted() {

							@Override
							public void onTaskCompleted(int result) {

								// Only a positive result is forwarded to Util.parseLogin, as a
								// decimal string.
								if (result > 0)
									Util.parseLogin(String.valueOf(result));

							}

						}).execute();

			}
		}

		ImageButton imgBtEntrar = (ImageButton) findViewById(R.id.imgBtEntrar);
		imgBtEntrar.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				if (!isValidUsername()) {
					Toast toast = Toast.makeText(getApplicationContext(),
							"Usuário inválido.", Toast.LENGTH_SHORT);
					toast.show();
				} else {
					if (!Util.verificarInternet(getApplicationContext())) {
						Toast toast = Toast.makeText(getApplicationContext(),
								"Sem conexão com a Internet",
								Toast.LENGTH_SHORT);
						toast.show();
					} else {
						newLogin = edLogin.getText().toString().trim();
						boolean diferente = false;

						try {
							// If oldLogin is null, diferente becomes true and compareTo then
							// throws, which the empty catch swallows. A first login with no stored
							// user therefore also wipes local data; otherwise diferente is true
							// only when the typed login differs.
							if (oldLogin != null)
								diferente = true;
							else
								diferente = false;
							if (oldLogin.compareTo(newLogin) != 0)
								diferente = true;
							else
								diferente = false;
						} catch (Exception erro) {
						}

						if (diferente == true) {

							Usuario lU = new Usuario();
							lU.setLogin(oldLogin);
							// Apaga todos os dados.
							UnileverDAO dao = new UnileverDAO(
									LoginActivity.this);
							// Every local table is cleared before another user's session starts,
							// so nothing downloaded for the previous login remains.
							dao.apagaRecados();
							dao.apagaGrupos();
							dao.apagaComentarios();
							dao.apagaPerfis();
							dao.apagaRegioes();
							dao.apagaAEs();
							dao.apagaSegmentos();
							dao.apagaProgramas();

							// Limpa o Token.
							ParseUser.logOut();
						}

						us = new Usuario();
						us.setLogin(edLogin.getText().toString().trim());
						us.setSenha(edSenha.getText().toString().trim());

						us.setDtAtual(Util.dtTimeStamp());

						String user = "";
						try {
							// Each credential is URL-encoded, then Base64-encoded without line
							// breaks; a login "a b" becomes "a+b" before Base64. On any exception
							// the value stays empty and the request is still sent.
							user = URLEncoder.encode(us.getLogin(), "utf-8");
							user = Base64.encodeToString(user.getBytes("UTF-8"),
									Base64.NO_WRAP);
						} catch (Exception e) {
						}

						String pass = "";
						try {
							pass = URLEncoder.encode(us.getSenha(), "utf-8");
							pass = Base64.encodeToString(pass.getBytes("UTF-8"),
									Base64.NO_WRAP);
						} catch (Exception e) {
						}

						// The last path segment is "2" here, while PortalActivity builds the same
						// URL ending in "1".
						String android = "2";

						wsURLLogin = "https://www.servico.example/mensageria/service.svc/login/"
								+ user + "/" + pass + "/" + android;

						// Autentica receives this activity as its OnTaskCompleted, so its result
						// arrives in onTaskCompleted below.
						new Autentica(LoginActivity.this, wsURLLogin, us, true,
								LoginActivity.this).execute();
					}

				}
			}

			private boolean isValidUsername() {
				boolean result = true;
				String username = edLogin.getText().toString().trim();
				// After trim, any inner space gives a positive index, so "ana maria" (index 3) is
				// rejected. An empty login passes this check.
				if (username.indexOf(" ") > 0) {
					result = false;
				}
				return result;
			}

		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}

	@Override
	public void onTaskCompleted(int result) {

		// A result of zero or less means the credentials were refused, and the user stays on this
		// screen.
		if (result > 0) {
			Util.parseLogin(String.valueOf(result));
		} else {
			Toast.makeText(this, "Usuário ou senha inválidos", Toast.LENGTH_LONG)
					.show();
		}

	}

}
