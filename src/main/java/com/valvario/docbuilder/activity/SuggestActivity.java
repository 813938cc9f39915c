/*
 * Feedback form: the URL field is prefilled from the "url" extra, and submitting sends the typed
 * content, that URL and the device id as JSON through JsonPostTask.
 */
package com.valvario.docbuilder.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.flurry.android.FlurryAgent;
import com.valvario.docbuilder.R;

import app.config.AppUtil;
import app.task.JsonPostTask;
import app.util.HttpFetcher;

import org.json.JSONException;
import org.json.JSONObject;

public class SuggestActivity extends AppCompatActivity {

	public EditText contentInput;
	public EditText urlInput;
	public Button submitButton;
	public ProgressBar progressBar;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggest);

		ImageView backButton = findViewById(R.id.title_back);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				finish();
			}
		});

		// May be null when the activity is started without a "url" extra, leaving the URL field
		// empty.
		String parseDocUrl = getIntent().getStringExtra("url");

		contentInput = findViewById(R.id.content);

		urlInput = findViewById(R.id.url);
		urlInput.setText(parseDocUrl);


		progressBar = findViewById(R.id.submit_progress);

		submitButton = findViewById(R.id.submit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {

				submitFeedback();
			}
		});

		FlurryAgent.logEvent("suggest");
	}

	/**
	 * Both fields are trimmed, and empty content shows a toast without sending anything. The
	 * progress bar is shown and the button disabled before the task starts, and this method turns
	 * the button back on only when building the JSON fails.
	 */
	public final void submitFeedback() {
		String content = contentInput.getText().toString().trim();
		String url = urlInput.getText().toString().trim();

		if (content.equals("")) {
			Toast.makeText(SuggestActivity.this, getString(R.string.submit_empty), Toast.LENGTH_LONG)
					.show();
			return;
		}

		progressBar.setVisibility(View.VISIBLE);
		submitButton.setEnabled(false);
		try {
			// Starts from HttpFetcher.getCommonParams and adds id, content and url; put replaces
			// any common parameter with the same key.
			JSONObject reqJson = new JSONObject(HttpFetcher.getCommonParams(SuggestActivity.this));
			reqJson.put("id", AppUtil.getDeviceId(SuggestActivity.this));
			reqJson.put("content", content);
			reqJson.put("url", url);

			// The task receives the progress bar, so the view state after sending is left to
			// JsonPostTask.
			JsonPostTask task = new JsonPostTask(SuggestActivity.this, progressBar, reqJson);
			task.start();
		} catch (JSONException e) {
			e.printStackTrace();
			submitButton.setEnabled(true);
		}
	}
}
