/*
 * Builds an edit form in which each widget mirrors a static field of Edit. onCreate first fills
 * the views from those fields and only then attaches listeners that write every change straight
 * back, so the activity holds no state of its own beyond the current category index. A category
 * spinner decides which sub-item list from Edit.arrxd fills the second spinner, and that spinner
 * records both a name and a parallel id. A checkbox switches a further spinner filled from
 * Edit.arrfxxd and its id list.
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

public class Edit_father1 extends Activity implements OnClickListener {

	/**
	 * Category spinner filled from Edit.leibie; its selected position chooses the inner arrays
	 * used by spinner11.
	 */
	Spinner spinner;
	/**
	 * Sub-item spinner whose adapter is replaced whenever the category changes; its positions
	 * index both Edit.arrxd and Edit.arrxdid for the current category.
	 */
	Spinner spinner11;
	Spinner spinnerfaxian;
	/**
	 * Shows the chosen sub-item name, set on create from Edit.father_xd and again on every
	 * spinner11 selection.
	 */
	TextView textxd1;
	TextView faxianxd;
	/**
	 * Both layouts are shown only while the category at index 1 is selected and hidden for every
	 * other index.
	 */
	LinearLayout tclay1;
	LinearLayout tclay2;
	private EditText checi;
	private EditText qujian1;
	private EditText qujian2;
	private EditText jixieshi;
	/**
	 * Index of the current category in Edit.leibie, read by spinner11's listener; it stays null
	 * until a category matches or is picked.
	 */
	private Integer iposition;
	private EditText mycontent;
	private CheckBox faxian;
	ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_father1);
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

		// The category adapter is attached before the matching loop so that setSelection has items
		// to select.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(Edit_father1.this,
				android.R.layout.simple_spinner_item, Edit.leibie);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// 如果是编辑状态，要对分类设置选中
		for (int i = 0; i < Edit.leibie.length; i++) {
			// Matching is by string equality, so Edit.fatherv must not be null; if nothing
			// matches, spinner11 gets no adapter here and iposition stays null.
			if (Edit.fatherv.equals(Edit.leibie[i])) {
				spinner.setSelection(i, true);
				iposition = i;

				// Example: when Edit.fatherv equals Edit.leibie[1], both layouts become visible,
				// and a match at 0 or 2 hides them.
				if (iposition == 1) {
					tclay1.setVisibility(View.VISIBLE);
					tclay2.setVisibility(View.VISIBLE);
				} else {
					tclay1.setVisibility(View.GONE);
					tclay2.setVisibility(View.GONE);
				}
				// 对分类设置选中完了，还要对小分类设置选中
				ArrayAdapter<String> adapter11 = new ArrayAdapter<String>(Edit_father1.this,
						android.R.layout.simple_spinner_item, Edit.arrxd.get(i));
				adapter11.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner11.setAdapter(adapter11);
				// 小分类的显示值已经设置完，还要对小分类选中
				for (int j = 0; j < Edit.arrxd.get(i).length; j++) {
					if (Edit.father_xdid.equals(Edit.arrxdid.get(i)[j])) {
						spinner11.setSelection(j, true);
					}
				}
			}
		}

		textxd1.setText(Edit.father_xd);
		// The box is ticked before its listener exists, so restoring it runs no listener: only the
		// stored name is shown, and spinnerfaxian has no adapter until the user toggles the box.
		if (Edit.faxianv.equals("1")) {
			faxian.setChecked(true);
			faxianxd.setText(Edit.faxian_xd);
			faxianxd.setVisibility(View.VISIBLE);
		}
		faxian.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {
					Edit.faxianv = "1";
					faxianxd.setVisibility(View.VISIBLE);
					// Each tick rebuilds the adapter from Edit.arrfxxd, so the list in use is
					// whatever Edit holds at that moment.
					ArrayAdapter<String> adapterfaxian = new ArrayAdapter<String>(Edit_father1.this,
							android.R.layout.simple_spinner_item, Edit.arrfxxd);
					adapterfaxian.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

					spinnerfaxian.setAdapter(adapterfaxian); // 先设adapter，否则它把选中重置到第一项

					// Restores the stored choice by finding Edit.faxian_xdid in Edit.arrfxxdid and
					// selecting that position in the name list, which must stay parallel to the id
					// list.
					for (int j = 0; j < Edit.arrfxxdid.size(); j++) {
						if (Edit.faxian_xdid.equals(Edit.arrfxxdid.get(j))) {
							spinnerfaxian.setSelection(j, true);
						}
					}

					// Opens the dropdown by itself only when there is a real choice. For example,
					// three ids open it and a single id leaves it closed.
					if (Edit.arrfxxdid.size() > 1) {
						spinnerfaxian.performClick();
					}
				} else {
					// Unticking sets the flag to "0" but leaves Edit.faxian_xd and
					// Edit.faxian_xdid unchanged.
					Edit.faxianv = "0";
					faxianxd.setVisibility(View.GONE);
				}

			}
		});

		// Text is restored before the watcher is attached, because setText fires afterTextChanged
		// synchronously.
		mycontent.setText(Edit.mycontentv);
		mycontent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit copies the full text into Edit.mycontentv, so the static field always
				// holds the latest text.
				Edit.mycontentv = mycontent.getText().toString();

			}
		});

		// Each of these four fields is restored only when non-null; otherwise the layout's own
		// text stays.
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

		// Choosing a category stores its name, remembers its index for spinner11, swaps in that
		// category's sub-items and, when there is more than one, opens the dropdown so a sub-item
		// is picked at once.
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				Edit.fatherv = Edit.leibie[position];
				iposition = position;

				ArrayAdapter<String> adapterxd = new ArrayAdapter<String>(Edit_father1.this,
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
				// Uses the index saved by the category listener, so that listener must have run
				// first; the same position selects the name from Edit.arrxd and the id from
				// Edit.arrxdid.
				Edit.father_xd = Edit.arrxd.get(iposition)[position];
				Edit.father_xdid = Edit.arrxdid.get(iposition)[position];

			}
		});
		spinnerfaxian.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// The position indexes Edit.arrfxxd and Edit.arrfxxdid together, storing the shown
				// name and its id side by side.
				faxianxd.setText(Edit.arrfxxd.get(position));
				Edit.faxian_xd = Edit.arrfxxd.get(position);
				Edit.faxian_xdid = Edit.arrfxxdid.get(position);

			}
		});

	}

	/**
	 * A click on the view with id fatherxd opens the sub-item dropdown; any other id does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.fatherxd:
			spinner11.performClick();
			break;
		}

	}

}
