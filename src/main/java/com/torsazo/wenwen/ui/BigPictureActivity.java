/*
 * Shows a set of pictures full screen in a swipeable pager, with one dot per page. It lets the
 * user save or share the current picture. onCreate reads the picture URLs from the Intent, builds
 * nine SmartImageViews that start with the small URLs, and attaches an adapter that hands out
 * those same views. When a page is selected, an AsyncTask tries to replace that page's image with
 * the big picture, falling back to the small one. Saving runs on a plain Thread, which posts to a
 * main-thread Handler that shows the result and asks the media scanner to index the file.
 * currentPage ties the pager position to the save and share actions.
 */
package com.torsazo.wenwen.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.manager.ImageManager;
import com.torsazo.wenwen.core.util.DisplayUtil;
import com.torsazo.wenwen.ui.image.SmartImageView;
import com.torsazo.wenwen.ui.image.WebImageCache;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * @ClassName: BigPictureActivity
 * @Description: 小图点击后，大图显示Activity，使用Viewpager控件
 * 
 */
@SuppressLint({ "HandlerLeak", "NewApi" })
public class BigPictureActivity extends Activity implements View.OnClickListener {

	private ViewPager viewPager;
	private LinearLayout point_container;
	private ProgressBar progressbar;
	// num_id is the page opened first, taken from the Intent. currentPage follows the page on
	// screen and picks the URL that download and share use.
	private int num_id, currentPage;
	private static final int START_PAGE_NUM = 1;
	private                 View download_pic_layout;
	
	private SmartImageView image;
	private ViewPagerAdapter adapter;
	private Button  download_button, share_button;
	private String mSaveMessage;
	private String currentURL;

