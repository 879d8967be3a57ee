/*
 * Shows the about screen with the app's version and turns taps into actions. The report item opens
 * the contact screen. The logo and home page items open the home page in a browser.
 */
package pl.welveza.mlotto.screens;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pl.welveza.mlotto.R;

public class AboutScreen extends AbstractScreen implements View.OnClickListener {
	
	public static AboutScreen newInstance() {
		return new AboutScreen();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		initGlobalFields(inflater.getContext());

		View v = inflater.inflate(R.layout.screen_about, container, false);

		v.findViewById(R.id.screen_about_logo).setOnClickListener(this);
		v.findViewById(R.id.screen_about_report).setOnClickListener(this);
		v.findViewById(R.id.screen_about_home_page).setOnClickListener(this);


		// If the package lookup fails, the version text shows only the label, with an empty
		// version.
		String versionName = "";
		try {
			versionName = getActivity().getPackageManager().getPackageInfo(
					getActivity().getPackageName(), 0).versionName;
			
		} catch (Throwable ex) {
			//ignore
		}
		
		((TextView)v.findViewById(R.id.screen_about_version)).setText(getString(R.string.about_version) + versionName);		
		
		return v;
	}

	@Override
	public void onClick(View v) {		
		if (v.getId() == R.id.screen_about_report) {
			getMainActivity().showContactScreen();
		} else if (v.getId() == R.id.screen_about_logo || v.getId() == R.id.screen_about_home_page)
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + getString(R.string.home_page))) );
	}
	

}
