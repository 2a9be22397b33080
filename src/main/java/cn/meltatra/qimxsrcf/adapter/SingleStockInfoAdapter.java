/*
 * Shows a list of Order objects in a ListView using the single_stockinfo_item row layout. The list
 * is held by reference. refreshData appends to it, AddIndex prepends to it, and AddNew replaces
 * it; each then calls notifyDataSetChanged so getCount and getView are queried again. getView
 * reuses recycled rows through a ListItemView holder kept in the row's tag. It sets a mark
 * background from the type id, the title, a joined property line, and an optional abstract.
 */
package cn.meltatra.qimxsrcf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.meltatra.qimxsrcf.domain.Order;

import java.util.List;

import veldalor.f.cn.R;

public class SingleStockInfoAdapter extends BaseAdapter
{
    /**
     * Shared with whoever passed it in, so items added by refreshData and AddIndex also show up in
     * that caller's list.
     */
    private List<Order> mList;
    private Context mcontext; 
    private LayoutInflater inflater;     
     
    public SingleStockInfoAdapter(Context context, List<Order> list)    
    {    
        this.mcontext = context;    
        this.mList = list;    
        this.inflater = LayoutInflater.from(context);    
    }    
    
    /**  
     * 当ListView数据发生变化时,调用此方法来更新ListView  
     */    
    public void refreshData(List<Order> news) {    
    	mList.addAll(news);    
        notifyDataSetChanged();    
    }
    /**
     * Only the reference changes; later refreshData and AddIndex calls add directly into newList.
     */
    public void AddNew(List<Order> newList) {   	    
        mList= newList;    
        notifyDataSetChanged();    
  }
    public void AddIndex(List<Order> newItems){
    	// Index 0 places the new items before the existing rows in their given order: [C] plus [A,
    	// B] becomes [A, B, C].
    	mList.addAll(0,newItems);    
        notifyDataSetChanged();  
    }
	

	    @Override        
    public int getCount() {          
         // Both a null list and an empty list report zero rows.
         return (mList!=null&&mList.size()>0)?mList.size():0;    
    }   
     @Override          
    public Object getItem(int position) {          
         return null;    
     }     
    @Override          
    public long getItemId(int position) {          
         return 0;    
     }   
    @SuppressWarnings("null")
	public View getView(final int position, View convertView, ViewGroup parent){          
        ListItemView  listItemView = null;    
          
        // A fresh row is inflated only when no recycled view is offered; its four TextViews are
        // found once and kept in the tag for later reuse.
        if (convertView == null) {    
            listItemView = new ListItemView();  
              
                convertView = inflater.inflate(R.layout.single_stockinfo_item, null);  
	             listItemView.stockinfo_mark = (TextView) convertView.findViewById(R.id.single_stockinfo_item_mark);    
	             listItemView.stockinfo_title = (TextView) convertView.findViewById(R.id.single_stockinfo_item_title);  
	             listItemView.stockinfo_propert = (TextView) convertView.findViewById(R.id.single_stockinfo_item_propert);  
	             listItemView.stockinfo_content = (TextView) convertView.findViewById(R.id.single_stockinfo_item_content);  

            convertView.setTag(listItemView);    
        } else {    
              
            listItemView = (ListItemView)convertView.getTag();    
        }    
           // Type ids 3 and 6 share the hong drawable; ids outside 3 to 7 keep whatever background
           // the mark already has.
           if(mList.get(position).getTypeId()==3){
        	   listItemView.stockinfo_mark.setBackgroundDrawable(this.mcontext.getResources().getDrawable(R.drawable.hong));
           }else if(mList.get(position).getTypeId()==4){
        	   listItemView.stockinfo_mark.setBackgroundDrawable(this.mcontext.getResources().getDrawable(R.drawable.lan));	   
           }else if(mList.get(position).getTypeId()==5){ 
        	   listItemView.stockinfo_mark.setBackgroundDrawable(this.mcontext.getResources().getDrawable(R.drawable.huang));
           }else if(mList.get(position).getTypeId()==6){
        	   listItemView.stockinfo_mark.setBackgroundDrawable(this.mcontext.getResources().getDrawable(R.drawable.hong));
           }else if(mList.get(position).getTypeId()==7){
        	   listItemView.stockinfo_mark.setBackgroundDrawable(this.mcontext.getResources().getDrawable(R.drawable.hui));
      
           }
	       
	         // A null or blank title leaves the title view's text unchanged.
	         if(mList.get(position).getTitle()!=null&&!mList.get(position).getTitle().trim().equals("")){
	             listItemView.stockinfo_title.setText(mList.get(position).getTitle());
	         } 
	       
	        // Keeps entries that are neither null nor the text "null" and puts four spaces after
	        // each: {"X", "null", "Y"} gives "X    Y    ".
	        String propert="";
	        for(int i=0;i<mList.get(position).getPropert().length;i++){
	           String pr=mList.get(position).getPropert()[i];
		        if(pr!=null&&!pr.equals("null")){
		        	propert=propert+pr+"    ";
		        } 
               }
	        listItemView.stockinfo_propert.setText(propert);

	        // A null abstract or the trimmed text "null" hides the content view; a blank abstract
	        // passes here but not the inner check, so visibility and text stay as they were.
	        if(mList.get(position).getAbstracTxt()!=null&&!mList.get(position).getAbstracTxt().trim().equals("null")){
	         if(mList.get(position).getAbstracTxt()!=null&&!mList.get(position).getAbstracTxt().trim().equals("")){
	        	 listItemView.stockinfo_content.setVisibility(View.VISIBLE);
	        	 listItemView.stockinfo_content.setText(mList.get(position).getAbstracTxt());
	         }            
	      }else{
	    	  listItemView.stockinfo_content.setVisibility(View.GONE);
	      }
	      return convertView;    
    }    
         
    /**
     * Holds one row's four TextViews so a recycled row skips the view lookups.
     */
    class ListItemView
    {
        TextView stockinfo_mark; 
        TextView stockinfo_title;
        TextView stockinfo_propert;
        TextView stockinfo_content;
    }    
}
