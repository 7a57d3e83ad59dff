/*
 * Shows the details of one server-side record whose id is in the static myid. onCreate appends the
 * id to the look.php address, shows a spinner and, if a network is available, starts a worker
 * thread that fetches and parses the reply into nine text lines. The thread records an outcome
 * code in what and posts handlerResults, which runs on the main thread, closes the spinner and
 * then either shows the lines or shows a failure toast.
 */
package com.zennefen.login;

import com.google.zennefen.client.android.BuildConfig;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zennefen.client.android.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class Look extends Activity {
    public String url = BuildConfig.SERVER+"look.php";
    /**
     * Nine display lines, one per field; the adapter built in onCreate wraps this array, so lines
     * the worker fills in later appear once the adapter is attached.
     */
    private String[] infoLines = new String[9];
    private ProgressDialog lookDialog;
    private ArrayAdapter<String> aaData;
    public static String username;
    public static int myid;
    private int what;
    String tempphone;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.look);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebtn);
        TextView title =(TextView)(findViewById(R.id.title));
        title.setText("下现场详细记录");
        Button homebutton = (Button)(this.findViewById(R.id.look_back));
		homebutton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
   		});
		// url is an instance field initialised per activity, so the id is appended once for each
		// new screen.
		url += "?id="+myid;
		lookDialog = new ProgressDialog(this);
		lookDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		lookDialog.setTitle("记录详情");
		lookDialog.setMessage("努力加载中……");
		lookDialog.setIndeterminate(false);
		lookDialog.show();
		aaData = new ArrayAdapter<String>(this, R.layout.looklist,infoLines);
		if(CheckNetWork.checkNet(this)){
			getServerData();
		}else{
			Toast.makeText(this, "没有可用网络",Toast.LENGTH_SHORT).show();
			// With no network what is still 0, so the runnable only closes the spinner.
			handler.post(handlerResults); // 关闭进度条
		}
	}
    /**
     * Created during activity construction on the main thread, so posted runnables run there and
     * may touch views.
     */
    final Handler handler=new Handler();
	final Runnable handlerResults = new Runnable() {	
		@Override
		public void run() {
			if(lookDialog != null && lookDialog.isShowing()){
				lookDialog.dismiss();
			}
			switch(what){
				case 1:
					ListView looklist = (ListView)(findViewById(R.id.looklist));
					looklist.setAdapter(aaData);
					break;
				case 3:
					Toast.makeText(Look.this, "连接超时",Toast.LENGTH_SHORT).show();
					break;
				case 4:
					Toast.makeText(Look.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};
    private void getServerData() {
		new Thread(new Runnable(){
			@Override
			public void run() {
				BufferedReader inReader = null;
				try {
					HttpParams httpParameters = new BasicHttpParams();	
					HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
					HttpConnectionParams.setSoTimeout(httpParameters, 15000);
					HttpClient proxy = new DefaultHttpClient(httpParameters);
					HttpGet request = new HttpGet(url);
					HttpResponse response = proxy.execute(request);
					inReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
					StringBuffer data = new StringBuffer("");
					String newLine = System.getProperty("line.separator");
					String line = "";
					while ((line = inReader.readLine()) != null)
					{
						data.append(line + newLine);
					}
					inReader.close();
					String dat0=data.toString();
					// The text before the first "{" is dropped and "[" is prepended, so the reply
					// must end with the array's closing bracket; a reply with no "{" throws in
					// substring and, like bad JSON, ends as code 4.
					JSONArray result = new JSONArray("[" + JsonFilter(dat0));
					JSONObject jsonData01 = result.getJSONObject(0);
					infoLines[0]="手机："+jsonData01.getString("phone")+jsonData01.getString("user");
					tempphone=jsonData01.getString("phone");
					infoLines[1]="时间："+jsonData01.getString("time");
					infoLines[2]="车间："+jsonData01.getString("chejian");
					infoLines[3]="地址："+jsonData01.getString("address");
					infoLines[4]="标题："+jsonData01.getString("name");
					infoLines[5]="类别1："+jsonData01.getString("father");
					infoLines[6]="类别2："+jsonData01.getString("father2");
					infoLines[7]="类别3："+jsonData01.getString("father3");
					infoLines[8]="内容："+jsonData01.getString("mycontent");				
					// myid is overwritten with the id the server returned for this record.
					myid=jsonData01.getInt("id");
					what=1;
				}catch (IOException e){
					e.printStackTrace();
					what=3;
				}catch (Exception e){
					e.printStackTrace();
					what=4;
				}finally{
					// The result is posted on every path, so the spinner is always closed once the
					// request ends.
					handler.post(handlerResults);
					if (inReader != null){
						try{
							inReader.close(); 
						}catch (IOException e){
							e.printStackTrace();
						}
					}
				}				
			}
		}).start();		
	}		
	/**
	 * Cuts everything before the first "{" and turns CRLF line ends into LF.
	 */
	public static String JsonFilter(String jsonstr){
		jsonstr=jsonstr.substring(jsonstr.indexOf("{")).replace("\r\n","\n");
		return jsonstr;
	}
	private void setListAdapter(ArrayAdapter<String> aaData) {
	}
}
