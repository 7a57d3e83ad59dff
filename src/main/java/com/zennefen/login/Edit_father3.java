/*
 * Lets the user edit one entry whose values live in static fields of Edit. onCreate reads them
 * once to fill the views, and each listener then writes the user's changes straight back to those
 * fields, so nothing is returned to a caller. The category spinner drives the sub-item spinner:
 * choosing a category rebuilds spinner11 from Edit.arrxd and records the index in iposition, which
 * spinner11's listener later uses to look up the matching name and id. Ticking the found-problem
 * checkbox fills spinnerfaxian from Edit.arrfxxd, and that choice is stored the same way. Category
 * index 1 also shows the two extra input layouts.
 */
package com.zennefen.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zennefen.client.android.R;

/*单个列表编辑*/
public class Edit_father3 extends Activity implements View.OnClickListener{
	Spinner spinner,spinner11,spinnerfaxian;
	/**
	 * Index of the chosen category in Edit.leibie. It stays null until a category matches or is
	 * picked, and spinner11's listener reads it to choose the row of Edit.arrxd and Edit.arrxdid.
	 */
	private Integer iposition;
	TextView textxd1;
	TextView faxianxd;
	private EditText mycontent,checi,qujian1,qujian2,jixieshi;
	private CheckBox faxian;
	LinearLayout tclay1,tclay2;
    ProgressDialog pDialog;
    @Override
	protected void onCreate(Bundle savedInstanceState) {	
	super.onCreate(savedInstanceState);
    setContentView(R.layout.edit_father3);	
    spinner = (Spinner) findViewById(R.id.myspinner);
    spinner11= (Spinner) findViewById(R.id.myspinner11);
    spinnerfaxian= (Spinner) findViewById(R.id.Spinnerfaxian);  
    textxd1 = (TextView)findViewById(R.id.fatherxd1);
    tclay1 = (LinearLayout)findViewById(R.id.tclay1);
    tclay2 = (LinearLayout)findViewById(R.id.tclay2); 
    faxianxd = (TextView)findViewById(R.id.faxianxd); 
    checi = (EditText)findViewById(R.id.checi);
    qujian1 = (EditText)findViewById(R.id.qujian1);
    qujian2 = (EditText)findViewById(R.id.qujian2);
    jixieshi = (EditText)findViewById(R.id.jixieshi);
    faxian = (CheckBox)findViewById(R.id.faxian);
    mycontent = (EditText)findViewById(R.id.mycontent);
    
    
    //spinner显示类别
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, Edit.leibie);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinner.setAdapter(adapter);
    //spinner显示子项
    
