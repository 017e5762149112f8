/*
 * Lets the user build up to three space-separated tags of at most five characters, by tapping
 * preset buttons or typing, and returns them as one string. tag_list mirrors the accepted tags:
 * the TextWatcher rebuilds it from the text on every change via stringOK, and when the text breaks
 * a rule checkTag rewrites the field with only the valid tags. Preset buttons go through
 * addToEdit, whose setText triggers the same watcher. Save returns the field's text under "tags"
 * with RESULT_OK.
 */
package com.Valnovio.pictureshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class TagSelectActivity extends Activity implements View.OnClickListener
{
	List<String> tag_list = new ArrayList<String>();
	Context context = this;
	
	Button button_1 = null;
	Button button_2 = null;
	Button button_3 = null;
	Button button_4 = null;
	Button button_5 = null;
	Button button_6 = null;
	Button button_7 = null;
	Button button_8 = null;
	Button button_9 = null;
	Button button_10 = null;
	Button button_11 = null;
	Button button_12 = null;
	Button button_13 = null;
	EditText tag_et = null;
	Button save_button = null;
	ImageButton back_button = null;
	
	TextWatcher tw = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.activity_tag_select);

		tag_et = (EditText) findViewById(R.id.tag);
		save_button = (Button) findViewById(R.id.save_button);
		button_1 = (Button) findViewById(R.id.tag_1);
		button_2 = (Button) findViewById(R.id.tag_2);
		button_3 = (Button) findViewById(R.id.tag_3);
		button_4 = (Button) findViewById(R.id.tag_4);
		button_5 = (Button) findViewById(R.id.tag_5);
		button_6 = (Button) findViewById(R.id.tag_6);
		button_7 = (Button) findViewById(R.id.tag_7);
		button_8 = (Button) findViewById(R.id.tag_8);
		button_9 = (Button) findViewById(R.id.tag_9);
		button_10 = (Button) findViewById(R.id.tag_10);
		button_11 = (Button) findViewById(R.id.tag_11);
		button_12 = (Button) findViewById(R.id.tag_12);
		button_13 = (Button) findViewById(R.id.tag_13);
		
		button_1.setOnClickListener(this);
		button_2.setOnClickListener(this);
		button_3.setOnClickListener(this);
		button_4.setOnClickListener(this);
		button_5.setOnClickListener(this);
		button_6.setOnClickListener(this);
		button_7.setOnClickListener(this);
		button_8.setOnClickListener(this);
		button_9.setOnClickListener(this);
		button_10.setOnClickListener(this);
		button_11.setOnClickListener(this);
		button_12.setOnClickListener(this);
		button_13.setOnClickListener(this);
		
		back_button = (ImageButton) findViewById(R.id.tag_back_button);
		back_button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});
		
		save_button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Intent intent = new Intent();
				String tags = tag_et.getText().toString();
				intent.putExtra("tags", tags);
				TagSelectActivity.this.setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		tw = new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				Mylog.Log_v("" +111+s.toString() );
				// Rewriting the field in checkTag fires this watcher again; the rewritten text
				// passes stringOK, so the second pass only moves the cursor to the end. Example:
				// "abc defghi" fails because "defghi" has six characters, checkTag sets "abc", and
				// the nested call accepts it.
				if(!stringOK(s.toString()))
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(tag_et.getWindowToken(), 0); 
					checkTag(s.toString());
				}
				else
				{
					tag_et.setSelection(s.toString().length());
				}
			}
		};
		tag_et.addTextChangedListener(tw);
	}

	private void onButtonSelect(View v)
	{
		String tagString = ((Button) v).getText().toString();
		addToEdit(tagString);
	}

	private void addToEdit(String tagString)
	{
		// Blank labels are ignored; the five-character limit is checked on the label as given,
		// before spaces are removed.
		if (tagString != null && tagString.trim().equals(""))
			return;
		else if (tagString != null && tagString.length() > 5)
		{
			Toast.makeText(context, context.getString(R.string.tag_character_limited), Toast.LENGTH_LONG).show();
		}
		else if (tag_list == null || tag_list.size() < 3)
		{
			tagString = tagString.replaceAll(" ", "");
			// A tag already in the list is not added twice, but the field is still rewritten from
			// the list.
			if(!tag_list.contains(tagString))
			add_to_list(tagString);
			String okString = translateListToString();
			tag_et.setText(okString);
			tag_et.setSelection(okString.length());
		}
		else
		{
			Toast.makeText(context, context.getString(R.string.tag_limited), Toast.LENGTH_SHORT).show();
			return;
		}
	}

	/**
	 * Joins tag_list with single spaces and no trailing space, e.g. [a, b] becomes "a b"; an empty
	 * list gives an empty string.
	 */
	private String translateListToString()
	{
		String ret = "";
		for (int i = 0; i < tag_list.size(); i++)
		{
			ret += tag_list.get(i);
			if (i != tag_list.size() - 1)
			{
				ret += " ";
			}
		}
		return ret;
	}

	/**
	 * Returns true when the text splits into at most three pieces of at most five characters,
	 * rebuilding tag_list from them as a side effect. Empty pieces from double spaces count toward
	 * the three but are not added to the list. On the first long piece it returns false with only
	 * the earlier pieces stored.
	 */
	private boolean stringOK(String tag)
	{
		boolean ok = false;
		String[] array = tag.split(" ");
		tag_list.clear();
		if (array == null || array.length <= 3)
		{
			for (int i = 0; i < array.length; i++)
			{
				String item = array[i];
				if (item.length() > 5)
				{
					return ok;
				}
				else
				{
					add_to_list(item);
				}
			}
			return true;
		}
		return false;
	}

	private void checkTag(String tag)
	{
		// With more than three pieces the first three are kept and the rest dropped; empty pieces
		// among them are skipped, so fewer than three tags may remain. Otherwise every piece over
		// five characters is dropped with a toast.
		String[] array = tag.split(" ");
		tag_list.clear();
		if (array != null && array.length > 3)
		{
			for (int i = 0; i < 3; i++)
			{
				add_to_list(array[i]);
			}
		
			Toast.makeText(context, context.getString(R.string.tag_limited), Toast.LENGTH_LONG).show();
		}
		else if (array != null)
		{
			for (int i = 0; i < array.length; i++)
			{
				String item = array[i];
				if (item.length() > 5)
				{
					Toast.makeText(context, context.getString(R.string.tag_character_limited), Toast.LENGTH_LONG).show();
				}
				else
				{
					add_to_list(item);
				}
			}
		}
		String okString = translateListToString();
		tag_et.setText(okString);
		tag_et.setSelection(okString.length());
	}
	
	/**
	 * Strips spaces and skips empty strings so tag_list never holds blank entries.
	 */
	void add_to_list(String tag)
	{
		tag = tag.replaceAll(" ", "");
		if(!tag.equals(""))
		tag_list.add(tag);
	}

	@Override
	public void onClick(View arg0)
	{
		onButtonSelect(arg0);
	}
}
