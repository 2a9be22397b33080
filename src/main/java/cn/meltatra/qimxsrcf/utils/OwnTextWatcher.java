/*
 * Limits an EditText to maxnum characters by undoing any whole insertion that pushes the text past
 * the limit. beforeTextChanged records the cursor position and how many characters are arriving,
 * and afterTextChanged deletes exactly that range when the new length exceeds maxnum.
 */
package cn.meltatra.qimxsrcf.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class OwnTextWatcher implements TextWatcher {
	//记录光标位置与新增字数
    private int start;
    private int insertedCount;
    private boolean over=false;
    //设置限制字数
    private int maxnum;
    private Context context;
    private EditText edit;
    public OwnTextWatcher(int maxnum,Context context,EditText edit) {
		super();
		this.maxnum = maxnum;
		this.context=context;
		this.edit=edit;
	}
	/**
	 * 编辑框的内容改变后执行
	 */
	@Override
	public void afterTextChanged(Editable s) {
		System.out.println(s.length());
		boolean nOverMaxLength=s.length()>maxnum?true:false;
		if (nOverMaxLength) {
            // Example: maxnum 5, text "abcd", cursor at 4, paste "xyz". That gives start 4 and
            // insertedCount 3, and the length is 7 > 5, so indices 4 to 7 are removed and "abcd"
            // remains; the whole paste goes, not just the overflow.
            s.delete(start, start+insertedCount);
           
            System.out.println("pre:"+start);
            System.out.println("end:"+insertedCount);
         
        } 
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		        this.start=edit.getSelectionStart();
		        this.insertedCount=after;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	public int getMaxnum() {
		return maxnum;
	}
	public void setMaxnum(int maxnum) {
		this.maxnum = maxnum;
	}
}
