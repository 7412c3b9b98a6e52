/*
 * Shows a web page whose title and address arrive as the title and url intent extras, as
 * AboutActivity sends them. A WebViewClient shows managed dialog 0 when a page load starts and
 * dismisses it when the load finishes. onCreateDialog builds that dialog from the in-progress
 * layout with a loading message.
 */
package com.garravik.apps.literatureofclinicalmedicine;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

public class AboutInformationActivity extends Activity {
	private Button leftButton;
	private TextView title;
	private WebView content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_about_information);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.activity_all_title);

		leftButton = (Button) getWindow().findViewById(
				R.id.activity_all_tittle_leftbutton);
		leftButton.setBackgroundResource(R.drawable.back_button);
		leftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AboutInformationActivity.this.finish();
			}
		});
		title = (TextView) getWindow().findViewById(R.id.activity_all_title);
		getWindow().findViewById(R.id.activity_all_tittle_right_button)
				.setVisibility(View.GONE);
		title.setText(getIntent().getStringExtra("title"));

		content = (WebView) findViewById(R.id.activity_about_infromation_webview);
		// Setting a WebViewClient keeps link navigation inside this WebView and supplies the page
		// start and finish callbacks that drive the loading dialog.
		content.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				// dismissDialog throws if dialog 0 was never shown, so the call is guarded and a
				// finish without a matching start does no harm.
				try {
					dismissDialog(0);
				} catch (Exception e) {
					// the dialog may not be showing
				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				showDialog(0);
				super.onPageStarted(view, url, favicon);
			}

		});
		// Loading starts while onCreate is still running, so onPageStarted may show the dialog
		// before the screen first appears.
		content.loadUrl(getIntent().getStringExtra("url"));
		super.onCreate(savedInstanceState);
	}

	/**
	 * The activity calls this only the first time showDialog is used with an id and reuses the
	 * built dialog after that. Any id but 0 gets an empty AlertDialog.
	 */
	protected Dialog onCreateDialog(int id) {
		Builder builder = new Builder(this);
		switch (id) {
		case 0:
			View v = LayoutInflater.from(this).inflate(
					R.layout.dialog_in_progress, null);
			((TextView) v.findViewById(R.id.dialog_in_progress_message))
					.setText("载入中。。。");
			builder.setView(v);
		// Case 0 runs on into this branch, which only breaks, so both paths reach create.
		default:
			break;
		}
		return builder.create();
	}

}
