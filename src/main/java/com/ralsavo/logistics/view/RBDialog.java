/*
 * Untitled dialog holding a radio group. When a button becomes checked, its text goes to the
 * listener's refreshActivity and the dialog closes. Options are added at runtime with
 * addRadioButton.
 */
package com.ralsavo.logistics.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralsavo.logistics.R;
import com.ralsavo.logistics.util.MyListener;

/**
 * 单选对话框：选中一项即回调其文字并关闭
 */
public class RBDialog extends Dialog {

	private MyListener listener;
	private TextView rbdialog_title;
	private RadioGroup radiogroup1;

	public RBDialog(Context context, MyListener listener) {
		super(context);
		this.listener = listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rbdialog);
		rbdialog_title = (TextView) findViewById(R.id.rbdialog_title);
		radiogroup1 = (RadioGroup) findViewById(R.id.radiogroup1);
		radiogroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// checkedId is -1 when the check is cleared, so the lookup gives null and nothing
				// is reported.
				RadioButton rb = (RadioButton) group.findViewById(checkedId);
				if (rb != null && rb.isChecked()) {
					RBDialog.this.listener.refreshActivity(rb.getText().toString());
					dismiss();
				}
			}
		});
	}

	public void setTitle(String title) {
		rbdialog_title.setText(title);
	}

	/**
	 * 添加一个选项，对话框显示后也可以添加
	 */
	public void addRadioButton(String text) {
		RadioButton rb = new RadioButton(getContext());
		rb.setText(text);
		rb.setTextColor(Color.parseColor("#333333"));
		rb.setTextSize(16);
		// 8 dp in pixels, for example 16 px at density 2. The existing left padding is kept so the
		// button graphic keeps its room.
		int pad = (int) (8 * getContext().getResources().getDisplayMetrics().density);
		rb.setPadding(rb.getPaddingLeft(), pad, pad, pad);
		// No id is set here. RadioGroup gives an id to a child added without one, which lets
		// findViewById(checkedId) find the button.
		radiogroup1.addView(rb, new RadioGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
}