    for(int i=0;i<Edit.leibie.length;i++){
        // Finds the stored category by linear search, and Edit.fatherv3 must be non-null because
        // it is the receiver of equals. If no entry matches, iposition stays null, spinner11 gets
        // no adapter and the extra layouts keep the visibility set in the layout file.
        if(Edit.fatherv3.equals(Edit.leibie[i])){
                 // 设置默认值 
        	 spinner.setSelection(i,true);
        iposition = i;
        //类别索引为1时显示附加输入布局
        if(iposition==1){
        	tclay1.setVisibility(View.VISIBLE);
        	tclay2.setVisibility(View.VISIBLE);
        }else{
        	tclay1.setVisibility(View.GONE);
        	tclay2.setVisibility(View.GONE);
        }
        // The sub-item list for category i is the i-th array of Edit.arrxd, and its ids sit at the
        // same positions in Edit.arrxdid, which the search below relies on.
        ArrayAdapter<String> adapter11 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,Edit.arrxd.get(i));  
        adapter11.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
        spinner11.setAdapter(adapter11);  
        
        for(int j=0;j<Edit.arrxd.get(i).length;j++){
            // Restores the stored sub-item by its id rather than its name: if father3_xdid equals
            // arrxdid.get(i)[2], row 2 is selected. father3_xdid must be non-null.
            if(Edit.father3_xdid.equals(Edit.arrxdid.get(i)[j])){
                     // 设置默认值 
            	 spinner11.setSelection(j,true);
        }         
        }
            }
        }
    
    // The label shows the stored sub-item name even when no spinner row matched it.
    textxd1.setText(Edit.father3_xd);
    //是否发现问题赋值
    if(Edit.faxianv3.equals("1")){
    	faxian.setChecked(true);
    	faxianxd.setText(Edit.faxian3_xd);
    	faxianxd.setVisibility(View.VISIBLE);
    }
    faxian.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
            	Edit.faxianv3="1";
            	faxianxd.setVisibility(View.VISIBLE);
                // The adapter is rebuilt on every tick from Edit.arrfxxd, and the stored id is
                // matched against Edit.arrfxxdid, whose positions must line up with arrfxxd.
                ArrayAdapter<String> adapterfaxian = new ArrayAdapter<String>(Edit_father3.this,android.R.layout.simple_spinner_item,Edit.arrfxxd);  
                adapterfaxian.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerfaxian.setAdapter(adapterfaxian);
                  for(int j=0;j<Edit.arrfxxd.size();j++){
                      if(Edit.faxian3_xdid.equals(Edit.arrfxxdid.get(j))){
                               // 设置默认值 
                      	 spinnerfaxian.setSelection(j,true);
                  }    
                  }
                if(Edit.arrfxxd.size()>1){
                spinnerfaxian.performClick();//有多个选项时弹出选择
                }
            } else {
            	// Unticking only clears the flag and hides the label, so faxian3_xd and
            	// faxian3_xdid keep their last values.
            	Edit.faxianv3="0";
            	faxianxd.setVisibility(View.GONE);
            }
        }
    });  
   //赋值备注

    	mycontent.setText(Edit.mycontentv3);
    	// Attached after setText so that restoring the note does not count as an edit. From then
    	// on, every change copies the whole text into Edit.mycontentv3.
    	mycontent.addTextChangedListener(new TextWatcher(){
            @Override
            public void afterTextChanged(Editable s){
            	Edit.mycontentv3 = mycontent.getText().toString();
            }
            @Override
			public void beforeTextChanged(CharSequence s,int  start, int count,int after){
			}
			//内容发生变化事件
			@Override
			public void onTextChanged(CharSequence s,int start, int before,int count){
			}
    	});
    //赋值车次列车
    if(Edit.checiv!=null){checi.setText(Edit.checiv);}
    //赋值区间1
    if(Edit.qujianv1!=null){qujian1.setText(Edit.qujianv1);}
    //赋值区间2
    if(Edit.qujianv2!=null){qujian2.setText(Edit.qujianv2);}
    //赋值机械师
    if(Edit.jixieshiv!=null){jixieshi.setText(Edit.jixieshiv);}
    //判断车次输入情况
    checi.addTextChangedListener(new TextWatcher(){
        @Override
        public void afterTextChanged(Editable s){
        	// Like the other watchers here, this stores the full current text on each change. A
        	// field the user never touches leaves Edit.checiv as it was, possibly null.
        	Edit.checiv = checi.getText().toString();
        }
        @Override
		public void beforeTextChanged(CharSequence s,int  start, int count,int after){
		}
		//内容发生变化事件
		@Override
		public void onTextChanged(CharSequence s,int start, int before,int count){
		}
	});
    //判断区间1输入情况
    qujian1.addTextChangedListener(new TextWatcher(){
        @Override
        public void afterTextChanged(Editable s){
        	Edit.qujianv1 = qujian1.getText().toString();
        }
        @Override
		public void beforeTextChanged(CharSequence s,int  start, int count,int after){
		}
		//内容发生变化事件
		@Override
		public void onTextChanged(CharSequence s,int start, int before,int count){
		}
	});
    //判断区间2输入情况
    qujian2.addTextChangedListener(new TextWatcher(){
        @Override
        public void afterTextChanged(Editable s){
        	Edit.qujianv2 = qujian2.getText().toString();
        }
        @Override
		public void beforeTextChanged(CharSequence s,int  start, int count,int after){
		}
		//内容发生变化事件
		@Override
		public void onTextChanged(CharSequence s,int start, int before,int count){
		}
	});
    //判断机械师输入情况
    jixieshi.addTextChangedListener(new TextWatcher(){
        @Override
        public void afterTextChanged(Editable s){
        	Edit.jixieshiv = jixieshi.getText().toString();
        }
        @Override
		public void beforeTextChanged(CharSequence s,int  start, int count,int after){
		}
		//内容发生变化事件
		@Override
		public void onTextChanged(CharSequence s,int start, int before,int count){
		}
	});

    
    spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){  
    	//当点击了spinner中的某一个的时候，就会触发该方法了  
    	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {  
    	//position为当前点击的选项的索引，利用该索引到数组中查找选中的值  
    	Edit.fatherv3 = Edit.leibie[position]; 
    	// Kept for spinner11's listener, which indexes Edit.arrxd and Edit.arrxdid by it.
    	iposition=position;
        // 创建ArrayAdapter      
    	ArrayAdapter<String> adapterxd = new ArrayAdapter<String>(Edit_father3.this,android.R.layout.simple_spinner_item,Edit.arrxd.get(position));  
        adapterxd.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
        // Edit.father3_xd and father3_xdid are not changed here. Only spinner11's listener writes
        // them, once it reports a row from this new list.
        spinner11.setAdapter(adapterxd);
            // Opens the dropdown only when there is a real choice, so a single sub-item is not
            // popped up.
            if(Edit.arrxd.get(position).length>1){
            spinner11.performClick();//有多个选项时弹出选择
            }
            //类别索引为1时显示附加输入布局
            if(position==1){
            	tclay1.setVisibility(View.VISIBLE);
            	tclay2.setVisibility(View.VISIBLE);
            }else{
            	tclay1.setVisibility(View.GONE);
            	tclay2.setVisibility(View.GONE);
            }
                  } 
    	public void onNothingSelected(AdapterView<?> parent) {  
          }}); 
    //spinner显示子项
    spinner11.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){  
        //当点击了spinner中的某一个的时候，就会触发该方法了  
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {     
        
        String sInfo = parent.getItemAtPosition(position).toString();
        textxd1.setText(sInfo);
        // The label takes the adapter's text, while the stored name and id come from the parallel
        // arrays at [iposition][position]. For example, category 2 and row 3 store arrxd.get(2)[3]
        // and arrxdid.get(2)[3].
        Edit.father3_xd = Edit.arrxd.get(iposition)[position];
        Edit.father3_xdid = Edit.arrxdid.get(iposition)[position];
        } 
        public void onNothingSelected(AdapterView<?> parent) {  
          }}); 
    
  //发现问题巡点选择
    spinnerfaxian.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){  
        //当点击了spinner中的某一个的时候，就会触发该方法了  
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) { 
        // Name and id come from the same position of Edit.arrfxxd and Edit.arrfxxdid, so both
        // lists must be in matching order.
        faxianxd.setText(Edit.arrfxxd.get(position));
        Edit.faxian3_xd = Edit.arrfxxd.get(position);
        Edit.faxian3_xdid = Edit.arrfxxdid.get(position);
        } 
        public void onNothingSelected(AdapterView<?> parent) {  
          }}); 
    
    
	}
	@Override
	public void onClick(View v){
		// Only a view with id ca_fatherxd is handled, and it opens spinner11's dropdown, the same
		// popup a category change opens. Other ids are ignored.
		switch (v.getId()) {
				// 弹出子项选择
				case R.id.ca_fatherxd:
					spinner11.performClick();
					break;						
		default:
				break;
		}
	}

}
