/*
 * Feeds a list widget with ranking rows, one per RankItem, showing its id as the rank, its name
 * and its total in three text fields. getView inflates rank_adapter only when no recycled view is
 * passed in, and keeps the three TextViews in a ViewHolder stored as the view's tag, so reused
 * rows skip the findViewById lookups. setList swaps the backing list without notifying, so the
 * widget redraws only after notifyDataSetChanged.
 */
package com.Valnovio.pictureshare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Valnovio.pictureshare.Mylog;
import com.Valnovio.pictureshare.R;
import com.Valnovio.pictureshare.RankItem;

import java.util.List;

public class RankAdapter extends BaseAdapter {  
	    LayoutInflater mInflater = null; 
	    List<RankItem> gardenList = null;
	    Context ctx = null;
	    
	    public RankAdapter(Context context, List<RankItem> gardenList) 
	    { 
	        this.ctx = context;
	        mInflater = LayoutInflater.from(context); 
	        this.gardenList = gardenList;
	    } 
	    public void setList(List<RankItem> list){
	    	gardenList = list;
	    }
	    
	    @Override 
	    public int getCount() 
	    { 
	        // A null list counts as empty, so the widget asks for no rows until a list is set.
	        return gardenList != null ? gardenList.size() : 0; 
	    } 
	    
	    @Override 
	    public Object getItem(int position) 
	    { 
	        // A null or empty list yields null; otherwise the position goes straight to List.get.
	        return gardenList != null && gardenList.size() != 0 ? gardenList.get(position) : null;
	    } 
	    
	    @Override 
	    public long getItemId(int position) 
	    { 
	        return position; 
	    } 
	    
	    
	    @Override  
	    public View getView(int position, View convertView, ViewGroup parent) 
	    { 
	    	if(mInflater == null){
	    		Mylog.Log_e("get view mInflater = null");
	    	}
	        ViewHolder holder = null; 
	        if (convertView == null) 
	        { 
	            convertView = mInflater.inflate(R.layout.rank_adapter, null); 
	            holder = new ViewHolder();
	            holder.rank = (TextView) convertView.findViewById(R.id.rank);
	            holder.name = (TextView) convertView.findViewById(R.id.name);
	            holder.count = (TextView) convertView.findViewById(R.id.count);
	            convertView.setTag(holder); 
	            
	        } 
	        else {  
	            holder = (ViewHolder) convertView.getTag(); 

	        } 
	        final RankItem item = (RankItem) getItem(position);
	        // Concatenating with an empty string turns each field into text, and a null field
	        // shows as the word "null".
	        holder.rank.setText(item.id+"");
	        holder.name.setText(item.name+"");
	        holder.count.setText(item.total+"");
	       
	        
	        return convertView; 
	    }
	    


	    /**
	     * Holds the row's three TextViews so they are looked up once per inflated view.
	     */
	    public static class ViewHolder { 
	        public TextView rank = null;
	        public TextView name = null; 
	        public TextView count = null; 
	    } 
	    

}
