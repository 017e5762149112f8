/*
 * A row view with a class-name field and add and remove buttons. Each row gets a number from the
 * static counter total_id. A button press sends a Message to the given Handler, with arg1 set to
 * ADD_VIEW_CODE or REMOVE_VIEW_CODE and arg2 set to the row's number. The handler's owner does the
 * actual adding or removing.
 */
package com.Valnovio.pictureshare;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

@SuppressLint("ViewConstructor")
public class AutoClass extends LinearLayout {
	private  Button add_bt = null;
	private  Button sub_bt = null;
	private  EditText class_et = null;
	private int id = 0;
	/**
	 * Shared by every row and never decreased here, so numbers stay unique: the rows get 1, 2 and
	 * 3, and after row 2 is removed the next row gets 4.
	 */
	public static int total_id = 0;
	public static final int ADD_VIEW_CODE = 0;
	public static final int REMOVE_VIEW_CODE = 1;
	
	public AutoClass(Context context,final Handler handle) {
		super(context);
		LayoutInflater factory = LayoutInflater.from(context);  
		//加载自定义的布局  
		factory.inflate(R.layout.auto_class, this,true);
		
		class_et = (EditText) findViewById(R.id.class_id);
		add_bt = (Button)findViewById(R.id.add_id);
		sub_bt = (Button)findViewById(R.id.sub_id);
		// Counts up before assigning, so the first row is number 1.
		total_id ++;
		id = total_id ;
		Mylog.Log_v("add AutoClass id ="+id +",total_id = " + AutoClass.total_id);
		add_bt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message m = new Message();
				m.arg1 = ADD_VIEW_CODE;
				m.arg2 = id;
				handle.sendMessage(m);	
			};
		});
		sub_bt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message m = new Message();
				m.arg1 = REMOVE_VIEW_CODE;
				m.arg2 = id;
				handle.sendMessage(m);
				Mylog.Log_v("remove AutoClass id ="+id +",total_id = "+AutoClass.total_id);
			};
		});
		
	}
	
	/**
	 * setId and getId work on this row number instead of the View's own id.
	 */
	@Override
	public void setId(int _id){
		this.id = _id;
	}
	
	@Override
	public int getId(){
		return id;
	}
	
	/**
	 * Returns whatever class name the user typed, possibly empty.
	 */
	public String getString(){
		return class_et.getText().toString();
	}
}
