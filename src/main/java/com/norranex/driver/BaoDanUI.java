/*
 * Runs the screen where a driver fills in and submits a report for one order. onCreate reads
 * order_id from the launching intent and wires each field view to open a picker activity whose
 * flag and request code run from 100 to 109. It also loads the order's money and coupon on a
 * background thread and hands them to loadInitFormHandler. Picker results return through
 * onActivityResult, keyed by result code, which sets both the view text and the matching String
 * field. The camera flow of capture, crop and upload fills bigPic and imgPath. Saving validates
 * the fields, submits a Baodan on a background thread and posts a code to saveFormHandler.
 */
package com.norranex.driver;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norranex.net.BaodanService;
import com.norranex.net.PaidanService;
import com.norranex.po.Baodan;
import com.norranex.tools.CONSTANTS;
import com.norranex.tools.UploadUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;

/**
 * 司机报单模块
 */
public class BaoDanUI extends CommonActivity {
	
   //以下是拍照所需变量
   public static final int NONE = 0;
   /**
    * Used as the camera request code; onActivityResult recognises the camera result by this value.
    */
   public static final int PHOTOHRAPH = 1;// 拍照
   public static final int PHOTOZOOM = 2; // 缩放
   /**
    * Request code for the crop activity started by startPhotoZoom; its result carries the cropped
    * bitmap.
    */
   public static final int PHOTORESOULT = 3;// 结果
   public static final String IMAGE_UNSPECIFIED = "image/*";
   /**
    * Only checked in onActivityResult, alongside RESULT_OK, to read a video path from the returned
    * content URI.
    */
   private static final int REQUEST_CODE_TAKE_VIDEO = 4; // 录像   
   
   /**
    * Upload endpoint for the photo, built from CONSTANTS.HOST; the server reply becomes imgPath.
    */
   String requestURL=CONSTANTS.HOST+"/upload_order.php";
   ImageView baodanIcon;
   private TextView shoppingTextView = null;
   /**
    * The camera writes to external storage root under this name, and the same path is rebuilt
    * later for bigPic and for the upload.
    */
   public String fileName = "tmp.jpg"; 
   
   TextView bd_noTv;
   TextView start_addrTv;
   TextView endAddrTv;
   TextView customername_Tv;
   TextView licence_numTv;
   TextView waitetime_Tv;
   TextView distanceTv;
   TextView moneyTv;
   TextView memoTv;
   TextView coupon_noTv;
   TextView coupon_moneyTv;
   
   
   /**
    * These strings mirror picker results and stay null until a picker returns; money and the
    * coupon fields are also filled by the initial order load.
    */
   String bd_no;
   String start_addr;
   String endAddr;
   String customer_name;
   String licence_num;
   String waitetime;
   String distance;
   String money;
   String memo;
   String coupon_no;
   String coupon_money;
   
   /**
    * Hours and minutes parsed from the WaitItem result; each is 0 when its extra is empty or
    * missing.
    */
   int h;
   int m;
   
   /**
    * Driver identifier read from the "u" preference and sent with the report.
    */
   private String driverMp;
   
   /**
    * Value returned by UploadUtil.uploadFile; save refuses with code 6 while this is null or
    * empty.
    */
   private String imgPath;
   
   /**
    * Absolute path of the full-size captured photo, passed to BigImgUI for viewing.
    */
   private String bigPic;
   
   
   /**
    * Read from the launching intent's extras; getExtras() must not be null here.
    */
   Long order_id;
   /**
    * Written by the save thread just before it posts 1 or 2.
    */
   boolean saveSuccess;
   
   /**
    * Opens BigImgUI with the photo path, the same as tapping baodanIcon; bigPic is null until a
    * photo has been taken.
    */
   public void showBigImg(View v){
	   Intent intent = new Intent();
		intent.setClass(BaoDanUI.this, BigImgUI.class);
		intent.putExtra("bigPic", bigPic);
		startActivity(intent);
   }
   
   @Override
   protected void onCreate(Bundle savedInstanceState) {
   	 super.onCreate(savedInstanceState);
   	 // requestWindowFeature has to run before setContentView, or Android throws.
   	 requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.baodan);
		//检测网络
   	 super.checkNetWork();
   	order_id = this.getIntent().getExtras().getLong("order_id");
   	 
