/*
 * Syncs a user's groups, messages and their comments from a list of web-service URLs into the
 * local database, behind a progress dialog that cannot be dismissed by the user. On first login it
 * also syncs the filter lookup tables. The position of each URL in the array fixes how its
 * response is read: index 0 holds groups, 1 messages, and 2 to 6 profiles, regions, AEs, segments
 * and programs. onPreExecute shows the dialog and doInBackground does all network and DAO work.
 * onPostExecute warns when offline, notifies the listener with the user id and dismisses the
 * dialog. Every insert is preceded by an existence check, so running the task again does not
 * duplicate rows.
 */
package br.com.syteto.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import br.com.syteto.dao.UnileverDAO;
import br.com.syteto.entidade.AEs;
import br.com.syteto.entidade.Comentario;
import br.com.syteto.entidade.Filtro;
import br.com.syteto.entidade.Grupo;
import br.com.syteto.entidade.OnTaskCompleted;
import br.com.syteto.entidade.Perfil;
import br.com.syteto.entidade.Programa;
import br.com.syteto.entidade.Recado;
import br.com.syteto.entidade.Regiao;
import br.com.syteto.entidade.Segmento;
import br.com.syteto.util.Util;
import br.com.syteto.ws.WebClient;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONObject;

public class FiltrosTarefa extends AsyncTask<Object, Object, String> {

	private final Context context;
	/**
	 * Order matters: the loop in doInBackground branches on the array index, not on the URL text.
	 */
	private final String[] wsUrl;
	private int idUsuario;
	/**
	 * Gates both the seeding of the five filter categories and the parsing of responses at indices
	 * 2 to 6.
	 */
	private boolean primeiroLogin;
	ProgressDialog mDialog;
	private List<Filtro> fl;
	private OnTaskCompleted listener;

	public FiltrosTarefa(String[] wsUrl, BigDecimal idUsuario,
			Boolean primeiroLogin, Context context, OnTaskCompleted listener) {
		super();
		this.wsUrl = wsUrl;
		this.context = context;
		// The BigDecimal is converted to text and parsed as an int, so a value such as 12 becomes
		// 12, while a fractional value or one beyond int range throws here, at construction.
		this.idUsuario = Integer.parseInt(String.valueOf(idUsuario));
		this.primeiroLogin = primeiroLogin;
		this.listener = listener;
	}

