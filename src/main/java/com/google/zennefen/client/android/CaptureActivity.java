/*
 * Opens the back camera once permission is granted, shows its preview on the surface, and passes
 * one preview frame at a time to a QR reader until a frame decodes into the kind of content the
 * current LEIBIE expects. The camera and the surface can become ready in either order, so
 * whichever is ready second starts the preview. onPause always releases the camera. For a
 * site-label check-in the activity stays open and swaps to a form, loads the category and item
 * lists from the local database into Edit's static lists, and on submit stores a row in xianc and
 * copies the same values onto up's static fields. The other two kinds of code hand a value to the
 * next activity through one of its static fields, then finish.
 */
package com.google.zennefen.client.android;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zennefen.gz.Gz_renwu_qrcode;
import com.zennefen.login.DatabaseHelper;
import com.zennefen.login.Edit;
import com.zennefen.login.Footlog;
import com.zennefen.login.up;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 扫描二维码：相机预览帧用zxing解码，按LEIBIE分派。1 下现场签到（现场标签，capture_res表单），
 * 2 谁到过这（现场标签，Footlog），3 工作二维码（14位时间+工作id，Gz_renwu_qrcode）。
 * 现场标签的内容为：标签编号|版本|车间|地址|名称
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	/**
	 * The caller sets this before the activity starts, and handleDecode reads it: 3 expects a work
	 * code, 1 opens the check-in form, and any other value sends a site label's number to Footlog.
	 */
	public static int LEIBIE;
	/**
	 * These are the form selections: showForm resets them, the spinners and the checkbox update
	 * them, and save copies them into the xianc row; faxian is "1" or "0" following the checkbox.
	 */
	public static String father, faxian, father_xd, faxian_xd, father_xdid, faxian_xdid;
	private Camera camera;
	private SurfaceHolder holder;
	private boolean hasSurface = false;
	/**
	 * This stays null until a site label is scanned for check-in; once it is set, onResume returns
	 * early so the camera is not reopened under the form.
	 */
	private String[] label;// 现场标签的五项
	/**
	 * This indexes Edit.arrxd and Edit.arrxdid for the item spinner and is kept in step with the
	 * category spinner.
	 */
	private int iposition = 0;// 选中的类别

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		// The callback keeps hasSurface current, which onResume and surfaceCreated both check to
		// decide which of them starts the preview.
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (label != null)
			return;
		// From API 23 the camera permission is asked for at run time; the result handler below
		// deals only with a refusal, so after a grant the camera is opened by a later onResume.
		if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.CAMERA }, 1);
			return;
		}
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// This turns the on-screen preview for a portrait screen; the frame bytes given to
		// onPreviewFrame keep the sensor's orientation.
		camera.setDisplayOrientation(90);
		// This asks for exactly one frame; onPreviewFrame asks again after each failed decode, so
		// frames are decoded strictly one at a time.
		camera.setOneShotPreviewCallback(this);
		// If the surface already exists the preview starts now; otherwise surfaceCreated starts
		// it.
		if (hasSurface)
			startPreview();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty result array comes from a cancelled request and is treated as a refusal.
		if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			Toast.makeText(this, "没有相机权限", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onPause() {
		// The camera is released before super.onPause so it is freed whenever the activity leaves
		// the foreground; onResume opens it again.
		closeCamera();
		super.onPause();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The preview callback is cleared before stopping, and setting camera to null below
			// makes any late onPreviewFrame return at once.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		hasSurface = true;
		if (camera != null)
			startPreview();
	}

	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		hasSurface = false;
	}

	// 一帧预览图：解码成功则分派，否则取下一帧
	public void onPreviewFrame(byte[] data, Camera cam) {
		if (camera == null)
			return;
		String text = null;
		try {
			// The whole frame is decoded without cropping; PlanarYUVLuminanceSource reads only the
			// luminance plane, which is the first width*height bytes of the default NV21 preview
			// data.
			Camera.Size size = camera.getParameters().getPreviewSize();
			text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(data,
					size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
		} catch (Exception e) {
		}
		// A frame with no QR code throws inside decode and leaves text null; in that case or for
		// an unwanted code the next frame is requested, while an accepted code leaves the callback
		// unarmed.
		if (text == null || !handleDecode(text))
			camera.setOneShotPreviewCallback(this);
	}

	// 按LEIBIE处理扫描结果；不是所需的二维码时返回false，继续扫描
	private boolean handleDecode(String text) {
		Intent intent = new Intent();
		if (LEIBIE == 3) {
			// A work code has at least 15 digits: the first 14 are a timestamp and the rest is the
			// work id, so 12345678901234 followed by 77 gives myid "77".
			if (!text.matches("\\d{15,}")) {
				// While the same wrong code stays in view, this toast repeats for every frame that
				// decodes.
				Toast.makeText(this, "不是工作二维码", Toast.LENGTH_SHORT).show();
				return false;
			}
			Gz_renwu_qrcode.myid = text.substring(14);
			intent.setClass(this, Gz_renwu_qrcode.class);
		} else {
			// The pipe is escaped because split takes a regex; split also drops trailing empty
			// parts, so a label that ends in "|" gives fewer than five parts and is rejected.
			String[] s = text.split("\\|");
			if (s.length != 5) {
				Toast.makeText(this, "不是现场标签", Toast.LENGTH_SHORT).show();
				return false;
			}
			if (LEIBIE == 1) {
				// The camera is closed but the activity stays open, and the now non-null label
				// makes onResume skip reopening the camera.
				label = s;
				closeCamera();
				showForm();
				return true;
			}
			// Footlog gets only the label number, which is the first of the five parts.
			Footlog.qrcode = s[0];
			intent.setClass(this, Footlog.class);
		}
		// The camera is released before the next activity starts so it is not held while this one
		// finishes.
		closeCamera();
		startActivity(intent);
		finish();
		return true;
	}

	// 签到表单：选类别、项点、发现问题，填写内容（数据与Edit相同：Edit的类别表和本地lvzhi_x表）
	private void showForm() {
		// The form layout replaces the preview layout, and getLocalData must run before the
		// adapters below read Edit's lists.
		setContentView(R.layout.capture_res);
		getLocalData();
		// These defaults mean nothing is chosen yet: category "无", an empty item and no problem
		// found; the spinners overwrite them when they report a selection.
		father = "无";
		father_xd = "";
		father_xdid = "";
		faxian = "0";
		faxian_xd = "";
		faxian_xdid = "";
		((TextView) findViewById(R.id.res_text)).setText(label[2] + "\n" + label[3] + "：" + label[4]);
		Spinner spinner = (Spinner) findViewById(R.id.chejian_spinner);
		final Spinner spinner11 = (Spinner) findViewById(R.id.myspinner11);
		final Spinner spinnerfaxian = (Spinner) findViewById(R.id.Spinnerfaxian);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, Edit.leibie);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// Choosing a category stores its index first and then gives the item spinner that
		// category's list, because the item listener reads iposition.
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				father = Edit.leibie[position];
				iposition = position;
				ArrayAdapter<String> adapterxd = new ArrayAdapter<String>(CaptureActivity.this,
						android.R.layout.simple_spinner_item, Edit.arrxd.get(position));
				adapterxd.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner11.setAdapter(adapterxd);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		spinner11.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// iposition picks the current category's list, and position indexes both parallel
				// arrays, which getLocalData always builds with the same length.
				father_xd = Edit.arrxd.get(iposition)[position];
				father_xdid = Edit.arrxdid.get(iposition)[position];
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		ArrayAdapter<String> adapterfaxian = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, Edit.arrfxxd);
		adapterfaxian.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerfaxian.setAdapter(adapterfaxian);
		spinnerfaxian.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				faxian_xd = Edit.arrfxxd.get(position);
				faxian_xdid = Edit.arrfxxdid.get(position);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		((CheckBox) findViewById(R.id.faxian_checkBox)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Hiding the spinner does not clear faxian_xd or faxian_xdid; save stores them
				// along with this flag.
				faxian = isChecked ? "1" : "0";
				spinnerfaxian.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}
		});
		findViewById(R.id.tijiao).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The text is read when the button is pressed and may be empty.
				save(((EditText) findViewById(R.id.mycontent)).getText().toString());
			}
		});
	}

	// Edit的类别表（岗位类别leibie为2时用短表），各类别的项点及发现问题的项点取自本地lvzhi_x表
	private void getLocalData() {
		SharedPreferences preference = getSharedPreferences("lvzhidata", Activity.MODE_PRIVATE);
		// A stored leibie of "2" selects the short category list, and any other value, including
		// none, selects the long one; both lists begin with "无", which matches the default father.
		if (preference.getString("leibie", "").equals("2")) {
			Edit.leibie = new String[] { "无", "动车组添乘", "岗位履职情况检查", "干部作风检查", "劳动组织纪律检查", "见面谈心" };
		} else {
			Edit.leibie = new String[] { "无", "动车组添乘", "参加车间安全分析会", "复查典型问题", "设备检查", "检查181兑现",
					"检查随车机械师作业", "跟班写实", "检查车间", "检查班组", "异地车间职能检查", "人身安全检查", "消防安全检查", "见面谈心" };
		}
		DatabaseHelper dh = new DatabaseHelper(this);
		SQLiteDatabase db = dh.getWritableDatabase();
		// The lists are rebuilt in Edit.leibie order, so position i of the category spinner
		// indexes entry i of arrxd and arrxdid.
		Edit.arrxd.clear();
		Edit.arrxdid.clear();
		for (int i = 0; i < Edit.leibie.length; i++) {
			Cursor c = db.rawQuery("select xiangdian, xiangdianid from lvzhi_x where leibie=?", new String[] { Edit.leibie[i] });
			// Each array has at least one slot, so a category with no rows gets {""} and its
			// spinner is never empty; with rows, row 0 overwrites that empty entry, so 3 rows give
			// exactly the 3 items.
			String[] xd = new String[Math.max(c.getCount(), 1)], xdid = new String[xd.length];
			xd[0] = "";
			xdid[0] = "";
			for (int j = 0; c.moveToNext(); j++) {
				xd[j] = c.getString(0);
				xdid[j] = c.getString(1);
			}
			c.close();
			Edit.arrxd.add(xd);
			Edit.arrxdid.add(xdid);
		}
		Edit.arrfxxd.clear();
		Edit.arrfxxdid.clear();
		Cursor c = db.rawQuery("select xiangdian, xiangdianid from lvzhi_x where leibie=?", new String[] { "发现问题" });
		while (c.moveToNext()) {
			Edit.arrfxxd.add(c.getString(0));
			Edit.arrfxxdid.add(c.getString(1));
		}
		// The found-problem list gets the same fallback: one empty entry when the table has none.
		if (Edit.arrfxxd.isEmpty()) {
			Edit.arrfxxd.add("");
			Edit.arrfxxdid.add("");
		}
		c.close();
		db.close();
	}

	// 存为本地暂存记录（state 0，id取最大id+1，类别2、3同Edit的空类别：无/0），再交给up上传
	private void save(String mycontent) {
		SharedPreferences preference = getSharedPreferences("lvzhidata", Activity.MODE_PRIVATE);
		// The time is local and to the second; the same string goes into the row and into
		// up.nowdate.
		String nowtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		DatabaseHelper dh = new DatabaseHelper(this);
		SQLiteDatabase db = dh.getWritableDatabase();
		// The new id is one more than the largest stored id, so a largest id of 41 gives 42; the
		// id is also kept as the string idv in the row and on up.
		Cursor c = db.rawQuery("select max(id) from xianc", null);
		c.moveToFirst();
		int id = c.getInt(0) + 1;
		c.close();
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("phone", preference.getString("phone", ""));
		values.put("qrcode", label[0]);
		values.put("version", label[1]);
		values.put("chejian", label[2]);
		values.put("address", label[3]);
		values.put("name", label[4]);
		values.put("nowtime", nowtime);
		values.put("father", father);
		values.put("father_xd", father_xd);
		values.put("father_xdid", father_xdid);
		values.put("faxian", faxian);
		values.put("faxian_xd", faxian_xd);
		values.put("faxian_xdid", faxian_xdid);
		// This form offers no second or third category, so those slots store the empty-category
		// values "无" and "0".
		values.put("father2", "无");
		values.put("father3", "无");
		values.put("faxian2", "0");
		values.put("faxian3", "0");
		values.put("mycontent", mycontent);
		values.put("state", "0");
		values.put("idv", Integer.toString(id));
		db.insert("xianc", null, values);
		db.close();
		// The label parts, phone, content, time and record id are copied onto static fields of up
		// before it starts, and the id links that screen to the stored row.
		up.qrcode = label[0];
		up.version = label[1];
		up.chejian = label[2];
		up.dizhi = label[3];
		up.name = label[4];
		up.phoneId = preference.getString("phone", "");
		up.mycontent = mycontent;
		up.nowdate = nowtime;
		up.idv = Integer.toString(id);
		startActivity(new Intent(this, up.class));
		// Finishing here means going back from the next screen does not return to the form.
		finish();
	}
}
