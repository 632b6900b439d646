/*
 * Abstract full-screen activity base for an OpenGL game with a banner ad below it. The constructor
 * builds a map from drawable names to resource IDs by reflection, and a GLRenderer whose frame
 * time comes from the fps argument. onCreate stores a default language on first launch, sizes a
 * GLSurfaceView to the largest 2:3 (width:height) box that fits the display, and stacks it above
 * an AdView in a centered vertical layout. Subclasses supply initLoadTexture, update and draw,
 * which the renderer calls. Pause and resume are passed on to the surface.
 */
package jp.co.syritec;

import android.app.Activity;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

import mediba.ad.sdk.android.openx.MasAdView;

public abstract class GameBase extends Activity{
	
	protected HashMap messageMap ;
	protected HashMap messageMapEn ;
	protected HashMap scenarioMap ;
	/**
	 * Replaced in the constructor by the result of createDrawableMap.
	 */
	protected HashMap drawableMap = new HashMap();

	/**ユーザのRssデータ*/
	protected ScenarioXMLInfo scenarioEventInfo = new ScenarioXMLInfo();

	/**GLSurfaceView*/
	protected GLSurfaceView gLSurfaceView ;
    
	/**
	 * Created in the constructor, so it exists before onCreate hands it to the surface view.
	 */
	protected GLRenderer gLRenderer ;
	
    /**レイアウト設定*/
    private LinearLayout layout ;
    
    /**
     * Holds the raw display size only during onCreate; afterwards it holds the 2:3 surface size,
     * which is what the getters return.
     */
    private float displayWidth, displayHeight ;  ///画面サイズ
    
    private MasAdView madView;
    
     private AdView adView;
     
    /**コンストラクタ*/
	public GameBase(float fps, boolean frameskip_enable) { 
    	super();
    	drawableMap = createDrawableMap();

		gLRenderer = new GLRenderer(this);
		this.gLRenderer.setFrameSkipState(true);
		this.gLRenderer.setFrameSkipEnable(frameskip_enable);
		this.gLRenderer.setSleepTime(0);
		// For example, fps 30 gives 1000/30 = 33.33, which the cast truncates to 33 ms.
		this.gLRenderer.setFrameTime((long)(1000.0f/fps));
    	
    }


	/**画面生成*/
   @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        
    	//言語切替
        SharedPreferences pref = getSharedPreferences("PREVIOUS_RESULT", Activity.MODE_PRIVATE);
    	// 0 means no stored value; after a default is written, first is set to 1 so later choices
    	// made on the Language screen are not overwritten.
    	int first = pref.getInt("first",0);
		if (first==0) {
			String myLocale = getResources().getConfiguration().locale.getLanguage(); // Japanese = "ja"
 			
			//言語切替処理をするソース
			SharedPreferences.Editor e = pref.edit();
			if (myLocale.equals("ja")) {
				// The language is stored as a radio button view ID, the same value the Language
				// screen reads and writes under "lang".
				e.putInt("lang", R.id.radiobutton_jp);
				e.commit();
			} else {
				e.putInt("lang", R.id.radiobutton_en);
				e.commit();
			}

			e.putInt("first", 1);
			e.commit();
		}

		//画面サイズ取得
    	WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
    	Display display = wm.getDefaultDisplay();
    	this.displayWidth = display.getWidth();  // deprecated
    	this.displayHeight = display.getHeight();  // deprecated 
    	
    	//GLサーフェス生成
    	gLSurfaceView = new GLSurfaceView(this);
        gLSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
    	// The renderer must be set before the view is shown; GLSurfaceView starts its render
    	// thread from here.
    	gLSurfaceView.setRenderer(this.gLRenderer);
    	
    	//サーフェス構築（縦横比 2:3 に合わせる）
    	int tmpDisplayWidth = (int)this.displayWidth;
    	int tmpDisplayHeight = (int)this.displayHeight;
    	// Example height 800: 800/3 = 266 by integer division (the BigDecimal rounding leaves that
    	// int unchanged), giving a 532x798 box.
    	BigDecimal bi = new BigDecimal(String.valueOf( tmpDisplayHeight/3));
    	int tmpStandardSize = bi.setScale(1,BigDecimal.ROUND_DOWN).intValue(); // 切り捨て
    	tmpDisplayHeight = tmpStandardSize*3;
    	tmpDisplayWidth = tmpStandardSize*2;
    	
