/*
 * Shows a contact form with name, device, mail and message fields plus a permission checkbox, and
 * queues a task that sends it. The device field is filled in at creation. A send tap first checks
 * that the fields are filled and the mail looks valid, then that permission is given; either
 * failure shows a notice and stops. Only when both pass is a SendContactFormTask added to the
 * app's task executor and the keyboard hidden.
 */
package pl.welveza.mlotto.screens;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import pl.evtario.lib.DeviceInfo;
import pl.evtario.lib.MessageBox;
import pl.welveza.mlotto.R;
import pl.welveza.mlotto.tasks.SendContactFormTask;

public class ContactFormScreen extends AbstractScreen implements View.OnClickListener, 
																	android.content.DialogInterface.OnClickListener {
	
	private EditText fieldName;
	private EditText fieldDevice;
	private EditText fieldMail;
	private EditText fieldBody;
	private CheckBox fieldPermission;
	private View btnSend;
	
	public static ContactFormScreen newInstance() {
		return new ContactFormScreen();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initGlobalFields(inflater.getContext());
		View v = inflater.inflate(R.layout.screen_contact_form, container, false);
		
		fieldName = (EditText)v.findViewById(R.id.contact_form_edit_name);
		fieldDevice = (EditText)v.findViewById(R.id.contact_form_edit_device);
		fieldMail = (EditText)v.findViewById(R.id.contact_form_edit_mail);
		fieldBody = (EditText)v.findViewById(R.id.contact_form_edit_body);
		fieldPermission = (CheckBox)v.findViewById(R.id.contact_form_checkbox_permission);
		
		// The whole row around the checkbox toggles it, so a tap on the label also works.
		v.findViewById(R.id.contact_form_checkbox_permission_parent).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fieldPermission.setChecked(!fieldPermission.isChecked());
			}
		});
		
		// Filled with the model name and SDK level, so the user need not type them, though the
		// field can still be edited.
		fieldDevice.setText(new DeviceInfo(getActivity()).getModelName() + " SDK="
				+ new DeviceInfo(getActivity()).getSdkLevel());
		
		btnSend = v.findViewById(R.id.contact_form_btn_send);		
		btnSend.setOnClickListener(this);
		
		return v;
	}

	@Override
	public void onClick(View v) {
		if (v != btnSend)
			return;
		
		// When the form fails, the message depends on the mail alone: "a@b" has no dot, so the
		// invalid-mail notice shows even if other fields are empty. Only a mail holding both "@"
		// and "." leads to the missing-fields notice.
		if (!verifyForm()) {			
			if (fieldMail.getEditableText().toString().indexOf("@") < 0
					|| fieldMail.getEditableText().toString().indexOf(".") < 0)
				MessageBox.show(theActivity, getString(R.string.notice),
						 getString(R.string.contact_form_error_mail_not_valid), getString(R.string.ok), this);
			else
				MessageBox.show(theActivity, getString(R.string.notice), 
						getString(R.string.contact_form_error_not_all_fields), getString(R.string.ok), this);
			return;
		}
		// Permission is checked only after the form passes, so an incomplete form never reaches
		// this notice.
		if (!fieldPermission.isChecked()) {
			MessageBox.show(theActivity, getString(R.string.notice),
								getString(R.string.contact_form_error_permission_not_checked), getString(R.string.ok), this);
			return;
		} 
		
		// The field texts are copied now, so later edits do not change the queued task.
		SendContactFormTask task = new SendContactFormTask(fieldName.getEditableText().toString(), fieldDevice.getEditableText().toString(),
						fieldMail.getEditableText().toString(), fieldBody.getEditableText().toString(), getMainActivity());
		theApplication.getTasksExecutor().addTask("CONTACT FORM", task);
		getMainActivity().hideKeyboard();
	}
	
	/**
	 * All four fields must be non-empty and the mail must contain "@" and "."; text of only spaces
	 * counts as filled.
	 */
	private boolean verifyForm() {
		boolean result = fieldName.getEditableText().toString().length() != 0
				&& fieldDevice.getEditableText().toString().length() != 0
				&& fieldMail.getEditableText().toString().length() != 0
				&& fieldBody.getEditableText().toString().length() != 0
				&& fieldMail.getEditableText().toString().contains("@") && fieldMail.getEditableText().toString().contains(".");
		return result;
	}

	//MessageBox
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
