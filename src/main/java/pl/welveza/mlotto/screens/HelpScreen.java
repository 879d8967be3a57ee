/*
 * Shows the help text, an HTML raw resource read as UTF-8 and loaded into a WebView.
 */
package pl.welveza.mlotto.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.nio.charset.StandardCharsets;

import pl.evtario.lib.FileReader;
import pl.welveza.mlotto.R;

public class HelpScreen extends AbstractScreen {
	
	public static HelpScreen newInstance() {
		return new HelpScreen();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		initGlobalFields(inflater.getContext());
		
		View v = inflater.inflate(R.layout.screen_help, container, false);
		WebView webView = (WebView)v.findViewById(R.id.screen_help_text);
        try {
			// The whole resource is read into memory before being decoded as UTF-8 text.
			byte[] fileData = FileReader.read(getResources().openRawResource(R.raw.help_text));
			webView.loadData(new String(fileData, StandardCharsets.UTF_8), "text/html", "UTF-8");
		} catch (Throwable e) {
			e.printStackTrace();
		}
        
        return v;
	}	

}
