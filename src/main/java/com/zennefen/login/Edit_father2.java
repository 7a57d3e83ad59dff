/*
 * Works like Edit_father1 but reads and writes the second set of Edit fields (fatherv2,
 * father2_xd, father2_xdid, faxianv2, faxian2_xd, faxian2_xdid, mycontentv2). The text fields
 * checiv, qujianv1, qujianv2 and jixieshiv are the same static fields Edit_father1 uses, so edits
 * made here appear there and the reverse. Setup again fills the views first and attaches the
 * listeners afterwards.
 */
package com.zennefen.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zennefen.client.android.R;

public class Edit_father2 extends Activity implements OnClickListener {

	/**
	 * Category spinner over Edit.leibie; its position picks which sub-item arrays spinner11 uses.
	 */
	Spinner spinner;
	Spinner spinner11;
	Spinner spinnerfaxian;
	TextView textxd1;
	TextView faxianxd;
	LinearLayout tclay1;
	LinearLayout tclay2;
	private EditText checi;
	private EditText qujian1;
	private EditText qujian2;
	private EditText jixieshi;
	/**
	 * Current category index, set on create when Edit.fatherv2 matches and on every category pick;
	 * it is null before either happens.
	 */
	private Integer iposition;
	private EditText mycontent;
	private CheckBox faxian;
	ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_father2);
		spinner = (Spinner) findViewById(R.id.myspinner);
		spinner11 = (Spinner) findViewById(R.id.myspinner11);
		spinnerfaxian = (Spinner) findViewById(R.id.Spinnerfaxian);
		textxd1 = (TextView) findViewById(R.id.fatherxd1);
		tclay1 = (LinearLayout) findViewById(R.id.tclay1);
		tclay2 = (LinearLayout) findViewById(R.id.tclay2);
		faxianxd = (TextView) findViewById(R.id.faxianxd);
		checi = (EditText) findViewById(R.id.checi);
		qujian1 = (EditText) findViewById(R.id.qujian1);
		qujian2 = (EditText) findViewById(R.id.qujian2);
		jixieshi = (EditText) findViewById(R.id.jixieshi);
		faxian = (CheckBox) findViewById(R.id.faxian);
		mycontent = (EditText) findViewById(R.id.mycontent);

		// Attached before the matching loop so the restored selection has items to land on.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(Edit_father2.this,
				android.R.layout.simple_spinner_item, Edit.leibie);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// 如果是编辑状态，要对分类设置选中
		for (int i = 0; i < Edit.leibie.length; i++) {
			// Compares Edit.fatherv2 by equals, so it must not be null; with no match, spinner11
			// is left without an adapter.
			if (Edit.fatherv2.equals(Edit.leibie[i])) {
				spinner.setSelection(i, true);
				iposition = i;

				// As in the first form, only category index 1 reveals both layouts.
				if (iposition == 1) {
					tclay1.setVisibility(View.VISIBLE);
					tclay2.setVisibility(View.VISIBLE);
				} else {
					tclay1.setVisibility(View.GONE);
					tclay2.setVisibility(View.GONE);
				}
				// 对分类设置选中完了，还要对小分类设置选中
				ArrayAdapter<String> adapter11 = new ArrayAdapter<String>(Edit_father2.this,
						android.R.layout.simple_spinner_item, Edit.arrxd.get(i));
				adapter11.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner11.setAdapter(adapter11);
				// 小分类的显示值已经设置完，还要对小分类选中
				for (int j = 0; j < Edit.arrxd.get(i).length; j++) {
					if (Edit.father2_xdid.equals(Edit.arrxdid.get(i)[j])) {
						spinner11.setSelection(j, true);
					}
				}
			}
		}

		textxd1.setText(Edit.father2_xd);
		// Ticked before the listener is set, so the detail spinner is not filled on create and
		// only Edit.faxian2_xd is displayed.
		if (Edit.faxianv2.equals("1")) {
			faxian.setChecked(true);
			faxianxd.setText(Edit.faxian2_xd);
			faxianxd.setVisibility(View.VISIBLE);
		}
		faxian.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {
					Edit.faxianv2 = "1";
					faxianxd.setVisibility(View.VISIBLE);
					ArrayAdapter<String> adapterfaxian = new ArrayAdapter<String>(Edit_father2.this,
							android.R.layout.simple_spinner_item, Edit.arrfxxd);
					adapterfaxian.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

					spinnerfaxian.setAdapter(adapterfaxian); // 先设adapter，否则它把选中重置到第一项

					// The name and id lists are walked with one index, so they must stay parallel;
					// the position whose id equals Edit.faxian2_xdid is selected.
					for (int j = 0; j < Edit.arrfxxd.size(); j++) {
						if (Edit.faxian2_xdid.equals(Edit.arrfxxdid.get(j))) {
							spinnerfaxian.setSelection(j, true);
						}
					}

					// The dropdown opens automatically only when the list has more than one entry.
					if (Edit.arrfxxd.size() > 1) {
						spinnerfaxian.performClick();
					}
				} else {
					// Clearing the box writes "0" and hides the label, leaving the stored detail
					// name and id untouched.
					Edit.faxianv2 = "0";
					faxianxd.setVisibility(View.GONE);
				}

			}
		});

		// Restored from the second-set field before the watcher is attached, so the restore does
		// not write back through it.
		mycontent.setText(Edit.mycontentv2);
		mycontent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				Edit.mycontentv2 = mycontent.getText().toString();

			}
		});

		// These values are shared with Edit_father1, so this form shows whatever was last typed in
		// either form.
		if (Edit.checiv != null) {
			checi.setText(Edit.checiv);
		}
		if (Edit.qujianv1 != null) {
			qujian1.setText(Edit.qujianv1);

		}
		if (Edit.qujianv2 != null) {
			qujian2.setText(Edit.qujianv2);
		}
		if (Edit.jixieshiv != null) {
			jixieshi.setText(Edit.jixieshiv);
		}
		checi.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Writes to the same Edit.checiv that Edit_father1 writes, so the last form edited
				// determines the value.
				Edit.checiv = checi.getText().toString();

			}
		});
		qujian1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				Edit.qujianv1 = qujian1.getText().toString();

			}
		});
		qujian2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				Edit.qujianv2 = qujian2.getText().toString();

			}
		});

		jixieshi.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				Edit.jixieshiv = jixieshi.getText().toString();

			}
		});

		// On each pick this stores the name in Edit.fatherv2, records the index, reloads spinner11
		// with that category's items, and opens its dropdown when there are several.
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				Edit.fatherv2 = Edit.leibie[position];
				iposition = position;

				ArrayAdapter<String> adapterxd = new ArrayAdapter<String>(Edit_father2.this,
						android.R.layout.simple_spinner_item, Edit.arrxd.get(position));
				adapterxd.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner11.setAdapter(adapterxd);

				if (Edit.arrxd.get(position).length > 1) {
					spinner11.performClick();
				}

				if (position == 1) {
					tclay1.setVisibility(View.VISIBLE);
					tclay2.setVisibility(View.VISIBLE);
				} else {
					tclay1.setVisibility(View.GONE);
					tclay2.setVisibility(View.GONE);
				}

			}
		});

		spinner11.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				String sInfo = parent.getItemAtPosition(position).toString();
				textxd1.setText(sInfo);
				// The position is valid only for the list loaded by the most recent category pick,
				// which is why iposition, not the spinner's current index, selects the arrays.
				Edit.father2_xd = Edit.arrxd.get(iposition)[position];
				Edit.father2_xdid = Edit.arrxdid.get(iposition)[position];

			}
		});
		spinnerfaxian.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// Stores the detail name and id at the same position in the second-set fields.
				faxianxd.setText(Edit.arrfxxd.get(position));
				Edit.faxian2_xd = Edit.arrfxxd.get(position);
				Edit.faxian2_xdid = Edit.arrfxxdid.get(position);

			}
		});

	}

	/**
	 * A click on ca_fatherxd opens the sub-item dropdown, and other ids fall through.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ca_fatherxd:
			spinner11.performClick();
			break;
		}

	}

}
