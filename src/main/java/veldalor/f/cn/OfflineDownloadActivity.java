/*
 * Shows a list of cached orders, lets the user tick rows, then fetches each ticked item's order
 * list and queues one detail download per order through the application's shared download manager.
 * Worker threads read the card and call the server, and they report back to a handler on the main
 * thread with integer codes. The handler updates row state, starts the next waiting row and
 * redraws the list. The rows, the waiting queue, the fetch gate, the current row, the stop flag
 * and the button's own label are all shared state that the click handlers and the handler read.
 * The ticked itemIds are saved when the screen is left.
 */
package veldalor.f.cn;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.meltatra.qimxsrcf.domain.Cache;
import cn.meltatra.qimxsrcf.domain.OfflineOrder;
import cn.meltatra.qimxsrcf.domain.Order;
import cn.meltatra.qimxsrcf.download.utils.Constants;
import cn.meltatra.qimxsrcf.download.utils.DownloadAble;
import cn.meltatra.qimxsrcf.download.utils.DownloadJob;
import cn.meltatra.qimxsrcf.download.utils.DownloadManager;
import cn.meltatra.qimxsrcf.download.utils.DownloadObserver;
import cn.meltatra.qimxsrcf.utils.FileUtil;
import cn.meltatra.qimxsrcf.utils.JsonUtil;
import cn.meltatra.qimxsrcf.utils.NetService;
import cn.meltatra.qimxsrcf.utils.NetUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class OfflineDownloadActivity extends Activity {

	private FileUtil fileUtil;
	private ListView offlineListView;
	/**
	 * offlineList is the list that the adapter draws; pauseList holds waiting rows, each one an
	 * Order whose map has a single position-to-itemId entry.
	 */
	private List<Order> offlineList,pauseList;
	private OfflineDownLoadAdapter offlineDownLoadAdapter;
	private ImageView offline_back;
	private ProgressBar offline_ftprogressbar;
	ProgressBar pb;
	private Button all_stop;
	/**
	 * mThreadNum is tested against 1 to decide whether a row's fetch starts now or waits, and
	 * downPosition is the row that codes 4, 5 and 6 update.
	 */
	private int singlekey,singlevalue,mThreadNum=0,downPosition=0;
	private SharedPreferences sp;
	private Constants constants;
	private ObjectMapper objectMapper;
	private TextView offlinedown_toptitle;
	/**
	 * stopFlag is 1 after "全部停止" and 0 after a start or restart; while it is 1, fetched lists are
	 * not handed to the manager and the observer skips its completion step.
	 */
	private int stopFlag=0;
	/**
	 * Created during activity construction, so the handler uses the main looper, and every status
	 * change coming from a worker thread is applied here on the UI thread.
	 */
	private Handler handler=new Handler(){
        public void handleMessage(android.os.Message msg) {
        	super.handleMessage(msg);
            // These two lines run for every code, so the first message after initThread hides the
            // loading bar and turns the button back on.
            offline_ftprogressbar.setVisibility(View.INVISIBLE);
            all_stop.setClickable(true);
            switch (msg.what) {
            case 0:
                Toast.makeText(OfflineDownloadActivity.this, "请检查您的存储卡是否安装正确", Toast.LENGTH_SHORT).show();
                break;
            case 1:
               break;
            case 2:
            	// Code 2 carries the list from initThread; the same list object goes to the
            	// adapter, so later edits to offlineList show up after notifyDataSetChanged.
            	offlineList = (List<Order>) msg.obj;
            	offlineDownLoadAdapter=new OfflineDownLoadAdapter(OfflineDownloadActivity.this, offlineList);
            	offlineListView.setAdapter(offlineDownLoadAdapter);
            	// A tap's effect depends on the button label and the title together, which stand
            	// for the cancelled, finished and running states.
            	offlineListView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
						// The old tick state is read before the toggle below, so wasChecked false
						// means the row is being ticked now.
						boolean wasChecked=offlineDownLoadAdapter.selectedMap.get(position);
						Holder hold=(Holder) view.getTag();
						hold.offline_item_button.toggle();
						offlineDownLoadAdapter.selectedMap.put(position, hold.offline_item_button.isChecked());
						// Every tap clears the row's progress bar before the state branches run.
						offlineList.get(position).setProgress(0);
						offlineDownLoadAdapter.notifyDataSetChanged();
						// In the cancelled state, ticking a row shows its status again and sets it
						// to "已取消" unless it is done ("√"), and unticking hides the status text.
						if(all_stop.getText().toString().equals("重新下载") && offlinedown_toptitle.getText().toString().equals("离线下载-已取消")){
							if(wasChecked!=true){
								if(offlineList.get(position).getFinishitem()!=null && offlineList.get(position).getFinishitem().equals("√")){
									offlineList.get(position).setOver(0);
								}else{
									offlineList.get(position).setOver(0);
									offlineList.get(position).setFinishitem("已取消");
								}
							}
							else{
								offlineList.get(position).setOver(1);
							}
						}
						else if(all_stop.getText().toString().equals("重新下载") && offlinedown_toptitle.getText().toString().equals("离线下载-已完成")){
							// In the finished state, ticking a row shows it with its "√" kept or
							// with an empty status, and unticking hides the status.
							if(wasChecked!=true){
								if(offlineList.get(position).getFinishitem()!=null && offlineList.get(position).getFinishitem().equals("√")){
									offlineList.get(position).setOver(0);
								}else{
									offlineList.get(position).setOver(0);
									offlineList.get(position).setFinishitem("");
								}
							}
							else{
								offlineList.get(position).setOver(1);
							}
						}
						else if(all_stop.getText().toString().equals("全部停止") && offlinedown_toptitle.getText().toString().equals("离线下载-正在进行")){
							// In the running state, ticking a row that is not done starts it at
							// once or puts it in the waiting queue; unticking it hides it, drops
							// it from the queue, or stops the current download.
							if(wasChecked!=true){
								if(offlineList.get(position).getFinishitem()!=null && offlineList.get(position).getFinishitem().equals("√") && offlineList.get(position).getProgress()==0){
									offlineList.get(position).setOver(0);
								}
								else{
									// Below 1 means no row's fetch is running, so this row becomes
									// downPosition and its fetch starts.
									if(mThreadNum<1){
										downPosition=position;
										offlineList.get(downPosition).setProgress(1);
										offlineDownLoadAdapter.notifyDataSetChanged();
						            	initOrderThread(offlineList.get(downPosition).getItemId(),offlineList.get(downPosition).getModeId(),offlineList.get(downPosition).getTypeId());
						            	mThreadNum++;
									}else{
										// Otherwise the row is queued as "等待中", and
										// checkForPauseList later takes it from the end of
										// pauseList.
										Map<Integer,Integer> pausemap=new HashMap<Integer, Integer>();
										pausemap.put(position, offlineList.get(position).getItemId());
										Order pauseOrder=new Order();
										pauseOrder.setMap(pausemap);
										pauseList.add(pauseOrder);
										offlineList.get(position).setOver(0);
										offlineList.get(position).setFinishitem("等待中");
										offlineList.get(position).setProgress(0);
										offlineDownLoadAdapter.notifyDataSetChanged();
									}
								}
							}
							else{
								if(offlineList.get(position).getFinishitem()!=null && offlineList.get(position).getFinishitem().equals("√") && offlineList.get(position).getProgress()==0){
									offlineList.get(position).setOver(1);
								}
								else{
									// A waiting row that is unticked loses its status and is taken
									// out of pauseList.
									if(offlineList.get(position).getFinishitem()!=null && offlineList.get(position).getFinishitem().equals("等待中") && offlineList.get(position).getProgress()==0){
										offlineList.get(position).setOver(1);
										offlineList.get(position).setFinishitem("");
										for(int a=0;a<pauseList.size();a++){
											Order order=pauseList.get(a);
											Set<Entry<Integer, Integer>> sets=order.getMap().entrySet();
											if (sets != null) {
									            Iterator<Entry<Integer, Integer>> it = sets.iterator();
									            while (it.hasNext()) {
									                 Map.Entry<Integer, Integer> entry = it.next();
									                 int keyone = entry.getKey();
									                 if(keyone==position){
									                	 // Returning right after remove means the loop never
									                	 // goes on over the list it just changed; at most one
									                	 // matching entry is removed.
									                	 pauseList.remove(a);
									                	 return;
									                 }
									            }
									        }
										}
									}else if(position==downPosition){
										// Unticking the row that is downloading now clears the
										// manager's finished, all and prepared lists and removes
										// each queued job that is not already cancelled.
										ArrayList<DownloadJob> completedDownloads=downloadManager.getCompletedDownloads();
									    completedDownloads.clear();
									    ArrayList<DownloadJob> alldowndload=downloadManager.getAllDownloads();
									    alldowndload.clear();
									    ArrayList<Map<Integer, DownloadAble>> prepareList = downloadManager.getPrepareList();
									    prepareList.clear();
										ArrayList<DownloadJob> queuedDownloads = downloadManager.getQueuedDownloads();
										ArrayList<DownloadJob> cancelList=new ArrayList<DownloadJob>();
										for (DownloadJob job : queuedDownloads) {
										   if(job.isCancelled()){
										       Log.i("YUNCUNCHU", "job.isCancelled()");
										    }else{
										       Log.i("YUNCUNCHU", "job.isCancelled()==");
										       cancelList.add(job);
										    }
										 }
										// Jobs are removed in a second loop, once the scan of the
										// queue has finished.
										for(int i=0;i<cancelList.size();i++){
										    downloadManager.getProvider().removeDownload(cancelList.get(i));
										}
										// The gate is reset so the next waiting row, if there is
										// one, starts at once.
										mThreadNum=0;
										checkForPauseList();
									}
								}
							}
						}
					}	
				});
            	break;
              case 3:
            	// Code 3 carries a row position, posted once for each ticked row by the button;
            	// the first message to arrive while the gate is open starts a fetch, and each
            	// later one is queued.
            	int pos = (Integer) msg.obj;
            	if(mThreadNum<1){
            		downPosition=pos;
            		initOrderThread(offlineList.get(downPosition).getItemId(),offlineList.get(downPosition).getModeId(),offlineList.get(downPosition).getTypeId());
	            	mThreadNum++;
            	}
            	else{
            		// Same queueing as a tick during a run, except that the status stays visible
            		// because over is not changed here.
            		Map<Integer,Integer> pausemap=new HashMap<Integer, Integer>();
					pausemap.put(pos, offlineList.get(pos).getItemId());
					Order pauseOrder=new Order();
					pauseOrder.setMap(pausemap);
					pauseList.add(pauseOrder);
					offlineList.get(pos).setFinishitem("等待中");
					offlineList.get(pos).setProgress(0);
					offlineDownLoadAdapter.notifyDataSetChanged();
            	}
            	break;
            case 4:
            	// Failure frees the gate and still moves on to the next waiting row, so one failed
            	// item does not stall the batch.
            	mThreadNum=0;
            	offlineList.get(downPosition).setFinishitem("已失败");
            	offlineList.get(downPosition).setProgress(0);
            	offlineDownLoadAdapter.notifyDataSetChanged();
            	checkForPauseList();
            	offlineDownLoadAdapter.notifyDataSetChanged();
            	break;
            case 5:
            	// Code 5 comes when the first page for an item is empty, so the row is marked done
            	// with no download and the next waiting row starts.
            	offlineList.get(downPosition).setFinishitem("√");
            	offlineList.get(downPosition).setProgress(0);
            	offlineDownLoadAdapter.notifyDataSetChanged();
            	checkForPauseList();
            	offlineDownLoadAdapter.notifyDataSetChanged();
            	// With nothing left waiting, the title and button switch to the finished state.
            	if(pauseList.size()==0){
            		offlinedown_toptitle.setText("离线下载-已完成");
                	all_stop.setText("重新下载");
            	}
            	break;
            case 6:
            	// Code 6 comes from the observer when the manager is idle; the current row is
            	// marked done and the next waiting row starts, and the observer itself sets the
            	// finished labels.
            	offlineList.get(downPosition).setFinishitem("√");
            	offlineList.get(downPosition).setProgress(0);
            	offlineDownLoadAdapter.notifyDataSetChanged();
            	checkForPauseList();
            	offlineDownLoadAdapter.notifyDataSetChanged();
            	break;
            }
       }
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below.
		setContentView(R.layout.offline_download);
		constants = new Constants(OfflineDownloadActivity.this);
		sp = this.getSharedPreferences("UserData", MODE_PRIVATE);
		fileUtil = new FileUtil(OfflineDownloadActivity.this);
		objectMapper = new ObjectMapper();
		// pauseList is made here and not in code 2, so it exists before any list is shown.
		pauseList=new ArrayList<Order>();
		
		offlineListView=(ListView) findViewById(R.id.homepage_offlineListview);
		offline_back=(ImageView) findViewById(R.id.offline_back);
		offlinedown_toptitle=(TextView) findViewById(R.id.offlinedown_toptitle);
		all_stop=(Button) findViewById(R.id.all_stop);
		offline_ftprogressbar=(ProgressBar) findViewById(R.id.homepage_offline_ftprogressbar);
		// The download manager lives in the application, so its job lists can outlast this screen,
		// and the button handlers clear them before each new run.
		MyApplication app=((MyApplication)getApplication());
		downloadManager=app.getDownloadManager();
		// Completion is detected when the manager has nothing prepared or queued and downloads
		// were not stopped. The finished job lists are then cleared so the next check starts
		// empty. The app-wide manager lets go of it at onDestroy.
		downloadManager.registerDownloadObserver(observer=new DownloadObserver() {
			@Override
			public void onDownloadChanged(DownloadManager downloadManager) {
				// These lists belong to the manager; clearing them here changes what the manager
				// holds, not copies.
				ArrayList<DownloadJob> alldowndload=downloadManager.getAllDownloads();
				ArrayList<Map<Integer, DownloadAble>> prepareList = downloadManager.getPrepareList();
				ArrayList<DownloadJob> queuedDownloads = downloadManager.getQueuedDownloads();
				ArrayList<DownloadJob> completedDownloads=downloadManager.getCompletedDownloads();
				if(prepareList.size()==0&&queuedDownloads.size()==0&&stopFlag==0){
					alldowndload.clear();
					completedDownloads.clear();
					handler.sendEmptyMessage(6);
					if(pauseList.size()==0){
						offlinedown_toptitle.setText("离线下载-已完成");
	                	all_stop.setText("重新下载");
					}
				}
			}
        });
		// With no list loaded both buttons still respond, since each listener checks for a null
		// adapter.
		all_stop.setOnClickListener(new AllStopClickeListener());
		offline_back.setOnClickListener(new OfflineLineClickListener());
		initThread();
	}

	@Override
	protected void onDestroy() {
		// The observer is unregistered before super.onDestroy.
		downloadManager.unregisterDownloadObserver(observer);
		super.onDestroy();
	}
	
	/**
	 * Loads the cached order list from the user's folder on the card. It pre-ticks items whose
	 * itemId appears in OfflineDownload.json and posts the list with code 2. A missing or unreadable
	 * cache posts 1 and no storage posts 0.
	 */
	private void initThread(){
		new Thread(){
			public void run(){
				super.run();
				// The button stays off until the handler's first message turns it back on.
				all_stop.setClickable(false);
				if(fileUtil.SdCard()){
		            try {
		            	// The cache path is built from the stored nickName under /sdcard/SRC_FP;
		            	// an empty nickName still gives a path, just without a user folder.
		            	String homepagefile= "/sdcard/SRC_FP/"+sp.getString("nickName", "") + "/Cache/OfflineList.json";
		            	if (fileUtil.fileIsExists(homepagefile)) {
		            		// OfflineList.json gives the rows; a parse failure falls to the outer
		            		// catch and posts code 1.
		            		List<Order> homeList=JsonUtil.parseOrderData2(fileUtil.ReadFile(homepagefile));
		            		if(fileUtil.SdCard()){
							   	 try {
								   	 String OfflineDownloadfile= "/sdcard/SRC_FP/"+sp.getString("nickName", "") + "/Cache/OfflineDownload.json";
								   	 if(fileUtil.fileIsExists(OfflineDownloadfile)){
								   		 List<OfflineOrder> MyOfflineDownloadlist=JsonUtil.parseOfflineDownload(fileUtil.ReadFile(OfflineDownloadfile));
								   		 // Each saved itemId is matched against each row, so every
								   		 // row with that itemId is pre-ticked, and duplicates do
								   		 // no harm.
								   		 for(int a=0;a<MyOfflineDownloadlist.size();a++){
								   			 int itemId=MyOfflineDownloadlist.get(a).getItemId();
								   			 for(int b=0;b<homeList.size();b++){
								   				 int itemId2=homeList.get(b).getItemId();
								   				 if(itemId2==itemId){
								   					 homeList.get(b).setMarkCheck(true);
								   				 }
								   			 }
								   		 }
								   	 }
							   	 } catch (Exception e) {
							   		e.printStackTrace();
							   	 }
		            		}
		            		Message msg=handler.obtainMessage(2);
		            		msg.obj=homeList;
		            		handler.sendMessage(msg);
		            	}else {
		            		handler.sendEmptyMessage(1);
		            	}
		            } catch (Exception e) {
		            	e.printStackTrace();
		            	handler.sendEmptyMessage(1);
		            }
				}else{
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}
	
	DownloadManager downloadManager;
	private DownloadObserver observer;
	/**
	 * Fetches the list for one item on a worker thread. success 0 or 2 posts code 4. An empty
	 * first page posts code 5. A full page of 30 or more is trimmed to 30, cached and queued. A
	 * short page goes to initMoreOrderList for one more page. An exception posts code 4 as well.
	 */
	private void initOrderThread(final int itemID,final int modeID,final int typeID) {
		   new Thread(){
		        public void run() {
		            super.run();
		            // The first request sends an empty pageargs and timestamp; the pageargs the
		            // server sends back are passed on to fetch the next page.
		            Map<String, String> params = new HashMap<String, String>();
		            params.put("sessionid", sp.getString("sessionid", ""));
		            params.put("pageargs", "");
		            params.put("typeid", ""+typeID);
		            params.put("modeid", ""+modeID);
		            params.put("itemid", ""+itemID);
		            params.put("timestamp", "");
		            try {
		                byte[] bytes;
		                // This is a blocking network call, which is why it runs on this new thread
		                // and not on the main thread.
		                bytes = NetService.sendPostRequest(Cache.mainPath + "Mobil/InfoList.aspx", params, "utf-8");
		                JSONObject jsonObject = new JSONObject(new String(bytes));
		                if (jsonObject.getInt("success") == 0) {
		               	 handler.sendEmptyMessage(4);
		                } else {
		                    if (jsonObject.getInt("success") == 1) {
		                        List<Order> fPageList;
		                        List<Order> homeList;
		                        String orderPage = "";
		                        // Without pageargs in the reply, orderPage stays empty and
		                        // initMoreOrderList will not ask for a second page.
		                        if (jsonObject.has("pageargs") && jsonObject.getString("pageargs") != null) {
		                            orderPage = jsonObject.getString("pageargs");
		                        }
		                        homeList =  JsonUtil.parseOrdersData(jsonObject.getJSONArray("data"));
		                        // Example: 12 orders means one more page is tried, 0 means code 5,
		                        // and 45 means the first 30 are kept.
		                        if (homeList.size() < 30) {
		                            fPageList = homeList;
		                            if(fPageList.size() == 0){
		                            	handler.sendEmptyMessage(5);
		                            }
		                            else{
		                            	initMoreOrderList(itemID,modeID,typeID, orderPage, fPageList);
		                                Log.i("YUNCUNCHU", "homeList------>>>>>>"+fPageList.size());
		                            }
		                        } else {
		                            fPageList = homeList.subList(0, 30);
		                            // The cache name joins the three ids in type, mode, item
		                            // order, so typeID 3, modeID 2 and itemID 15 give
		                            // "HomePage_3_2_15".
		                            FileUtil.CreatJsonFile("HomePage_" + typeID + "_" + modeID + "_" + itemID, objectMapper.writeValueAsString(fPageList));
		                            Log.i("YUNCUNCHU", "222=="+fPageList.size());
		                            if(stopFlag==0){
		                            	myDownLoad(fPageList,"");
		                            }
		                        }
		                    }
		                    else if (jsonObject.getInt("success") == 2) {
		                   	 	handler.sendEmptyMessage(4);
		                    }
		                }
		                
		            } catch (Exception e) {
		                e.printStackTrace();
		                handler.sendEmptyMessage(4);
		            }
		        }
		    }.start();
		}
	
	/**
	 * Runs on the fetch thread of initOrderThread and finishes the fetch of a short first page.
	 * With non-empty pageargs it asks for one more page, appends it and caps the total at 30. For
	 * example, 20 plus 15 orders gives 35, of which the first 30 are cached and queued. With empty
	 * pageargs the first page is cached and queued as it is. A server error or an exception posts
	 * code 4.
	 */
	private void initMoreOrderList(final int itemID,final int modeID,final int typeID,String orderPage,List<Order> fPageList) {
		  Log.i("YUNCUNCHU", orderPage+"=====orderPage=="+orderPage.length());
          String url = Cache.mainPath + "Mobil/InfoList.aspx";
          byte[] bytes2;
          JSONObject jsonObject2;
          Map<String, String> params2 = new HashMap<String, String>();
          params2.put("sessionid", sp.getString("sessionid", ""));
          params2.put("pageargs", orderPage);
          params2.put("typeid", ""+typeID);
          params2.put("modeid", ""+modeID);
          params2.put("itemid", ""+itemID);
          try {
              if (orderPage.length() > 0) {
                  bytes2 = NetService.sendPostRequest(url, params2, "utf-8");
                  jsonObject2 = new JSONObject(new String(bytes2));
                  if(jsonObject2.getInt("success")==0){
                	  handler.sendEmptyMessage(4);
                  }
                  else if (jsonObject2.getInt("success") == 1) {
                	  List<Order> homeList = JsonUtil.parseOrdersData(jsonObject2.getJSONArray("data"));
                      // fPageList is the list returned by the parser for the first page, so the
                      // second page is appended to that same list.
                      fPageList.addAll(homeList);
                      Log.i("YUNCUNCHU", "homeList=="+homeList.size()+"\nfPageList=="+fPageList.size());
                      // Up to 29 orders the whole list is cached; at 30 or more only the first 30
                      // are.
                      if(fPageList.size() >= 30){
                    	  List<Order> subList = fPageList.subList(0, 30);
                    	  FileUtil.CreatJsonFile("HomePage_" + typeID + "_" + modeID + "_" + itemID, objectMapper.writeValueAsString(subList));
                          if(stopFlag==0){
                        	  myDownLoad(subList,"");
                          }
                      }else{
                    	  FileUtil.CreatJsonFile("HomePage_" + typeID + "_" + modeID + "_" + itemID, objectMapper.writeValueAsString(fPageList));
                          if(stopFlag==0){
                        	  myDownLoad(fPageList,"");
                          }
                      }
                  }
                  else if (jsonObject2.getInt("success") == 2) {
                	  handler.sendEmptyMessage(4);
                  }
              } else {
            	  // No page arguments means there is no next page, so the short first page is all
            	  // there is.
            	  FileUtil.CreatJsonFile("HomePage_" + typeID + "_" + modeID + "_" + itemID, objectMapper.writeValueAsString(fPageList));
            	  Log.i("YUNCUNCHU", "55555=="+fPageList.size());
            	  if(stopFlag==0){
                  	myDownLoad(fPageList,"");
                  }
              }
          } catch (Exception e) {
              e.printStackTrace();
              handler.sendEmptyMessage(4);
          }
	}
	
	private int getKeyByValue(Map<Integer, Integer> map, int value)  
    {    
        int key = 0;  
        Set<Entry<Integer, Integer>> entrySet = map.entrySet();  
          
        Iterator<Entry<Integer, Integer>> it = entrySet.iterator();  
        while(it.hasNext()){  
            Entry<Integer, Integer> entry= it.next();   
            Object obj = entry.getValue();  
              
            if(obj != null && obj.equals(value))  
            {  
                key = entry.getKey();    
            }  
        }     
          
        return key;     
    }
	
	private void getInfo(Map<Integer,Integer> map){  
		Set<Entry<Integer, Integer>> sets=map.entrySet();
        if (sets != null) {
            Iterator<Entry<Integer, Integer>> it = sets.iterator();
            while (it.hasNext()) {
                 Map.Entry<Integer, Integer> entry = it.next();
                 singlekey = entry.getKey();
                 singlevalue = entry.getValue();
                 offlineList.get(singlekey).setFinishitem("");
                 offlineList.get(singlekey).setProgress(1);
            }
        }
	}
	
	   /**
	    * Builds one download per order and hands it to the manager, which runs the jobs; the
	    * observer sees when the manager has none left. The URL carries the order id, the session
	    * and the order's modeId. Each file goes under Constants.path with the order's modeId and
	    * id in its name, so modeId 2 and id 88 give "/detail_2_88.json". An empty list queues
	    * nothing and posts no code.
	    */
	   private void myDownLoad(List<Order> myDownLoadlist,String type) {
              for (int i = 0; i < myDownLoadlist.size(); i++) {
                  DownloadAble downloadAble = new DownloadAble();
                  downloadAble.setType(type);
                  downloadAble.setUrl(Cache.mainPath + "Mobil/Archive2.aspx?id=" + myDownLoadlist.get(i).getId() + "&sessionid=" + sp.getString("sessionid", "") + "&modeid=" +myDownLoadlist.get(i).getModeId());
                  downloadAble.setDir(Constants.path);
                  downloadAble.setName("/detail_" + myDownLoadlist.get(i).getModeId() + "_" + myDownLoadlist.get(i).getId() + ".json");
                  downloadManager.download(downloadAble);
              }
	    }
	    
	    // Starts the most recently queued waiting item, if any.
	    private void checkForPauseList(){
	    	if(pauseList.size() > 0){
	    		 // The map of the last queued entry has one position, so one fetch starts and the
	    		 // gate goes up by one.
	    		 Map<Integer,Integer>  map = pauseList.get(pauseList.size()-1).getMap();
	        	 Set<Entry<Integer, Integer>> sets=map.entrySet();
	             if (sets != null) {
	                 Iterator<Entry<Integer, Integer>> it = sets.iterator();
	                 while (it.hasNext()) {
	                      Map.Entry<Integer, Integer> entry = it.next();
	                      downPosition = entry.getKey();
	                      offlineList.get(downPosition).setFinishitem("");
	                      offlineList.get(downPosition).setProgress(1);
	                      initOrderThread(offlineList.get(downPosition).getItemId(),offlineList.get(downPosition).getModeId(),offlineList.get(downPosition).getTypeId());
	                      mThreadNum=mThreadNum+1;
	                 }
	             }
	             // The entry is taken off the end after its fetch starts, so each queued row is
	             // started at most once.
	             pauseList.remove(pauseList.size()-1);
	        	 
	        }
	    }
	    
	    @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back saves the ticked itemIds (the part after "-") so they are pre-ticked on the
			// next visit, then closes. With no list shown it only closes.
			if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && offlineDownLoadAdapter!=null){
				Iterator<String> it=offlineDownLoadAdapter.checkAllOkSet.iterator();
				ArrayList<OfflineOrder> mark_orderlist = new ArrayList<OfflineOrder>();
				while (it.hasNext()) {
					OfflineOrder offlineorder = new OfflineOrder();
					String objInfo = it.next();
					String[] str = objInfo.split("-");
					offlineorder.setItemId(Integer.parseInt(str[1]));
					mark_orderlist.add(offlineorder);
				}
				try {
					// Serialization and write errors are only logged; the screen still closes, and
					// only the saved ticks are lost.
					FileUtil.CreatJsonFile3(objectMapper.writeValueAsString(mark_orderlist), 0);
				} catch (JsonGenerationException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				this.finish();
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
	
	/**
	 * Caches a row's child views in the row view's tag, so recycled rows skip findViewById, and
	 * onItemClick reads the CheckBox from the tapped view.
	 */
	class Holder {
		TextView offline_item_title;
		ProgressBar offline_item_progressbar;
		TextView offline_item_finish;
		CheckBox offline_item_button;
	}
	
	/**
	 * checkAllOkSet holds "position-itemId" strings for ticked rows. It starts with the pre-ticked
	 * rows and is kept up to date in getView as rows are drawn after a change.
	 */
	public  class OfflineDownLoadAdapter extends BaseAdapter {
        private List<Order> mList;
        private Context mContext;
        private LayoutInflater inflater;  
        /**
         * Holds strings of the form "position-itemId"; the button reads the position part and
         * saving reads the itemId part.
         */
        private HashSet<String> checkAllOkSet;
        /**
         * Tick state keyed by row position, from 0 to size minus 1; onItemClick writes it and
         * getView reads it.
         */
        private Map<Integer, Boolean> selectedMap;
       
        
        public OfflineDownLoadAdapter(Context mContext, List<Order> mList) {
            this.mContext = mContext;
            this.mList = mList;
            selectedMap = new HashMap<Integer, Boolean>();
            checkAllOkSet=new HashSet<String>();
            inflater=LayoutInflater.from(mContext);
            // Each row's tick starts from the markCheck that initThread set from
            // OfflineDownload.json.
            for(int i=0;i<this.mList.size();i++){
            	selectedMap.put(i, this.mList.get(i).isMarkCheck());
            	if(this.mList.get(i).isMarkCheck())
            		checkAllOkSet.add(i+"-"+String.valueOf(this.mList.get(i).getItemId()));
            }
        }

        @Override
        public int getCount() {
            // A null or empty list gives 0 rows.
            return (mList != null && mList.size() > 0) ? (mList.size()) : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The row's position is used as its id.
            return position;
        }

        @SuppressWarnings("deprecation")
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	Holder holder;
            // A new row view is inflated only when there is no recycled one; otherwise the holder
            // is taken back from its tag.
            if(null==convertView){
            	holder=new Holder();
            	convertView=inflater.inflate(R.layout.offline_download_item, null);
            	holder.offline_item_title=(TextView) convertView.findViewById(R.id.offline_order_read_itemtitle);
            	holder.offline_item_progressbar=(ProgressBar) convertView.findViewById(R.id.offline_item_progressBar);
            	holder.offline_item_finish=(TextView) convertView.findViewById(R.id.offline_download_finishs);
            	holder.offline_item_button=(CheckBox) convertView.findViewById(R.id.offline_download_button);
            	convertView.setTag(holder);
            }
            else
            	holder=(Holder) convertView.getTag();
            // typeId 3 to 7 choose the icon on the title's left, and 3 and 6 share one icon.
            if(mList.get(position).getTypeId()==3)
            	holder.offline_item_title.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.hong), null, null, null);
            else if(mList.get(position).getTypeId()==4)
            	holder.offline_item_title.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.lan), null, null, null);
            else if(mList.get(position).getTypeId()==5)
            	holder.offline_item_title.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.huang), null, null, null);
            else if(mList.get(position).getTypeId()==6)
            	holder.offline_item_title.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.hong), null, null, null);
            else if(mList.get(position).getTypeId()==7)
            	holder.offline_item_title.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.hui), null, null, null);
            // The CheckBox is set from selectedMap, not from the recycled view, so a reused view
            // never shows a stale tick.
            holder.offline_item_button.setChecked(selectedMap.get(position)); 
            // Drawing a row is what brings checkAllOkSet up to date with a tap, which is why taps
            // call notifyDataSetChanged.
            if (selectedMap.get(position)) {
               checkAllOkSet.add(position+"-"+String.valueOf(mList.get(position).getItemId()));
            }else{
               checkAllOkSet.remove(position+"-"+String.valueOf(mList.get(position).getItemId()));
               // An unticked row never shows its progress bar.
               mList.get(position).setProgress(0);
            }
            // over 0 shows the status text and 1 hides it; any other value leaves the visibility
            // the view had.
            if(mList.get(position).getOver()==0){
            	holder.offline_item_finish.setVisibility(View.VISIBLE);
            }
            else if(mList.get(position).getOver()==1){
            	holder.offline_item_finish.setVisibility(View.INVISIBLE);
            }
            holder.offline_item_finish.setText(mList.get(position).getFinishitem());
            // Progress 0 removes the bar from the layout with GONE, and any other value shows it.
            if(mList.get(position).getProgress()==0)
            	holder.offline_item_progressbar.setVisibility(View.GONE);
            else
            	holder.offline_item_progressbar.setVisibility(View.VISIBLE);
            holder.offline_item_title.setText(mList.get(position).getItemName());
            return convertView;
        }  
        
	}
	
	/**
	 * The one button cycles through "开始下载", "全部停止" and "重新下载". Its label is the state that
	 * onItemClick also reads. With no list shown it does nothing.
	 */
	class AllStopClickeListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			// No adapter means the list never loaded, so there are no rows to act on.
			if(offlineDownLoadAdapter==null)
				return;
			// Starting needs a network connection and at least one ticked row; either check that
			// fails shows a toast and changes nothing.
			if(all_stop.getText().toString().equals("开始下载")){
				if(!NetUtil.isNetworkAvailable(OfflineDownloadActivity.this)){
					Toast.makeText(OfflineDownloadActivity.this, "无可用网络连接", Toast.LENGTH_SHORT).show();
				}else{
					// The stop flag is cleared first, so fetches started by this run pass their
					// stopFlag checks.
					stopFlag=0;
					// Old finished jobs are dropped, so the observer's idle check starts from an
					// empty manager.
					ArrayList<DownloadJob> completedDownloads=downloadManager.getCompletedDownloads();
				    completedDownloads.clear();
				    ArrayList<DownloadJob> alldowndload=downloadManager.getAllDownloads();
				    alldowndload.clear();
				    if(offlineDownLoadAdapter.checkAllOkSet.size()>0){
				    	offlinedown_toptitle.setText("离线下载-正在进行");
				    	all_stop.setText("全部停止");
					    // checkAllOkSet is a HashSet, so the row that is posted first, and so the
					    // row that starts first, follows the set's order, not the list's.
					    for(Iterator<String> it = offlineDownLoadAdapter.checkAllOkSet.iterator();it.hasNext();)  
					    { 
					    	String objInfo = it.next();
						    String[] str = objInfo.split("-");
						    offlineList.get(Integer.parseInt(str[0])).setProgress(1);
						    // Posting code 3 and not starting here means the gate test in the
						    // handler runs once for each row, in turn, after this click returns.
						    Message msg=handler.obtainMessage(3,Integer.parseInt(str[0]));
					        handler.sendMessage(msg);
					    }  
				    }else{
				    	Toast.makeText(OfflineDownloadActivity.this,"请选择要下载的项目",Toast.LENGTH_SHORT).show();
				    }
				}
			}else if(all_stop.getText().toString().equals("全部停止")){
				// Setting the flag first stops any fetch still on the network from queueing its
				// downloads when it comes back.
				stopFlag=1;
				// The waiting rows are dropped, so checkForPauseList starts nothing more.
				pauseList.clear();
				offlinedown_toptitle.setText("离线下载-已取消");
	        	all_stop.setText("重新下载");
	        	// Jobs still being prepared are dropped, then each queued job that is not yet
	        	// cancelled is removed through the provider.
	        	ArrayList<Map<Integer, DownloadAble>> prepareList = downloadManager.getPrepareList();
	        	prepareList.clear();
				ArrayList<DownloadJob> queuedDownloads = downloadManager.getQueuedDownloads();
				ArrayList<DownloadJob> cancelList=new ArrayList<DownloadJob>();
				for (DownloadJob job : queuedDownloads) {
				   if(job.isCancelled()){
				       Log.i("YUNCUNCHU", "job.isCancelled()");
				    }else{
				       Log.i("YUNCUNCHU", "job.isCancelled()==");
				       cancelList.add(job);
				    }
				 }
				// Removal runs in its own loop, after the scan of queuedDownloads is done.
				for(int i=0;i<cancelList.size();i++){
				    downloadManager.getProvider().removeDownload(cancelList.get(i));
				}
				// The gate is reset, so a restart can begin a fetch right away.
				mThreadNum=0;
				// Only ticked rows change: done rows keep "√" and the others become "已取消".
				Iterator<String> it = offlineDownLoadAdapter.checkAllOkSet.iterator();
				while(it.hasNext()){
					String objInfo = it.next();
					String[] str = objInfo.split("-");
					String finishitem=offlineList.get(Integer.parseInt(str[0])).getFinishitem();
					offlineList.get(Integer.parseInt(str[0])).setProgress(0);
					if(finishitem!=null && finishitem.equals("√"))
						offlineList.get(Integer.parseInt(str[0])).setFinishitem("√");
					else
						offlineList.get(Integer.parseInt(str[0])).setFinishitem("已取消");
				}
			}else if(all_stop.getText().toString().equals("重新下载")){
				// Restarting also resets the gate and clears every row's status before reposting
				// the ticked rows, so finished rows download again.
				if(!NetUtil.isNetworkAvailable(OfflineDownloadActivity.this)){
					Toast.makeText(OfflineDownloadActivity.this, "无可用网络连接", Toast.LENGTH_SHORT).show();
				}else{
					stopFlag=0;
					ArrayList<DownloadJob> completedDownloads=downloadManager.getCompletedDownloads();
				    completedDownloads.clear();
				    ArrayList<DownloadJob> alldowndload=downloadManager.getAllDownloads();
				    alldowndload.clear();
				    mThreadNum=0;
				    if(offlineDownLoadAdapter.checkAllOkSet.size()>0){
				    	offlinedown_toptitle.setText("离线下载-正在进行");
			            all_stop.setText("全部停止");
			            // All rows, ticked or not, lose their status text.
			            for(int i=0;i<offlineList.size();i++){
			            	offlineList.get(i).setFinishitem("");
			            }
			            Iterator<String> it = offlineDownLoadAdapter.checkAllOkSet.iterator();
			            while(it.hasNext()){
			            	String objInfo = it.next();
			            	String[] str = objInfo.split("-");
			            	offlineList.get(Integer.parseInt(str[0])).setProgress(1);
			            	Message msg=handler.obtainMessage(3,Integer.parseInt(str[0]));
			            	handler.sendMessage(msg);
			            }
				    }else{
				    	Toast.makeText(OfflineDownloadActivity.this,"请选择要下载的项目",Toast.LENGTH_SHORT).show();
				    }
				}
			}
			// One redraw at the end shows the new progress and status for every branch, including
			// those that only showed a toast.
			offlineDownLoadAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The back arrow saves the ticks the same way the back key does, then closes; with no list
	 * loaded it closes without saving.
	 */
	class OfflineLineClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			if(offlineDownLoadAdapter==null){
				OfflineDownloadActivity.this.finish();
				return;
			}
			Iterator<String> it=offlineDownLoadAdapter.checkAllOkSet.iterator();
			ArrayList<OfflineOrder> mark_orderlist = new ArrayList<OfflineOrder>();
			while (it.hasNext()) {
				OfflineOrder offlineorder = new OfflineOrder();
				String objInfo = it.next();
				String[] str = objInfo.split("-");
				offlineorder.setItemId(Integer.parseInt(str[1]));
				mark_orderlist.add(offlineorder);
			}
			try {
				// A serialization or write error is only logged, and the screen still closes.
				FileUtil.CreatJsonFile3(objectMapper.writeValueAsString(mark_orderlist), 0);
			} catch (JsonGenerationException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			OfflineDownloadActivity.this.finish();
		}
	}
	
}
