/*
 * Shows a feedback screen with contact-us, rate-the-app and version rows built from one reused row
 * layout. onViewCreated fills the rows after inflation, and clicks on the first two rows come back
 * to onClick, which tells them apart by view id.
 */
package com.cydeza.cydeza;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydeza.cydeza.extras.AppRater;

public class FeedbackFragment extends BaseMiddleFragment implements View.OnClickListener {



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.feedback_fragment, container, false);
    }

    private void prepareViews(View view) {

        View contactUsContainer=view.findViewById(R.id.item_contact_us);
        // Each row includes the same layout, so the label is looked up inside its container rather
        // than the root, which would find only the first.
        TextView txt=contactUsContainer.findViewById(R.id.tv_my_account_option);
        txt.setText(getString(R.string.contact_us));
        contactUsContainer.setOnClickListener(this);

        View rateTheAppContainer=view.findViewById(R.id.item_rate_the_app);
        TextView txtRateAnApp=rateTheAppContainer.findViewById(R.id.tv_my_account_option);
        txtRateAnApp.setText(getString(R.string.rate_the_app));
        rateTheAppContainer.setOnClickListener(this);

        View itemVersion=view.findViewById(R.id.item_version);
        View verArrow=itemVersion.findViewById(R.id.iv_my_account_arrow);
        verArrow.setVisibility(View.GONE);
        TextView txtVersion=itemVersion.findViewById(R.id.tv_my_account_option);
        // The version row gets no click listener and hides its arrow; the label joins the version
        // string and AppUtils' app version.
        txtVersion.setText(getResources().getString(R.string.version)+" "+new AppUtils().getAppVersion(getContext()));
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.item_contact_us){
            new AppUtils().composeEmail(getActivity());
        }else {
        AppRater appRater = new AppRater(getContext());
           appRater.init(true);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prepareViews(view);
    }
}
