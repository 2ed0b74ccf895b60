/*
 * Runs the game's options screen, keeping a set of fields, the widgets and the "SpiderEsp"
 * preference store in step. onCreate reads each stored value into a field and sets the matching
 * widget. Click listeners then call the persvis helpers, which enable or disable dependent
 * widgets, and dibcarta, which redraws a preview card. onPause reads every widget back into its
 * field and commits them all in one edit. Tapping the preview opens colores1 for request 900; when
 * it returns, the table colour, card back and overlay flag are reloaded from preferences and the
 * preview is redrawn. A privacy-consent link is enabled through one of two consent SDKs, chosen by
 * a stored "cDiag" value.
 */
package com.selbeno.spideresp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentStatus;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;

public class opciones1 extends Activity {

	/**
	 * Card size choice: "Auto", "Original", or a percentage string from 10 to 100 set through the
	 * picker dialog on radio2.
	 */
	String Tcarta;
	/**
	 * Card resolution: "Auto", "HD" or "LD", mirroring radioGroup3.
	 */
	String Rcarta;
	boolean sonido;
	boolean dclickesc;
	boolean uclick;
	boolean ordenar;
	boolean disp43;
	/**
	 * Values -1 or 1–4, mirroring radioGroup5 and radioGroup6; any other stored value leaves its
	 * group with nothing checked.
	 */
	int palo1;
	int palo2;
	/**
	 * Selectors for the preview's background colour (1–5) and card back drawable (1–6); 0 and any
	 * out-of-range value fall through to the default branch in dibcarta. This screen has no widget
	 * for them, so they are only read from preferences.
	 */
	int ctapete;
    int cdorso;
    boolean mostmp;
    boolean mospto;
    boolean mosmov;
    /**
     * 0, 1 or 2 for radio70, radio71 and radio72; a stored value outside 0 and 1 checks radio72.
     */
    int mosncartas;
	/**
	 * Pixel sizes of the low- and high-resolution card art; only their ratio is used, to derive
	 * anchoc from altoc.
	 */
	final double oaltold = 110;
	final double oanchold = 80;
	final double oaltohd = 351;
	final double oanchohd = 229;
	/**
	 * Set while colores1 is open, so repeated taps on the preview don't start it twice; cleared in
	 * onActivityResult.
	 */
	boolean pausado=false;
    /**
     * Art size (LD or HD pair) chosen by the last dibcarta call.
     */
    double oalto,oancho;
    boolean vmfinales;
    boolean mmini;
    boolean marriba;
    /**
     * Preview card size in pixels: altoc is fixed once in onCreate, and anchoc is recomputed by
     * each dibcarta call from the chosen art ratio.
     */
    int anchoc,altoc;
    boolean nofiligrana;
    boolean numgrandes;
    /**
     * Consent result from the form on the older consent path: 0, 1 or 2, or -1 when no form was
     * closed this session; onPause writes it only when it is not -1.
     */
    int cStatus=-1;
	com.google.ads.consent.ConsentForm form;
	private ConsentForm consentForm;
	private ConsentInformation consentInformation;
	/**
	 * Takes the right edge of the window's visible display frame and uses it as the screen width.
	 */
	int Width(){
		Rect rectgle= new Rect();
		Window window= getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
		return rectgle.right; 
	}

