/*
 * Shows the HTML in a stored file as highlighted source code rather than as a rendered page.
 * onCreate shows a progress indicator, enables JavaScript, then starts a read of the file inside
 * async. The text is escaped and wrapped in a page that loads the prettify assets, then posted
 * back to hand to the WebView. If the file yields null, an error dialog appears instead.
 */
package com.cylenia.android.pingdomapp.ui.outagetimeline;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cylenia.android.pingdomapp.ui.MessageDialogFragment;
import com.cylenia.android.pingdomapp.ui.ProgressIndicator;
import com.cylenia.android.pingdomapp.ui.activity.BaseActivity;
import com.cylenia.android.pingdomapp.utility.FileUtils;
import com.cylenia.android.prime.R;

import org.apache.commons.lang3.text.StrBuilder;

public class TaskContentActivity extends BaseActivity {

	/**
	 * Name of the file in the app's private directory whose contents this screen displays.
	 */
	public static final String HTML_FILE_NAME = "issue_content.html";

	private WebView webView;
	private ProgressIndicator progressIndicator;

    @SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_task_content);

		setupActionBar();

		webView = (WebView) findViewById(R.id.web_view);
        progressIndicator = (ProgressIndicator) findViewById(R.id.progress_indicator);
		// Stays visible until onHtmlLoaded hides it.
		progressIndicator.show();

        //We need to enable JavaScript Execution in order to use the prettyPrint script
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);

		readAndPrepareHtmlContentAsync();
	}

	private void setupActionBar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean visited = true;

		if (item.getItemId() == android.R.id.home) {
			finish();
		} else {
			visited = super.onOptionsItemSelected(item);
		}

		return visited;
	}

	private void readAndPrepareHtmlContentAsync() {
        async(() -> {
			// A null result from the read takes the error-dialog branch below.
			String html = FileUtils.readFileFromPrivateDir(this, HTML_FILE_NAME);
			if (html != null) {
				// Escaping and wrapping run inside async, so the posted task only loads the
				// finished page.
				final String preparedHtml = createPreparedHtml(html);
				postToUi(() -> onHtmlLoaded(preparedHtml));
			} else {
				postToUi(this::showErrorDialog);
			}
        });
	}

	private void onHtmlLoaded(String html) {
		// The HTML is passed as data, and the asset base URL lets the page reach the highlighter
		// files.
		progressIndicator.hide();
        //We have placed the syntax-highlighting assets in the android assets directory, we address them by loading the base url file:///android_asset/syntax-highlight/
        webView.loadDataWithBaseURL("file:///android_asset/syntax-highlight/", html, "text/html", "utf-8", "");
	}

	private void showErrorDialog() {
		MessageDialogFragment.show(
				getSupportFragmentManager(),
				getString(R.string.message_error_title),
				getString(R.string.settings_error_has_occurred));
	}

	/**
	 * Prepare the html to be displayed in a WebView.
	 * @param html original html string
	 * @return prepared html string
	 */
	public String createPreparedHtml(String html) {
		// The body is escaped first so the browser shows the markup as text inside the pre element
		// instead of parsing it.
		String escapedHtml = createEscapedHtml(html);

		StringBuilder builder = new StringBuilder();
		builder.append("<!DOCTYPE html>")
				.append("<head><link href=\"file:///android_asset/syntax-highlight/prettify.css\" type=\"text/css\" rel=\"stylesheet\" /><script src=\"file:///android_asset/syntax-highlight/prettify.js\"></script><script src=\"file:///android_asset/syntax-highlight/UIWebViewSearch.js\"></script></head>")
				.append("<body>")
                .append("<pre class=\"prettyprint lang-html\">")
				.append(escapedHtml)
                .append("</pre>")
                .append("<script>prettyPrint();</script>")
				.append("</body>")
				.append("</html>");

		return builder.toString();
	}

	/**
	 * Replace all the characters from the string that could affect rendering with their escaped version.
	 * @param html String
	 * @return the modified string
	 */
	private String createEscapedHtml(String html) {
		// The ampersand must be replaced first, or the ampersands in the entities added later
		// would be escaped again: "<" would become "&lt;" and then "&amp;lt;". For example, <a
		// href="x"> ends up as &lt;a href=&quot;x&quot;&gt;.
		StrBuilder escapedHtml = new StrBuilder(html);
		escapedHtml.replaceAll("&", "&amp;");
		escapedHtml.replaceAll("\"", "&quot;");
		escapedHtml.replaceAll("'", "&#x27;");
		escapedHtml.replaceAll("<", "&lt;");
		escapedHtml.replaceAll(">", "&gt;");
		// Slashes are escaped too, so a closing tag such as </pre> in the file text becomes
		// &lt;&#x2F;pre&gt;.
		escapedHtml.replaceAll("/", "&#x2F;");

		return escapedHtml.toString();
	}
}
