package com.dorronor.ddlc.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.dorronor.ddlc.R;

/**
 * Asks for a card number under the given title. OK hands the trimmed text ("" when nothing was
 * typed) to the listener and closes the dialog.
 */
public class ConvertDialog extends Dialog {

	public interface OnCustomDialogListener {
		void Buy(String cardNumber);
	}

	private String title;
	private OnCustomDialogListener listener;

	public ConvertDialog(Context context, String title, OnCustomDialogListener listener) {
		super(context);
		this.title = title;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog);
		((TextView) findViewById(R.id.cardNumberText)).setText(title);
		final EditText cardNumberEdit = (EditText) findViewById(R.id.cardNumberEdit);
		findViewById(R.id.okImage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.Buy(cardNumberEdit.getText().toString().trim());
				dismiss();
			}
		});
	}
}