	/**
	 * Takes the bottom edge of the visible display frame and uses it as the height.
	 */
	int Height(){
		Rect rectgle= new Rect();
		Window window= getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
		return rectgle.bottom; 
	}
	/**
	 * Scales both bitmaps to exactly anchoc by altoc and draws bmp2 over bmp1 on a new bitmap that
	 * uses bmp1's config. anchoc must already be set, which is why dibcarta computes it before any
	 * call here.
	 */
	public Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
		Bitmap bmOverlay = Bitmap.createBitmap(anchoc, altoc,  bmp1.getConfig());
		Paint paint = new Paint();
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);
		Matrix m= new Matrix();
		m.postScale((float)(anchoc*1.0/bmp1.getWidth()), (float)(altoc*1.0/bmp1.getHeight()));
		Matrix m2 = new Matrix();
		m2.postScale((float)(anchoc*1.0/bmp2.getWidth()), (float)(altoc*1.0/bmp2.getHeight()));
		Canvas canvas = new Canvas(bmOverlay);
		canvas.drawBitmap(bmp1,m, paint);
		canvas.drawBitmap(bmp2, m2, paint);
		return bmOverlay;
	}
	/**
	 * Kept so onPause can dismiss the size picker if it is still showing.
	 */
	AlertDialog alertDialog=null;
	/**
	 * Used only from the consent link when cDiag is 2, so consentInformation has already been
	 * obtained in onCreate. The loaded form is shown only when consent is not NOT_REQUIRED, and
	 * both the dismissal and the load failure are ignored.
	 */
	public void loadForm() {
		// Loads a consent form. Must be called on the main thread.
		UserMessagingPlatform.loadConsentForm(
				this,
				new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
					@Override
					public void onConsentFormLoadSuccess(ConsentForm consentForm) {
						opciones1.this.consentForm = consentForm;
						if(consentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.NOT_REQUIRED) {
							consentForm.show(
									opciones1.this,
									new ConsentForm.OnConsentFormDismissedListener() {
										@Override
										public void onConsentFormDismissed(FormError formError) {
										}
									});
						}
					}
				},
				new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
					@Override
					public void onConsentFormLoadFailure(FormError formError) {
					}
				}
		);
	}

	/**
	 * The widgets are restored before the persvis calls because those helpers read checked states.
	 * altoc must be set before dibcarta, which sizes the preview from it.
	 */
	public void onCreate(Bundle savedInstanceState) {
		  
		super.onCreate(savedInstanceState);
		  
		setContentView(R.layout.opciones);
		  
		  SharedPreferences pref= getSharedPreferences("SpiderEsp",Context.MODE_PRIVATE);
						//UMP MOD GDPR
			int cDiag=pref.getInt("cDiag",0);
			if(cDiag==2){
				ConsentRequestParameters params = new ConsentRequestParameters
						.Builder()
						.setTagForUnderAgeOfConsent(false)
						.build();

				consentInformation = UserMessagingPlatform.getConsentInformation(this);
				consentInformation.requestConsentInfoUpdate(
						this,
						params,
						new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
							@Override
							public void onConsentInfoUpdateSuccess() {

								// The link is enabled and turned black only when consent applies;
								// otherwise it stays as the layout defines it.
								if(consentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.NOT_REQUIRED) {
									findViewById(R.id.textGDPR).setEnabled(true);
									(((TextView)findViewById(R.id.textGDPR))).setTextColor(Color.BLACK);

								}

							}
						},
						new ConsentInformation.OnConsentInfoUpdateFailureListener() {
							@Override
							public void onConsentInfoUpdateFailure(FormError formError) {
							}
						});
			}else {
				// Two Calendar instances hold the current time; only dead is moved to the cutoff.
				Calendar dead = Calendar.getInstance();
				Calendar today = Calendar.getInstance();
				dead.set(2024, Calendar.JANUARY, 16);
				if (today.before(dead) || cDiag==1) {
					{
						com.google.ads.consent.ConsentInformation consentInformation = com.google.ads.consent.ConsentInformation.getInstance(getApplicationContext());
						String[] publisherIds = {"pub-0000000000000000"};
						consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
							@Override
							public void onConsentInfoUpdated(ConsentStatus consentStatus) {
								// Both the success and the failure callback enable the link, so on
								// this path it is enabled whenever the request completes either
								// way.
								findViewById(R.id.textGDPR).setEnabled(true);
								(((TextView) findViewById(R.id.textGDPR))).setTextColor(Color.BLACK);
							}

							@Override
							public void onFailedToUpdateConsentInfo(String errorDescription) {
								findViewById(R.id.textGDPR).setEnabled(true);
								(((TextView) findViewById(R.id.textGDPR))).setTextColor(Color.BLACK);
							}
						});
					}
				}
			}
		  // Any stored value other than "Auto" or "Original" is taken as a custom percentage:
		  // radio2 is checked and two related views are hidden.
		  Tcarta=pref.getString("TCarta","Auto");
		  if(Tcarta.equals("Auto")){
			  ((RadioGroup)findViewById(R.id.radioGroup1)).check(R.id.radio0);
		  }else if(Tcarta.equals("Original")){
			  ((RadioGroup)findViewById(R.id.radioGroup1)).check(R.id.radio1);
		  }else{
			  ((RadioGroup)findViewById(R.id.radioGroup1)).check(R.id.radio2);
			  findViewById(R.id.ET_TCarta).setVisibility(View.GONE);
			  findViewById(R.id.TextView03).setVisibility(View.GONE);
		  }
		  mosncartas=pref.getInt("mosncartas",1);
		  if(mosncartas==0){
			  ((RadioGroup)findViewById(R.id.radioGroup7)).check(R.id.radio70);
		  }else if(mosncartas==1){
			  ((RadioGroup)findViewById(R.id.radioGroup7)).check(R.id.radio71);
		  }else{
			  ((RadioGroup)findViewById(R.id.radioGroup7)).check(R.id.radio72);
		  }
		  // Anything other than "Auto" or "HD" checks radio32, the "LD" choice.
		  Rcarta=pref.getString("CartasHD","Auto");
		  if(Rcarta.equals("Auto")){
		  ((RadioGroup)findViewById(R.id.radioGroup3)).check(R.id.radio30);
		  }else if(Rcarta.equals("HD")){
			  ((RadioGroup)findViewById(R.id.radioGroup3)).check(R.id.radio31);
		  }else{
			 
			  ((RadioGroup)findViewById(R.id.radioGroup3)).check(R.id.radio32);
		  }
		  mostmp=pref.getBoolean("mostmp", true);
		  ((CheckBox)findViewById(R.id.cB_MTiempo)).setChecked(mostmp);
		  mospto=pref.getBoolean("mospto", true);
		  ((CheckBox)findViewById(R.id.cB_MPuntuacion)).setChecked(mospto);
		  mosmov=pref.getBoolean("mosmov", true);
		  ((CheckBox)findViewById(R.id.cB_MMovimientos)).setChecked(mosmov);
		  sonido=pref.getBoolean("sonido", true);
		  ((CheckBox)findViewById(R.id.cB_Sonido)).setChecked(sonido);
		  disp43=pref.getBoolean("disp43", true);
		  ((CheckBox)findViewById(R.id.cB_Compacta)).setChecked(disp43);
		  uclick=pref.getBoolean("uclick", false);
		  ((CheckBox)findViewById(R.id.cB_UClick)).setChecked(uclick);
		   dclickesc=pref.getBoolean("dclickesc", true);
		   ((CheckBox)findViewById(R.id.cB_DClickescalera)).setChecked(dclickesc);
		   vmfinales=pref.getBoolean("vmfinales", true);
		   ((CheckBox)findViewById(R.id.cB_Vmfinales)).setChecked(vmfinales);
		   mmini=pref.getBoolean("mmini", true);
		   ((CheckBox)findViewById(R.id.cB_Mmini)).setChecked(mmini);
		   marriba=pref.getBoolean("marriba", true);
		   if(marriba){
			   ((RadioGroup)findViewById(R.id.radioGroup4)).check(R.id.radio40);
		   }else{
			   ((RadioGroup)findViewById(R.id.radioGroup4)).check(R.id.radio41);
		   }
		   // A missing key reads as -1, which checks the first button in each group.
		   palo1=pref.getInt("palo1", -1);
		palo2=pref.getInt("palo2", -1);
		   if(palo1==-1){
			   ((RadioGroup)findViewById(R.id.radioGroup5)).check(R.id.radio50);
		   }else if(palo1==1){
			   ((RadioGroup)findViewById(R.id.radioGroup5)).check(R.id.radio51);
		   }else if(palo1==2){
			   ((RadioGroup)findViewById(R.id.radioGroup5)).check(R.id.radio52);
		   }else if(palo1==3){
			   ((RadioGroup)findViewById(R.id.radioGroup5)).check(R.id.radio53);
		   }else if(palo1==4){
			   ((RadioGroup)findViewById(R.id.radioGroup5)).check(R.id.radio54);
		   }
		   if(palo2==-1){
			   ((RadioGroup)findViewById(R.id.radioGroup6)).check(R.id.radio60);
		   }else if(palo2==1){
			   ((RadioGroup)findViewById(R.id.radioGroup6)).check(R.id.radio61);
		   }else if(palo2==2){
			   ((RadioGroup)findViewById(R.id.radioGroup6)).check(R.id.radio62);
		   }else if(palo2==3){
			   ((RadioGroup)findViewById(R.id.radioGroup6)).check(R.id.radio63);
		   }else if(palo2==4){
			   ((RadioGroup)findViewById(R.id.radioGroup6)).check(R.id.radio64);
		   }
		   // No widgets on this screen match these three values; they are reloaded after request
		   // 900 returns.
		   ctapete=pref.getInt("ctapete",0);
           cdorso=pref.getInt("cdorso",0);
           nofiligrana=pref.getBoolean("nofiligrana",false);
		numgrandes=pref.getBoolean("numgrandes",true);
		   ((CheckBox)findViewById(R.id.cB_Numgrandes)).setChecked(numgrandes);
		// Brings the enabled states in line with the restored choices; persvis5 may also uncheck
		// cB_Numgrandes when LD is selected.
		persvis();persvis2();
		persvis3();
        persvis4();
        persvis5();
		// A square block one eighth of the larger screen side. Example: a 1920×1080 visible frame
		// gives altoc 240, a view height of 288, a width of (int)(240/110*80)=174 plus 120 = 294,
		// and 24 px padding.
		altoc=Math.max(Width(), Height())/8;
		 ((ImageView)findViewById(R.id.imagecarta)).getLayoutParams().height=(int)(altoc*1.2);
		 ((ImageView)findViewById(R.id.imagecarta)).getLayoutParams().width=(int)((int)(altoc/ oaltold * oanchold) +altoc*0.5);
		 ((ImageView)findViewById(R.id.imagecarta)).setPadding((int)(altoc*0.1),(int)(altoc*0.1),(int)(altoc*0.1),(int)(altoc*0.1));
         // Needs altoc from above; dibcarta derives anchoc itself.
         dibcarta();
         findViewById(R.id.imagecarta).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Ignores taps while colores1 is open, so only one request 900 is pending at a
				// time.
				if(!pausado){
					pausado=true;
					Intent intent = new Intent(opciones1.this, colores1.class);
					startActivityForResult(intent, 900);
				}
			}
        	 
         });
        // Each suit choice in group 5 calls persvis3, which disables the same choice in group 6.
        findViewById(R.id.radio50).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
               persvis3();
            }
        });
        findViewById(R.id.radio51).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                persvis3();
            }
        });
        findViewById(R.id.radio52).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                persvis3();
            }
        });
        findViewById(R.id.radio53).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                persvis3();
            }
        });
        findViewById(R.id.radio54).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                persvis3();
            }
        });
        // Each choice in group 6 calls persvis4, the mirror of persvis3.
        findViewById(R.id.radio60).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
               persvis4();
            }
        });
        findViewById(R.id.radio61).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                persvis4();
            }
        });
        findViewById(R.id.radio62).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
               persvis4();
            }
        });
        findViewById(R.id.radio63).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                persvis4();
            }
        });
        findViewById(R.id.radio64).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                persvis4();
            }
        });

		// Checking cB_UClick disables and unchecks the double-click option through persvis2.
		findViewById(R.id.cB_UClick).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                persvis2();
            }
        });
		// Choosing Auto or Original calls persvis, which resets the radio2 label and re-enables
		// cB_Mmini.
		findViewById(R.id.radio0).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				persvis();
			}
		});
		findViewById(R.id.radio1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				persvis();
			}
		});
		// Opens a 10–100 picker that starts at the current custom percentage, or at 100 when
		// Tcarta is not numeric. Tcarta changes only through the dialog's buttons.
		findViewById(R.id.radio2).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				RelativeLayout rl = new RelativeLayout(opciones1.this);
				final NumberPicker numberPickerJ = new NumberPicker(opciones1.this);
				numberPickerJ.setMaxValue(100);
				numberPickerJ.setMinValue(10);
				numberPickerJ.setWrapSelectorWheel(false);
				if(Tcarta.equals("Auto") || Tcarta.equals("Original")){
					numberPickerJ.setValue(100);
				}else {
					numberPickerJ.setValue(Integer.parseInt(Tcarta));
				}
				rl.setGravity(Gravity.CENTER);
				rl.addView(numberPickerJ);
			
				AlertDialog.Builder alertDialogBuilder= new AlertDialog.Builder(opciones1.this);
				alertDialogBuilder.setTitle(getString(R.string.pickertam));
				alertDialogBuilder.setView(rl);
				alertDialogBuilder.setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener(){

					public void onClick(DialogInterface dialog,int which) {
						// Clearing focus applies any value typed into the picker's text field
						// before it is read.
						numberPickerJ.clearFocus();
						Tcarta=Integer.toString(numberPickerJ.getValue());
						persvis();
					}
			    	
			    });
				alertDialogBuilder.setNeutralButton("100%", new DialogInterface.OnClickListener(){

					public void onClick(DialogInterface dialog,int which) {
						
						Tcarta="100";
						persvis();
					}
			    	
			    });
				// If Tcarta was never numeric, the previous radio is checked again. If an earlier
				// custom value exists, radio2 stays checked with that value.
				alertDialogBuilder.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener(){

			        public void onClick(DialogInterface dialog,int which) {
						if(Tcarta.equals("Auto"))
							((RadioGroup)findViewById(R.id.radioGroup1)).check(R.id.radio0);
						if(Tcarta.equals("Original"))
							((RadioGroup)findViewById(R.id.radioGroup1)).check(R.id.radio1);
						persvis();
			        }
			    });
				// Back or an outside tap takes the same path as the Cancel button.
				alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface arg0) {
						if(Tcarta.equals("Auto"))
							((RadioGroup)findViewById(R.id.radioGroup1)).check(R.id.radio0);
						if(Tcarta.equals("Original"))
							((RadioGroup)findViewById(R.id.radioGroup1)).check(R.id.radio1);
						persvis();
						
					}
					
				});
			
				// Stored so onPause can dismiss it.
				alertDialog= alertDialogBuilder.create();
				alertDialog.show();

			}
		});
		// dibcarta reads radioGroup3 itself, so the preview follows the new resolution; persvis5
		// then sets cB_Numgrandes for it.
		findViewById(R.id.radio30).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dibcarta();
				persvis5();
			}
		});
		findViewById(R.id.radio31).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dibcarta();
				persvis5();
			}
		});
		findViewById(R.id.radio32).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dibcarta();
				persvis5();
			}
		});
		findViewById(R.id.cB_Numgrandes).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dibcarta();
			}
		});
		//UMP MOD GDPR
		findViewById(R.id.textGDPR).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// cDiag is the value read in onCreate. Path 2 loads the UMP form. The other path
				// builds the older consent form from a privacy URL string resource and a form page
				// under the app's assets, with both ad options; the form shows itself from
				// onConsentFormLoaded.
				if(cDiag==2){
					loadForm();
				}else{
					URL privacyUrl = null;
					try {
						privacyUrl = new URL(getString(R.string.aypenlace));
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
					form = new com.google.ads.consent.ConsentForm.Builder(opciones1.this,privacyUrl ,
							"file:///android_asset/" +getString(R.string.cform))
							.withListener(new ConsentFormListener() {
								@Override
								public void onConsentFormLoaded() {
									// Consent form loaded successfully.
									if (!isFinishing()) {
										// Not shown if the activity is already finishing by the
										// time loading completes.
										form.show();
									}
								}

								@Override
								public void onConsentFormOpened() {
									// Consent form was displayed.
								}

								@Override
								public void onConsentFormClosed(
										ConsentStatus consentStatus, Boolean userPrefersAdFree) {
									// Consent form was closed.
									if(consentStatus== ConsentStatus.UNKNOWN){
										// UNKNOWN maps to 0, NON_PERSONALIZED to 1, PERSONALIZED
										// to 2; onPause saves the value.
										cStatus=0;
									}else if(consentStatus== ConsentStatus.PERSONALIZED){
										cStatus=2;
									}else if(consentStatus== ConsentStatus.NON_PERSONALIZED) {
										cStatus = 1;
									}
								}

								@Override
								public void onConsentFormError(String errorDescription) {
									// Consent form error.
								}
							})
							.withPersonalizedAdsOption()
							.withNonPersonalizedAdsOption()
							.build();
					// Loading is asynchronous; showing happens in onConsentFormLoaded.
					form.load();

				}
			}
		});
    }
    /**
     * With LD (radio32) cB_Numgrandes is disabled and unchecked. Other resolutions only re-enable
     * it and leave it unchecked until the user checks it again.
     */
    protected void persvis5(){
        if(((RadioGroup)findViewById(R.id.radioGroup3)).getCheckedRadioButtonId()==R.id.radio32) {
            findViewById(R.id.cB_Numgrandes).setEnabled(false);
			((CheckBox) findViewById(R.id.cB_Numgrandes)).setChecked(false);
        }else{
            findViewById(R.id.cB_Numgrandes).setEnabled(true);
        }
    }
	/**
	 * Relies on children 1–4 of radioGroup6 matching radio61–radio64 in order. The same value then
	 * can't be picked in both groups, and child 0 (the -1 choice) is never disabled.
	 */
	protected void persvis3(){
		if(((RadioGroup)findViewById(R.id.radioGroup5)).getCheckedRadioButtonId()==R.id.radio51) {
			((RadioGroup) findViewById(R.id.radioGroup6)).getChildAt(1).setEnabled(false);
		}else{
			((RadioGroup) findViewById(R.id.radioGroup6)).getChildAt(1).setEnabled(true);
		}
		if(((RadioGroup)findViewById(R.id.radioGroup5)).getCheckedRadioButtonId()==R.id.radio52) {
			((RadioGroup) findViewById(R.id.radioGroup6)).getChildAt(2).setEnabled(false);
		}else{
			((RadioGroup) findViewById(R.id.radioGroup6)).getChildAt(2).setEnabled(true);
		}
		if(((RadioGroup)findViewById(R.id.radioGroup5)).getCheckedRadioButtonId()==R.id.radio53) {
			((RadioGroup) findViewById(R.id.radioGroup6)).getChildAt(3).setEnabled(false);
		}else{
			((RadioGroup) findViewById(R.id.radioGroup6)).getChildAt(3).setEnabled(true);
		}
        if(((RadioGroup)findViewById(R.id.radioGroup5)).getCheckedRadioButtonId()==R.id.radio54) {
            ((RadioGroup) findViewById(R.id.radioGroup6)).getChildAt(4).setEnabled(false);
        }else{
            ((RadioGroup) findViewById(R.id.radioGroup6)).getChildAt(4).setEnabled(true);
        }

	}
    /**
     * The same rule in reverse: the value checked in group 6 disables the child at the same
     * position in group 5.
     */
    protected void persvis4(){
        if(((RadioGroup)findViewById(R.id.radioGroup6)).getCheckedRadioButtonId()==R.id.radio61) {
            ((RadioGroup) findViewById(R.id.radioGroup5)).getChildAt(1).setEnabled(false);
        }else{
            ((RadioGroup) findViewById(R.id.radioGroup5)).getChildAt(1).setEnabled(true);
        }
        if(((RadioGroup)findViewById(R.id.radioGroup6)).getCheckedRadioButtonId()==R.id.radio62) {
            ((RadioGroup) findViewById(R.id.radioGroup5)).getChildAt(2).setEnabled(false);
        }else{
            ((RadioGroup) findViewById(R.id.radioGroup5)).getChildAt(2).setEnabled(true);
        }
        if(((RadioGroup)findViewById(R.id.radioGroup6)).getCheckedRadioButtonId()==R.id.radio63) {
            ((RadioGroup) findViewById(R.id.radioGroup5)).getChildAt(3).setEnabled(false);
        }else{
            ((RadioGroup) findViewById(R.id.radioGroup5)).getChildAt(3).setEnabled(true);
        }
        if(((RadioGroup)findViewById(R.id.radioGroup6)).getCheckedRadioButtonId()==R.id.radio64) {
            ((RadioGroup) findViewById(R.id.radioGroup5)).getChildAt(4).setEnabled(false);
        }else{
            ((RadioGroup) findViewById(R.id.radioGroup5)).getChildAt(4).setEnabled(true);
        }
    }
    /**
     * Checking cB_UClick disables and unchecks cB_DClickescalera; unchecking it only re-enables
     * it.
     */
    protected void persvis2(){
		if(((CheckBox)findViewById(R.id.cB_UClick)).isChecked()) {
			((CheckBox)findViewById(R.id.cB_DClickescalera)).setEnabled(false);
			((CheckBox)findViewById(R.id.cB_DClickescalera)).setChecked(false);
		}else{
			((CheckBox)findViewById(R.id.cB_DClickescalera)).setEnabled(true);
		}
	}
	/**
	 * With a custom size, the radio label shows the percentage. cB_Mmini is disabled and unchecked
	 * at 65% or less, or at 70% or less on screens whose aspect exceeds 1.45. Example: at 70, a
	 * 1920×1080 screen (1.78) disables it and a 1024×768 screen (1.33) leaves it enabled. Tcarta
	 * must be numeric whenever radio2 is checked.
	 */
	protected void persvis(){
	
		if(((RadioGroup)findViewById(R.id.radioGroup1)).getCheckedRadioButtonId()==R.id.radio2) {
			((TextView)findViewById(R.id.radio2)).setText(getString(R.string.tamano_personalizado)+": "+Tcarta+" %");
			if((Integer.parseInt(Tcarta)<=70&&(Math.max(Width(), Height())*1.0/Math.min(Width(), Height())>1.45))||Integer.parseInt(Tcarta)<=65){
				((CheckBox)findViewById(R.id.cB_Mmini)).setEnabled(false);
				((CheckBox)findViewById(R.id.cB_Mmini)).setChecked(false);
			}else{
				((CheckBox)findViewById(R.id.cB_Mmini)).setEnabled(true);
				
			}
		}else{
			((TextView)findViewById(R.id.radio2)).setText(getString(R.string.tamano_personalizado));
			((CheckBox)findViewById(R.id.cB_Mmini)).setEnabled(true);
		}
	}
	/**
	 * The picker is dismissed first so it doesn't outlive the pause. Then every widget is read
	 * back into its field and saved in one edit.
	 */
	public void onPause() {
	  super.onPause();
		if(alertDialog!=null)
			if(alertDialog.isShowing())
				alertDialog.dismiss();
		  SharedPreferences pref= getSharedPreferences("SpiderEsp",Context.MODE_PRIVATE);
	      SharedPreferences.Editor edit= pref.edit();
	      // If radio2 is checked but Tcarta never became a number, the earlier radio is checked
	      // again, so the saved string matches what onCreate will restore.
	      if(((RadioGroup)findViewById(R.id.radioGroup1)).getCheckedRadioButtonId()==R.id.radio0) {
	    	  Tcarta="Auto";
		  } else if(((RadioGroup)findViewById(R.id.radioGroup1)).getCheckedRadioButtonId()==R.id.radio1) {
	    	  Tcarta="Original";
		  }else {
	    	  if(Tcarta.equals("Auto"))
				  ((RadioGroup)findViewById(R.id.radioGroup1)).check(R.id.radio0);
	    	  if(Tcarta.equals("Original"))
	    		  ((RadioGroup)findViewById(R.id.radioGroup1)).check(R.id.radio1);
		  }
	      edit.putString("TCarta", Tcarta);
	      mostmp=((CheckBox)findViewById(R.id.cB_MTiempo)).isChecked();
	      edit.putBoolean("mostmp", mostmp);
	      
	      mospto=((CheckBox)findViewById(R.id.cB_MPuntuacion)).isChecked();
	      edit.putBoolean("mospto", mospto);
	      
	      mosmov=((CheckBox)findViewById(R.id.cB_MMovimientos)).isChecked();
	      edit.putBoolean("mosmov", mosmov);
	      // If no button in the group is checked, the field keeps its earlier value and that value
	      // is saved.
	      if(((RadioGroup)findViewById(R.id.radioGroup7)).getCheckedRadioButtonId()==R.id.radio70) {
			  mosncartas=0;
		  }else if(((RadioGroup)findViewById(R.id.radioGroup7)).getCheckedRadioButtonId()==R.id.radio71) {
			  mosncartas=1;
		  }else if(((RadioGroup)findViewById(R.id.radioGroup7)).getCheckedRadioButtonId()==R.id.radio72) {
			  mosncartas=2;
		  }
		edit.putInt("mosncartas", mosncartas);
			      
	      sonido=((CheckBox)findViewById(R.id.cB_Sonido)).isChecked();
	      edit.putBoolean("sonido", sonido);
	      disp43=((CheckBox)findViewById(R.id.cB_Compacta)).isChecked();
	      edit.putBoolean("disp43", disp43);
	      uclick=((CheckBox)findViewById(R.id.cB_UClick)).isChecked();
	      edit.putBoolean("uclick", uclick);
	      dclickesc=((CheckBox)findViewById(R.id.cB_DClickescalera)).isChecked();
	      edit.putBoolean("dclickesc", dclickesc);
	      vmfinales=((CheckBox)findViewById(R.id.cB_Vmfinales)).isChecked();
	      edit.putBoolean("vmfinales", vmfinales);
	      mmini=((CheckBox)findViewById(R.id.cB_Mmini)).isChecked();
	      edit.putBoolean("mmini", mmini);
	      if(((RadioGroup)findViewById(R.id.radioGroup4)).getCheckedRadioButtonId()==R.id.radio40) {
			  marriba=true;
		  }else if(((RadioGroup)findViewById(R.id.radioGroup4)).getCheckedRadioButtonId()==R.id.radio41) {
			  marriba=false;
		  }
	      edit.putBoolean("marriba", marriba);
	      
	      // Reverses the mapping in onCreate: radio50 gives -1 and radio51–radio54 give 1–4.
	      if(((RadioGroup)findViewById(R.id.radioGroup5)).getCheckedRadioButtonId()==R.id.radio50) {
			  palo1=-1;
		  }else if(((RadioGroup)findViewById(R.id.radioGroup5)).getCheckedRadioButtonId()==R.id.radio51) {
			  palo1=1;
		  }else if(((RadioGroup)findViewById(R.id.radioGroup5)).getCheckedRadioButtonId()==R.id.radio52) {
			  palo1=2;
		  }else if(((RadioGroup)findViewById(R.id.radioGroup5)).getCheckedRadioButtonId()==R.id.radio53) {
			  palo1=3;
		  }else if(((RadioGroup)findViewById(R.id.radioGroup5)).getCheckedRadioButtonId()==R.id.radio54) {
			  palo1=4;
		  }
	      edit.putInt("palo1", palo1);
		  if(((RadioGroup)findViewById(R.id.radioGroup6)).getCheckedRadioButtonId()==R.id.radio60) {
			  palo2=-1;
		  }else if(((RadioGroup)findViewById(R.id.radioGroup6)).getCheckedRadioButtonId()==R.id.radio61) {
			  palo2=1;
		  }else if(((RadioGroup)findViewById(R.id.radioGroup6)).getCheckedRadioButtonId()==R.id.radio62) {
			  palo2=2;
		  }else if(((RadioGroup)findViewById(R.id.radioGroup6)).getCheckedRadioButtonId()==R.id.radio63) {
			  palo2=3;
		  }else if(((RadioGroup)findViewById(R.id.radioGroup6)).getCheckedRadioButtonId()==R.id.radio64) {
			  palo2=4;
		  }
		  edit.putInt("palo2", palo2);
	      // Stored under "CartasHD" as "Auto", "HD" or "LD".
	      if(((RadioGroup)findViewById(R.id.radioGroup3)).getCheckedRadioButtonId()==R.id.radio30) {
			  Rcarta="Auto";
		  }else if(((RadioGroup)findViewById(R.id.radioGroup3)).getCheckedRadioButtonId()==R.id.radio31) {
			  Rcarta="HD";
		  }else if(((RadioGroup)findViewById(R.id.radioGroup3)).getCheckedRadioButtonId()==R.id.radio32) {
			  Rcarta="LD";
		  }
	      edit.putString("CartasHD", Rcarta);
		  numgrandes=((CheckBox)findViewById(R.id.cB_Numgrandes)).isChecked();
		  edit.putBoolean("numgrandes", numgrandes);
		  //UMP MOD GDPR
		  if(cStatus!=-1)
			edit.putInt("cStatus",cStatus);
	      // commit writes synchronously on the calling thread.
	      edit.commit();
	}

    /**
     * Reads the resolution radio into Rcarta, then chooses HD art for "HD", or for "Auto" when the
     * visible height exceeds 480, and LD art otherwise. It derives anchoc from altoc, picks the
     * back drawable by cdorso, adds an overlay unless nofiligrana is set, and fills the background
     * by ctapete.
     */
    private void dibcarta() {
		if(((RadioGroup)findViewById(R.id.radioGroup3)).getCheckedRadioButtonId()==R.id.radio30) {
			Rcarta="Auto";
		}else if(((RadioGroup)findViewById(R.id.radioGroup3)).getCheckedRadioButtonId()==R.id.radio31) {
			Rcarta="HD";
		}else if(((RadioGroup)findViewById(R.id.radioGroup3)).getCheckedRadioButtonId()==R.id.radio32) {
			Rcarta="LD";
		}
		Bitmap basa;
		int hd=0;
		// Example: with Auto, a visible height of 800 selects HD art and a height of 480 selects
		// LD.
		if(Rcarta.equals("HD")||(Rcarta.equals("Auto")&&Height()>480)){
			oalto=oaltohd;
			oancho=oanchohd;
			hd=1;
		}else {
			oalto=oaltold;
			oancho=oanchold;
		}
		// Width keeps the art's aspect ratio. Example: altoc 240 gives 240/351*229 = 156 with HD
		// art and 240/110*80 = 174 with LD art.
		anchoc=(int)(altoc/ oalto * oancho);
		int resource;
		// The LD choice and the other two draw on separate drawable sets; cdorso values other than
		// 1–6 give the default back.
		if(Rcarta.equals("LD")){
        if(cdorso==1)resource=R.drawable.frojo;
        else if(cdorso==2)resource=R.drawable.fazul;
            else if(cdorso==3)resource=R.drawable.fverde;
			else if(cdorso==4)resource=R.drawable.fverde2;
			else if(cdorso==5)resource=R.drawable.fvioleta;
			else if(cdorso==6)resource=R.drawable.fpistacho;
		else resource=R.drawable.forig;}else{
            if(cdorso==1)resource=R.drawable.brojoesp;
            else if(cdorso==2)resource=R.drawable.bazulesp;
            else if(cdorso==3)resource=R.drawable.bverdeesp;
			else if(cdorso==4)resource=R.drawable.bverde2esp;
			else if(cdorso==5)resource=R.drawable.bvioletaesp;
			else if(cdorso==6)resource=R.drawable.bpistachoesp;
            else resource=R.drawable.borigesp;
		}
		
		// LD, Auto falling back to LD sizes (hd 0), and HD each use a different overlay. HD has
		// three variants by altoc: up to 100, below 150, and larger. Example: altoc 135 with HD
		// art takes the second.
		if(!nofiligrana) {
			if (Rcarta.equals("LD"))
				basa = overlay(BitmapFactory.decodeResource(getResources(), resource), BitmapFactory.decodeResource(getResources(), R.drawable.fdib));
			else if (hd==0)
				basa = overlay(BitmapFactory.decodeResource(getResources(), resource), BitmapFactory.decodeResource(getResources(), R.drawable.fdibauto));
			else if(altoc<=100)
				basa = overlay(BitmapFactory.decodeResource(getResources(), resource), BitmapFactory.decodeResource(getResources(), R.drawable.bdib100esp));
			else if(altoc<150)
				basa = overlay(BitmapFactory.decodeResource(getResources(), resource), BitmapFactory.decodeResource(getResources(), R.drawable.bdib150esp));
			else
				basa = overlay(BitmapFactory.decodeResource(getResources(), resource), BitmapFactory.decodeResource(getResources(), R.drawable.bdibesp));
		}else{
			// Without the overlay, the back is only scaled to anchoc by altoc, the same way
			// overlay does.
			Bitmap carta=BitmapFactory.decodeResource(getResources(), resource);
			Matrix m= new Matrix();
			m.postScale((float)(anchoc*1.0/carta.getWidth()), (float)(altoc*1.0/carta.getHeight()));
			Paint paint= new Paint();
			paint.setFlags(Paint.FILTER_BITMAP_FLAG);
			basa= Bitmap.createBitmap(anchoc,altoc, carta.getConfig());  
			Canvas canvas = new Canvas(basa); 
			canvas.drawBitmap(carta, m, paint);
			
		}
        // ctapete 1–5 picks a fixed colour; any other value uses the default.
        int col;
        if (ctapete == 1) col = Color.rgb(190, 190, 190);
        else if (ctapete == 2) col = Color.rgb(35, 67, 118);
        else if (ctapete == 3) col = Color.rgb(55, 100, 67);
		else if (ctapete == 4) col = Color.rgb(90, 28, 49);
		else if (ctapete == 5) col = Color.rgb(92, 34, 33);
		else col = Color.rgb(0, 128, 128);
		((ImageView)findViewById(R.id.imagecarta)).setImageBitmap(basa);
		((ImageView)findViewById(R.id.imagecarta)).setBackgroundColor(col);
		}
  /**
   * pausado is cleared for every request code so the preview can be tapped again. Only request 900
   * reloads the three values and redraws.
   */
  protected void onActivityResult(int requestCode, int resultCode, Intent data){ 
      super.onActivityResult(requestCode, resultCode, data);
      
      pausado=false;
	  if(requestCode==900){
		  SharedPreferences pref= getSharedPreferences("SpiderEsp",Context.MODE_PRIVATE);
		  ctapete=pref.getInt("ctapete",0);
          cdorso=pref.getInt("cdorso",0);
		  nofiligrana=pref.getBoolean("nofiligrana",false);
		  dibcarta();
	  }
  }
}
