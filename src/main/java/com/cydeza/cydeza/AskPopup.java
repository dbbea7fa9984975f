/*
 * Feedback dialog: the user types text, and on submit the text is sent with the static productName
 * through PostAPI and the user is thanked. The static fields are shared by every instance and must
 * be set before submit, because the request and the modals use productName and mainActivity.
 */
package com.cydeza.cydeza;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import org.json.JSONObject;

public class AskPopup extends Dialog {
public static String productName;
    public static MainActivity mainActivity;
	public static AllergyDetail allergyDetails;
    /**
     * Leaves mainActivity as it was stored earlier, so it must already hold a MainActivity before
     * the user submits.
     */
    public AskPopup(Activity activity, int themeResId) {
        super(activity, R.style.transparent_dialog);
        init();
    }



	public AskPopup(Activity activity) {
		super(activity, R.style.transparent_dialog);
		// The cast requires the given activity to be a MainActivity.
		mainActivity = (MainActivity)activity;
		init();
	}

	private void init() {
		    this.setContentView(R.layout.ask_popup);

		    ImageView btnBack = (ImageView)findViewById(R.id.importantInformationBackImage);
		    final EditText feedbackField = (EditText)findViewById(R.id.selectFromDropdown);
		    btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		    ImageView btnSubmit = (ImageView)findViewById(R.id.shopListSelectModalConfirmBtn);
		     btnSubmit.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     // Blank or whitespace-only input only shows a toast and keeps the dialog
                     // open.
                     if(feedbackField.getText().toString().trim().isEmpty())
                     {
                         Toast.makeText(getContext(),"Please enter your feedback",Toast.LENGTH_SHORT).show();
                     }
                     else
                     {
                         dismiss();
                         PostAPI postAPI = PostAPI.getInstance(mainActivity);
                         // Sends the untrimmed text. Of the possible reply statuses, only
                         // no-connection shows an error modal.
                         postAPI.requestSendFeedback(productName, feedbackField.getText().toString(), new PostAPI.PostResponseHandler() {
                             @Override
                             public void onPostResponse(JSONObject response) {
                                 JSONResponse resp = JSONHelper.getInstance().parseErrorResponse(response);
                                 if (resp.status == JSONHelper.STATUS_NO_CONNECTION){
                                     //Error occurred
                                     CydeZaApplication.showErrorModal(mainActivity, resp.error);
                                 }
                             }
                         });
                         // Shown at once without waiting for the reply, so it appears even if the
                         // request later fails.
                         CydeZaApplication.showMessageModal(mainActivity, "Message", "Thank you for your feedback.", null, -1);
                     }

                 }
        });
    }
}
