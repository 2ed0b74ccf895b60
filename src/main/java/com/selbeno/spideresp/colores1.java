package com.selbeno.spideresp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * Colours screen opened from the options preview (request 900). The radios of each group stand
 * in the order of the stored values: ctapete 0 to 5 and cdorso 0 to 6.
 */
public class colores1 extends Activity {

	int ctapete;
	int cdorso;
	boolean nofiligrana;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.colores);
		SharedPreferences pref= getSharedPreferences("SpiderEsp",Context.MODE_PRIVATE);
		ctapete=pref.getInt("ctapete",0);
		cdorso=pref.getInt("cdorso",0);
		nofiligrana=pref.getBoolean("nofiligrana",false);
		((RadioButton)((RadioGroup)findViewById(R.id.radioGroupTapete)).getChildAt(ctapete)).setChecked(true);
		((RadioButton)((RadioGroup)findViewById(R.id.radioGroupDorso)).getChildAt(cdorso)).setChecked(true);
		((CheckBox)findViewById(R.id.cB_Nofiligrana)).setChecked(nofiligrana);
	}

	/**
	 * Writes the choices back with commit(), so they are stored before opciones1 rereads them in
	 * onActivityResult.
	 */
	public void onPause() {
		super.onPause();
		RadioGroup rgt=(RadioGroup)findViewById(R.id.radioGroupTapete);
		RadioGroup rgd=(RadioGroup)findViewById(R.id.radioGroupDorso);
		SharedPreferences.Editor edit= getSharedPreferences("SpiderEsp",Context.MODE_PRIVATE).edit();
		edit.putInt("ctapete", rgt.indexOfChild(findViewById(rgt.getCheckedRadioButtonId())));
		edit.putInt("cdorso", rgd.indexOfChild(findViewById(rgd.getCheckedRadioButtonId())));
		edit.putBoolean("nofiligrana", ((CheckBox)findViewById(R.id.cB_Nofiligrana)).isChecked());
		edit.commit();
	}
}
