/*
 * Hosts the game's only screen. onCreate starts analytics, crash reporting, the Facebook SDK and
 * Play in-app billing, then after a short delay builds the widget tree from main.xml through
 * CContentManager and swaps it in for the splash image. Billing results arrive in two listeners:
 * the inventory query after setup syncs the ad-free flag, and the purchase listener credits coins
 * or the ad-free flag when a purchase started by buyItemFromPlaystore finishes. Both write to the
 * SharedPreferences file named after the package, which the power-up cells read as well.
 * onActivityResult forwards every result to the Facebook callback manager and then to the billing
 * helper.
 */
package com.studio.earo.factivia;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;
import com.crashlytics.android.Crashlytics;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.localytics.android.Localytics;

import io.fabric.sdk.android.Fabric;

import net.renveno.android.core.CContentManager;
import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.eventracker.CTrackStatistics;
import net.renveno.android.httphandling.CHTTPRequestSettings;

public class MainActivity extends FragmentActivity
{
	/**
	 * Product IDs passed to buyItemFromPlaystore and matched in the listeners below; the three
	 * coin SKUs are consumed after purchase and credit 2000, 5000 and 10000 coins respectively.
	 */
	public static final String SKU_DISABLE_ADS = "factivia_disable_ads";
	public static final String SKU_BUY_TYPE_1_COINS = "factivia_buy_type_1_coins";
	public static final String SKU_BUY_TYPE_2_COINS = "factivia_buy_type_2_coins";
	public static final String SKU_BUY_TYPE_3_COINS = "factivia_buy_type_3_coins";
	
    // SKU for product
    static final String SKU_FULL_GAME = "factivia_buy_full_game";
    
    /**
     * Null when m_bTestingOnEmulator is set, and again after onDestroy disposes it;
     * buyItemFromPlaystore and the setup callback check for null before using it.
     */
    private IabHelper mHelper;
    
	/**
	 * Set by the first Back press the main controller does not consume, so the next such press
	 * closes the activity; it is cleared only when the controller consumes a Back press.
	 */
	boolean m_bPressedBack = false;
	
	/**
	 * Root controller widget from main.xml; stays null until the delayed load in onCreate runs,
	 * and onKeyDown checks for that.
	 */
	WUIViewMainController m_uivMainView = null;
	
	RelativeLayout m_lrMainView = null;
	
	/**
	 * Owns the loaded widget tree and looks widgets up by ID, e.g. IDVPowerUpsList after a coin
	 * purchase.
	 */
	InterfaceMaker m_imInterfaceMaker;
	
	CContentManager m_cmContentManager;
	
	CHTTPRequestSettings m_tsSettings;
	
	CTrackStatistics m_ctsStatistics;
	
	/**
	 * When true, onCreate skips creating the billing helper, so mHelper stays null and no
	 * purchases can start.
	 */
	boolean m_bTestingOnEmulator = false;
	
	CallbackManager m_callbackManager = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
        // Registers with Localytics for push messages and records the launch, then starts
        // Crashlytics through Fabric, all before any layout work.
        Localytics.registerPush("YOUR_GCM_SENDER_ID");
        Localytics.tagEvent("Application Launched");
        
        Fabric.with(this, new Crashlytics());
        
        // initialize the facebook SDK
        FacebookSdk.sdkInitialize(getApplicationContext());
        // initialize callback
        initFacebookCallbackManager();
        
        // activity_main supplies IDMainView and the splashscreen image that the delayed runnable
        // below later removes.
        setContentView(R.layout.activity_main);
        
        //initialize In-app billing plugin
        String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmqF2diyZlw4moeGpYbRS83/WTQr5DBR4ZbPhU5veXVIUTvv7fA4evL6CYxf+vYKIZDdU2/Ql9imPSTkP2ytUujaFdIwG30c63eW/+9zlC01F4OUbO2C1VSiv5DPT9/L161v0VGDRAkKG+YsXBjBDh89BM5QLXq6O/yDP1afz3pdx8VFcqep+POXeRB96aO/0Accr0Kr2i1jgSHD62sAb1tapyca+9Uxm9JIqSljhwcPEyAUfuvYmg+AB3XLkRUuUu6ydejNhfec6Dq75TGDH4OP5P9Vxur1aP4vUnylahm9ya0qweYjKGSEddmJ0dIO2wrEyiES4KbB23pEaONPzAQIDAQAB";
        
