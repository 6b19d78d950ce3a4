/*
 * Runs a quiz screen that shows multiple-choice questions fetched from a server, one at a time.
 * Each press of btnCek first moves the question already fetched into the temp fields onto the
 * screen, then starts a background thread that fetches the next one into those same temp fields.
 * The user picks one of five answers while SoruKilitAc is true, and btnCvpGoster then colors the
 * result, stops the timer and sends the choice and the elapsed time from another thread. Temizle,
 * FontZoom and Reklam all reuse the shared field i as their loop counter.
 */
package com.PrinoTia.SoruMatik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.PrinoTia.SoruMatik.library.DatabaseHandler;
import com.PrinoTia.SoruMatik.library.UserFunctions;

import org.json.JSONException;
import org.json.JSONObject;

public class SoruActivitesi extends Activity {

	
	Button btnCek, btnCvpGoster;
	/**
	 * Answer rows 0 to 4, in the same order as the letters in abc and the JSON keys in KEY_Cvp.
	 */
	TextView txtSoru, txtCvp[] = new TextView[5], txtSoruID;
	ZoomControls zoomFont;
	ScrollView scrSoru;
	Chronometer chrSure;
	
	private WebView mWebViewUst, mWebViewAlt;
	
	private Bundle veriler;
    private int aktarilanVeri;
	
	/**
	 * Hold the next question written by the fetch thread; they are copied into the displayed state
	 * only on the following btnCek click.
	 */
	String temptxtSoru,temptxtCvp[] = new String[5]; 
	String tempDCSay,tempYCSay,tempBBSay;
	
	String KEY_Cvp[] = new String[5];
	String abc[] = new String[5];
	
	int tempSoruID;
	/**
	 * Shared loop counter used by onCreate, Temizle, FontZoom and Reklam; the fetch thread
	 * declares its own i.
	 */
	int i=0;
	
	/**
	 * True when the question being shown was fetched successfully; it is copied from tempGeldimi
	 * on each btnCek click.
	 */
	boolean Geldimi = false;
	boolean tempGeldimi = false;
	private static String KEY_SUCCESS = "success";
	
	//Geçici Soru Fonksiyonları
	int Sayac=0;
	private static String KEY_SoruID = "SoruID";
	private static String KEY_SoruK = "SoruK";
	private static String KEY_DogruCvp = "DogruCvp";
	//Geçici Soru Fonksiyonları Son
	
	//Hata Kontrol fonksiyonları
	private static String KEY_HataKodu = "error";
	//Hata Kontrol Son
	
	int KullaniciID=1,SinavID=1,DersID=1,KonuID=1,DogruCvp=7,tempDogruCvp=7,VerilenCvp=6,SoruID=0,Say= 0,tempSay= 0;
	/**
	 * Set when the server's "error" field equals "1"; it selects the specific no-question alert
	 * rather than the generic one.
	 */
	boolean HataKodu=false,tempHataKodu=false;
	
	/**
	 * Holds the start timestamp while a question is open, and becomes the elapsed milliseconds
	 * once the answer is shown.
	 */
	long CvpSuresi=500;
	
	 /**
	  * Answer taps are ignored unless this is true; Temizle(true) sets it and showing the answer
	  * clears it.
	  */
	 boolean SoruKilitAc = false;
	 
	 
	 