	protected void onPreExecute() {
		super.onPreExecute();

		// Any failure while building or showing the dialog is ignored, so the background work
		// still runs.
		try {
			mDialog = new ProgressDialog(context);
			mDialog.setMessage("Carregando...");
			mDialog.setCancelable(false);
			mDialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Always returns an empty string, so completion is signalled only through onPostExecute and
	 * the listener. An exception not caught by the inner per-item try blocks, such as a
	 * JSONException or a NumberFormatException, stops the whole sync at that point and is logged;
	 * rows already inserted remain.
	 */
	protected String doInBackground(Object... params) {

		try {

			UnileverDAO dao = new UnileverDAO(context);

			// Seeds the fixed filter categories with ids 0 to 4 before any remote data is read,
			// skipping those already stored.
			if (primeiroLogin) {
				Filtro fl1 = new Filtro();
				fl1.setIdFiltro(new BigDecimal(0));
				fl1.setDescricao("Perfis");

				Filtro fl2 = new Filtro();
				fl2.setIdFiltro(new BigDecimal(1));
				fl2.setDescricao("Regiões");

				Filtro fl3 = new Filtro();
				fl3.setIdFiltro(new BigDecimal(2));
				fl3.setDescricao("AEs");

				Filtro fl4 = new Filtro();
				fl4.setIdFiltro(new BigDecimal(3));
				fl4.setDescricao("Segmentos");

				Filtro fl5 = new Filtro();
				fl5.setIdFiltro(new BigDecimal(4));
				fl5.setDescricao("Programas");
				fl = Arrays.asList(fl1, fl2, fl3, fl4, fl5);

				for (int i = 0; i < fl.size(); i++)
					if (!dao.isFiltro(fl.get(i))) {
						dao.insereFiltro(fl.get(i));
					}

			}

			// Overwritten on every iteration with the body fetched from wsUrl[i].
			String jsonRespota = null;
			for (int i = 0; i < wsUrl.length; i++) {
				// Every URL is fetched even when primeiroLogin is false, although responses at
				// index 2 and above are then parsed by no branch.
				jsonRespota = new WebClient(wsUrl[i]).post();
				if (i == 0) {
					// Expects an array of group objects whose numeric fields arrive as strings;
					// for example, "QtdeAvisos":"3" becomes 3 through Integer.valueOf.
					JSONArray grupos = new JSONArray(jsonRespota);
					for (int w = 0; w < grupos.length(); w++) {
						JSONObject dados = grupos.getJSONObject(w);
						Grupo gp = new Grupo();
						gp.setIdGrupo(new BigDecimal(dados
								.getString("IDGrupoRecado")));
						gp.setIdUsuario(new BigDecimal(idUsuario));
						gp.setDescricao(dados.getString("Nome"));
						gp.setQtdAviso(Integer.valueOf(dados
								.getString("QtdeAvisos")));
						gp.setTipoGrupo(dados.getString("TipoGrupo"));
						gp.setAdministrador(Integer.valueOf(dados
								.getString("Administrador")));
						// The unread flag reaches the database only on insert; an existing row is
						// rewritten only when new comments arrive below.
						gp.setLido(0);

						if (!dao.isGrupo(gp)) {
							dao.insereGrupo(gp);
						}
						// Network errors while fetching one group's comments are printed and
						// skipped, so the remaining groups still sync; JSON and number errors
						// still reach the outer catch.
						try {
							Log.i("gp.getIdGrupo(): " + gp.getIdGrupo(),
									"gp.getIdGrupo(): " + gp.getIdGrupo());
							// The id of the last stored comment for this group becomes lastid, so
							// the service is asked only for newer comments.
							Comentario ultimoGp = dao.getUltimoAux(gp
									.getIdGrupo());
							String urlGrupo = "https://www.portal-recados.example/viurecado/service.svc/viurecado/comentario/select"
									+ "?idusuario="
									+ idUsuario
									+ "&idgrupo="
									+ gp.getIdGrupo()
									+ "&lastid="
									+ ultimoGp.getIdComentario();
							String jsonComentarioGrupo = new WebClient(urlGrupo)
									.post();
							Log.i("urlGrupo: " + urlGrupo, "urlGrupo: "
									+ urlGrupo);
							JSONArray comentarios = new JSONArray(
									jsonComentarioGrupo);
							// Each comment is stored with type 1. Its photo is built as a
							// profile-image URL with h=60 from the processed file name, and
							// PodeAlterar maps true to 1 and false to 0.
							for (int c = 0; c < comentarios.length(); c++) {
								JSONObject dadosCm = comentarios
										.getJSONObject(c);
								Comentario cm = new Comentario();
								cm.setIdComentario(new BigDecimal(dadosCm
										.getString("IDRecado")));
								cm.setIdGrupo(gp.getIdGrupo());
								cm.setComentario(dadosCm.getString("Descricao"));
								cm.setAutor(dadosCm.getString("Autor"));
								cm.setPodePostar((dadosCm
										.getBoolean("PodeAlterar") ? 1 : 0));
								String urlFoto = "https://www.portal-recados.example/images/perfil/"
										+ Util.trataImagem(dadosCm
												.getString("Foto"))
										+ "?h=60";
								cm.setNomeFoto(urlFoto);
								cm.setDtComentario(Util
										.TransformaData(dadosCm
												.getString("PrettyDate")));
								cm.setTipo(1);
								cm.setUserId(String.valueOf(dadosCm
										.getInt("IdUsuario")));

								if (!dao.isComentario(cm)) {
									dao.insereComentario(cm);

								}
							}
							// When any comment came back, the group is rewritten with lido 0,
							// which marks it unread again.
							if (comentarios.length() > 0) {
								gp.setLido(0);
								dao.atualizaGrupo(gp);
							}
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();

						}
						dao.close();
					}

				} else if (i == 1) {
					// Messages use the same JSON fields as groups (IDGrupoRecado, Nome,
					// QtdeAvisos, Administrador) but have no TipoGrupo.
					JSONArray recados = new JSONArray(jsonRespota);
					for (int z = 0; z < recados.length(); z++) {
						JSONObject dados = recados.getJSONObject(z);
						Recado rc = new Recado();
						rc.setIdRecado(new BigDecimal(dados
								.getString("IDGrupoRecado")));
						rc.setIdUsuario(new BigDecimal(idUsuario));
						rc.setDescricao(dados.getString("Nome"));
						rc.setQtdAviso(Integer.valueOf(dados
								.getString("QtdeAvisos")));
						rc.setAdministrador(Integer.valueOf(dados
								.getString("Administrador")));
						rc.setLido(0);

						if (!dao.isRecado(rc)) {
							dao.insereRecado(rc);
						}
						try {
							StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
									.permitAll().build();
							StrictMode.setThreadPolicy(policy);
							Log.i("getIdGrupo: " + rc.getIdRecado(),
									"getIdGrupo: " + rc.getIdRecado());
							// The message id serves as the group id, both for the lastid lookup
							// and in the stored comment rows, so message comments share the
							// comment table with group comments.
							Comentario ultimoRecado = dao.getUltimoAux(rc
									.getIdRecado());
							String urlComentario = "https://www.portal-recados.example/viurecado/service.svc/viurecado/comentario/select"
									+ "?idusuario="
									+ idUsuario
									+ "&idgrupo="
									+ rc.getIdRecado()
									+ "&lastid="
									+ ultimoRecado.getIdComentario();
							String jsonComentarioGrupo = new WebClient(
									urlComentario).post();
							Log.i("urlComentario: " + urlComentario,
									"urlComentario: " + urlComentario);
							JSONArray comentarios = new JSONArray(
									jsonComentarioGrupo);
							for (int c = 0; c < comentarios.length(); c++) {
								JSONObject dadosCm = comentarios
										.getJSONObject(c);
								Comentario cm = new Comentario();

								cm.setIdComentario(new BigDecimal(dadosCm
										.getString("IDRecado")));
								cm.setIdGrupo(rc.getIdRecado());
								cm.setComentario(dadosCm.getString("Descricao"));
								cm.setAutor(dadosCm.getString("Autor"));
								cm.setPodePostar((dadosCm
										.getBoolean("PodeAlterar") ? 1 : 0));
								String urlFoto = "https://www.portal-recados.example/images/perfil/"
										+ Util.trataImagem(dadosCm
												.getString("Foto"))
										+ "?h=60";
								cm.setNomeFoto(urlFoto);
								cm.setDtComentario(Util
										.TransformaData(dadosCm
												.getString("PrettyDate")));
								// Unlike group comments, these get no userId, and the message is
								// not marked unread again when new comments arrive.
								cm.setTipo(1);
								if (!dao.isComentario(cm)) {
									dao.insereComentario(cm);
								}
							}
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();

						}
					}
				}
				// Each lookup response is an array of Key/Value objects: Key is parsed as the
				// numeric id and Value becomes the description.
				if (primeiroLogin) {
					if (i == 2) {
						JSONArray perfis = new JSONArray(jsonRespota);
						for (int j = 0; j < perfis.length(); j++) {
							JSONObject dados = perfis.getJSONObject(j);
							Perfil pf = new Perfil();

							pf.setIdPerfil(new BigDecimal(dados
									.getString("Key")));
							pf.setDescricao(dados.getString("Value"));
							if (!dao.isPerfil(pf)) {
								dao.inserePerfil(pf);
							}
						}
						Log.i("jsonRespota 0: " + jsonRespota, "jsonRespota 0: "
								+ jsonRespota);

					} else {

						if (i == 3) {
							JSONArray regioes = new JSONArray(jsonRespota);
							for (int b = 0; b < regioes.length(); b++) {
								JSONObject dados = regioes.getJSONObject(b);
								Regiao rg = new Regiao();
								rg.setIdRegiao(new BigDecimal(dados
										.getString("Key")));
								rg.setDescricao(dados.getString("Value"));
								if (!dao.isRegiao(rg)) {
									dao.insereRegiao(rg);
								}
							}
							Log.i("jsonRespota 1: " + jsonRespota,
									"jsonRespota 1: " + jsonRespota);
						} else if (i == 4) {
							JSONArray jAEs = new JSONArray(jsonRespota);
							for (int c = 0; c < jAEs.length(); c++) {
								JSONObject dados = jAEs.getJSONObject(c);
								AEs aes = new AEs();
								aes.setIdAEs(new BigDecimal(dados
										.getString("Key")));
								aes.setDescricao(dados.getString("Value"));
								if (!dao.isAEs(aes)) {
									dao.insereAEs(aes);
								}
							}
							Log.i("jsonRespota 2: " + jsonRespota,
									"jsonRespota 2: " + jsonRespota);
						} else if (i == 5) {
							JSONArray perfis = new JSONArray(jsonRespota);
							for (int d = 0; d < perfis.length(); d++) {
								JSONObject dados = perfis.getJSONObject(d);
								Segmento sg = new Segmento();
								sg.setIdSegmento(new BigDecimal(dados
										.getString("Key")));
								sg.setDescricao(dados.getString("Value"));
								if (!dao.isSegmento(sg)) {
									dao.insereSegmento(sg);
								}
							}
							Log.i("jsonRespota 3: " + jsonRespota,
									"jsonRespota 3: " + jsonRespota);
						} else if (i == 6) {
							JSONArray programas = new JSONArray(jsonRespota);
							for (int e = 0; e < programas.length(); e++) {

								JSONObject dados = programas.getJSONObject(e);

								Programa pg = new Programa();
								pg.setIdPrograma(new BigDecimal(dados
										.getString("Key")));
								pg.setDescricao(dados.getString("Value"));
								if (!dao.isPrograma(pg)) {
									dao.inserePrograma(pg);
								}
							}
						}
					}
				}
			}
			dao.close();

		} catch (Exception e) {
			// String.valueOf passes the text "null" to Log.e when the exception has no message.
			Log.e("DATABASE", String.valueOf(e.getMessage()));
		}

		return "";

	}

	@Override
	protected void onPostExecute(String result) {
		// Connectivity is checked only after the work has run, so the toast explains a sync that
		// produced nothing rather than preventing it.
		if (!(Util.verificarInternet(context))) {
			Toast.makeText(context, "Sem conexão com a Internet",
					Toast.LENGTH_SHORT).show();
		}

		if (listener != null) {
			// The listener receives the int user id whether or not the sync succeeded.
			listener.onTaskCompleted(idUsuario);
		}
		mDialog.dismiss();
	}
}