   	 coupon_noTv = (TextView) this.findViewById(R.id.coupon_noTv);
   	 
   	 
   	// Coupon picker: flag 109 goes to BDItem, and onActivityResult expects result code 109
   	// together with an "item" string and a "coupon_money" double.
   	coupon_noTv.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				Intent bintent = new Intent(BaoDanUI.this, BDItem.class);
				Bundle b = new Bundle();
				b.putInt("flag", 109);
				bintent.putExtras(b);
				BaoDanUI.this.startActivityForResult(bintent, 109);
			}	
		});
   	 
   	 textViewTitle = (TextView) findViewById(R.id.tvHeaderTitle);//头部显示的标题
		textViewTitle.setText("司机报单");
		
   	 baodanIcon = (ImageView) findViewById(R.id.baodan_icon);
   	 
   	baodanIcon.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent();
			intent.setClass(BaoDanUI.this, BigImgUI.class);
			intent.putExtra("bigPic", bigPic);
			startActivity(intent);
		}
	});
   	 shoppingTextView = (TextView) findViewById(R.id.settle_btn);
   	 // The header's settle button is reused here as the camera button; its label becomes "重拍"
   	 // after a successful crop.
   	 shoppingTextView.setText("拍单");
   	 TextView retn_btn =  (TextView) findViewById(R.id.back_btn);
   	// The back button is hidden, so the bottom menu and save are the only ways off this screen.
   	retn_btn.setVisibility(View.INVISIBLE);
      
      shoppingTextView.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View arg0) {
        		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);        			
				// EXTRA_OUTPUT makes the camera write the full image to the shared file instead of
				// returning it in the result intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName)));
				startActivityForResult(intent, PHOTOHRAPH);        		
        	}
        });
      bottomMenuOnClick();
      
      bd_noTv = (TextView) this.findViewById(R.id.bd_noTv);
      
      // Each field below opens a picker with its own flag and request code, and the picker must
      // return that same number as its result code. Wait time uses WaitItem (104), distance and
      // money use DigitalBDItem (105, 106), and the others use BDItem.
      bd_noTv.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				Intent bintent = new Intent(BaoDanUI.this, BDItem.class);
				Bundle b = new Bundle();
				b.putInt("flag", 100);
				bintent.putExtras(b);
				BaoDanUI.this.startActivityForResult(bintent, 100);
			}	
		});
      
      start_addrTv = (TextView) this.findViewById(R.id.start_addrTv);
      
      start_addrTv.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				Intent bintent = new Intent(BaoDanUI.this, BDItem.class);
				Bundle b = new Bundle();
				b.putInt("flag", 101);
				bintent.putExtras(b);
				BaoDanUI.this.startActivityForResult(bintent, 101);
			}	
		});
      endAddrTv = (TextView) this.findViewById(R.id.endAddrTv);
      
      endAddrTv.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				Intent bintent = new Intent(BaoDanUI.this, BDItem.class);
				Bundle b = new Bundle();
				b.putInt("flag", 102);
				bintent.putExtras(b);
				BaoDanUI.this.startActivityForResult(bintent, 102);
			}	
		});
      
      customername_Tv = (TextView) this.findViewById(R.id.customername_Tv);
      
      customername_Tv.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				Intent bintent = new Intent(BaoDanUI.this, BDItem.class);
				Bundle b = new Bundle();
				b.putInt("flag", 108);
				bintent.putExtras(b);
				BaoDanUI.this.startActivityForResult(bintent, 108);
			}	
		});
      
      licence_numTv = (TextView) this.findViewById(R.id.licence_numTv);
      
      licence_numTv.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				Intent bintent = new Intent(BaoDanUI.this, BDItem.class);
				Bundle b = new Bundle();
				b.putInt("flag", 103);
				bintent.putExtras(b);
				BaoDanUI.this.startActivityForResult(bintent, 103);
			}	
		});
      waitetime_Tv = (TextView) this.findViewById(R.id.waitetime_Tv);
      
      waitetime_Tv.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				Intent bintent = new Intent(BaoDanUI.this, WaitItem.class);
				Bundle b = new Bundle();
				b.putInt("flag", 104);
				bintent.putExtras(b);
				BaoDanUI.this.startActivityForResult(bintent, 104);
			}	
		});
      distanceTv = (TextView) this.findViewById(R.id.distanceTv);
      
      distanceTv.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				Intent bintent = new Intent(BaoDanUI.this, DigitalBDItem.class);
				Bundle b = new Bundle();
				b.putInt("flag", 105);
				bintent.putExtras(b);
				BaoDanUI.this.startActivityForResult(bintent, 105);
			}	
		});
      
      moneyTv = (TextView) this.findViewById(R.id.moneyTv);
      
      moneyTv.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				Intent bintent = new Intent(BaoDanUI.this, DigitalBDItem.class);
				Bundle b = new Bundle();
				b.putInt("flag", 106);
				bintent.putExtras(b);
				BaoDanUI.this.startActivityForResult(bintent, 106);
			}	
		});
      memoTv = (TextView) this.findViewById(R.id.memoTv);
      
      memoTv.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				Intent bintent = new Intent(BaoDanUI.this, BDItem.class);
				Bundle b = new Bundle();
				b.putInt("flag", 107);
				bintent.putExtras(b);
				BaoDanUI.this.startActivityForResult(bintent, 107);
			}	
		});
      
      coupon_moneyTv = (TextView) this.findViewById(R.id.coupon_moneyTv);
      
       
      // When nothing has been saved, driverId defaults to 0 and "u" to "".
      SharedPreferences preferences=this.getSharedPreferences("userInfo", MODE_PRIVATE);
  	  // Local copy captured by the save thread; it is 0 when no driver has been stored.
  	  Long driverId=preferences.getLong("driverId", 0);
  	  driverMp=preferences.getString("u", "");
         
      TextView	save_btn = (TextView) findViewById(R.id.save_baodan_btn);
		
		
		
		save_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Validation runs in order: report number, money, distance, photo. The first
				// failure posts code 3, 4, 5 or 6 and stops.
				if("".equals(bd_no) || bd_no == null){
					saveFormHandler.sendEmptyMessage(3);
					return ;
				}
				String tmpMomey = moneyTv.getText().toString();
				// Money passes if either the loaded field or the displayed text is non-empty; for
				// example, money "50" loaded from the order shows as "￥50" and passes.
				if((money == null || money.equals("")) && (tmpMomey == null || "".equals(tmpMomey))){
					saveFormHandler.sendEmptyMessage(4);
					return ;
				}
				
				String tmpDistance = distanceTv.getText().toString();
				// getText().toString() does not return null, so this check in practice depends on
				// distance having been set through picker 105.
				if(tmpDistance == null || distance == null){
					saveFormHandler.sendEmptyMessage(5);
					return ;
				}
				if(imgPath == null || imgPath.length() == 0){
					saveFormHandler.sendEmptyMessage(6);
					return ;
				}

				// Network work runs off the UI thread, and the outcome goes back through
				// saveFormHandler.
				new Thread(){
	        		public void run(){
	        			 BaodanService s = new BaodanService();
	        			 Baodan po = new Baodan();
	        			 po.setDriverMp(driverMp);
	        			 po.setOrder_id(order_id);
	        			 po.setBd_no(bd_no);
	        			 po.setCustomer_name(customer_name);
	        			 po.setStart_addr(start_addr);
	        			 po.setEnd_addr(endAddr);
	        			 po.setLicence_num(licence_num);
	        			 po.setWait_time(waitetime);
	        			 po.setDistance(distance);
	        			 String tmpMomey = moneyTv.getText().toString();
	        			 // The money field is preferred unless it is null, empty or the literal
	        			 // string "null"; otherwise the displayed text is sent.
	        			 if(money != null && money.length() != 0 && !money.equals("") &&!"null".equals(money)){
	        				 po.setMoney(money); 
	        			 }else{
	        				 po.setMoney(tmpMomey); 
	        			 }
	        			 
	        			 po.setMemo(memo);
	        			 po.setDriver_id(driverId);
	        			 // The coupon number is read from the view rather than the field, and a
	        			 // literal "null" or empty value is sent as "".
	        			 String coupon_no = coupon_noTv.getText().toString();
	        			 if("null".equals(coupon_no) || coupon_no == null || coupon_no.length() <=0){
	        				 po.setCoupon_no("");			
	        			 }else{
	        				 po.setCoupon_no(coupon_no);
	        			 }
	     			     
	        			 // A missing or literal "null" coupon amount is sent as "0".
	        			 if("null".equals(coupon_money) || coupon_money == null || coupon_money.length() <=0){
	        				 po.setCoupon_money("0");			
	        			 }else{
	        				 po.setCoupon_money(coupon_money);
	        			 }
	     			     
	        			 
	        			 if (imgPath != null && imgPath.length() > 0) {
	        				 po.setImgPath(imgPath);
	        			}
	        			 if (bigPic != null && bigPic.length() > 0) {
	        				 po.setSdcard_img(bigPic);
	        			}
	        			 // The boolean from saveForm picks message 1 (success) or 2 (failure).
	        			 saveSuccess = s.saveForm(po);
	        			 saveFormHandler.sendEmptyMessage(saveSuccess ? 1 : 2);
	        		}
	        	  }.start();
			}
		});
		
		
		TextView save_result_btn = (TextView) findViewById(R.id.more_bandan_btn);
		save_result_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BaoDanUI.this, PaiDanListUI4BaoDan.class);
				startActivity(intent);
			}
		});
		
		
		
		new Thread() {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			public void run() {
				// Fetches the order's detail map; values are cast to String, so non-String entries
				// would throw ClassCastException.
				Map m =PaidanService.loadMyTaskDetail(order_id);
				money = (String)m.get("money");
				
				coupon_no = (String) m.get("coupon_no");
				coupon_money = (String) m.get("coupon_money");
				 // A literal "null" or a null coupon amount becomes "", so loadInitFormHandler
				 // skips showing it.
				 if("null".equals(coupon_money) || coupon_money == null  ){
					 coupon_money = "";			
	        	 }
				// The fields are written on this thread; message 1 tells the UI thread to copy
				// them into the views.
				loadInitFormHandler.sendEmptyMessage(1);
				 
			}
		}.start();
		
		
		NorraNexApplication.getInstance().addActivity(this);
   }
   
   
   /**
    * Adds the "￥" prefix only to the displayed text, while the fields keep the raw values that are
    * later sent.
    */
   Handler loadInitFormHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (money != null && money.length() > 0) {
					moneyTv.setText("￥"+money);
				}
				
				if(coupon_no != null && coupon_no.length()> 0){
					coupon_noTv.setText(coupon_no);
				}
				if(coupon_money != null && coupon_money.length() > 0){
					coupon_moneyTv.setText("￥"+coupon_money);
				}
			}
		}
	};
	
   @Override
	protected void onResume() {
		super.onResume();
	}	

	@Override
	protected void onPause() {
		super.onPause();
	}	
	   
   
   /**
    * Finishes the activity when it receives message 1.
    */
   Handler bkHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				finish();
			}
		}
	};
   
   /**
    * Message codes: 1 means saved, 2 means the server save failed, and 3 to 6 are the validation
    * failures raised in the save click handler.
    */
   Handler saveFormHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				saveFormHandler.removeMessages(1);
				Toast toast = Toast.makeText(getApplicationContext(),
						"报单成功!", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				new Thread() {
					public void run() {
						try {
							sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};


				// On success the screen moves to IndexUI and finishes; the fields and views are
				// then reset to empty strings.
				Intent intent = new Intent();
				intent.setClass(BaoDanUI.this, IndexUI.class);
				startActivity(intent);
				finish();
				bd_noTv.setText("");
				bd_no = "";
				
				start_addrTv.setText("");
				start_addr = "";
				
				customername_Tv.setText("");
				customer_name = "";
				 
				endAddrTv.setText("");
				endAddr = "";
				
				licence_numTv.setText("");
				licence_num = "";
				
				distanceTv.setText("");
				distance = "";
				
				waitetime_Tv.setText("");
				
				moneyTv.setText("");
				money = "";
				
				coupon_noTv.setText("");
				coupon_no = "";
				coupon_moneyTv.setText("");
				coupon_money = "";
				
			}
			if (msg.what == 2) {
				saveFormHandler.removeMessages(2);
				Toast toast = Toast.makeText(getApplicationContext(),
						"报单失败!", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			if (msg.what == 3) {
				Toast toast = Toast.makeText(getApplicationContext(),
						"请输入单号!", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			
			if (msg.what == 4) {
				Toast toast = Toast.makeText(getApplicationContext(),
						"请输入保单金额!", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			
			if (msg.what == 5) {
				Toast toast = Toast.makeText(getApplicationContext(),
						"请输入里程!", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			if (msg.what == 6) {
				Toast toast = Toast.makeText(getApplicationContext(),
						"请先使用手机拍单!", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	};
   
     
   /**
    * 底部菜单事件
    */
   private void bottomMenuOnClick() {
   	// The image fields and their listeners (viewIndex and the others) are not declared here, so
   	// they come from CommonActivity.
   	imageViewIndex = (ImageView) findViewById(R.id.menu_home_img);
   	imageViewIndex.setOnClickListener(viewIndex);
   	// Sets the home tab's icon to the menu1 drawable.
   	imageViewIndex.setImageResource(R.drawable.menu1);
   	imageViewType = (ImageView) findViewById(R.id.menu_brand_img);
   	imageViewType.setOnClickListener(viewType);
   	imageViewShooping = (ImageView) findViewById(R.id.menu_shopping_cart_img);
   	imageViewShooping.setOnClickListener(viewShooping);
   	imageViewMyLetao = (ImageView) findViewById(R.id.menu_my_letao_img);
   	imageViewMyLetao.setOnClickListener(viewMyLetao);
   	imageViewMore = (ImageView) findViewById(R.id.menu_more_img);
   	imageViewMore.setOnClickListener(viewMore);
   }
   
   @Override   
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {    
       super.onActivityResult(requestCode, resultCode, data);        
        
       // Picker results are dispatched on resultCode, not requestCode. Camera and crop return
       // RESULT_OK (-1), so they skip this branch and the NONE branch and land in the else branch.
       if(resultCode >= 100){
    	   // Every picker result is expected to carry extras with an "item" string.
    	   String item = data.getExtras().getString("item");
    	   if(resultCode == 100){
    		   bd_noTv.setText(item);
    		   bd_no = item;
    	   }
    	   if(resultCode == 101){
    		   start_addrTv.setText(item);
    		   start_addr = item;
    	   }
    	   if(resultCode == 102){
    		   endAddrTv.setText(item);
    		   endAddr = item;
    	   }
    	   if(resultCode == 103){
    		   licence_numTv.setText(item);
    		   licence_num = item;
    	   }
    	   if(resultCode == 104){
    		   // Example: h "1" and m "30" give "1小时30分"; h "0" and m "0" give "", so a zero wait
    		   // is stored as an empty string.
    		   String _h = data.getExtras().getString("h");
    		   if(_h != null && !"".equals(_h)){
    			   h = Integer.parseInt(_h);
    		   }else{
    			   h = 0;
    		   }
    		   String _m = data.getExtras().getString("m");
    		   if(_m != null && !"".equals(_m)){
    			   m = Integer.parseInt(_m);
    		   }else{
    			   m = 0;
    		   }
    		   String t ="";
    		   if(h > 0 ){
    			   t+=h+"小时";
    		   }
    		   if(m > 0 ){
    			   t+=m+"分";
    		   }
    		   waitetime_Tv.setText(t);
    		   waitetime = t;
    	   }
    	   if(resultCode == 105){
    		   distanceTv.setText(item);
    		   distance = item;
    	   }
    	   if(resultCode == 106){
    		   moneyTv.setText(item);
    		   money = item;
    	   }
    	   if(resultCode ==107){
    		   memoTv.setText(item);
    		   memo = item;
    	   }
    	   if(resultCode==108){
    		   customername_Tv.setText(item);
    		   customer_name = item;
    	   }
    	   if(resultCode==109){
    		   coupon_noTv.setText(item);
    		   coupon_no = item;
    		   
    		   // getDouble returns 0.0 when the key is missing; a coupon worth 5 is stored and
    		   // shown as "5.0".
    		   Double _coupon_money = data.getExtras().getDouble("coupon_money");
    		   coupon_moneyTv.setText(""+_coupon_money);
    		   coupon_money = ""+_coupon_money;
    	   }
	  }else if(resultCode == NONE){   
	      return;          
	  }else{
	   // After a capture, the photo path is recorded and the saved file is sent to the crop
	   // activity.
	   if(requestCode == PHOTOHRAPH){   
	      //设置文件保存路径这里放在跟目录下   
	      File picture = new File(Environment.getExternalStorageDirectory() + "/" + fileName);   
	      System.out.println("------------------------"+picture.getPath());
	      bigPic = Environment.getExternalStorageDirectory() + "/" + fileName;
	      startPhotoZoom(Uri.fromFile(picture));   
	   }

      // Takes the first row's file path for the returned video URI.
      if (requestCode == REQUEST_CODE_TAKE_VIDEO && resultCode == RESULT_OK) {          
          Uri uriVideo = data.getData();   
          Cursor cursor = this.getContentResolver().query(uriVideo, null, null, null, null);   
          if (cursor.moveToNext()) {               
              strVideoPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));   
          }   
      }   
      
       // A result with no intent ends here, so the upload below runs only for results that carry
       // one, such as the crop.
       if (data == null) {   
           return; 
       } else {  
	       //读取相册缩放图片   
	       if (requestCode == PHOTOZOOM) {   
	           startPhotoZoom(data.getData());   
	       }   
	       //处理结果   
	       if (requestCode == PHOTORESOULT) {   
	           Bundle extras = data.getExtras();   
	           // A crop that hands back no bitmap leaves the picture as it was.
	           if (extras != null && extras.getParcelable("data") != null) {   
	               Bitmap photo = extras.getParcelable("data");   
	               ByteArrayOutputStream _stream = new ByteArrayOutputStream();   
	               // Encodes the cropped bitmap as JPEG at quality 75 into an in-memory stream,
	               // then shows the bitmap as the thumbnail.
	               photo.compress(Bitmap.CompressFormat.JPEG, 75, _stream);   
	               baodanIcon.setImageBitmap(photo);  
	               shoppingTextView.setText("重拍");
	           }
	       }   
          // Uploads the full-size file from external storage, not the 64×64 crop. imgPath is set
          // only when the thread finishes, so a save made before then gets code 6.
          file = new File(Environment.getExternalStorageDirectory() + "/" + fileName);
	      if (file != null) {
				new Thread() {
					public void run() {
						imgPath = UploadUtil.uploadFile(file, requestURL);
						
					}
				}.start();
		 }
	        
	     // Shows strVideoPath, which stays "" unless a video result filled it.
	     Toast.makeText(this, strVideoPath, Toast.LENGTH_SHORT).show();    
       }   
	  }
   } 
   /**
    * Shared with the upload thread, which reads it after this field is assigned.
    */
   File file = null;
   /**
    * Shows a centred success toast for any message it receives.
    */
   Handler uploadHandler = new Handler() {
		public void handleMessage(Message msg) {
			uploadHandler.removeMessages(1);
			Toast toast = Toast.makeText(getApplicationContext(), "添加成功!",
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	};
   
	
	
	 private String strVideoPath = "";                 
	 /**
	  * Asks the system crop activity for a square 64×64 crop. "return-data" makes the bitmap come
	  * back in the "data" extra, which the PHOTORESOULT branch reads.
	  */
	 public void startPhotoZoom(Uri uri) {   
         Intent intent = new Intent("com.android.camera.action.CROP");   
         intent.setDataAndType(uri, IMAGE_UNSPECIFIED);   
         intent.putExtra("crop", "true");   
         // aspectX , aspectY :宽高的比例   
         intent.putExtra("aspectX", 1);   
         intent.putExtra("aspectY", 1);   
         // outputX , outputY : 裁剪图片宽高   
         intent.putExtra("outputX", 64);   
         intent.putExtra("outputY", 64);   
         intent.putExtra("return-data", true);   
         startActivityForResult(intent, PHOTORESOULT);   
     }   
    
}
