package com.zennefen.login.support;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.google.zennefen.client.android.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zennefen.login.DatabaseHelper;
import java.util.Arrays;
import java.util.Map;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper of the scanner jobs: a logged-in 质检员 (prefs and local lvzhi_x as Dateupdate leaves them, camera
 * permission granted), QR codes shown to CaptureActivity's camera, and the texts of a shown row.
 */
public final class Site {
	/** A site label: qrcode|version|chejian|address|name. */
	public static final String LABEL = "A0001|1|动车一车间|检修库3道|转向架检修台";

	private Site() {
	}

	/** 张三 (13800000001) is logged in, with the stand-in's targets and checklist items of his post. */
	public static void logIn() {
		Context c = RuntimeEnvironment.getApplication();
		c.getSharedPreferences("lvzhidata", Context.MODE_PRIVATE).edit().putString("user", "张三")
				.putString("phone", "13800000001").putString("chejian", "动车一车间").putString("gangwei2", "质检员")
				.putString("leibie", "1").putString("idv", "1").commit();
		SharedPreferences.Editor z = c.getSharedPreferences("zhibiaodata", Context.MODE_PRIVATE).edit();
		for (Map.Entry<String, Object> e : Stub.rows("select * from zhibiao where gangwei2='质检员'").get(0).entrySet()) {
			z.putString(e.getKey(), String.valueOf(e.getValue()));
		}
		z.commit();
		SQLiteDatabase db = new DatabaseHelper(c).getWritableDatabase();
		for (Map<String, Object> r : Stub.rows("select leibie, xiangdian, id, zhibiao from lvzhi_x where gangwei2='质检员' order by id")) {
			ContentValues v = new ContentValues();
			v.put("leibie", (String) r.get("leibie"));
			v.put("xiangdian", (String) r.get("xiangdian"));
			v.put("xiangdianid", String.valueOf(r.get("id")));
			v.put("zhibiao", String.valueOf(r.get("zhibiao")));
			db.insert("lvzhi_x", null, v);
		}
		db.close();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
	}

	/** The camera of the scanner delivers one preview frame (NV21) showing a QR code of the text. */
	public static void scan(CaptureActivity a, String text) {
		Camera camera = ReflectionHelpers.getField(a, "camera");
		Camera.Size s = camera.getParameters().getPreviewSize();
		byte[] yuv = new byte[s.width * s.height * 3 / 2];
		Arrays.fill(yuv, (byte) 128);
		Arrays.fill(yuv, 0, s.width * s.height, (byte) 255);
		try {
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300, Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
			for (int y = 0; y < 300; y++) {
				for (int x = 0; x < 300; x++) {
					if (m.get(x, y)) {
						yuv[(y + (s.height - 300) / 2) * s.width + x + (s.width - 300) / 2] = 0;
					}
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		shadowOf(camera).invokePreviewCallback(yuv);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the TextViews inside a view, in order, joined by "|". */
	public static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				String t = texts(((ViewGroup) v).getChildAt(i));
				b.append(b.length() > 0 && !t.isEmpty() ? "|" : "").append(t);
			}
		}
		return b.toString();
	}

	/** The row of a list whose texts contain the given text, or null. */
	public static View row(ViewGroup list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}
}
