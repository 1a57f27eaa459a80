package com.elrolia;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdView;
import com.inmobi.androidsdk.IMAdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Receives an image shared from another app, shows a preview and copies it to phone or card
 * storage. Launched directly, it shows instructions instead. It also hosts the review prompt and
 * the ads, and takes ad records through MyRunnable.
 */
public class MainActivity extends Activity implements MyRunnable
{    
    // max size of an image, we scale the image if it is larger than this size
    static int MAX_W = 1280;
	static int MAX_H = 1280;

    /**
     * Shared by every decode and rebuilt on each onCreate. prepareIntent overwrites inSampleSize
     * before decoding, so the last value stays for later decodes.
     */
    private static BitmapFactory.Options bitmapOptions;
    
    private View adView;
    
    Uri toHide = null;  // will contain the uri to the facebook photo

	// Preferences
	SharedPreferences prefs;
	int revstatus;
	boolean reviewed;
	boolean downloaded;
    
    // Dialogs
    Dialog dlg;
	
	// Layouts
    LinearLayout lHide;
    LinearLayout lBtns;
    ScrollView lIns;
    
	// Images
	ImageView imgThumb;
	ImageLoader imgLoader;
	
	Button btnF;   // Open Facebook	
	Button btnInt; // Save to Internal Memory
	Button btnSD;  // Save to SDCard
	
	// Ads
	LinearLayout layAd;
	ImageView imgAd;
	TextView txtAd;
	
	boolean dialogShowed;
	MyAd myAd;

	ErrorReporter er;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        // Set up first, since loadAd and the dialog listeners report failures through it.
        er = ErrorReporter.getInstance();
        er.Init(this, "http://errors.example/error.php");
        er.RecoltInformations(this);
        
        Utils.setAlarm(this);
        
        imgLoader = new ImageLoader(this, 1);

        // create static options that will be used to decode images to bitmap
        // no dithering & preferred RGB 565 config
        bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = 2;
        bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        bitmapOptions.inInputShareable = true;
        bitmapOptions.inDither = false;

        // store ref to layouts and buttons
        lHide = (LinearLayout) findViewById(R.id.layToHide);
        lBtns= (LinearLayout)findViewById(R.id.layBtns);
        lIns= (ScrollView)findViewById(R.id.layIns);
        imgThumb = (ImageView)findViewById(R.id.imgThumb);
        
        btnF = (Button)findViewById(R.id.btnFace);
        btnInt = (Button) findViewById(R.id.btnInt);
        btnSD = (Button)findViewById(R.id.btnSD);
        
        imgAd = (ImageView)findViewById(R.id.imgAd);  
        txtAd = (TextView)findViewById(R.id.txtAd);
        

        loadAd();
        
        // Reset before the review check. A review dialog shown below sets it, which blocks a
        // dialog-type house ad.
        dialogShowed = false;
        // load preferences and set a few 
		// get a reference to our preferences
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// reviewed indicates whether he/she has already made a review or not
		reviewed = prefs.getBoolean("reviewed", false);
		downloaded = prefs.getBoolean("downloaded", false);
		
		// The flag is committed right after, so the action runs once per preferences data and
		// later starts skip it.
		if(!downloaded)
		{
			Utils.sendAction(this, Utils.ACTION_INSTALL, null);
				
			SharedPreferences.Editor edit = prefs.edit();
			edit.putBoolean("downloaded", true);
			edit.commit();
		}

        prepareIntent();
        
        // Must stay before the house ad code, which reads dialogShowed.
        if(saveRevStatus())
        {
        	showRevDialog();
        }
        
        HouseLoader hl = new HouseLoader(this);

		myAd = hl.getHouseAd();
		
