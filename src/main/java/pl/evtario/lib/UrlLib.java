/*
 * String helpers that cut a file name, path or host out of a URL by searching for '/' and "://"
 * instead of parsing it, and replace '?' with '_' so that query text can sit in a file name.
 */
package pl.evtario.lib;

import java.net.URLEncoder;

public class UrlLib
{
	public static String getFileNameFromUrl(String urlPage)
	{
		if (urlPage != null && urlPage.indexOf('/') >= 0)
		{
			return urlPage.substring(urlPage.lastIndexOf('/') + 1).replace('?', '_');
		}
		return urlPage == null ? null : urlPage.replace('?', '_');
	}
	
	public static String getFilePathFromUrl(String urlPage) {
		if (urlPage == null) {
			return null;
		}
		
		if (urlPage.indexOf("://") >= 0) {
			return urlPage.substring(urlPage.indexOf("://") + 1).replace('?', '_');
		}

		return urlPage.replace('?', '_');
	}
	
	public static String getHostFromUrl(String hostPlusUrl)
	{
		if (hostPlusUrl.indexOf("//") > 0)
		{
			hostPlusUrl = hostPlusUrl.substring(hostPlusUrl.indexOf("//") + 2);
		}
		return (hostPlusUrl.indexOf('/') > 0) ? hostPlusUrl.substring(0, hostPlusUrl.indexOf('/')) : hostPlusUrl;
	}
	
	@SuppressWarnings("deprecation")
	public static String urlencode(String textToBeEncoded)
	{
		// URLEncoder writes spaces as '+' and a literal '+' as "%2B", so this replace turns only
		// the spaces into "%20".
		return URLEncoder.encode(textToBeEncoded).replace("+", "%20");
	}
}
