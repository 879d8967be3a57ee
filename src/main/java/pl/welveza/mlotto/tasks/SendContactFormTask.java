/*
 * Posts the contact form fields as a hand-built multipart/form-data body and reports success when
 * the reply contains the word Dziękujemy. doInBackground builds the body, sends it with a matching
 * content-type header and returns the raw response. onPostExecute turns that response into
 * RESULT_COMPLETED or RESULT_FAILED for the listener.
 */
package pl.welveza.mlotto.tasks;

import pl.evtario.lib.Debug;
import pl.evtario.lib.FileDownloader;
import pl.evtario.lib.QueueableTask;
import pl.evtario.lib.TaskListener;
import pl.evtario.lib.TaskListener.TaskResult;

public class SendContactFormTask extends QueueableTask<Void, String> {	
	private String name;
	private String phoneModel;
	private String mail;
	private String message;

	public SendContactFormTask(final String name, final String phoneModel, final String mail, final String message, final TaskListener taskListener) {
		this.name = name;
		this.phoneModel = phoneModel;
		this.mail = mail;
		this.message = message;
		this.taskListener = taskListener;
	}


	@Override
    protected String doInBackground(final Void... params) {
		// The header's boundary must match the body: each part starts with two dashes plus this
		// boundary, and the final delimiter adds two trailing dashes.
		final String header[] = {"Content-Type: multipart/form-data; boundary=---------------------------177022012713671"};		
		// The field names are fixed strings the server expects; the four user values are inserted
		// as given, each followed by CRLF before the next delimiter.
		final String formItems = 
				"-----------------------------177022012713671\r\n" +
				"Content-Disposition: form-data; name=\"SQ_FORM_31573_PAGE\"\r\n" +
				"\r\n" +
				"1\r\n" +
				"-----------------------------177022012713671\r\n" +
				"Content-Disposition: form-data; name=\"form_email_31573_referral_url\"\r\n" +
				"\r\n" +
				"\r\n" +
				"-----------------------------177022012713671\r\n" +
				"Content-Disposition: form-data; name=\"q31573:q1\"\r\n" +
				"\r\n" +
				name + "\r\n" +
				"-----------------------------177022012713671\r\n" +
				"Content-Disposition: form-data; name=\"q31573:q3\"\r\n" +
				"\r\n" +
				phoneModel + "\r\n" +
				"-----------------------------177022012713671\r\n" +
				"Content-Disposition: form-data; name=\"q31573:q4\"\r\n" +
				"\r\n" +
				mail + "\r\n" +
				"-----------------------------177022012713671\r\n" +
				"Content-Disposition: form-data; name=\"q31573:q5\"\r\n" +
				"\r\n" +
				message + "\r\n" +
				"-----------------------------177022012713671\r\n" +
				"Content-Disposition: form-data; name=\"form_email_31573_submit\"\r\n" +
				"\r\n" +
				"Wyślij\r\n" +
				"-----------------------------177022012713671--"; 
		final FileDownloader fd = new FileDownloader("http://www.drawservice.example/kontakt/mobikontakt");
        fd.setPostData(formItems);
        fd.setHeaders(header);
		final String res = fd.downloadString();
		
		Debug.debug("Contact form result: " + res);
		return res;
    }

	@Override
    protected void onPostExecute(final String result) {
        // A null reply, or one without the word, counts as failure; this method reports only
        // completed or failed and never cancelled.
        if (result != null && result.contains("Dziękujemy"))
        	taskListener.onTaskFinished(this, TaskResult.RESULT_COMPLETED);
		else
        	taskListener.onTaskFinished(this, TaskResult.RESULT_FAILED);
    }
}
