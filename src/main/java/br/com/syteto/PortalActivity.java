/*
 * Shows a web page in a WebView with window-level progress bars and prepares a Token request for
 * the user passed in the "us" extra. The WebChromeClient maps page-load progress onto the window
 * progress bar and hides both bars once loading reaches 100. The login and password are encoded
 * the same way as in LoginActivity before the service URL is built and given to Token. The back
 * key walks the WebView history and otherwise does nothing.
 */
package br.com.syteto;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import br.com.syteto.entidade.OnTaskCompleted;
import br.com.syteto.entidade.Usuario;
import br.com.syteto.task.Token;
import br.com.syteto.util.Util;
import br.com.evdefen.R;

import java.net.URLEncoder;

public class PortalActivity extends Activity {
	
	WebView browser;
	ProgressBar progressBar;
	private Usuario us;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.activity_portal);
		setProgressBarIndeterminateVisibility(true);
		setProgressBarVisibility(true);
		Util.clearNotifications(getApplicationContext());
		// us is read without a null check. If the extra is absent, the encoding below throws and
		// user and pass stay empty.
		us = (Usuario) this.getIntent().getSerializableExtra(
				"us");
		browser = (WebView) findViewById(R.id.webview);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		browser.getSettings().setBuiltInZoomControls(true);
		browser.getSettings().setJavaScriptEnabled(true);
		browser.setWebViewClient(new WebViewClient());
		browser.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				
				// WebView progress runs from 0 to 100, while the window progress bar takes 0 to
				// 10000, so 42 becomes 4200.
				setProgress(progress * 100);
				if (progress == 100) {
					progressBar.setVisibility(View.GONE);
					
					setProgressBarIndeterminateVisibility(false);
					setProgressBarVisibility(false);
				}

			}
		});
		
	
		
		String app = "Versão: ";
		try {
			app = app + getApplicationContext().getPackageManager().
					getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		
		String user="";
		try {
			user = URLEncoder.encode(us.getLogin(), "utf-8");
			user = Base64.encodeToString(user.getBytes("UTF-8"),Base64.NO_WRAP);
		} catch (Exception e) {
		}
		
		String pass="";
		try {
			pass = URLEncoder.encode(us.getSenha(), "utf-8");
			pass = Base64.encodeToString(pass.getBytes("UTF-8"),Base64.NO_WRAP);
		} catch (Exception e) {
		}
		
		// Same login URL as in LoginActivity, but ending in "1".
		String wsURLLogin = "https://www.servico.example/mensageria/service.svc/login/" + user + "/" + pass + "/" + "1";
		new Token(this,wsURLLogin,us, new OnTaskCompleted(){
			@Override
			public void onTaskCompleted(int result) {
			}
		});
		
		
	}
	
	public class MyWebViewClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int progress) {
			    
			setProgress(progress * 100);
			if (progress == 100) {
				setProgressBarIndeterminateVisibility(false);
				
				setProgressBarVisibility(false);
			}
		
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back goes one page back while the WebView has history. Otherwise the key reaches the
	    // empty onBackPressed, so back never closes this screen.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && browser.canGoBack()) {
	        browser.goBack();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		default:
			return super.onOptionsItemSelected(item);
		}

	}
	
	@Override
	public void onBackPressed() {
	}

}