		//Font Zoom Değişkeni
		 protected int FontSize = 23;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.soruekrani);
		
		// The int extra "key" becomes DersID, which is sent with every question request.
		veriler = getIntent().getExtras();
        aktarilanVeri = veriler.getInt("key");
        DersID= aktarilanVeri;
        
        
        scrSoru = (ScrollView)findViewById(R.id.scrSoru);
        
        // Both views load remote pages with JavaScript enabled; the default WebViewClient keeps
        // link navigation inside the view instead of opening a browser.
        mWebViewUst = (WebView)findViewById(R.id.webReklamUst);
        mWebViewUst.getSettings().setJavaScriptEnabled(true);
        mWebViewUst.setBackgroundColor(Color.BLACK);
        mWebViewUst.loadUrl("http://www.reklam-sunucu.example/Reklam/reklamust.php");
        mWebViewUst.setWebViewClient(new WebViewClient());
        
        mWebViewAlt = (WebView)findViewById(R.id.webReklamAlt);
        mWebViewAlt.getSettings().setJavaScriptEnabled(true);
        mWebViewAlt.setBackgroundColor(Color.BLACK);
        mWebViewAlt.loadUrl("http://www.reklam-sunucu.example/Reklam/reklamalt.php");
        mWebViewAlt.setWebViewClient(new WebViewClient());
		
        zoomFont = (ZoomControls)findViewById(R.id.zoomFont);
		btnCek = (Button)findViewById(R.id.btnCek);
		btnCvpGoster = (Button)findViewById(R.id.btnCvpGoster);
		txtSoru = (TextView)findViewById(R.id.txtSoru);
		txtCvp[0] = (TextView)findViewById(R.id.txtCvpA);
		txtCvp[1] = (TextView)findViewById(R.id.txtCvpB);
		txtCvp[2] = (TextView)findViewById(R.id.txtCvpC);
		txtCvp[3] = (TextView)findViewById(R.id.txtCvpD);
		txtCvp[4] = (TextView)findViewById(R.id.txtCvpE);	
		chrSure = (Chronometer)findViewById(R.id.chrSure);
		txtSoruID = (TextView)findViewById(R.id.txtSoruID);
				
		// JSON field names for the five answer texts, read by index in the fetch thread.
		KEY_Cvp[0]= "Cvp0";
		KEY_Cvp[1]= "Cvp1";
		KEY_Cvp[2]= "Cvp2";
		KEY_Cvp[3]= "Cvp3";
		KEY_Cvp[4]= "Cvp4";
		
		abc[0]= "A";
		abc[1]= "B";
		abc[2]= "C";
		abc[3]= "D";
		abc[4]= "E";
		
		DatabaseHandler db = new DatabaseHandler(getApplicationContext());	
		// The stored user's "uid" must parse as an int, or parseInt throws here.
		KullaniciID = Integer.parseInt(db.getUserDetails().get("uid"));
	
		btnCvpGoster.setEnabled(false);
		btnCek.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// With no connection, only the alert is shown: nothing is swapped in and no fetch
				// is started.
				if (!internetVarMi() == true){
					Uyar("DİKKAT","Uygulamayı kullanabilmeniz için internet bağlantınız olmadığı için yeni soru alınamıyor",true);
				}
				else {
				
				scrSoru.scrollTo(0, 0);
				// Copy the prefetched result, so the question shown now is the one fetched on the
				// previous click.
				Geldimi=tempGeldimi;
				HataKodu=tempHataKodu;
				SoruID=tempSoruID;
				if (Geldimi) {
					Temizle(true);					
					txtSoru.setText(temptxtSoru);
										
					txtSoruID.setText("\n Bu soruyu doğru cevaplama sayınız\t: "+tempDCSay+"\n Bu soruyu yanlış cevaplama sayınız\t: "+tempYCSay+"\n Bu soruyu boş bırakma sayınız\t\t: "+tempBBSay+"\n Bu soruya ulaşma kodu \t\t\t\t: "+Integer.toString(tempSoruID));
					
					DogruCvp = tempDogruCvp;
					Say = tempSay;
					// 6 means no answer chosen; 0 to 4 are answer indices.
					VerilenCvp=6;
					for (i=0;i<5;i++){
												
						txtCvp[i].setText(temptxtCvp[i]);
					}
					
					// The label shows the count only when Say is positive; otherwise it keeps its
					// previous text.
					if (Say>0) {
						btnCvpGoster.setText("Cevabı Göster ("+Integer.toString(Say)+")");
						
					}
					
					
				}
				else {
					if (HataKodu) {
						Uyar("Uyarı","İstediğiniz kriterde soru bulunamıyor daha sonra tekrar deneyiniz...",true);
					} else {
					
						// Sayac is still 0 on the automatic first click in onCreate, so no alert
						// appears at startup when nothing has been prefetched yet.
						if (Sayac>0){
							Uyar("Uyarı","İstediğiniz kriterde soru bulunamıyor yada sistemizde bir hata var daha sonra tekrar deneyiniz...",true);
						}
					}
				}
					
				// Sonraki soru arka planda önceden çekilir
				new Thread(new Runnable() {
					
					@Override
					public void run() {

						// Taps are blocked while a fetch is running and allowed again after it
						// finishes or fails.
						btnCek.setClickable(false);
						try {
							UserFunctions userFunction = new UserFunctions();
						
						// Passes the ID of the question now on screen along with the user, exam,
						// course and topic IDs.
						JSONObject json = userFunction.fnSoruCek(KullaniciID, SinavID, DersID, KonuID,SoruID);
						
						
							
	 
						// soru yanıtını kontrol et
						if(!json.getString(KEY_SUCCESS).equals(null))
						{
							tempGeldimi = json.getString(KEY_SUCCESS).equals("1");
							if (tempGeldimi) {
								tempHataKodu=false;
								JSONObject json_Soru = json.getJSONObject("Soru");
								tempSoruID  = Integer.parseInt(json_Soru.getString(KEY_SoruID));
								tempDCSay  = json_Soru.getString("DCSay");
								tempYCSay  = json_Soru.getString("YCSay");
								tempBBSay  = json_Soru.getString("BBSay");
								tempDogruCvp  = Integer.parseInt(json_Soru.getString(KEY_DogruCvp));
								
								// Counts successful fetches; the count is used as the question
								// number prefix, for example "3) ".
								Sayac++;
								temptxtSoru = Integer.toString(Sayac)+") "+json_Soru.getString(KEY_SoruK);
								
								
								for (int i=0;i<5;i++){
									temptxtCvp[i] = abc[i]+") "+json_Soru.getString(KEY_Cvp[i]);
								}
								
							}	
							else{
								// On failure, the server's "error" flag decides which alert the
								// next click shows.
								tempHataKodu= json.getString(KEY_HataKodu).equals("1");
							}
							
						}
						
						
						} 
						
						 catch (JSONException e) {
							e.printStackTrace();
							// A malformed response makes the next click act as if no question
							// arrived.
							tempGeldimi = false;
						}
						
						btnCek.setClickable(true);
						}					
				
				}).start();
				
				
				// After a question is shown, new questions stay locked until its answer is shown.
				// The show-answer handler re-enables the button.
				if (Sayac>0 && Geldimi){
					btnCek.setEnabled(false);
				}
			}
			}
		});
		
		// Starts the first background fetch; this click displays nothing because the temp fields
		// are still empty.
		btnCek.performClick();

		//Reklam fonksiyonları
		Reklam();
		//Reklam son
		
		
		btnCvpGoster.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				scrSoru.scrollTo(0, 0);
				// Subtracts the start time stored by Temizle; for example 112500 minus 100000
				// gives 12500 ms.
				CvpSuresi = SystemClock.elapsedRealtime()-CvpSuresi;
				chrSure.stop();	
				// Green marks a correct choice, red and green together mark a wrong choice with
				// the correct answer, and blue marks the correct answer when none was chosen
				// (VerilenCvp 6). For example, choice 2 with correct 4 colors row 2 red and row 4
				// green.
				if (VerilenCvp==DogruCvp) {
					txtCvp[VerilenCvp].setTextColor(Color.GREEN);
					txtSoru.setBackgroundColor(Color.GREEN);
				} else {
					if (VerilenCvp<5) {
						txtCvp[VerilenCvp].setTextColor(Color.RED);
						txtCvp[DogruCvp].setTextColor(Color.GREEN);
						txtSoru.setBackgroundColor(Color.RED);
					} else {
						txtCvp[DogruCvp].setTextColor(Color.BLUE);
						txtSoru.setBackgroundColor(Color.BLUE);
					}
				}
				// Locks answer selection and swaps which button is active until the next question
				// is shown.
				SoruKilitAc = false;
				btnCvpGoster.setEnabled(false);
				btnCek.setEnabled(true);
				
				new Thread(new Runnable() {
					
					@Override
					public void run() {				
						UserFunctions Fonksiyonlar = new UserFunctions();
						// Sends the result from a background thread so the network call stays off
						// the UI thread; VerilenCvp 6 reports an unanswered question.
						Fonksiyonlar.fnCvpGonder(KullaniciID, SinavID, DersID, KonuID, SoruID, VerilenCvp, CvpSuresi);
					}
				}).start();

			}
		});
		
		//Font Zoom Fonksiyonları
		 zoomFont.setOnZoomInClickListener(new View.OnClickListener() {
		  @Override
		  public void onClick(View v) {
		   // The field is changed before the call, so each zoom press moves the size by one scaled
		   // pixel from the starting value of 23.
		   FontZoom(++FontSize);
		  }
		 });
		 zoomFont.setOnZoomOutClickListener(new View.OnClickListener() {
		  @Override
		  public void onClick(View v) {
		   FontZoom(--FontSize);
		  }
		 });
		//Font Zoom Fonksiyonları Son
		 
		for (i=0;i<5;i++)
		{					
			txtCvp[i].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (SoruKilitAc) {
						// Each answer view's tag must be its index, "0" to "4", because it is used
						// directly to index txtCvp.
						int tag = Integer.parseInt(v.getTag().toString());
						Temizle(false);
						txtCvp[tag].setTextColor(Color.YELLOW);					
						VerilenCvp = tag;
					}
				}
			});
		}
	}
	@Override
    public void onBackPressed() {
		// Asks before closing; the dialog cannot be dismissed without choosing, and only "Evet"
		// finishes the activity.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle("Uyarı!");
			alertDialog.setMessage("Soru ekranı kapatılsın mı?");
			alertDialog.setCancelable(false)
			     .setPositiveButton("Evet", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                finish();  
			           }
			           })
			           .setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			           }
			       });
			     AlertDialog alert = alertDialog.create();
			     alert.show();
	}

	/**
	 * Shows a simple alert; when Tamam is true it adds a button whose empty handler just lets the
	 * dialog close.
	 */
	protected void Uyar(String Baslik, String UyariMesaji,boolean Tamam) {
		AlertDialog alertDialog = new AlertDialog.Builder(SoruActivitesi.this).create();
		alertDialog.setTitle(Baslik);
		alertDialog.setMessage(UyariMesaji);
		if (Tamam) {
			alertDialog.setButton("Tamam",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			});

		}
		alertDialog.show();
	}

	/**
	 * Resets colors for a fresh look and, when yeniSoru is true, also blanks the texts, enables
	 * the show-answer button, unlocks answer taps, records the start time and restarts the
	 * chronometer.
	 */
	public void Temizle(boolean yeniSoru) {
		txtSoru.setBackgroundColor(Color.rgb(220, 220, 220));
		txtSoru.setTextColor(Color.BLACK);
		int ArkaRenk[] = new int[2];
		ArkaRenk[0] = Color.rgb(25, 25, 25);
		ArkaRenk[1] = Color.rgb(0, 0, 0);
		for (i=0;i<5;i++)
		{
			txtCvp[i].setTextColor(Color.rgb(220, 220, 220));
			// Rows alternate backgrounds: 0, 2 and 4 are dark gray, 1 and 3 are black.
			txtCvp[i].setBackgroundColor(ArkaRenk[i%2]);
			if (yeniSoru) {
				txtSoru.setText("");
				txtCvp[i].setText("");				
				btnCvpGoster.setEnabled(true);
				SoruKilitAc = true;
				
				CvpSuresi = SystemClock.elapsedRealtime();
				chrSure.setBase(SystemClock.elapsedRealtime());
				chrSure.start();
			}
			
		}
	}
	
	/**
	 * Applies one text size, in scaled pixels, to the question and all five answers.
	 */
	public void FontZoom(int FontSize)
	{
		txtSoru.setTextSize(FontSize);
  		for (i=0;i<5;i++)
		{
  			txtCvp[i].setTextSize(FontSize);

		}
	}
	
	/**
	 * Fills the question and answer views with placeholder text; this text stays until the first
	 * question is shown.
	 */
	public void Reklam() {
		for (i=0;i<5;i++)
		{
  		txtSoru.setText("Bu Alana Reklam Verebilirsiniz?");
  		txtCvp[i].setText("Bu Alana Reklam Verebilirsiniz?");
		}  		
	}
	
	/**
	 * Returns true only when there is active network info and it reports the network as both
	 * available and connected.
	 */
	public boolean internetVarMi() {
	    ConnectivityManager conMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isAvailable() 
	    && conMgr.getActiveNetworkInfo().isConnected()) {	    	
	    	return true;
	    } else {
	    	return false;
	    }
	}
	
}