    	// If that width is too wide (for example display width 480 < 532), the box is rebuilt from
    	// the width instead: 480/2 = 240 gives 480x720.
    	if(tmpDisplayWidth > displayWidth){
        	BigDecimal bi2 = new BigDecimal(String.valueOf( (int)this.displayWidth/2));
        	int tmp2StandardSize = bi2.setScale(1,BigDecimal.ROUND_DOWN).intValue(); // 切り捨て
        	tmpDisplayHeight = tmp2StandardSize*3;
        	tmpDisplayWidth = tmp2StandardSize*2;
    	}
    	
    	this.displayWidth = tmpDisplayWidth;
    	this.displayHeight = tmpDisplayHeight;

    	//レイアウトの設定
    	layout = new LinearLayout(this);
    	setContentView(layout);
    	layout.setOrientation(LinearLayout.VERTICAL);
    	layout.setGravity(Gravity.CENTER);

    	// The surface gets the exact box size, and the centered gravity leaves the remaining space
    	// as margins.
    	layout.addView(gLSurfaceView, new LinearLayout.LayoutParams((int)this.displayWidth, (int)this.displayHeight));

		// 「AdSize.BANNER」の部分は広告のサイズ選択
		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		// Added after the surface, so the banner sits below it in the vertical layout.
		layout.addView(adView);
		// AdRequestオブジェクトを作成。
		AdRequest ar = new AdRequest();
		// 広告情報をビューに読み込ませる。
		adView.loadAd(ar);
    }
   
    /**再開時処理*/
   @Override
    protected void onResume() {
    	super.onResume();
    	// GLSurfaceView has to be told of resume and pause to restart and stop its render thread.
    	gLSurfaceView.onResume();
    	
    }
    
    /**サスペンド時処理*/
   @Override
   protected void onPause() {
    	super.onPause();
    	gLSurfaceView.onPause();
   }
   
    /**廃棄時処理*/
   @Override
   protected void onDestroy() {
		// The ad view is released before the activity's own teardown.
		adView.destroy();
    	super.onDestroy();
    }

    //R.drawableのリソースIDをフィールド名をキーにしてHashMapで返します（iconは除く）。
    private HashMap createDrawableMap(){
    	
        // R.java クラスをロードする
        Class[] rClass = R.class.getClasses();
    	
        HashMap<String,Integer> tmpDrawableMap = new HashMap<String,Integer>();
        
        // Of R's nested classes, only the one named drawable (any case) is scanned.
        for (Class<?> c : rClass) {
            if (!c.getSimpleName().equalsIgnoreCase("drawable")) {
                continue;
            }
            Field[] fields = c.getFields();
                for (Field field : fields) {
                	try {
						String name = field.getName();
		            	if(!name.equals("icon")){
		                	// The fields are static, so the argument to get is ignored; the value
		                	// is the boxed resource ID, keyed by field name.
		                	tmpDrawableMap.put(name, (Integer)field.get(name));
		            	}
                	} catch (IllegalArgumentException e) {
						// A field that fails is printed and skipped, which leaves the map without
						// that entry.
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
                } 
        }

        return tmpDrawableMap;
    }
    
	/**画面描画関数*/
	protected abstract void draw(GL10 gl) ;
	
	/**画面更新関数*/
	protected abstract void update() ;    
	
	/**テクスチャ読込*/
	abstract void initLoadTexture(GL10 gl) ;


//--------------------------------------
//getter
//--------------------------------------
    public float getSurfaceWidth() {
    	// Reflects the last onSurfaceChanged, and is 0 before the first one.
    	return this.gLRenderer.getSurfaceWidth();
    }
    public float getSurfaceHeight() {
    	return this.gLRenderer.getSurfaceHeight();
    }
    
    public float getDisplayHeight() {
    	return this.displayHeight;
    }
    public float getDisplayWidth() {
    	return  this.displayWidth;
    }



    
}