        if (m_bTestingOnEmulator == false)
        {
        	mHelper = new IabHelper(this, base64EncodedPublicKey);

        	if (mHelper != null)
        	{
        		// Setup is asynchronous; only on success does the inventory query run, and on
        		// failure just a log line is written, so the stored ad-free flag keeps its last
        		// value.
        		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
        		{
        			public void onIabSetupFinished(IabResult result)
        			{
        				if (!result.isSuccess())
        				{
        					Log.d("Error", "Problem setting up In-app Billing: " + result);
        				}
        				else
        				{
        					// Hooray, IAB is fully set up!
        					if (mHelper != null) 
        						mHelper.queryInventoryAsync(mGotInventoryListener);
        				}
        			}
        		});
        	}
        }
        
        // The content load is posted 300 ms later, so onCreate returns and the splash image is
        // shown while the widget tree is built; the splash is removed only after the controller
        // view has been added.
        final Handler handler = new Handler();
	    handler.postDelayed(new Runnable()
	    {
			@Override
			public void run()
			{
				m_lrMainView = (RelativeLayout)findViewById(R.id.IDMainView);
				
		        // Load content nib file
		        initializeManager();
			    // initializeManager must run first so m_cmContentManager exists; the two listener
			    // fields declared at the end of the class are handed to the loaded content here.
			    m_imInterfaceMaker = m_cmContentManager.loadContent(btnSaveOnClick, listViewItemOnClick);
			    m_imInterfaceMaker.setTrackingObject(m_ctsStatistics);
			    
				// Set Main controller view in the main view of this Activity
			    m_uivMainView = (WUIViewMainController)m_imInterfaceMaker
			    		.getComponent("//*[@id='IDVMainController']", null);
			    // The controller is found by an XPath match on its id in main.xml, and its view is
			    // attached to IDMainView.
			    m_lrMainView.addView(m_uivMainView.getView());
			    
			    ImageView ivSplashscreen = (ImageView)findViewById(R.id.splashscreen);
				m_lrMainView.removeView(ivSplashscreen);
			}
	    	
	    }, 300);
	    
		
    }
	
	// callback to get result from facebook
	private void initFacebookCallbackManager()
	{
		// Must exist before any activity result arrives, since onActivityResult forwards every
		// result to it; the login callbacks registered here do nothing with the outcome.
		m_callbackManager = CallbackManager.Factory.create();

		LoginManager.getInstance().registerCallback(m_callbackManager,
				new FacebookCallback<LoginResult>()
				{
					@Override
					public void onSuccess(LoginResult loginResult)
					{
					}

					@Override
					public void onCancel()
					{
					}

					@Override
					public void onError(FacebookException error)
					{
					}
				});
	}
	
	private void initializeManager() 
	{
		// Options for CContentManager's HTTP requests; the statistics URL, content URL and app ID
		// are all set to empty strings.
		m_tsSettings = new CHTTPRequestSettings();
		// Hardcoded settings for the request
		m_tsSettings.setOption("HTTP_USER", "admin");
		m_tsSettings.setOption("HTTP_PASSWORD", "admin");
    	// Request timeout has to be a valid integer
    	m_tsSettings.setOption("REQUEST_TIMEOUT", 10000);
    	m_tsSettings.setOption("STATISTICS_URL", "");
		m_tsSettings.setOption("CONTENT_URL", "");
		m_tsSettings.setOption("APP_ID", "");
		// Prepare the content loader
		m_cmContentManager = new CContentManager(this, this, "main.xml", null, 
													this.getClass().getPackage().getName());
	}
	
	/**
	 * The main controller gets each first, non-repeated Back press. If it consumes the press, the
	 * exit flag resets; otherwise the first unconsumed press shows a toast and the second is left
	 * to the default Back handling. Held-down repeats and other keys go straight to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    if ((event.getRepeatCount() == 0) && (keyCode == KeyEvent.KEYCODE_BACK) && m_uivMainView != null) 
	    {
	        if(true == m_uivMainView.sendKeyDown(keyCode, event))
	        {
	        	m_bPressedBack = false;
	        }
	        else
	        {
	        	if(m_bPressedBack == false)
	    	    {
	    	    	Toast.makeText(MainActivity.this, 
	    	    			"Press \"Back\" button one more time for the app to close.", 
	    	    			Toast.LENGTH_LONG).show();
	    	    	m_bPressedBack =  true;
	    	    }
	    	    else
	    	    {
	    	    	return super.onKeyDown(keyCode, event);
	    	    }
	        }
	        
	        // Returning true marks the press handled, so the default Back handling does not run.
	        return true;
	    } 
	    else 
	    {
	        return super.onKeyDown(keyCode, event);
	    }
	}
	
	protected void onSaveInstanceState(Bundle outState)
	{
	}
	
	public void onConfigurationChanged(Configuration newConfig) 
	{
	    super.onConfigurationChanged(newConfig);
	}
	
	protected void onResume()
	{
		super.onResume();
	}
	
	public void onPause()
	{        
	    super.onPause();
	}
	
	public void onNewIntent (Intent intent)
	{
		super.onNewIntent(intent);
		
		// Keep the latest intent as the activity's intent
		setIntent(intent);
	}
	
	@Override
	public void onDestroy()
	{        
	    super.onDestroy();
        
	    // Nulling the field makes the setup callback's null check skip the inventory query if that
	    // callback fires after destruction.
	    if (mHelper != null)
	    	mHelper.dispose();
	    mHelper = null;
	}
	
	/**
	 * Runs when a purchase started by buyItemFromPlaystore completes; failures are only logged.
	 * The ad-free SKU sets IDAPPIsPurchased and makes the main controller re-check it. Each coin
	 * SKU is consumed so it can be bought again, then adds its amount to IDTotalCoins and
	 * refreshes both coin displays. Example: 1500 stored coins plus SKU_BUY_TYPE_2_COINS stores
	 * 6500.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
    {
        public void onIabPurchaseFinished(IabResult result, Purchase info)
        {
            if (result.isFailure())
            {
            	Log.d("Error", "Error purchasing: " + result);
                return;
            }
            else
            {
            	// The preferences file is named after the package, the same file the inventory
            	// listener and the power-up cells use.
            	if(info.getSku().equals(SKU_DISABLE_ADS) && m_uivMainView != null)
            	{        
            		
				    SharedPreferences prefs = m_imInterfaceMaker.m_Activity.getSharedPreferences
				    		(this.getClass().getPackage().getName(), MODE_PRIVATE);
				    SharedPreferences.Editor editor = prefs.edit();
				    editor.putBoolean("IDAPPIsPurchased", true);
				    editor.commit();
				    
				    m_uivMainView.checkIfPurchasedApplication();
            	}
            	
            	// The consume call gets a null listener, so its outcome is not observed, and the
            	// coins are credited at once without waiting for it.
            	if(info.getSku().equals(SKU_BUY_TYPE_1_COINS))
            	{
            		//get instance of helper and consume item
            		mHelper.consumeAsync(info, null);
            		
            		SharedPreferences prefs = MainActivity.this.getSharedPreferences
    				    		(this.getClass().getPackage().getName(), MODE_PRIVATE);
    	    		    
            		// A missing key reads as 0, so a first purchase stores exactly the pack
            		// amount.
            		int iTotalCoins = prefs.getInt("IDTotalCoins", 0);
					    
            		SharedPreferences.Editor editor = prefs.edit();
        			editor.putInt("IDTotalCoins", iTotalCoins + 2000);
        			editor.commit();
        			
        			//update coins display
        			m_uivMainView.updatePlayerCoinsDisplay();
        			// The power-up list keeps its own coin label, so it is refreshed alongside the
        			// main controller.
        			WUIViewPowerUpsList uivPowerupsList = 
        					(WUIViewPowerUpsList)m_imInterfaceMaker.getWidget("IDVPowerUpsList");
        			uivPowerupsList.updatePlayerCoinsDisplay();
				}
            	
            	if(info.getSku().equals(SKU_BUY_TYPE_2_COINS))
            	{
            		//get instance of helper and consume item
            		mHelper.consumeAsync(info, null);
            		
            		SharedPreferences prefs = MainActivity.this.getSharedPreferences
    				    		(this.getClass().getPackage().getName(), MODE_PRIVATE);
    	    		    
            		int iTotalCoins = prefs.getInt("IDTotalCoins", 0);
					    
            		SharedPreferences.Editor editor = prefs.edit();
        			editor.putInt("IDTotalCoins", iTotalCoins + 5000);
        			editor.commit();
        			
        			//update coins display
        			m_uivMainView.updatePlayerCoinsDisplay();
        			WUIViewPowerUpsList uivPowerupsList = 
        					(WUIViewPowerUpsList)m_imInterfaceMaker.getWidget("IDVPowerUpsList");
        			uivPowerupsList.updatePlayerCoinsDisplay();
				}
            	
            	if(info.getSku().equals(SKU_BUY_TYPE_3_COINS))
            	{
            		//get instance of helper and consume item
            		mHelper.consumeAsync(info, null);
            		
            		SharedPreferences prefs = MainActivity.this.getSharedPreferences
    				    		(this.getClass().getPackage().getName(), MODE_PRIVATE);
    	    		    
            		int iTotalCoins = prefs.getInt("IDTotalCoins", 0);
					    
            		SharedPreferences.Editor editor = prefs.edit();
        			editor.putInt("IDTotalCoins", iTotalCoins + 10000);
        			editor.commit();
        			
        			//update coins display
        			m_uivMainView.updatePlayerCoinsDisplay();
        			WUIViewPowerUpsList uivPowerupsList = 
        					(WUIViewPowerUpsList)m_imInterfaceMaker.getWidget("IDVPowerUpsList");
        			uivPowerupsList.updatePlayerCoinsDisplay();
				}
            
            }
        }
    };
	
	/**
	 * Runs once billing setup succeeds. It mirrors ownership of SKU_DISABLE_ADS into
	 * IDAPPIsPurchased, writing false when that purchase is absent, so a flag set earlier is
	 * cleared. A failed query leaves the stored flag unchanged, and unlike the purchase listener
	 * this does not notify the main controller.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = 
			new IabHelper.QueryInventoryFinishedListener()
	{
	    public void onQueryInventoryFinished(IabResult result, Inventory inv)
	    {
	        if (result.isFailure())
	        {
		        return;
		    }
	        else
	        {
	        	if(true == inv.hasPurchase(SKU_DISABLE_ADS))
	        	{
			        SharedPreferences prefs = MainActivity.this.getSharedPreferences
						    		(this.getClass().getPackage().getName(), MODE_PRIVATE);
			        SharedPreferences.Editor editor = prefs.edit();
			        editor.putBoolean("IDAPPIsPurchased", true);
			        editor.commit();
	        	}
	        	else
	        	{
	        		SharedPreferences prefs = MainActivity.this.getSharedPreferences
		    				(this.getClass().getPackage().getName(), MODE_PRIVATE);
        			SharedPreferences.Editor editor = prefs.edit();
        			editor.putBoolean("IDAPPIsPurchased", false);
        			editor.commit();
	        	}
	        }
	    }
	};
	
	/**
	 * Starts the Play purchase flow for strSKU, with 3415 as the request code; the result comes
	 * back through onActivityResult and then mPurchaseFinishedListener. Does nothing when the
	 * billing helper was not created.
	 */
	public void buyItemFromPlaystore(String strSKU)
	{
        if (mHelper != null)
			mHelper.launchPurchaseFlow(this, strSKU, 3415, mPurchaseFinishedListener, 
					"bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
	}

	/**
	 * Each result goes first to the Facebook callback manager, then to the billing helper, which
	 * reports whether the request belonged to a purchase flow.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		m_callbackManager.onActivityResult(requestCode, resultCode, data);

	   // Pass on the activity result to the helper for handling
	   if (!mHelper.handleActivityResult(requestCode, resultCode, data))
	   {
	       // not handled, so handle it ourselves (here's where you'd
	       // perform any handling of activity results not related to in-app
	       // billing...
	   }
	   else
	   {
	       Log.i("Error", "onActivityResult handled by IABUtil.");
	   }
	}
	
	public void ShareScoreOnFacebook(int iCorrectPercentage, int iScore, int iRank)
	{
		ShareLinkContent slcContent = new ShareLinkContent.Builder()
				.setContentUrl(Uri.parse("https://www.facebook.com/quizgame.page"))
				.setQuote(String.format("I answered %d%% of the questions correctly and scored %d points!",
						iCorrectPercentage, iScore))
				.build();
		ShareDialog.show(this, slcContent);
	}	
	
	// ------------------------------------------
	// Widgets Callbacks
	// ------------------------------------------
	// Save button on click
	private View.OnClickListener btnSaveOnClick = new View.OnClickListener() 
	{
		// Passed to loadContent in onCreate; the body is empty, so save clicks have no effect
		// here.
		public void onClick(View v) 
		{			
		}
	};

	// On list items click
	private AdapterView.OnItemClickListener listViewItemOnClick = new AdapterView.OnItemClickListener() 
    {
        // Also passed to loadContent; the empty body means list item clicks are ignored at this
        // level.
        public void onItemClick(AdapterView parent, View view, int position, long id) 
        {
        }
    };
}
