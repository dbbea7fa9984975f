/*
 * Shows a pager of partner logos where tapping a page opens the matching web address through an
 * ACTION_VIEW intent. IMAGES and URL are parallel arrays: the logo at index i belongs to the
 * address at index i. instantiateItem builds a page, adds it to the container and returns the view
 * itself as the page key, which isViewFromObject matches by equality and destroyItem removes
 * again.
 */
package com.cydeza.cydeza.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cydeza.cydeza.R;

public class ImportantLinksAdapter extends PagerAdapter {

    /**
     * Page count comes from this array's length, and each index must have an entry at the same
     * index in URL, so both arrays need the same length and order.
     */
    private static final Integer[] IMAGES = new Integer[] {
            R.drawable.logo_gstt,
            R.drawable.logo_kings,
            R.drawable.logo_ak,
            R.drawable.logo_allergy_uk,
            R.drawable.logo_coeliac,
            R.drawable.logo_sugarwise,
            R.drawable.logo_cydeza
    };

    private static final String[] URL = {
            "http://www.guysandstthomas.nhs.uk/our-services/childrens/services/childrens-allergy/overview.aspx",
            "http://www.kcl.ac.uk/lsm/research/divisions/dns/projects/fodmaps/index.aspx",
            "http://www.anaphylaxis.org.uk",
            "http://allergyuk.org",
            "https://www.coeliac.org.uk/home/",
            "http://sugarwise.org",
            "http://app-maker.example/"
    };

    private LayoutInflater inflater;
    private Context context;

    public ImportantLinksAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return IMAGES != null ? IMAGES.length : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their own view, so a view matches only the object instantiateItem
        // returned for it.
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View myImageLayout = inflater.inflate(R.layout.layout_important_image, container, false);
        // The position is final and captured, so each page's listener opens the address for the
        // page it was built for, even after other pages are created.
        myImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // ACTION_VIEW with a parsed http or https URI lets the system choose an app that
                // handles web addresses.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URL[position])));
            }
        });
        ImageView myImage = (ImageView) myImageLayout.findViewById(R.id.iv_important_image);
        myImage.setImageResource(IMAGES[position]);
        container.addView(myImageLayout, 0);
        return myImageLayout;
    }
}