	/* 每页显示的图片控件 */
	private ArrayList<SmartImageView> imageViewList = new ArrayList<SmartImageView>();
	// Set by saveFile on the background thread and read later by updateAlbum on the main thread to
	// build the path that gets scanned.
	private String fileName;
	private Thread recThread;
	// Evaluated once when the class loads, so it is fixed to the external storage root at that
	// moment and always ends with a slash.
	private static final String   ALBUM_PATH = Environment.getExternalStorageDirectory() + "/wenwen/wenwen_pic/";
	/* 存放大图和小图URL */
	private ArrayList<String> bigPicURLList, smallPicURLList;
	private String referrer;
	private String query;
        private WebImageCache webImageCache;
	private static final int READ_TIMEOUT = 10000;
	private static final int CONNECT_TIMEOUT = 5000;
   private GestureDetector mGestureDetector;
	// 处理耗时后的结果
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			updateAlbum();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.picture_big_viewpager);
		point_container = (LinearLayout) findViewById(R.id.point_container);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		download_pic_layout = findViewById(R.id.download_pic_layout);
		download_button = (Button) download_pic_layout.findViewById(R.id.download_button);
		share_button = (Button) download_pic_layout.findViewById(R.id.share_button);
		download_button.setOnClickListener(this);
		share_button.setOnClickListener(this);
      // The detector is shared by onTouchEvent and by the touch listener on every page view, so it
      // must exist before the adapter creates any item.
      mGestureDetector  = new GestureDetector(this,new GestureDetector.OnGestureListener() {
			
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
			   // The first tap while the save/share panel is visible only hides the panel; a tap
			   // with the panel hidden closes the activity.
			   if(download_pic_layout.isShown())
			   {
			      download_pic_layout.setVisibility(View.GONE);
			   }else{
				   finish();
			   }
				return false;
			}
			
			@Override
			public void onShowPress(MotionEvent e) {
			}
			
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
					float distanceY) {
			   if(download_pic_layout.isShown())
               {
                  download_pic_layout.setVisibility(View.GONE);
               }
				return false;
			}
			
			@Override
			public void onLongPress(MotionEvent e) {
			}
			
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
					float velocityY) {
			   if(download_pic_layout.isShown())
               {
                  download_pic_layout.setVisibility(View.GONE);
               }
				// A fling counts only if the finger travelled more than 50 px horizontally. A
				// negative X velocity is a leftward swipe and moves to the next page; any other
				// fling moves to the previous page.
				if(Math.abs(e2.getX() - e1.getX()) > 50){
					if(velocityX < 0)
					{
						// Pages are 0..8, so from page 8 the next index 9 fails the test and
						// nothing happens; likewise page 0 cannot go back to -1.
						if((viewPager.getCurrentItem() + 1) < 9){
							currentPage = viewPager.getCurrentItem() + 1;
							viewPager.setCurrentItem(currentPage, true);
						}
					}
					else
					{
						if((viewPager.getCurrentItem() - 1) > -1){
							currentPage = viewPager.getCurrentItem() - 1;
							viewPager.setCurrentItem(currentPage, true);
						}
					}
				}
				return false;
			}
			
			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}
		});
		// The order matters: the URL lists and num_id must be loaded before the views are built
		// from them, and the view list must be filled before the adapter reports its count.
		initIntentData();
		initImageView();
		initViewPager();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
	   // The detector result is ignored, so the default Activity handling still decides the return
	   // value.
	   mGestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	/**
	 * 用于更新相册和弹出友好提示信息
	*/
	private void updateAlbum() {
		// mSaveMessage was set by the download thread before it sent the message, so the text
		// shown here matches that attempt.
		Toast.makeText(getApplicationContext(), mSaveMessage, Toast.LENGTH_LONG)
			.show();
		File file = new File(ALBUM_PATH + fileName);
		Uri uri = Uri.fromFile(file);
		// The scan broadcast makes the gallery pick up the newly written file without waiting for
		// a full media rescan.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
		sendBroadcast(intent);
	}

	/**
	 * 从点击的item那获取Intent传来的值，大图URL，小图URL
	*/
	private void initIntentData() {
		Intent intent = getIntent();
		// If the caller passes no page, the pager opens on index 1, not 0.
		num_id = intent.getIntExtra("num_id", START_PAGE_NUM);
		currentPage = num_id;
		query = intent.getStringExtra("query");
		bigPicURLList = (ArrayList<String>) intent
				.getSerializableExtra("bigPicURLList");
		smallPicURLList= (ArrayList<String>) intent
				.getSerializableExtra("smallPicURLList");
		referrer = intent.getStringExtra("referrer");

	}

	/**
	 * 初始化viewPager控件
	*/
	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.viewPager_photos);
		adapter = new ViewPagerAdapter();
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// If the small image is not yet in the smart cache, ImageTask loads the page and
				// shows the progress bar. Otherwise BigImageTask loads it with no progress
				// indicator.
				currentPage = position;
				clearSelect();
				point_container.getChildAt(position).setBackgroundResource(
						R.drawable.point_pressed);
			       //异步下载大图
				if (!ImageManager.getInstance().hasBitmapFromSmartCache(smallPicURLList.get(position))) {
								// From API 11, plain execute() runs AsyncTasks one at a time, so
								// the thread pool lets loads for quickly swiped pages run in
								// parallel.
								if (Build.VERSION.SDK_INT >= 11) {
							new ImageTask(true).executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR, position);
								}
							else
							{
								new ImageTask(true).execute(position);
							}
				}
							else
							{
								// This uses execute(), so on API 11 and above these loads queue
								// behind each other on the serial executor.
								BigImageTask imageTask=new BigImageTask();
								imageTask.execute(position);
							}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			     switch (state) {
                    // State 1 is ViewPager's dragging state: as soon as the user starts dragging,
                    // the panel and the spinner are hidden.
                    case 1:	
                        if(download_pic_layout.isShown())
                        {
                           download_pic_layout.setVisibility(View.GONE);
                        }
                        progressbar.setVisibility(View.GONE);
                        break;

                    default:
                        break;
                    }
			
			}
		});
		// The first page gets its big image without a spinner. setCurrentItem then jumps straight
		// to the page the user tapped.
		new ImageTask(false).execute(num_id);
		viewPager.setCurrentItem(num_id);
	}

	private void initImageView() {

		// 根据手机分辨率从dp转成px
		int temp = (int) DisplayUtil.dip2px(this, 10);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(temp, temp);
		lp.leftMargin = temp;

		// The loop always reads indexes 0 to 8, so smallPicURLList must hold at least nine URLs or
		// get() throws. Each page gets one dot sized to 10 dp with a 10 dp left gap.
		for (int i = 0; i < 9; i++) {
			image = new SmartImageView(getApplicationContext());
			image.setImageUrl(smallPicURLList.get(i));
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageViewList.add(i, image);
			View v = new View(BigPictureActivity.this);
			v.setLayoutParams(lp);
			// Only the dot for the starting page gets the pressed background; onPageSelected keeps
			// it in step afterwards.
			if (i == num_id) {
				v.setBackgroundResource(R.drawable.point_pressed);
			} else {
				v.setBackgroundResource(R.drawable.point_other);
			}
			point_container.addView(v);

		}
	}

	public void clearSelect() {

		// Resets every dot so that onPageSelected can then highlight exactly one.
		for (int i = 0; i < point_container.getChildCount(); i++) {
			point_container.getChildAt(i).setBackgroundResource(
					R.drawable.point_other);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_button:
			sharePicture();
			break;
		case R.id.download_button:
            downloadPic();
            // The panel closes at once while the save is still running on its own thread.
            if(download_pic_layout.isShown())
            {
               download_pic_layout.setVisibility(View.GONE);
            }
			break;
		default:
			break;
		}
	}

	/**
	 * 下载大图
	*/
	private void downloadPic() {
		// Network access and file writing happen off the main thread; the result only reaches the
		// UI through the handler message.
		recThread = new Thread() {
			public void run() {
				try {
					currentURL = bigPicURLList.get(currentPage);
					Bitmap bitmap = ImageManager.getInstance().loadBitmap(currentURL, referrer);
					if (bitmap == null) {
			               // The fallback uses getBitmap, which goes through WebImageCache and a
			               // direct connection rather than ImageManager. currentURL then names the
			               // URL that is actually saved, and that URL also sets the file name.
			               currentURL = smallPicURLList.get(currentPage);
			                bitmap = getBitmap(getApplicationContext(),currentURL);
					} 
					if (bitmap == null) {
						throw new IOException("bitmap not loaded");
					}
					// 保存文件
					saveFile(bitmap, currentURL);
					mSaveMessage = "图片已成功保存在:" + ALBUM_PATH + fileName;
				} catch (IOException e) {
					mSaveMessage = "图片保存失败！";
					e.printStackTrace();
				}
				// Sent on success and on failure alike, so the user always sees a Toast.
				handler.sendEmptyMessage(0);
			}

		};
		recThread.start();
	}

	/**
	 * 分享图片
	*/
	private void sharePicture() {
		currentURL = smallPicURLList.get(currentPage);
		// The small-image URL is appended to the share text, and the empty imgPath makes shareMsg
		// send plain text.
		BigPictureActivity.shareMsg(this, "分享给朋友", null, "刚用#出门问问#搜索\""+query+"\",答案很赞,大家都来试试看吧~"+ currentURL, "");
		if(download_pic_layout.isShown())
		{
		   download_pic_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取当前页图片url
	*/
	private void getCurrentUrl() {
		currentURL = bigPicURLList.get(currentPage);
		Bitmap bitmap = ImageManager.getInstance().loadBitmap(currentURL, referrer);
		if (bitmap == null) {
			currentURL = smallPicURLList.get(currentPage);
		} 
	}

	/**
	 * 将bitmap以JPEG格式保存到相册目录，文件名取自url
	 * 
	 * @param bm
	 *            要保存的bitmap
	 * @param url
	 *            图片url
	*/
	public void saveFile(Bitmap bm, String url) throws IOException {
		File dirFile = new File(ALBUM_PATH);
		// The file name is everything after the last slash, so a URL ending in /x/pic.jpg is saved
		// as pic.jpg in ALBUM_PATH, overwriting any file with that name.
		fileName = url.substring(url.lastIndexOf("/") + 1);
		if (!dirFile.exists()) {
			// 目录不存在，创建文件夹
			dirFile.mkdirs();
		}
		File myCaptureFile = new File(ALBUM_PATH + fileName);
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));
		// The image is always written as JPEG at quality 80, whatever format the URL's extension
		// suggests.
		bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		bos.flush();
		bos.close();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		if (adapter != null) {
			// Once the adapter is null, the loading tasks skip notifyDataSetChanged when they
			// finish after the activity stops.
			adapter = null;
		}
	}

	/**
	*分享消息
	 * 
	 * @param context
	 *            使用环境
	 * @param activityTitle
	 *            对话框标题
	 * @param msgTitle
	 *            消息标题
	 * @param msgText
	 *            消息内容
	 * @param imgPath
	 *            图片路径，不分享图片则传null
	 */
	public static void shareMsg(Context context, String activityTitle,
			String msgTitle, String msgText, String imgPath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// A null or empty imgPath sends plain text. A path to an existing file sends it as a PNG
		// stream; any other path leaves the MIME type unset.
		if (imgPath == null || imgPath.equals("")) {
			intent.setType("text/plain"); // 纯文本
		} else {
			File f = new File(imgPath);
			if (f != null && f.exists() && f.isFile()) {
				intent.setType("image/png");
				Uri u = Uri.fromFile(f);
				intent.putExtra(Intent.EXTRA_STREAM, u);
			}
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
		intent.putExtra(Intent.EXTRA_TEXT, msgText);
		// NEW_TASK lets the chooser start from a context that is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(Intent.createChooser(intent, activityTitle));
	}
	
	
	 public Bitmap getBitmap(Context context, String url) {
	      Bitmap bitmap = null;
	      
	      // The cache is created on first use. A URL is checked there before any download, and
	      // only non-null downloads are stored, so failures are retried next time. A null URL
	      // returns null.
	      if (webImageCache == null) {
	          webImageCache = new WebImageCache(context);
	      }

	      if (url != null) {
	          bitmap = webImageCache.get(url);
	          
	          if (bitmap == null) {
	              bitmap = getBitmapFromUrl(url);
	              
	              if (bitmap != null) {
	                  webImageCache.put(url, bitmap);
	              }
	              
	          }
	      }
	      return bitmap;
	  }
		
		/**
         *使用url， 获取到图片对象
         *首先通过url获得URLConnection对象，设置连接及读取的超时(针对慢速下载)，
         *最后通过url获得Bitmap对象。
         *
         * @param url 图片url地址
         * @return Bitmap 图片内容对象
         */
        private Bitmap getBitmapFromUrl(String url) {
            Bitmap bitmap = null;

            try {
                URL _url = new URL(url);
                URLConnection conn = _url.openConnection();
                // Connect waits up to 5 s and each read up to 10 s. After that the exception is
                // caught and null is returned.
                conn.setConnectTimeout(CONNECT_TIMEOUT);
                conn.setReadTimeout(READ_TIMEOUT);

                // Any failure to connect, read or decode ends in a null Bitmap; no exception
                // reaches the caller.
                bitmap = BitmapFactory.decodeStream((InputStream) conn.getContent());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bitmap;
        }
     
	class BigImageTask extends AsyncTask<Integer, Void, Bitmap> {
		private int num;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(Integer... params) {
			// The page index is kept so onPostExecute knows which view to update. The big URL is
			// tried first and the small URL only if that load returns null.
			this.num = params[0];
			Bitmap bigBitmap = ImageManager.getInstance().loadBitmap(bigPicURLList.get(params[0]), referrer);
			if (bigBitmap == null) {
			                bigBitmap = ImageManager.getInstance().loadBitmap(smallPicURLList.get(params[0]), referrer);
			}
				
		     return bigBitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// On null, the view keeps the small image set by initImageView.
			if (result != null)
			   imageViewList.get(num).setImageBitmap(result);
			 // The adapter is refreshed so the pager redraws the updated view.
			 if (adapter != null)
		          adapter.notifyDataSetChanged();	
			 
			
		}
	}
	
	
   class ImageTask extends AsyncTask<Integer, Void, Bitmap> {
        private int num;
        private boolean isShowProgress = false;

        /**
         * True when a page is selected by swiping; false for the first page loaded from
         * initViewPager.
         */
        public ImageTask(boolean isShowProgress) {
            this.isShowProgress = isShowProgress;
        }

        @Override
        protected void onPreExecute() {
           super.onPreExecute();
           if(isShowProgress)
           progressbar.setVisibility(View.VISIBLE);
       }

        @Override
        protected Bitmap doInBackground(Integer... params) {
           this.num = params[0];
           Bitmap bigBitmap = ImageManager.getInstance().loadBitmap(bigPicURLList.get(params[0]), referrer);
           if (bigBitmap == null) {
                           bigBitmap = ImageManager.getInstance().loadBitmap(smallPicURLList.get(params[0]), referrer);
           }
           return bigBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
           super.onPostExecute(result);
           // The spinner is hidden whether the load worked or not.
           progressbar.setVisibility(View.GONE);
           if (result != null)
              imageViewList.get(num).setImageBitmap(result);
           
           if (adapter != null)
                 adapter.notifyDataSetChanged();      
        }
     }


	
	public class ViewPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		    // The adapter reuses the nine views from imageViewList, so pages are only detached
		    // here and the same view is attached again in instantiateItem.
		    viewPager.removeView(imageViewList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
		   SmartImageView viewPagerItem =imageViewList.get(position);
		   // Each page forwards its touches to the shared gesture detector and returns false so
		   // the ViewPager still gets the event to page.
		   viewPagerItem.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mGestureDetector.onTouchEvent(event);
                    return false;
                }
            });
		   viewPagerItem.setOnLongClickListener(new View.OnLongClickListener() {
            
                @Override
                public boolean onLongClick(final View v) {
                   // A long press on any page opens the save/share panel; returning true keeps the
                   // press from also being treated as a click.
                   download_pic_layout.setVisibility(View.VISIBLE);
                    return true;
                }
            });
			viewPager.addView(viewPagerItem);
			return imageViewList.get(position);
		}

		@Override
		public int getCount() {
			return imageViewList.size(); 
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the page key, so identity comparison is
			// enough.
			return view == object;
		}

		
	}

}
