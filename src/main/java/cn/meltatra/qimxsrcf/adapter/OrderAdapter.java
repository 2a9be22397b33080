/*
 * Shows a list of Order objects in a ListView, one order_item row per entry. The adapter keeps the
 * caller's list by reference. refreshData appends to it, AddIndex prepends to it, and AddNew swaps
 * in another list; each then calls notifyDataSetChanged so the ListView asks getCount and getView
 * again. getView reuses recycled rows through a ListItemView holder stored as the row's tag. It
 * fills in the mark background from the type id, the title and its color from the read flag, a
 * joined property line, and an optional abstract.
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

public class OrderAdapter extends BaseAdapter
{
    /**
     * This is the same list object the constructor or AddNew received, so items that refreshData
     * and AddIndex add also appear in the caller's list.
     */
    private List<Order> mList;
    private Context mcontext; 
    private LayoutInflater inflater;     
     
    public OrderAdapter(Context context, List<Order> list)    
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
     * Only the reference is swapped, so later refreshData and AddIndex calls add into newList
     * itself.
     */
    public void AddNew(List<Order> newList) {   	    
        mList= newList;    
        notifyDataSetChanged();    
  }
    public void AddIndex(List<Order> newItems){
    	// Inserting at index 0 puts the new items ahead of the current rows and keeps their own
    	// order, e.g. [C] plus [A, B] gives [A, B, C].
    	mList.addAll(0,newItems);    
        notifyDataSetChanged();  
    }
	

	    @Override        
    public int getCount() {          
         // A null list and an empty list both count as zero rows.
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
          
        // With no recycled row, a row is inflated and its four TextViews are looked up once and
        // stored as the tag; a recycled row gets them back from the tag without searching again.
        if (convertView == null) {    
            listItemView = new ListItemView();  
              
                convertView = inflater.inflate(R.layout.order_item, null);  
	             listItemView.order_mark = (TextView) convertView.findViewById(R.id.order_item_mark);    
	             listItemView.order_title = (TextView) convertView.findViewById(R.id.order_item_title);  
	             listItemView.order_propert = (TextView) convertView.findViewById(R.id.order_item_propert);  
	             listItemView.order_content = (TextView) convertView.findViewById(R.id.order_item_content);  

            convertView.setTag(listItemView);    
        } else {    
              
            listItemView = (ListItemView)convertView.getTag();    
        }    
           // Type ids 3 and 6 both use the hong drawable; a type id outside 3 to 7 leaves the
           // mark's background as the row already had it.
           if(mList.get(position).getTypeId()==3){
        	   listItemView.order_mark.setBackgroundDrawable(this.mcontext.getResources().getDrawable(R.drawable.hong));
           }else if(mList.get(position).getTypeId()==4){
        	   listItemView.order_mark.setBackgroundDrawable(this.mcontext.getResources().getDrawable(R.drawable.lan));	   
           }else if(mList.get(position).getTypeId()==5){ 
        	   listItemView.order_mark.setBackgroundDrawable(this.mcontext.getResources().getDrawable(R.drawable.huang));
           }else if(mList.get(position).getTypeId()==6){
        	   listItemView.order_mark.setBackgroundDrawable(this.mcontext.getResources().getDrawable(R.drawable.hong));
           }else if(mList.get(position).getTypeId()==7){
        	   listItemView.order_mark.setBackgroundDrawable(this.mcontext.getResources().getDrawable(R.drawable.hui));
      
           }
	       
	     // A blank or null title clears the text, so a recycled view keeps no previous title.
	     if(mList.get(position).getTitle()!=null&&!mList.get(position).getTitle().trim().equals("")){
	         // A read flag of exactly 1 colors the title with edcode; any other value uses the
	         // readflag color.
	         if(mList.get(position).getReadflag()==1){ 
	        	 listItemView.order_title.setTextColor(this.mcontext.getResources().getColor(R.color.edcode));
	         }else{
	        	 listItemView.order_title.setTextColor(this.mcontext.getResources().getColor(R.color.readflag));
	          }
	             listItemView.order_title.setText(mList.get(position).getTitle());
	         } else {
	             listItemView.order_title.setText("");
	         }
	       
	        // Joins the property entries that are neither null nor the text "null", each followed
	        // by four spaces: {"A", null, "null", "B"} gives "A    B    ".
	        String propert="";
	        for(int i=0;i<mList.get(position).getPropert().length;i++){
	           String pr=mList.get(position).getPropert()[i];
		        if(pr!=null&&!pr.equals("null")){
		        	propert=propert+pr+"    ";
		        } 
               }
	        listItemView.order_propert.setText(propert);

	        // A null abstract or one that trims to "null" hides the content view; a blank abstract
	        // passes this check but fails the inner one, so it changes neither the view's
	        // visibility nor its text.
	        if(mList.get(position).getAbstracTxt()!=null&&!mList.get(position).getAbstracTxt().trim().equals("null")){
	         if(mList.get(position).getAbstracTxt()!=null&&!mList.get(position).getAbstracTxt().trim().equals("")){
	        	 listItemView.order_content.setVisibility(View.VISIBLE);
	        	 listItemView.order_content.setText(mList.get(position).getAbstracTxt());
	         }            
	      }else{
	    	  listItemView.order_content.setVisibility(View.GONE);
	      }
	      return convertView;    
    }    
         
    /**
     * Caches one row's TextViews so recycled rows need no findViewById calls.
     */
    class ListItemView
    {
        TextView order_mark; 
        TextView order_title;
        TextView order_propert;
        TextView order_content;
    }    
}