		if(myAd != null)
		{
			showHouseAd();
		}
    }
    
    /**
     * Decodes a bitmap from a file using the shared bitmap options.
     * 
     * @param f
     *            the file to read the bitmap from
     * @return the decoded bitmap, or null if the file is missing or memory ran out
     */

    private static Bitmap decodeFile(File f)
    {
        Bitmap b = null;
        FileInputStream in = null;
            
        try
        {
        	in = new FileInputStream(f);
        	b = BitmapFactory.decodeStream(in, null, bitmapOptions);
        } 
        catch (FileNotFoundException e) {}
        catch(OutOfMemoryError e)
    	{
    		System.gc();
    	}
        finally
        {
        	if(in != null)
        	{
        		try { in.close(); } catch (IOException e) {}
        	}
        }

        return b;
    }


    @Override
    protected void onPause()
    {
        super.onPause();

        System.gc();
    }
	
	/**
	 * Nothing is written, not even view state, since super is not called.
	 */
	@Override
    protected void onSaveInstanceState(Bundle outState)
    {
	
	}
    
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	
    	// Dismissed here so the dialog window is not leaked when the activity goes away with it
    	// open.
    	if(dlg != null && dlg.isShowing())
    		dlg.dismiss();
    	
    	if(adView != null)
    	{
			// The banner can come from either ad SDK, so each type is released by its own destroy.
			if(adView instanceof AdView)
			{	
				((AdView)adView).destroy();
			}
			
			if(adView instanceof IMAdView)
			{
				((IMAdView)adView).destroy();
			}
    	}
    }
    

    public void openFacebook(View v)
    {
    	try 
		{
    		String strUri = "facebook://facebook.com/inbox"; 
    		
    		// With no shared image the inbox URI is opened. With one, the activity only closes and
    		// the user returns to the sharing app.
    		if(toHide == null)
    		{
    			Intent lLaunchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUri));
    			startActivity(lLaunchIntent); 
    			// Only reached when startActivity did not throw, so on failure the screen stays
    			// open behind the toast.
    			MainActivity.this.finish();
    		}
    		else
    		{
    			MainActivity.this.finish();
    		}
    	}
    	catch(Exception e)
        {            	
        	Utils.showCustomToast(this, "Could not find facebook application", 0, Toast.LENGTH_LONG);
        }
    }
    
    // Increments the status and checks if we should show the review dialog. It is shown
    // on the third start and on every fourth one, as long as the user hasn't reviewed
    
    private boolean saveRevStatus()
    {
		revstatus = prefs.getInt("revstatus", 0);
		revstatus++;
		
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt("revstatus", revstatus);
		ed.commit();
		

        // Worked example: the dialog shows on starts 3, 4, 8, 12, 16 and so on. The counter is
        // committed before this test and keeps rising after a review; only the reviewed flag stops
        // the dialog.
        return ((revstatus == 3 || revstatus %4 == 0) && !reviewed);
    }
    
    // Show a dialog asking the user to rate this
    // If the status is greater than 20, the dialog will have a not remember button

    private void showRevDialog()
    {
        // Prompts on starts 3 to 20 get two buttons. From start 24, the first prompt after 20, the
        // not-remember button is added.
        if(revstatus > 20)
        	dlg = Utils.getGhostDialog(this, R.string.reviewDlgTitle, null, R.string.reviewDlgText, R.drawable.icon, okRev, Utils.getCancelBtn(), nButton, R.string.notRemember);
        else
        	dlg = Utils.getGhostDialog(this, R.string.reviewDlgTitle, null, R.string.reviewDlgText, R.drawable.icon, okRev, Utils.getCancelBtn(), null, 0);

    	dialogShowed = true;
    	dlg.show();
    }
    
    private DialogInterface.OnClickListener okRev = new DialogInterface.OnClickListener() 
    {
   	 	public void onClick(DialogInterface dialog, int which) 
    	{
    		// Saved before the market opens, so the prompt stops even when no market app is
    		// present.
    		saveReviewed();
    		try
            {
                Intent goMarket = new Intent(Intent.ACTION_VIEW);
                goMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                goMarket.setData(Uri.parse("market://details?id=" + Utils.PACKAGE));
                startActivityForResult(goMarket,1);
            }
            catch (Exception e)
            {
           	 	er.sendToServer(e, "FB.noMarket");
            }
    	}
    };
    
    // Save in preferences that the user has reviewed
    
    private void saveReviewed()
    {
    	SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean("reviewed", true);
		ed.commit();
    }
    
    
    private DialogInterface.OnClickListener nButton = new DialogInterface.OnClickListener() 
    {
   	 	public void onClick(DialogInterface dialog, int which) 
    	{
   	 		// Ends the prompts for good without opening the market.
   	 		saveReviewed();
    	}
    };
    
    public void savePhone(View v)
    {
    	hideFacebook(toHide, false);
		// The save buttons are hidden even when the copy failed; hideFacebook shows its own error
		// dialog then.
		lBtns.setVisibility(LinearLayout.GONE);
		btnF.setVisibility(Button.VISIBLE);
    }
    
    public void saveSD(View v)
    {
    	// Checked at click time, since the card may have gone after the buttons were laid out.
    	if(Utils.hasExternalStorage())
    	{
    		hideFacebook(toHide, true);
    		lBtns.setVisibility(LinearLayout.GONE);
    		btnF.setVisibility(Button.VISIBLE);
    	}
    	else
    	{
    		Utils.showCustomToast(this, null, R.string.noExternal, Toast.LENGTH_LONG);
    	}
    }
    
    public void compartir(View v)
    { 
     try
     {
    	 Intent i = new Intent(Intent.ACTION_SEND);
         i.setType("text/plain");
         i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.txt_compartir_saludo));
         i.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.txt_compartir));
         startActivity(Intent.createChooser(i,getResources().getString(R.string.txt_compartir_titulo_ventana)));
                    
         }
         catch(IllegalStateException e)
         {
        	 er.sendToServer(e, "FB.compartir");
         }
    }
    
    private void prepareIntent()
    {
    	Intent i = getIntent();

        Utils.getPaths();
        
    	if (Intent.ACTION_SEND.equals(i.getAction())) 
    	{             
    		System.gc();
    		Bundle extras = i.getExtras();    		
    		Uri u = null; 
    		boolean ok = false;
    		
    		if(extras.containsKey(Intent.EXTRA_STREAM))
			{
    			u = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);

    			// getPath can return null for an opaque URI, hence the null test below.
    			String sfile = "";
    			File f = null;
    			if(u != null)
    				sfile = u.getPath();
    			
    			if(sfile != null &&  !sfile.equals(""))
    				f = new File(sfile);
    			
    			// Only an existing file outside this app's data folder is accepted. Anything else
    			// gets the noFacebook dialog.
    			if(f != null && f.exists() && !isInsideAppData(f))
    			{	
    				// Written into the shared options, so later decodes keep this value.
    				bitmapOptions.inSampleSize = Utils.computeSampleSize(sfile, MAX_W, MAX_H);
    				
    				Bitmap bm = decodeFile(f);    					
    				// Set before the decode result is known. If decoding fails, openFacebook then
    				// only closes the activity.
    				toHide = u;
    				
    				if(bm != null)
    				{				
    					showFBOptions();
    					imgThumb.setImageBitmap(bm);
    					ok = true;
    				}              	        				
    			}
    			else
    			{
    				ok = true;   // To avoid showing the second dialog
    				Utils.getGhostDialog(this, R.string.app_name, null, R.string.noFacebook, android.R.drawable.ic_dialog_alert, Utils.getCancelBtn(), null, null, 0).show();
    			}
			}
    		
    		// Reached when there is no stream extra or the bitmap came back null.
    		if(!ok)
    		{
    			Utils.getGhostDialog(this, R.string.app_name, null, R.string.noMemory, android.R.drawable.ic_dialog_alert, Utils.getCancelBtn(), null, null, 0).show();
    		}
    	}
    	else
    	{
    		showIns();
    	}
    }
    
    // Tells whether the file lies inside this application's own data folder
    
    private boolean isInsideAppData(File f)
    {
    	try
    	{
    		// Canonical paths resolve links and ".." segments before the comparison.
    		String base = new File(getApplicationInfo().dataDir).getCanonicalPath();
    		String path = f.getCanonicalPath();
    		// The separator stops a sibling folder with a longer name from matching. For base
    		// /d/app, /d/app2/x is outside while /d/app/x is inside.
    		return path.equals(base) || path.startsWith(base + File.separator);
    	}
    	catch(IOException e)
    	{
    		// If a path can't be resolved the file counts as inside, so callers refuse it.
    		return true;
    	}
    }
    
    // Just a little method that takes care of the visibility of buttons
    
    private void showIns()
    {
    	lHide.setVisibility(LinearLayout.GONE);
    	lIns.setVisibility(LinearLayout.VISIBLE);
    	btnF.setVisibility(Button.VISIBLE);
    	lBtns.setVisibility(LinearLayout.GONE);
    }
    
    private void showFBOptions()
    {
    	lHide.setVisibility(LinearLayout.VISIBLE);
    	lIns.setVisibility(LinearLayout.GONE);
    	btnF.setVisibility(Button.GONE);
    	
    	// A storage that isn't there gets no button.
    	btnSD.setVisibility(Utils.hasExternal ? Button.VISIBLE : Button.GONE);
    	btnInt.setVisibility(Utils.hasInternal ? Button.VISIBLE : Button.GONE);

    	lBtns.setVisibility(LinearLayout.VISIBLE);
    }
    
    // *****************************************************************
    // Loads an ad banner
    // *****************************************************************
    
    protected void loadAd()
    {
    	// Any failure is reported and the screen goes on without a banner. adView may stay null,
    	// which onDestroy allows.
    	try
		{
    	  	layAd = (LinearLayout)findViewById(R.id.admob_layout);
         	AdLoader aLoader = new AdLoader(this);
         	
         	adView = aLoader.getAdView();
         	layAd.addView(adView);
		}
		catch(Exception e)
		{
			ErrorReporter.getInstance().sendToServer(e, "FB.MainLoadAd");

		}
    }
    
    // Copies the shared image into the "Facebook photos" folder of the chosen storage
    
    private void hideFacebook(Uri u, boolean ext)
    {

		 boolean ok = false;
		 try
		 {
		 String strUri = u.toString();	
		 String fname = strUri.substring(strUri.lastIndexOf("/")+1, strUri.length());

		 String s = ext? Utils.getExtStoragePath() : Utils.getStoragePath();

		 String folderpath = s + "/" + Utils.FB_FOLDER;
		   
		 File fmedia = new File(u.getPath());
		 // Checked again at copy time; the throw routes to the failure dialog below.
		 if(isInsideAppData(fmedia))
		 {
			 throw new FileNotFoundException(u.getPath());
		 }
		 File imgfolder = new File(folderpath);
		
		 if(!imgfolder.exists())
		 {
			 imgfolder.mkdirs();
		 }
		    	
		 File ffile = new File(folderpath,fname);
		 
		 Utils.copyFile(fmedia, ffile);
		
		 // Lets gallery apps find the new copy.
		 MediaScannerConnection.scanFile(this, 
					new String[] { folderpath + "/" + fname }, 
		            null, 
		            null);
		 
         Utils.showCustomToast(this, null, R.string.facebookDownloaded, Toast.LENGTH_LONG);
		 // Set only after every step succeeded. Any exception, including one from a null u, leaves
		 // it false and shows the couldNotCopy dialog.
		 ok = true;
		 }
		 catch(IOException e){}
		 catch(Exception e){}
		 
		 if(!ok)
		 {
			 Utils.getGhostDialog(this, R.string.app_name, null, R.string.couldNotCopy, R.drawable.icon, Utils.getCancelBtn(), null, null, 0).show();
		 }
		 
    }
    
    // *****************************************************************
    // Shows a house ad.
    // It decides what kind of ad will be displayed and how it is shown
    // *****************************************************************  
    
    private void showHouseAd()
    {
    	// Types 0 and 1 are banners; 2 and above are dialogs.
    	if(myAd.getType() < 2) // It is not a dialog ad
    	{
    		txtAd.setText(myAd.getText());
    		
    		if(myAd.getType() == 0)
    		{
    			// For type 0 the image field holds a drawable resource id as decimal text.
    			imgAd.setImageResource(Integer.parseInt(myAd.getImgUrl()));
    			imgAd.setVisibility(ImageView.VISIBLE);
    		}
    		else
    		{
    			imgLoader.DisplayImage(myAd.getImgUrl(), imgAd, true);
    		}
    		
    		setImageAdClick(myAd.getPackage());
    	}
    	else if(!dialogShowed)
    	{ // It is not a banner ad. We should show it only if no other dialog has been shown
    		imgAd.setVisibility(ImageView.VISIBLE);
    		MyPreferences.setDialogTime(this, System.currentTimeMillis());

    		Dialog d = Utils.getAdDialog(this, imgLoader, myAd.getTitle(), myAd.getDes(), myAd.getImgUrl(), adOkBtn, Utils.getCancelBtn());
    		
    		d.show();	
    	}
    }
    
    // Shows the ad described by str, or the fallback house ad if it can't be parsed
    
    @Override
	public void run(String str) 
	{	
    	// Assumes onCreate got a house ad in myAd. A record that setInfo rejects shows the
    	// built-in fallback ad instead.
    	txtAd.setVisibility(TextView.VISIBLE);
    	
    	String pkg;
    	
    	if(myAd.setInfo(str)) // It worked, the server ad will be shown
    	{
    		txtAd.setText(myAd.getText());
    		imgLoader.DisplayImage(myAd.getImgUrl(), imgAd, true);
    		pkg = myAd.getPackage();
    	}
    	else   // We show the fallback ad
    	{
    		txtAd.setText(getString(R.string.protect));
    		imgAd.setImageResource(R.drawable.mini);
    		pkg = Utils.DEFAULT_AD_PACKAGE;
    	}
    	
    	setImageAdClick(pkg);
	}
    
    // Sets the clickable ad to start a market
    
    private void setImageAdClick(final String pkg)
    {
    	// Each call replaces the previous listener, so the last ad shown decides the target.
    	imgAd.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 	
			{		
				try
				{
					// A null or one-character package does nothing on click.
					if(pkg != null && pkg.length() > 1)
					{
						startMarket(pkg);
					}
				}
				catch(Exception e)
				{
					er.sendToServer(e, "FB.adClicked");
				}
			}
		});
    }
    
    // Displays the market with the given package
    
    private void startMarket(String pkg)
    {
    	try 
		{
			// Sent before the launch, so it counts even when no market app opens.
			Utils.sendAction(this, Utils.ACTION_ADS, pkg);
			Intent goMarket = new Intent(Intent.ACTION_VIEW);
			goMarket.setData(Uri.parse("market://details?id=" + pkg));
			// NO_USER_ACTION keeps onUserLeaveHint from running on this activity as the market
			// opens.
			goMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivity(goMarket);
		} 
    	catch (Exception e) 
		{
    		er.sendToServer(e, "FB.startMarket");
		}
    }
    
    private DialogInterface.OnClickListener adOkBtn = new DialogInterface.OnClickListener() 
    {
 	 	public void onClick(DialogInterface dialog, int which) 
  	{
  		// Reads the package at click time, so a record loaded later through run changes the
  		// target.
  		startMarket(myAd.getPackage());
  	}
  }; 
}
