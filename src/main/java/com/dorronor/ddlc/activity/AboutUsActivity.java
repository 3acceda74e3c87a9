/*
 * Shows an about screen with a fixed title, a visible back image and the app's version name, read
 * from the package manager. Tapping the back image returns RESULT_OK with the starting intent and
 * closes the screen.
 */
package com.dorronor.ddlc.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorronor.ddlc.R;

public class AboutUsActivity extends BaseActivity {
	private ImageView topLeftImage;
	private TextView topTextView, versionText;
	private String versionName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutactivity);
		init();
	}

	private void init() {
		topLeftImage = (ImageView) findViewById(R.id.topLeftImage);
		topLeftImage.setVisibility(View.VISIBLE);
		topTextView = (TextView) findViewById(R.id.topTextView);
		topTextView.setText("关于我们");
		versionText = (TextView) findViewById(R.id.versionText);
		topLeftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setResult(RESULT_OK, getIntent());
				finish();
			}
		});
		try {
			versionName = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// If the package lookup fails, versionName stays null and the label shows the text "null"
		// after the prefix.
		versionText.setText("快嘀理财 v" + versionName);
	}
}
